/*
 * Runs NuwaRobotAPI against the KiwiService from Robot.install, using the client id "jobs".
 * connect registers a robot listener and a voice listener that turn every callback into a short
 * string in events, then waits until the api reports ready, so each test starts connected. Tests
 * call the api, push service-side events through raise, hear, setState and finishActivity, and
 * check both events and the commands the service recorded, through Robot.received and Robot.count.
 * Callbacks arrive off the test thread, so anything that depends on them is checked with
 * Robot.await rather than a plain assertion. Scripts built by buildScript or ScriptRender run
 * through the same connection.
 */
package com.braririo.service.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.braririo.Robot;
import com.braririo.service.IClientId;
import com.braririo.service.KiwiService;
import com.braririo.service.script.ScriptRender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The robot-service jobs of NuwaRobotAPI, each through the stand-in robot service. */
@RunWith(RobolectricTestRunner.class)
public class NuwaRobotAPITest {
    /**
     * The service the api binds to; tests also use it to raise events and read recorded commands
     * and state.
     */
    KiwiService service;
    NuwaRobotAPI api;
    /**
     * Copy-on-write because listeners add entries from other threads while awaits read the list.
     */
    final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void connect() throws Exception {
        // Installs the motions wave, dance and hold; motionTotalDuration later reads 1.0 for
        // dance, matching its dance=1 entry.
        service = Robot.install("wave", "dance=1", "hold=30");
        // The id "jobs" is sent in the handshake and kept in mId.
        api = new NuwaRobotAPI(RuntimeEnvironment.getApplication(), new IClientId("jobs"));
        api.registerRobotEventListener(new RobotEventCallback() {
            public void onWikiServiceStart() {
                events.add("start");
            }

            public void onCompleteOfMotionPlay(String motion) {
                events.add("complete:" + motion);
            }

            public void onWikiServiceStop() {
                events.add("stop");
            }

            public void onWikiServiceCrash() {
                events.add("crash");
            }

            public void onWikiServiceRecovery() {
                events.add("recovery");
            }

            public void onTap(int position) {
                events.add("tap:" + position);
            }

            public void onFaceSpeaker(float direction) {
                events.add("speaker:" + direction);
            }

            public void onPIREvent(int type) {
                events.add("pir:" + type);
            }

            public void onErrorOfMotionPlay(int errorCode) {
                events.add("motion error:" + errorCode);
            }

            public void onPauseOfMotionPlay(String motion) {
                events.add("pause:" + motion);
            }
        });
        api.registerVoiceEventListener(new VoiceEventCallback() {
            public void onTTSComplete(boolean isError) {
                events.add("tts:" + isError);
            }

            public void onSpeech2TextComplete(boolean isError, String text) {
                events.add("heard:" + text);
            }

            public void onSpeechRecognizeComplete(boolean isError, VoiceEventListener.ResultType type, String text) {
                events.add("recognized:" + text);
            }

            public void onGrammarState(boolean isError, String msg) {
                events.add("grammar:" + msg);
            }
        });
        // Each test begins only after the api reports ready, so its commands follow the handshake.
        Robot.await("service start", () -> api.isKiWiServiceReady());
    }

    @After
    public void release() {
        // Null when a test has already released the api itself.
        if (api != null) api.release();
    }

    @Test
    public void handshakeStartsTheServiceWithTheCallerId() throws Exception {
        // The handshake is a service/active command carrying id=jobs.
        assertTrue(Robot.received(service, "service", "active", "id", "jobs"));
        assertEquals("jobs", api.mId);
        Robot.await("start event", () -> events.contains("start"));
        // The motion list is awaited, not asserted directly, before dance is expected in it.
        Robot.await("motion list", () -> api.getMotionList().contains("dance"));
    }

    @Test
    public void motionPlaysAndCompletesUnderItsName() throws Exception {
        api.motionPlay("wave", false);
        Robot.await("motion complete", () -> events.contains("complete:wave"));
        // motionPlay(name, false) sends motion_start with motion_name set to the name.
        assertTrue(Robot.received(service, "motion", "motion_start", "motion_name", "wave"));
    }

