/*
 * Stand-in for the robot's own service (com.braririo.service / .KiwiService), another program on
 * the robot that no registry serves. It answers what NuwaRobotAPI sends with the events that
 * NuwaRobotAPI reads, made from what the command carried (a motion ends after the duration that
 * its run gave, or at once); it keeps the state that the sync queries read back; the world's
 * events (a touch, a PIR trigger, a heard sentence) are raised on it by whoever runs it. Events go
 * out on a thread of its own, never inside cmd().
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
    private final StandInMotions mMotions;
    /** The motion that motion_prepare_play plays. */
    private String mPrepared;
    private int mDrops;
    /** Values that the sync queries read, by query name; motor degrees by "degree:<id>". */
    private final Map<String, String> mState = new HashMap<>();
    /** What the next listening commands hear, each {result, "cloud" or "local"}. */
    private final LinkedList<String[]> mToHear = new LinkedList<>();
    private String mListening;
    private int mRequestCode;

    /**
     * @param motions the motions it can play, each "name" or "name=seconds" (0 when not given); any
     *                other fails
     */
    public KiwiService(String... motions) {
        mMotions = new StandInMotions(new StandInMotions.Events() {
            public void onStart(String motion) {
                raise("motion", "play_start", motion);
            }

            public void onPause(String motion) {
                raise("motion", "play_pause", motion);
            }

            public void onStop(String motion) {
                raise("motion", "play_stop", motion);
            }

            public void onComplete(String motion) {
                raise("motion", "motion_complete", motion);
            }
        }, motions);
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
        if (event.length > 1 && event[1].equals("onDropSensorEvent")) {
            synchronized (this) {
                setState("sensor_drop_get_the amount", String.valueOf(++mDrops));
            }
        }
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
            if (command.equals("tts_speak_start") || command.equals("tts_speak_recognize_start")) {
                raise("tts", "tts_rs_speak_status", "tts_rs_type_normal", "tts_rs_state_speaking");
                raise("tts", "tts_complete", "tts_complete_ok");
            }
            synchronized (this) {
                if (command.equals("tts_speak_recognize_start")) {
                    mListening = "recognize";
                    if (!mToHear.isEmpty()) answerListen();
                } else if (command.equals("tts_speak_recognize_stop")) {
                    mListening = null;
                }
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
            } else if (command.equals("nuwa_motorlock")) {
                if (tv.length == 3) {
                    for (int id = 1; id <= Integer.parseInt(state("sync_aidl_op_get_number_of_motors")); id++) {
                        setState("lock:" + id, tv[2]);
                    }
                } else {
                    setState("lock:" + tv[2], tv[3]);
                    if (tv.length > 4) setState("degree:" + tv[2], tv[4]);
                }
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
            } else if (command.equals("robot_set_drop_sensor_type")) {
                setState("aidl_sync_get_drop_sensor_state", tv[2]);
            }
        }
    }

    private synchronized void motion(String command, String[] tv) {
        String name = tv.length > 3 ? tv[3] : null;
        if (command.equals("request_motion_list")) {
            StringBuilder list = new StringBuilder();
            for (String m : mMotions.names()) list.append(list.length() > 0 ? "," : "").append(m);
            raise("motion", "motion_list", list.toString());
        } else if (command.equals("motion_prepare") || command.equals("motion_uri_prepare")) {
            boolean ok = command.equals("motion_uri_prepare") || mMotions.knows(name);
            if (ok) mPrepared = name;
            raise(ok ? new String[]{"motion", "motion_prepare_state_ok", name, String.valueOf(mMotions.duration(name))}
                    : new String[]{"motion", "motion_prepare_state_fail", name});
        } else if (command.startsWith("motion_start") || command.equals("motion_prepare_play")) {
            if (command.equals("motion_prepare_play")) name = mPrepared;
            if (command.equals("motion_start_by_uri") || mMotions.knows(name) || name != null && name.equals(mPrepared)) {
                setState("motion_get_name", name);
                setState("motion_get_duration", String.valueOf(mMotions.duration(name)));
                mMotions.play(name);
            } else {
                raise("motion", "motion_error", name);
            }
        } else if (command.startsWith("motion_stop")) {
            mMotions.stop();
        } else if (command.equals("motion_pause")) {
            mMotions.pause();
        } else if (command.equals("motion_resume")) {
            mMotions.resume();
        } else if (command.equals("motion_seek")) {
            setState("motion_get_current_position", tv[2]);
        } else if (command.equals("motion_set_prepare_face")) {
            setState("motion_get_prepare_face", tv[2]);
        } else if (command.equals("motion_op_enable_sto")) {
            setState("sto:" + tv[2], tv[3]);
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
        if (query.equals("nuwa_get_motorlock")) {
            String lock = mState.get("lock:" + tv[2]);
            return lock == null ? "0" : lock;
        }
        if (query.equals("sync_aidl_motion_op_get_sto_delay")) return mState.get("sto:" + tv[2]);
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
