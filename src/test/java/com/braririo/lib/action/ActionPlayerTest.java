/*
 * Each test starts ApiManager against a KiwiService that knows the motions "wave", "nod" and
 * "hold=30". The shared ActionPlayer singleton reports next, complete and error events into log.
 * Tests start actions, raise sensor events on the service and check the commands it recorded.
 * tearDown releases ApiManager so the next test starts fresh.
 */
package com.braririo.lib.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.braririo.Robot;
import com.braririo.lib.action.act.Action;
import com.braririo.lib.action.act.group.SequenceAction;
import com.braririo.lib.action.act.group.SpawnAction;
import com.braririo.lib.action.act.robot.BodyAction;
import com.braririo.lib.action.act.robot.DriveAction;
import com.braririo.lib.action.act.robot.LightAction;
import com.braririo.lib.action.act.robot.PIRAction;
import com.braririo.lib.action.act.robot.PlayMotionAction;
import com.braririo.lib.action.act.robot.TouchAction;
import com.braririo.service.KiwiService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ActionPlayerTest {
    KiwiService service;
    ActionPlayer player;
    /**
     * Copy-on-write, because player callbacks add entries while the test thread polls.
     */
    final List<String> log = new CopyOnWriteArrayList<>();
    /**
     * Volatile, because it is written by the error callback and read by the test thread.
     */
    volatile Bundle errorBundle;

    @Before
    public void setUp() throws Exception {
        service = Robot.startApi("wave", "nod", "hold=30");
        // The player is a singleton, so a new listener is registered on it before each test.
        player = ActionPlayer.getInstance();
        player.registerListener(new ActionPlayer.OnActionUpdateListener() {
            public void onNext(Action last, Action next, Bundle bundle) {
                log.add("next:" + next.getClass().getSimpleName());
            }

            public void onComplete(Action last, Bundle bundle) {
                log.add("complete:" + last.getClass().getSimpleName());
            }

            public void onError(Action last, Action next, Bundle bundle) {
                errorBundle = bundle;
                log.add("error");
            }
        });
    }

    @After
    public void tearDown() {
        ApiManager.getInstance().release();
    }

    void awaitDone() throws Exception {
        // Done means any entry starting with "complete:", whatever action completed.
        Robot.await("player done", () -> log.stream().anyMatch(e -> e.startsWith("complete:")));
    }

    @Test
    public void chainRunsMotionLightBodyAndDriveInOrder() throws Exception {
        LightAction light = new LightAction(1, 1, "#FF8000");
        light.setDelayDuring(10);
        Action sequence = new SequenceAction(new PlayMotionAction("wave"), light, new BodyAction(0, 45),
                new BodyAction(1, 30), new DriveAction(2, 1));
        player.start(sequence);
        awaitDone();
        // The colour "#FF8000" is expected to arrive as the tokens 255, 255, 128, 0 after LED 1,
        // and BodyAction(1, 30) to leave state "30.0" under "degree:1".
        Robot.await("commands", () -> Robot.received(service, "robot", "led_setLedColor", "1", "255", "255", "128", "0")
                && "30.0".equals(service.state("degree:1")) && Robot.received(service, "control_kiwi", "robot_move_control"));
        assertEquals("0.0", service.state("degree:10"));
        assertEquals(null, service.state("degree:0"));
        assertTrue(Robot.received(service, "motion", "motion_start", "motion_name", "wave"));
        assertFalse(player.isProcessing());
    }

    @Test
    public void aFailedMotionReportsItsCodeAndStillRunsTheNext() throws Exception {
        // "unknown" is not among the motions the service was given, so this motion fails.
        Action fail = new PlayMotionAction("unknown");
        fail.setNext(new PlayMotionAction("nod"));
        player.start(fail);
        awaitDone();
        assertTrue(log.contains("error"));
        // The failure code is read from the error bundle under the key "errorcode".
        assertEquals(9999, errorBundle.getInt("errorcode"));
        assertTrue(Robot.received(service, "motion", "motion_start", "motion_name", "nod"));
    }

    @Test
    public void spawnOneDoneEndsWithTheFirstChildAndStopsTheRest() throws Exception {
        // A 60 s timeout means the touch never ends on its own during the test, so only the
        // ONE_DONE rule can end it.
        TouchAction touch = new TouchAction(TouchAction.TouchArea.HEAD, 60000, null, null);
        SpawnAction spawn = new SpawnAction(SpawnAction.CompleteType.ONE_DONE, new PlayMotionAction("wave"), touch);
        spawn.setNext(new PlayMotionAction("nod"));
        player.start(spawn);
        awaitDone();
        assertTrue(Robot.received(service, "motion", "motion_start", "motion_name", "nod"));
        assertFalse(touch.isProcessing());
        // Stopping the leftover touch must also switch its sensor off.
        assertTrue(Robot.received(service, "robot", "robot_sensor_type_stop", "1"));
    }

    @Test
    public void spawnAllDoneWaitsForEveryChild() throws Exception {
        // BELLY is answered below by an event with "2" as its first value.
        TouchAction touch = new TouchAction(TouchAction.TouchArea.BELLY, 60000, new PlayMotionAction("nod"), null);
        player.start(new SpawnAction(SpawnAction.CompleteType.ALL_DONE, new PlayMotionAction("wave"), touch));
        Robot.await("sensor", () -> Robot.received(service, "robot", "robot_sensor_type_request", "1"));
        Robot.await("wave", () -> Robot.received(service, "motion", "motion_start", "motion_name", "wave"));
        Thread.sleep(100);
        // Waits until the player's current vector holds two entries before checking that it is
        // still busy.
        Robot.await("wave done", () -> player.getCurActionVector().size() == 2);
        assertTrue(player.isProcessing());
        service.raise("robot", "onTouchEvent", "2", "1");
        awaitDone();
        assertTrue(Robot.received(service, "motion", "motion_start", "motion_name", "nod"));
    }

    @Test
    public void anEmptySpawnEndsAtOnceInsideAnAllDoneSpawn() throws Exception {
        // The inner SpawnAction has no children, yet the ALL_DONE spawn must still finish and go
        // on to nod.
        SpawnAction spawn = new SpawnAction(SpawnAction.CompleteType.ALL_DONE, new PlayMotionAction("wave"), new SpawnAction());
        spawn.setNext(new PlayMotionAction("nod"));
        player.start(spawn);
        awaitDone();
        assertTrue(Robot.received(service, "motion", "motion_start", "motion_name", "nod"));
    }

    @Test
    public void aPausedPirActionKeepsItsTimeoutUntilResumed() throws Exception {
        // A 200 ms PIR wait whose timeout branch is nod.
        PIRAction pir = new PIRAction(200, null, new PlayMotionAction("nod"));
        player.start(pir);
        Robot.await("pir", () -> Robot.received(service, "robot", "robot_sensor_type_request", "2"));
        player.pause();
        Robot.await("paused", player::isPause);
        // Advances the main looper by 400 ms, twice the timeout, while paused; the action must
        // still be running afterwards.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        Thread.sleep(100);
        assertTrue(pir.isProcessing());
        player.resume();
        awaitDone();
        assertTrue(Robot.received(service, "motion", "motion_start", "motion_name", "nod"));
    }

    @Test
    public void touchTimeoutTakesTheTimeoutBranchAndCountsTheSensor() throws Exception {
        // Both touches use the head sensor: first times out after 50 ms into nod, second after 300
        // ms with no branch. The sensor must still be requested and stopped exactly once.
        TouchAction first = new TouchAction(TouchAction.TouchArea.HEAD, 50, null, new PlayMotionAction("nod"));
        TouchAction second = new TouchAction(TouchAction.TouchArea.HEAD, 300, null, null);
        player.start(new SpawnAction(SpawnAction.CompleteType.ALL_DONE, first, second));
        awaitDone();
        assertTrue(Robot.received(service, "motion", "motion_start", "motion_name", "nod"));
        Robot.await("sensor stopped", () -> Robot.count(service, "robot", "robot_sensor_type_stop", "1") == 1);
        assertEquals(1, Robot.count(service, "robot", "robot_sensor_type_request", "1"));
    }

    @Test
    public void actionsQueuedWhilePausedStartOnResume() throws Exception {
        Action wave = new PlayMotionAction("wave");
        wave.setNext(new PlayMotionAction("nod"));
        player.start(wave);
        // Pausing right after start lets wave run but holds nod back until resume.
        player.pause();
        Robot.await("next queued", () -> log.contains("next:PlayMotionAction"));
        assertFalse(Robot.received(service, "motion", "motion_start", "motion_name", "nod"));
        assertTrue(player.isPause());
        player.resume();
        awaitDone();
        assertTrue(Robot.received(service, "motion", "motion_start", "motion_name", "nod"));
    }

    @Test
    public void aTouchSwitchesTheSensorOff() throws Exception {
        player.start(new TouchAction(TouchAction.TouchArea.HEAD, 60000, null, null));
        Robot.await("sensor", () -> Robot.received(service, "robot", "robot_sensor_type_request", "1"));
        // The raised event ends the touch, after which the sensor stop command is expected.
        service.raise("robot", "onTouchEvent", "1", "1");
        awaitDone();
        Robot.await("sensor stopped", () -> Robot.received(service, "robot", "robot_sensor_type_stop", "1"));
    }

    @Test
    public void stopEndsTheRun() throws Exception {
        PlayMotionAction hold = new PlayMotionAction("hold");
        // With fade-out set, stopping the player is expected to send motion_stop_fadeout.
        hold.setFadeOut(true);
        player.start(hold);
        Robot.await("motion started", () -> Robot.received(service, "motion", "motion_start", "motion_name", "hold"));
        player.stop();
        Robot.await("stopped", () -> !player.isProcessing() && Robot.received(service, "motion", "motion_stop_fadeout"));
        assertFalse(hold.isProcessing());
    }

    @Test
    public void aPlayerReleasedMidRunStartsAgainAfterInit() throws Exception {
        TouchAction touch = new TouchAction(TouchAction.TouchArea.HEAD, -1, null, null);
        player.start(touch);
        Robot.await("touch started", touch::isProcessing);
        // release then init must leave the singleton able to start a new action.
        player.release();
        player.init();
        player.start(new PlayMotionAction("nod"));
        Robot.await("nod", () -> Robot.received(service, "motion", "motion_start", "motion_name", "nod"));
    }
}