    @Test
    public void aSyncMotionWaitsForItsOwnEndNotTheStopOfTheMotionItCuts() throws Exception {
        // hold is left running so the synchronous dance call below cuts into it.
        api.motionPlay("hold", false);
        Robot.await("hold", () -> Robot.received(service, "motion", "motion_start", "motion_name", "hold"));
        final java.util.concurrent.atomic.AtomicLong took = new java.util.concurrent.atomic.AtomicLong(-1);
        // motionPlaySync blocks its caller, so it runs on its own thread and took records how long
        // it blocked.
        new Thread(() -> {
            long start = System.currentTimeMillis();
            api.motionPlaySync("dance");
            took.set(System.currentTimeMillis() - start);
        }).start();
        Robot.await("dance played", () -> took.get() >= 0);
        // The 900 ms floor separates returning at the end of dance from returning at once on the
        // stop of the cut hold motion.
        assertTrue("released after " + took.get() + " ms", took.get() >= 900);
    }

    @Test
    public void aPreparedMotionPlaysAndTheMotionControlsReachTheService() throws Exception {
        // Nothing is prepared yet, so the no-argument motionPlay returns false.
        assertFalse(api.motionPlay());
        api.motionPrepare("dance");
        // Polled until the prepared motion starts and motionPlay returns true.
        Robot.await("prepared", () -> api.motionPlay());
        Robot.await("dance started", () -> "dance".equals(api.motionName()));
        assertEquals(1.0f, api.motionTotalDuration(), 0);
        api.motionSeek(0.5f);
        // The seek position reaches the service as the string "0.5" and is read back as 0.5.
        Robot.await("seek", () -> Robot.received(service, "motion", "motion_seek", "0.5"));
        assertEquals(0.5f, api.motionCurrentPosition(), 0);
        api.motionPause();
        Robot.await("paused", () -> events.contains("pause:dance"));
        api.motionResume();
        Robot.await("dance complete", () -> events.contains("complete:dance"));
        api.motionReset();
        Robot.await("reset", () -> Robot.received(service, "motion", "motion_reset"));
        // Prepared by Uri, the motion completes under its Uri string, not a name.
        api.motionPrepare(android.net.Uri.parse("file:///sdcard/hop.bin"), "bin", android.net.Uri.parse("file:///sdcard/hop.mp4"));
        Robot.await("prepared by uri", () -> api.motionPlay());
        Robot.await("uri complete", () -> events.contains("complete:file:///sdcard/hop.bin"));
    }

    @Test
    public void windowShownReportsSurfaceState() throws Exception {
        // The surface reads false until showWindow is called, and true once the service marks it
        // "1".
        assertFalse(api.getSurfaceState());
        api.showWindow(false);
        Robot.await("surface", () -> "1".equals(service.state("surface")));
        assertTrue(api.getSurfaceState());
    }

    @Test
    public void crashRecoveryAndIdleReachTheListener() throws Exception {
        // Takes the api's ServiceConnection from Robolectric's shadow so a crash and a reconnect
        // can be played by hand.
        ServiceConnection connection = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
        ComponentName name = new ComponentName(BaseAgent.PKG, BaseAgent.CLS);
        // Disconnecting and reconnecting the same service must yield crash and then recovery
        // events.
        connection.onServiceDisconnected(name);
        connection.onServiceConnected(name, service);
        Robot.await("recovery", () -> events.contains("crash") && events.contains("recovery"));
        // An idle event from the service gives a stop event and clears the ready state.
        service.raise("service", "idle");
        Robot.await("idle", () -> events.contains("stop") && !api.isKiWiServiceReady());
        api.release();
        // Cleared so the @After release does not run a second time.
        api = null;
        // Release sends service/idle with the client id.
        assertTrue(Robot.received(service, "service", "idle", "id", "jobs"));
    }

