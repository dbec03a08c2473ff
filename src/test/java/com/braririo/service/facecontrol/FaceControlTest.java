/*
 * Robolectric tests that drive UnityFaceManager, FaceControlManager and NuwaRobotAPI against a
 * FaceReceiverSDKService instance bound as the face app, and check what reaches it. setUp adds an
 * activity answering FACE_CONTROL_ACTION_V2 to the package manager, binds the service and installs
 * the robot. It then waits until the manager is connected and the face app holds a callback for
 * "face_test". tearDown releases the API and clears FaceControlManager's static sRunningManager
 * through reflection. The tests cover release and unbinding, direct state changes on the face app,
 * and completions reported back asynchronously through listeners.
 */
package com.braririo.service.facecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.braririo.Robot;
import com.braririo.app.facepresenter.service.FaceReceiverSDKService;
import com.braririo.service.IClientId;
import com.braririo.service.agent.NuwaRobotAPI;
import com.braririo.service.facecontrol.achievement.Achievement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FaceControlTest {
    FaceReceiverSDKService face;
    NuwaRobotAPI api;
    /**
     * Fetched when the test object is built, before setUp binds anything; tests act on it directly
     * as well as through the API.
     */
    UnityFaceManager manager = UnityFaceManager.getInstance();
    final List<String> done = new CopyOnWriteArrayList<>();
    /**
     * Collects the ids passed to onComplete; the motions test waits until three have arrived.
     */
    final IonCompleteListener listener = new IonCompleteListener.Stub() {
        public void onComplete(String id) {
            done.add(id);
        }
    };

    @Before
    public void setUp() throws Exception {
        face = new FaceReceiverSDKService();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName home = new ComponentName(FaceReceiverSDKService.PACKAGE, FaceReceiverSDKService.PACKAGE + ".Home");
        // Gives the package manager an activity in the face app's package that answers
        // FACE_CONTROL_ACTION_V2; the first test expects getDeviceSupport to report V2 on this
        // setup.
        shadowOf(pm).addActivityIfNotPresent(home);
        shadowOf(pm).addIntentFilterForActivity(home, new IntentFilter(UnityFaceManager.FACE_CONTROL_ACTION_V2));
        Robot.bind(FaceReceiverSDKService.PACKAGE, FaceReceiverSDKService.class.getName(), face);
        Robot.install();
        api = new NuwaRobotAPI(RuntimeEnvironment.getApplication(), new IClientId("face_test"));
        // Both conditions are awaited because the manager may report a connection before the face
        // app has stored the callback for this client id.
        Robot.await("face link", () -> manager.isServiceConnected() && face.callbacks.containsKey("face_test"));
    }

    @After
    public void tearDown() throws Exception {
        api.release();
        // FaceControlManager keeps the first context for the process; each test has its own.
        Field running = FaceControlManager.class.getDeclaredField("sRunningManager");
        running.setAccessible(true);
        // A null receiver sets the static field, so the next test's FaceControlManager starts
        // without a stored instance.
        running.set(null, null);
    }

    @Test
    public void linkBindsTheFaceAppAndReleaseUnbinds() {
        assertEquals(UnityFaceManager.FACE_CONTROL_VERSION_V2, UnityFaceManager.getDeviceSupport(RuntimeEnvironment.getApplication()));
        FaceControlManager.getInstance().registerFaceControlService("face_test");
        // Releasing the API must remove the face_test callback from the face app and disconnect
        // the manager, even with a registration made just before.
        api.release();
        assertFalse(face.callbacks.containsKey("face_test"));
        assertFalse(manager.isServiceConnected());
        FaceControlManager.getInstance().unRegisterFaceControlService("face_test");
        List<android.content.ServiceConnection> unbound = shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections();
        List<android.content.ServiceConnection> all = new java.util.ArrayList<>(unbound);
        all.addAll(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections());
        // Every connection whose class name starts with FaceControlManager's, including its nested
        // classes, must appear exactly once among the unbound ones. A connection still bound gives
        // a count of 0, and one unbound twice gives 2; both fail.
        for (android.content.ServiceConnection c : all) {
            if (c.getClass().getName().startsWith(FaceControlManager.class.getName())) {
                assertEquals(1, java.util.Collections.frequency(unbound, c));
            }
        }
        // After release these calls must not throw, although the manager is disconnected; no state
        // is asserted for them.
        manager.setVisibility(true);
        manager.pauseTTSmotion();
        manager.mouthEmotionOn(100, 1);
        // A fresh API is made because tearDown releases api, and the old one was already released
        // above.
        api = new NuwaRobotAPI(RuntimeEnvironment.getApplication(), new IClientId("face_test"));
    }

    @Test
    public void windowFaceMouthAndEffectsReachTheFaceApp() {
        manager.showFace();
        assertTrue(face.visible);
        manager.setVisibility(false);
        assertFalse(face.visible);
        manager.changeWindowSizeAndPosition(1, 2, 300, 400);
        // The four arguments x, y, w, h arrive in order as the comma-joined record 1,2,300,400.
        assertEquals("1,2,300,400", face.window);
        manager.playFaceAnimation("smile");
        assertEquals("smile", face.face);
        manager.mouthOn(200);
        assertEquals("on:200", face.mouth);
        manager.openEffect("hearts");
        // After openEffect("hearts"), hearts must be both the current effect and the only
        // decoration; removeAllDecorations must then leave the list empty.
        assertEquals("hearts", manager.getCurrectEffectId());
        assertEquals(Arrays.asList("hearts"), manager.getAddDecorationList());
        manager.removeAllDecorations();
        assertTrue(manager.getAddDecorationList().isEmpty());
        // Sent through the API rather than the manager, so that route is covered too.
        api.setVoiceListenUnityStatus(3);
        assertEquals(3, face.listenStatus);
    }

    @Test
    public void motionsAndOverlaysCompleteAndReachTheCallbacks() throws Exception {
        final List<String> events = new CopyOnWriteArrayList<>();
        // The manager-level callback must see onMotionComplete for motions started both by
        // playMotion and by the API's playTTSmotion.
        manager.registerCallback(new UnityFaceCallback() {
            @Override
            public void onMotionComplete(String id) {
                events.add("complete:" + id);
            }
        });
        manager.playMotion("{\"motion\":\"bow\"}", listener);
        api.playTTSmotion("hello", "wave", "smile", 1, 0, 0, listener);
        manager.showMedia("image", "file:///a.png", "look", "before", listener);
        manager.showAchievementRes(1, 100, 2, 100, new Achievement(1, "Star", "", "", "", false, 0), "well done");
        // Three completions are expected, from playMotion, playTTSmotion and showMedia;
        // showAchievementRes takes no listener, so it adds none.
        Robot.await("completions", () -> done.size() == 3);
        // playMotion completes under its whole JSON string, while the TTS motion completes under
        // its fstName, wave.
        assertTrue(events.contains("complete:{\"motion\":\"bow\"}") && events.contains("complete:wave"));
        // With no listener of its own, the achievement is checked only after the other three calls
        // have completed.
        assertEquals("achievement:Star", face.shown);
    }
}
