/*
 * Stand-in for the robot's own service (com.braririo.service / .KiwiService), another program on
 * the robot that no registry serves. It answers what NuwaRobotAPI sends with the events that
 * NuwaRobotAPI reads, made from what the command carried; it keeps the state that the sync queries
 * read back; the world's events (a touch, a PIR trigger, a heard sentence) are raised on it by
 * whoever runs it. Events go out on a thread of its own, never inside cmd().
 */
package com.braririo.service;

import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.braririo.service.agent.IKiwiAgentCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KiwiService extends IKiwiService.Stub {
    private static final String TAG = "KiwiService";

    private final List<IKiwiAgentCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private final List<String[]> mCommands = new CopyOnWriteArrayList<>();
    private final ExecutorService mEvents = Executors.newSingleThreadExecutor();
    private final List<String> mMotions;
    /** Values that the sync queries read, by query name; motor degrees by "degree:<id>". */
    private final Map<String, String> mState = new HashMap<>();
    /** What the next listening commands hear, each {result, "cloud" or "local"}. */
    private final LinkedList<String[]> mToHear = new LinkedList<>();
    private String mListening;
    private int mRequestCode;

    /**
     * @param motions the motions it can play; any other fails
     */
    public KiwiService(String... motions) {
        mMotions = new ArrayList<>(Arrays.asList(motions));
        mState.put("surface", "0");
        mState.put("sync_aidl_op_get_number_of_motors", "10");
        mState.put("robot_mainboard_get_error_flag", "0");
        mState.put("get_doa_direction", "0");
        mState.put("test_aidl_sync", "NONE");
        mState.put("robot_get_present_location", "[0,0,0]");
        mState.put("motion_get_current_position", "0");
        mState.put("motion_get_duration", "0");
    }

    /** Every command received, in order. */
    public List<String[]> commands() {
        return new ArrayList<>(mCommands);
    }

    public synchronized String state(String key) {
        return mState.get(key);
    }

    public synchronized void setState(String key, String value) {
        mState.put(key, value);
    }

    /** Sends an event of the world, such as {robot, onTouchEvent, 1, 1}. */
    public void raise(final String... event) {
        mEvents.execute(new Runnable() {
            @Override
            public void run() {
                for (IKiwiAgentCallback cb : mCallbacks) {
                    try {
                        cb.receiveEvent(event, null);
                    } catch (RemoteException e) {
                        Log.e(TAG, "receiveEvent", e);
                    }
                }
            }
        });
    }

    /** What the current or next listening command hears. */
    public void hear(String result) {
        queueHeard(result, "local");
    }

    /** A cloud understanding result that the next mix listening hears. */
    public void understand(String json) {
        queueHeard(json, "cloud");
    }

    private synchronized void queueHeard(String result, String source) {
        mToHear.add(new String[]{result, source});
        if (mListening != null) answerListen();
    }

    private void answerListen() {
        String[] heard = mToHear.poll();
        String cmd = mListening;
        mListening = null;
        String text = heard[0];
        if (cmd.contains("speech2text")) {
            raise("audioG2", "audio_speech_result", "audio_speech_result_ok", text);
        } else if (cmd.contains("recognize")) {
            raise("audioG2", "audio_recognize_result", "audio_recognize_result_ok", text);
        } else if (cmd.contains("mix_understand")) {
            raise("audioG2", "audio_mix_understand_result", "cloud".equals(heard[1])
                    ? "audio_mix_understand_cloud_result_ok" : "audio_mix_understand_local_result_ok", text);
        } else if (cmd.contains("localcommand") || cmd.contains("and_command")) {
            if (cmd.contains("and_command")) {
                raise("audioG2", "audio_wakeup_result", "audio_wakeup_result_ok", "0", "0");
            }
            raise("audioG2", "audio_local_command_result", "audio_local_command_result_ok", text);
        } else if (cmd.contains("hotword")) {
            raise("audioG2", "audio_hotword", "audio_hotword_state_listen",
                    "cloud".equals(heard[1]) ? "NLP" : "LOCALCMD", text);
        } else {
            raise("audioG2", "audio_wakeup_result", "audio_wakeup_result_ok", text, "0");
        }
    }

    @Override
    public void cmd(String[] tv, byte[] data, IClientId clientId, int priority, IKiwiAgentCallback callback) {
        Log.d(TAG, "cmd: " + Arrays.toString(tv));
        mCommands.add(tv);
        String group = tv[0];
        String command = tv.length > 1 ? tv[1] : "";
        if (group.equals("service") && command.equals("active")) {
            raise("service", "active", "id", tv[3]);
        } else if (group.equals("window")) {
            boolean on = command.equals("on") || command.equals("fade_in");
            if (on || command.equals("off") || command.equals("fade_out")) {
                setState("surface", on ? "1" : "0");
                raise("window", on ? "window_surface_ready" : "window_surface_destroy");
            }
        } else if (group.equals("kiwi_sync_cmd")) {
            raise("kiwi_sync_cmd", command, command.equals("sync_type_surface_state") ? state("surface") : "");
        } else if (group.equals("motion")) {
            motion(command, tv);
        } else if (group.equals("tts")) {
            if (command.equals("tts_speak_start")) {
                raise("tts", "tts_rs_speak_status", "tts_rs_type_normal", "tts_rs_state_speaking");
                raise("tts", "tts_complete", "tts_complete_ok");
            }
        } else if (group.equals("grammar")) {
            boolean ok = tv.length >= 4 && tv[2] != null && tv[3] != null;
            if (ok) setState("grammar:" + tv[2], tv[3]);
            raise(ok ? new String[]{"grammar", "grammar_add_finish"} : new String[]{"grammar", "grammar_add_fail", "no grammar"});
        } else if (group.equals("audioG2") && command.matches("audio_(wakeup|start|hotword_asr).*")) {
            synchronized (this) {
                mListening = command;
                if (!mToHear.isEmpty()) answerListen();
            }
        } else if (group.equals("audioG2") && command.matches("audio_(recognize_stop|hotword_stop_listen)")) {
            synchronized (this) {
                mListening = null;
            }
        } else if (group.equals("control_kiwi")) {
            if (command.equals("kiwi_motor")) {
                setState("degree:" + tv[2], tv[4]);
            } else if (command.equals("sound_from_where")) {
                raise("control_kiwi", "sound_from_where_result", state("get_doa_direction"));
            } else if (command.equals("kiwi_back_to_position")) {
                raise("control_kiwi", "kiwi_back_to_position_result");
            }
        } else if (group.equals("robot")) {
            if (command.equals("getCameraPose")) {
                raise("robot", "value_getCameraPose", state("camera_pose"));
            } else if (command.equals("setCameraPose")) {
                setState("camera_pose", tv.length > 2 ? tv[2] : null);
            } else if (command.equals("robot_sensor_type_request")) {
                setState("sensor", tv[2]);
            }
        }
    }

    private void motion(String command, String[] tv) {
        String name = tv.length > 3 ? tv[3] : null;
        if (command.equals("request_motion_list")) {
            StringBuilder list = new StringBuilder();
            for (String m : mMotions) list.append(list.length() > 0 ? "," : "").append(m);
            raise("motion", "motion_list", list.toString());
        } else if (command.equals("motion_prepare")) {
            if (mMotions.contains(name)) {
                setState("motion_get_name", name);
                setState("motion_get_duration", "1.0");
            }
            raise(mMotions.contains(name)
                    ? new String[]{"motion", "motion_prepare_state_ok", name, "1.0"}
                    : new String[]{"motion", "motion_prepare_state_fail", name});
        } else if (command.startsWith("motion_start") || command.equals("motion_prepare_play")) {
            if (name == null) name = state("motion_get_name");
            setState("motion_get_name", name);
            if (command.equals("motion_start_by_uri") || mMotions.contains(name)) {
                raise("motion", "play_start", name);
                raise("motion", "play_stop", name);
                raise("motion", "motion_complete", name);
            } else {
                raise("motion", "motion_error", name);
            }
        } else if (command.equals("motion_seek")) {
            setState("motion_get_current_position", tv[2]);
        }
    }

    @Override
    public synchronized String cmd2(String[] tv, byte[] data, IClientId clientId, int priority, IKiwiAgentCallback callback) {
        mCommands.add(tv);
        String query = tv[1];
        if (query.equals("aidl_sync_cmd_get_surface_state")) return mState.get("surface");
        if (query.matches("robot_motor_get_(present_)?degree")) {
            String degree = mState.get("degree:" + tv[2]);
            return degree == null ? "0" : degree;
        }
        return mState.get(query);
    }

    /** Starts the activity for the app, as the robot would; finishActivity relays its result. */
    @Override
    public synchronized void startActivity(IClientId clientId, Intent intent) {
        mCommands.add(new String[]{"startActivity", String.valueOf(intent.getComponent())});
        mRequestCode = intent.getIntExtra("requestCode", 0);
    }

    /** The started activity finishes with this result, which goes back to the app. */
    public synchronized void finishActivity(final int resultCode, final Intent data) {
        final int requestCode = mRequestCode;
        mEvents.execute(new Runnable() {
            @Override
            public void run() {
                for (IKiwiAgentCallback cb : mCallbacks) {
                    try {
                        cb.onActivityResult(requestCode, resultCode, data);
                    } catch (RemoteException e) {
                        Log.e(TAG, "onActivityResult", e);
                    }
                }
            }
        });
    }

    @Override
    public void registerCallback(IKiwiAgentCallback callback, IClientId clientId) {
        mCallbacks.add(callback);
    }

    @Override
    public void unregisterCallback(IKiwiAgentCallback callback, IClientId clientId) {
        mCallbacks.remove(callback);
    }
}