    @Test
    public void speechListeningAndGrammarComeBack() throws Exception {
        api.startTTS("good morning");
        // Queued before startSpeech2Text; the heard event carries the text verbatim, JSON
        // included.
        service.hear("{\"result\":\"hi\"}");
        api.startSpeech2Text(false);
        SimpleGrammarData grammar = new SimpleGrammarData("robot");
        grammar.addSlot("dance", "sing");
        // updateBody builds body from the slots; grammar and body are passed to createGrammar
        // separately.
        grammar.updateBody();
        api.createGrammar(grammar.grammar, grammar.body);
        Robot.await("voice events", () -> events.contains("tts:false") && events.contains("heard:{\"result\":\"hi\"}")
                && events.contains("grammar:ok"));
        // tts_complete carrying tts_complete_fail reaches the listener as a TTS error.
        service.raise("tts", "tts_complete", "tts_complete_fail");
        Robot.await("failed speech", () -> events.contains("tts:true"));
        service.hear("tea please");
        // Speaks, then listens; the recognized event carries the text queued by hear.
        api.startTTSandRecognize("What would you like?");
        Robot.await("recognized", () -> events.contains("recognized:tea please"));
        // The body stored under grammar:robot contains a "single" key.
        assertTrue(service.state("grammar:robot").contains("\"single\""));
    }

    @Test
    public void motorsAndAFailedMotion() throws Exception {
        api.ctlMotor(NuwaRobotAPI.MOTOR_NECK_Y, 20f, 30f);
        // MOTOR_NECK_Y shows up in the service state under degree:1.
        Robot.await("motor", () -> service.state("degree:1") != null);
        // Reading back gives the commanded 20 degrees; the 30f argument is not checked here.
        assertEquals(20f, api.getMotorPresentPositionInDegree(NuwaRobotAPI.MOTOR_NECK_Y), 0);
        assertEquals(10, api.getNumberOfMotors());
        api.motionPlay("unknown", false);
        // The listener gets error code 9999 for a motion the service does not have.
        Robot.await("motion error", () -> events.contains("motion error:9999"));
        // getlockMotor(2) later reads the lock value 1, and motor 2's position reads 15.
        api.lockMotor(2, 1, 15f);
        api.setDropSensorState(1);
        api.setPrepareFace(2);
        api.enableMotionSto(3, 5);
        // A drop sensor event for sensor 1; getDropSensorOfNumber then reads 1.
        service.raise("robot", "onDropSensorEvent", "1", "0");
        api.faceSpeaker();
        // With no DOA state set, faceSpeaker reports 0.0; waiting for it also lets the earlier
        // settings arrive before the getters run.
        Robot.await("settings sent", () -> events.contains("speaker:0.0"));
        assertEquals(1, api.getlockMotor(2));
        assertEquals(15f, api.getMotorPresentPositionInDegree(2), 0);
        assertEquals(1, api.getDropSensorState());
        assertEquals(1, api.getDropSensorOfNumber());
        assertEquals(2, api.getPrepareFace());
        assertEquals(5, api.getMotionStoDelay(3));
    }

    @Test
    public void touchPressesBecomeTapsAndPirReachesTheListener() throws Exception {
        // Touch plus PIR reaches the service as 3, while a touch-only request elsewhere sends 1.
        api.requestSensor(NuwaRobotAPI.SENSOR_TOUCH | NuwaRobotAPI.SENSOR_PIR);
        // A press (1) then a release (0) on position 1 become one tap:1 event.
        service.raise("robot", "onTouchEvent", "1", "1");
        service.raise("robot", "onTouchEvent", "1", "0");
        service.raise("robot", "onPirEvent", "1");
        Robot.await("tap and pir", () -> events.contains("tap:1") && events.contains("pir:1")
                && Robot.received(service, "robot", "robot_sensor_type_request", "3"));
    }

    @Test
    public void startedActivityResultReachesTheListener() throws Exception {
        final List<Integer> results = new ArrayList<>();
        api.registerActivityResultListener((requestCode, resultCode, data) -> results.add(requestCode));
        // The request code 42 is what the result listener must see.
        api.startActivity(new Intent().setClassName("com.example.quiz", "com.example.quiz.Main"), 42);
        Robot.await("started", () -> Robot.received(service, "startActivity"));
        service.finishActivity(android.app.Activity.RESULT_OK, new Intent().putExtra("app_result", "score 3"));
        Robot.await("result", () -> results.contains(42));
    }

