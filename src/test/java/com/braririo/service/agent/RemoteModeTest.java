/*
 * Runs NuwaRobotAPI and the action layer in remote mode, where commands go over a Connection to a
 * ControlAgent instead of a bound service. The agent records each command as "name:args" in
 * received and sends ROBOT_CALLBACK messages that the api turns into listener calls. manager and
 * connection are static so RemoteApp, which Robolectric creates itself, returns the same instances
 * the test's agent uses; setUp renews all three before each test. After each test ApiManager is
 * released and NuwaRobotAPI's static mNuwaSdkType is set back to robot mode, so remote mode does
 * not carry over to later tests.
 */
package com.braririo.service.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.braririo.Robot;
import com.braririo.lib.action.ActionPlayer;
import com.braririo.lib.action.ApiManager;
import com.braririo.lib.action.RemoteMiboActivity;
import com.braririo.lib.action.act.Action;
import com.braririo.lib.action.act.robot.PlayMotionAction;
import com.braririo.lib.net.Connection;
import com.braririo.lib.net.ConnectionManager;
import com.braririo.service.IClientId;
import com.braririo.service.nuwasdkcontrolagent.ControlAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RemoteModeTest {
    /**
     * Static so RemoteApp's getters can hand the activity the same objects the test uses.
     */
    static ConnectionManager manager;
    static Connection connection;
    ControlAgent agent;
    final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Remote activity under test: its overrides supply the client id, the window default and the
     * shared manager and connection.
     */
    public static class RemoteApp extends RemoteMiboActivity {
        /**
         * volatile because API callbacks write these and awaits on the test thread read them.
         */
        volatile boolean started;
        volatile String finished;

        protected String clientId() {
            return "remote_app";
        }

        protected boolean defaultShowWindow() {
            return false;
        }

        protected ConnectionManager getConnectionManager() {
            return manager;
        }

        protected Connection getConnection() {
            return connection;
        }

        /**
         * Registers the completion listener before starting the bow motion, so that motion's
         * completion is caught.
         */
        protected void onApiStart() {
            started = true;
            getActionPlayer().registerListener(new ActionPlayer.OnActionUpdateListener() {
                public void onNext(Action last, Action next, Bundle bundle) {
                }

                public void onComplete(Action last, Bundle bundle) {
                    // Keeps the finished action's class name; the test only checks it was set.
                    finished = last.getClass().getSimpleName();
                }

                public void onError(Action last, Action next, Bundle bundle) {
                }
            });
            getActionPlayer().start(new PlayMotionAction("bow"));
        }

        protected void onApiRecovery() {
        }
    }

    @Before
    public void setUp() {
        manager = new ConnectionManager();
        connection = new Connection();
        // The agent knows only wave and bow; other motion names end in a motion error.
        agent = new ControlAgent(connection, "wave", "bow");
    }

    @After
    public void restoreRobotMode() throws Exception {
        if (ApiManager.getInstance().isInit()) ApiManager.getInstance().release();
        // The field is private and static, so it is opened with setAccessible and set with a null
        // target.
        Field type = NuwaRobotAPI.class.getDeclaredField("mNuwaSdkType");
        type.setAccessible(true);
        type.set(null, NuwaRobotAPI.SDK_TYPE_ROBOT);
    }

    @Test
    public void commandsGoToTheAgentAndItsCallbacksReachTheListeners() throws Exception {
        NuwaRobotAPI api = new NuwaRobotAPI(RuntimeEnvironment.getApplication(), new IClientId("remote"), manager, connection, NuwaRobotAPI.SDK_TYPE_REMOTE);
        api.registerRobotEventListener(new RobotEventCallback() {
            public void onWikiServiceStart() {
                events.add("start");
            }

            public void onCompleteOfMotionPlay(String motion) {
                events.add("complete:" + motion);
            }

            public void onTouchEvent(int position, int touch) {
                events.add("touch:" + position + touch);
            }

            public void onErrorOfMotionPlay(int errorCode) {
                events.add("motion error");
            }
        });
        api.registerVoiceEventListener(new VoiceEventCallback() {
            public void onTTSComplete(boolean isError) {
                events.add("tts:" + isError);
            }
        });
        // The listener's start event comes only from this agent callback.
        agent.send("ROBOT_CALLBACK", "onWikiServiceStart");
        Robot.await("start", () -> events.contains("start"));
        api.motionPlay("wave", false);
        api.startTTS("hi");
        api.ctlMotor(1, 30f, 10f);
        // The touch callback's type 1 and touch 1 are joined into "touch:11".
        agent.send("ROBOT_CALLBACK", "onTouchEvent", "type", "1", "touch", "1");
        Robot.await("callbacks", () -> events.contains("complete:wave") && events.contains("tts:false") && events.contains("touch:11")
                && agent.received.contains("ctlMotor:1,30.0,10.0"));
        assertTrue(agent.received.contains("motionPlay:wave,false"));
        assertTrue(agent.received.contains("ctlMotor:1,30.0,10.0"));
        // jump is not among the agent's motions, so the listener gets a motion error.
        api.motionPlay("jump", false);
        Robot.await("unknown motion", () -> events.contains("motion error"));
        api.release();
    }

    @Test
    public void remoteListeningHearsWhatTheAgentWasGiven() throws Exception {
        NuwaRobotAPI api = new NuwaRobotAPI(RuntimeEnvironment.getApplication(), new IClientId("remote"), manager, connection, NuwaRobotAPI.SDK_TYPE_REMOTE);
        api.registerVoiceEventListener(new VoiceEventCallback() {
            public void onSpeech2TextComplete(boolean isError, String text) {
                events.add("heard:" + text);
            }
        });
        // Queued on the agent before listening starts.
        agent.hear("good night");
        api.startSpeech2Text(false);
        Robot.await("heard", () -> events.contains("heard:good night"));
        api.release();
    }

    @Test
    public void remoteActivityStartsAndRunsActions() throws Exception {
        // setup() runs the activity lifecycle; onApiStart then runs once the start callback below
        // arrives.
        RemoteApp app = Robolectric.buildActivity(RemoteApp.class).setup().get();
        agent.send("ROBOT_CALLBACK", "onWikiServiceStart");
        Robot.await("played", () -> app.finished != null);
        assertTrue(app.started);
        assertTrue(agent.received.contains("hideWindow:false"));
        assertTrue(agent.received.contains("motionPlay:bow,false"));
    }

    @Test
    public void voiceEvaluationReportsRecordAndScore() throws Exception {
        ApiManager.getInstance().init(RuntimeEnvironment.getApplication(), "eval", manager, connection, NuwaRobotAPI.SDK_TYPE_REMOTE);
        // The score the agent reports once evaluation ends.
        agent.score = 87.5f;
        ApiManager.getInstance().getNuwaVoiceEvaluateManager().setEvaluateParam("en", "sentence");
        ApiManager.getInstance().getNuwaVoiceEvaluateManager().registerListener(new VoiceEvaluateCallback() {
            public void onRecordStart() {
                events.add("record start");
            }

            public void onRecordEnd() {
                events.add("record end");
            }

            public void onResult(float score) {
                events.add("score:" + score);
            }
        });
        ApiManager.getInstance().getNuwaVoiceEvaluateManager().startEvaluator("hello world", null);
        Robot.await("score", () -> events.contains("score:87.5"));
        // Record start is the first event, ahead of the score.
        assertEquals("record start", events.get(0));
        // The evaluate parameters reach the agent as en,sentence.
        assertTrue(agent.received.contains("setEvaluateParam:en,sentence"));
    }
}
