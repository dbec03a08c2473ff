/*
 * Stand-in for the control agent on the robot (com.braririo.service.nuwasdkcontrolagent), another
 * program that a remote NuwaRobotAPI drives over the remote link. It sits at the other end of a
 * lib.net Connection, keeps every NUWA_API / NUWA_VOICE_API message it receives, and answers with
 * the callback messages made from them (a motion completes under its own name, a speech
 * completes, a grammar is built); the world's events are sent by whoever runs it.
 */
package com.braririo.service.nuwasdkcontrolagent;

import android.util.Log;

import com.braririo.lib.net.Connection;
import com.braririo.lib.net.ConnectionManager;
import com.braririo.lib.net.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlAgent {
    private static final String TAG = "ControlAgent";
    private final ConnectionManager mManager = new ConnectionManager();
    private final Connection mEnd = new Connection();
    /** Every api received, as "api:param_1,param_2,...". */
    public final List<String> received = new CopyOnWriteArrayList<>();
    public volatile float score;

    /** Joins the agent to the app's end of the link. */
    public ControlAgent(Connection appEnd) {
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

    private void handle(Message message) {
        String api = message.getStringParam("api");
        StringBuilder params = new StringBuilder();
        for (int i = 1; i <= 6 && message.getStringParam("param_" + i) != null; i++) {
            params.append(i > 1 ? "," : "").append(message.getStringParam("param_" + i));
        }
        received.add(api + ":" + params);
        String first = message.getStringParam("param_1");
        if (api.equals("motionPlay") && first != null) {
            send("ROBOT_CALLBACK", "onStartOfMotionPlay", "motion", first);
            send("ROBOT_CALLBACK", "onCompleteOfMotionPlay", "motion", first);
        } else if (api.equals("showWindow")) {
            send("ROBOT_CALLBACK", "onWindowSurfaceReady");
        } else if (api.equals("hideWindow")) {
            send("ROBOT_CALLBACK", "onWindowSurfaceDestroy");
        } else if (api.equals("startTTS")) {
            send("VOICE_CALLBACK", "onTTSComplete", "isError", "false");
        } else if (api.startsWith("createCrammer")) {
            send("VOICE_CALLBACK", "onGrammarState", "isError", "false", "info", "ok");
        } else if (api.equals("startEvaluator")) {
            send("VOICE_EVALUATE_CALLBACK", "onRecordStart");
            send("VOICE_EVALUATE_CALLBACK", "onRecordEnd");
            send("VOICE_EVALUATE_CALLBACK", "onResult", "resultCode", String.valueOf(score));
        }
    }
}