    @Test
    public void aCancelledActivityWithoutDataReachesTheListener() throws Exception {
        final List<Integer> results = new ArrayList<>();
        api.registerActivityResultListener((requestCode, resultCode, data) -> results.add(resultCode));
        api.startActivity(new Intent().setClassName("com.example.quiz", "com.example.quiz.Main"), 7);
        Robot.await("started", () -> Robot.received(service, "startActivity"));
        // A cancelled result with null data still reaches the listener with RESULT_CANCELED.
        service.finishActivity(android.app.Activity.RESULT_CANCELED, null);
        Robot.await("result", () -> results.contains(android.app.Activity.RESULT_CANCELED));
    }

    @Test
    public void aScriptAsksHearsTheAnswerThenWaitsForOneTouch() throws Exception {
        final List<String> got = new CopyOnWriteArrayList<>();
        // The answer is queued before the script starts.
        service.hear("tea");
        Script script = NuwaRobotAPI.buildScript();
        // askUser speaks the question and listens; touchOnce then waits for one touch.
        script.askUser("Tea or coffee?", new Script.RecognizeCallback() {
            public void onResult(String text) {
                got.add("answer:" + text);
            }

            public void onFail(int code, String msg) {
                got.add("fail");
            }
        }).touchOnce((part, value) -> got.add("touch:" + part));
        script.startAsync();
        // LISTEN together with a touch-only sensor request means the script has reached touchOnce.
        Robot.await("touch wait", () -> script.getState() == Script.State.LISTEN
                && Robot.received(service, "robot", "robot_sensor_type_request", "1"));
        service.raise("robot", "onTouchEvent", "1", "1");
        Robot.await("finish", () -> script.getState() == Script.State.FINISH);
        // The answer callback runs before the touch callback, each once.
        assertEquals("[answer:tea, touch:1]", got.toString());
        assertTrue(Robot.received(service, "tts", "tts_speak_start", "Tea or coffee?"));
    }

    @Test
    public void releaseEndsAScriptThatWaitsForATouch() throws Exception {
        Script script = NuwaRobotAPI.buildScript();
        // An empty callback, since only the wait for a touch matters.
        script.touch((part, value) -> {
        });
        script.startAsync();
        Robot.await("touch wait", () -> script.getState() == Script.State.LISTEN);
        api.release();
        api = null;
        // Robolectric reports a disconnection on unbind, which a released client can't handle; the
        // main looper is not run again.
        for (int i = 0; i < 100 && script.getState() != Script.State.FINISH; i++) Thread.sleep(10);
        // Reaching FINISH without any touch shows release ended the wait.
        assertEquals(Script.State.FINISH, script.getState());
    }

    @Test
    public void aBuiltScriptRunsItsStepsInOrder() throws Exception {
        Script script = NuwaRobotAPI.buildScript();
        // Steps run in the order the builder calls were chained.
        script.tts("one").play("wave").tts("two");
        script.startAsync();
        Robot.await("script", () -> script.getState() == Script.State.FINISH);
        List<String> spoken = new ArrayList<>();
        for (String[] cmd : service.commands()) {
            // Keeps tts commands and motion_start commands, taking the last argument, which is the
            // spoken text or the motion name.
            if (cmd[0].equals("tts") || cmd[1].equals("motion_start")) spoken.add(cmd[cmd.length - 1]);
        }
        assertEquals("[one, wave, two]", spoken.toString());
    }

    @Test
    public void renderedScriptTakesTheTouchFallbackThenGoesOn() throws Exception {
        ScriptRender render = new ScriptRender(RuntimeEnvironment.getApplication());
        // Returns true once the asset script is loaded.
        assertTrue(render.loadScriptFromAsset("greeting_script.json"));
        Script script = render.prepare();
        render.play();
        Robot.await("touch wait", () -> script.getState() == Script.State.LISTEN);
        // A touch on position 2 is not the one awaited, so the script speaks its fallback line,
        // recorded with a leading comma.
        service.raise("robot", "onTouchEvent", "2", "1");
        Robot.await("fallback", () -> Robot.received(service, "tts", "tts_speak_start", ",Touch my head please"));
        // After the fallback the script asks for a touch again, so a second touch-only request
        // appears.
        Robot.await("touch wait again", () -> Robot.count(service, "robot", "robot_sensor_type_request", "1") == 2
                && script.getState() == Script.State.LISTEN);
        // Bye is not spoken until the expected touch arrives.
        assertFalse(Robot.received(service, "tts", "tts_speak_start", ",Bye"));
        service.raise("robot", "onTouchEvent", "1", "1");
        Robot.await("finish", () -> script.getState() == Script.State.FINISH);
        assertTrue(Robot.received(service, "tts", "tts_speak_start", ",Bye"));
        assertTrue(Robot.received(service, "motion", "motion_start", "motion_name", "wave"));
    }

