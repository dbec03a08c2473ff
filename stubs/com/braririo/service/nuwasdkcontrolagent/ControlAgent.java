/*
 * Stand-in for the control agent on the robot (com.braririo.service.nuwasdkcontrolagent), another
 * program that a remote NuwaRobotAPI drives over the remote link. It sits at the other end of a
 * lib.net Connection, keeps every NUWA_API / NUWA_VOICE_API message it receives, and answers with
 * the callback messages made from them, as the robot service answers their robot-mode twins: a
 * motion that it knows plays under its own name and ends after the duration that its run gave (or
 * at once), any other fails; a speech completes; a grammar is built; a listening start hears what
 * the run gave it to hear. The world's events are sent by whoever runs it.
 */
package com.braririo.service.nuwasdkcontrolagent;

import android.util.Log;

import com.braririo.lib.net.Connection;
import com.braririo.lib.net.ConnectionManager;
import com.braririo.lib.net.Message;
import com.braririo.service.StandInMotions;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlAgent {
    private static final String TAG = "ControlAgent";
    private final ConnectionManager mManager = new ConnectionManager();
    private final Connection mEnd = new Connection();
    private final StandInMotions mMotions;
    /** What the next listening starts hear. */
    private final LinkedList<String> mToHear = new LinkedList<>();
    private String mListening;
    private String mPrepared;
    /** Every api received, as "api:param_1,param_2,...". */
    public final List<String> received = new CopyOnWriteArrayList<>();
    public volatile float score;

    /**
     * Joins the agent to the app's end of the link.
     *
     * @param motions the motions it can play, each "name" or "name=seconds"
     */
    public ControlAgent(Connection appEnd, String... motions) {
        mMotions = new StandInMotions(new StandInMotions.Events() {
            public void onStart(String motion) {
                send("ROBOT_CALLBACK", "onStartOfMotionPlay", "motion", motion);
            }

            public void onPause(String motion) {
                send("ROBOT_CALLBACK", "onPauseOfMotionPlay", "motion", motion);
            }

            public void onStop(String motion) {
                send("ROBOT_CALLBACK", "onStopOfMotionPlay", "motion", motion);
            }

            public void onComplete(String motion) {
                send("ROBOT_CALLBACK", "onCompleteOfMotionPlay", "motion", motion);
            }
        }, motions);
        Connection.connect(appEnd, mEnd);
        mManager.addReceiveDataCallback(mEnd, new ConnectionManager.ReceiveDataCallback() {
            @Override
            public void onReceiveFile(Connection connection, String path, Message message) {
            }

            @Override
            public void onReceiveMessage(Connection connection, Message message) {
                handle(message);
            }
        });
    }

    /** What the current or next listening start hears. */
    public synchronized void hear(String result) {
        mToHear.add(result);
        if (mListening != null) answerListen();
    }

    /** Sends a callback message: action, api, then key and value pairs. */
    public void send(String action, String api, String... keyValues) {
        ConnectionManager.Sender sender = mManager.sendOver(mEnd).withParam("action", action).withParam("api", api);
        for (int i = 0; i + 1 < keyValues.length; i += 2) sender.withParam(keyValues[i], keyValues[i + 1]);
        sender.start(new ConnectionManager.SendResultCallback() {
            public void onSuccess() {
            }

            public void onProgress(double progress) {
            }

            public void onFail(Throwable throwable) {
                Log.e(TAG, "send failed", throwable);
            }
        });
    }

    private synchronized void handle(Message message) {
        String api = message.getStringParam("api");
        StringBuilder params = new StringBuilder();
        for (int i = 1; i <= 6 && message.getStringParam("param_" + i) != null; i++) {
            params.append(i > 1 ? "," : "").append(message.getStringParam("param_" + i));
        }
        received.add(api + ":" + params);
        String first = message.getStringParam("param_1");
        if (api.equals("motionPlay") || api.equals("motionPlayByUri")) {
            String name = first == null ? mPrepared : first;
            if (api.equals("motionPlayByUri") || mMotions.knows(name)) {
                mMotions.play(name);
            } else {
                send("ROBOT_CALLBACK", "onErrorOfMotionPlay", "errorcode", "9999");
            }
        } else if (api.equals("motionPrepare")) {
            boolean known = mMotions.knows(first);
            if (known) mPrepared = first;
            send("ROBOT_CALLBACK", "onPrepareMotion", "isError", String.valueOf(!known), "motion", first,
                    "duration", String.valueOf(mMotions.duration(first)));
        } else if (api.equals("motionStop")) {
            mMotions.stop();
        } else if (api.equals("motionPause")) {
            mMotions.pause();
        } else if (api.equals("motionResume")) {
            mMotions.resume();
        } else if (api.equals("showWindow")) {
            send("ROBOT_CALLBACK", "onWindowSurfaceReady");
        } else if (api.equals("hideWindow")) {
            send("ROBOT_CALLBACK", "onWindowSurfaceDestroy");
        } else if (api.equals("startTTS")) {
            send("VOICE_CALLBACK", "onTTSComplete", "isError", "false");
        } else if (api.startsWith("createCrammer")) {
            send("VOICE_CALLBACK", "onGrammarState", "isError", "false", "info", "ok");
        } else if (api.matches("start(Speech2Text|Recognize|MixUnderstand|LocalCommand|WakeUp|WakeUpToCommand)")) {
            mListening = api;
            if (!mToHear.isEmpty()) answerListen();
        } else if (api.equals("stopListen")) {
            mListening = null;
        } else if (api.equals("startEvaluator")) {
            send("VOICE_EVALUATE_CALLBACK", "onRecordStart");
            send("VOICE_EVALUATE_CALLBACK", "onRecordEnd");
            send("VOICE_EVALUATE_CALLBACK", "onResult", "resultCode", String.valueOf(score));
        }
    }

    private void answerListen() {
        String api = mListening;
        mListening = null;
        String text = mToHear.poll();
        if (api.equals("startSpeech2Text")) {
            send("VOICE_CALLBACK", "onSpeech2TextComplete", "isError", "false", "json", text);
        } else if (api.equals("startRecognize")) {
            send("VOICE_CALLBACK", "onSpeechRecognizeComplete", "isError", "false", "ResultType", "RECOGNIZE", "json", text);
        } else if (api.equals("startWakeUp")) {
            send("VOICE_CALLBACK", "onWakeup", "isError", "false", "score", text, "direction", "0");
        } else {
            if (api.equals("startWakeUpToCommand")) {
                send("VOICE_CALLBACK", "onWakeup", "isError", "false", "score", "0", "direction", "0");
            }
            send("VOICE_CALLBACK", "onMixUnderstandComplete", "isError", "false", "ResultType", "LOCAL_COMMAND", "json", text);
        }
    }
}