    @Test
    public void systemControlsMovementSoundDirectionAndCameraPose() throws Exception {
        api.enableSystemAlertUI();
        api.disablePowerKey();
        api.resetMainboard();
        api.startAction("bow");
        api.lockWheel();
        api.move(0.2f);
        api.turn(30f);
        api.enableLed(2, 1);
        api.setCameraPose("1,0,0");
        // The service reports 45 for get_doa_direction, so faceSpeaker and getDirectionOfDOA both
        // give 45.
        service.setState("get_doa_direction", "45");
        api.faceSpeaker();
        Robot.await("speaker", () -> events.contains("speaker:45.0"));
        assertEquals("1,0,0", api.getCameraPoseSync());
        assertEquals(45f, api.getDirectionOfDOA(), 0);
        // With nothing set, getDirection reads "NONE" and the error flag 0.
        assertEquals("NONE", api.getDirection());
        assertEquals(0, api.getRobotErrorFlag());
        // Each entry is a category followed by a command and any arguments, matched against what
        // the service recorded.
        for (String[] command : new String[][]{{"robot", "ui_enable_system_alert"}, {"robot", "system_setting_disable_power_key"},
                {"robot", "robot_reset_mainboard"}, {"action", "bow"}, {"robot", "wheel_lock"},
                {"control_kiwi", "robot_move_control"}, {"control_kiwi", "robot_turn_control"}, {"robot", "led_enableLed", "2", "1"}}) {
            assertTrue(java.util.Arrays.toString(command), Robot.received(service, command));
        }
    }

    @Test
    public void aBnfGrammarReachesTheService() throws Exception {
        SimpleBnfData bnf = new SimpleBnfData("menu");
        // A word containing | is rejected and leaves no slot.
        assertFalse(bnf.addSlot("bad|word"));
        bnf.addSlot("coffee", "tea");
        assertTrue(bnf.updateBody());
        api.createGrammar(bnf.grammar, bnf.body);
        Robot.await("grammar", () -> events.contains("grammar:ok"));
        // A BNF body uses <key>: entries.
        assertTrue(service.state("grammar:menu").contains("<key>:"));
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("coffee", "tea")), bnf.getAllCmdSet());
        BnfData order = new BnfData("order");
        order.addSlot("verb", true, 0, "bring");
        // A slot whose words include "a|b" is rejected, so the body never mentions <thing>.
        assertFalse(order.addSlot("thing", false, 0, "", "a|b"));
        assertTrue(order.updateBody());
        // The body is the failure message, so a failing run prints it.
        assertFalse(order.body, order.body.contains("<thing>"));
    }

    @Test
    public void grammarBodyCombinesItsSlotsInOrder() throws Exception {
        GrammarData data = new GrammarData("order");
        // A slot with no words is rejected, and updateBody then fails with no slots.
        assertFalse(data.addSlot("verb", true, 0));
        assertFalse(data.updateBody());
        data.addSlot("verb", true, 0, "bring");
        data.addSlot("thing", true, 0, "tea");
        assertTrue(data.updateBody());
        // With two slots, the first lands in pre and the second in central, while post stays
        // empty.
        org.json.JSONObject combine = new org.json.JSONObject(data.body).getJSONObject("command").getJSONObject("combine");
        assertEquals("bring", combine.getJSONArray("pre").getString(0));
        assertEquals("tea", combine.getJSONArray("central").getString(0));
        assertEquals(0, combine.getJSONArray("post").length());
    }
}
