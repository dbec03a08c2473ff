/*
 * Runs camera-backed actions through ActionPlayer: face recognition, object recognition and image
 * upload. It feeds them fake frames with CameraSDK.output. setUp resets PackageChecker, so whether
 * the camera service is present depends only on installCamera in each test. The listener keeps the
 * last completion bundle and the first outcome. run starts an action, waits until it is working or
 * has already ended, pushes the given outputs, and then waits for an outcome.
 */
package com.braririo.lib.action.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.braririo.Robot;
import com.braririo.lib.action.ActionPlayer;
import com.braririo.lib.action.ApiManager;
import com.braririo.lib.action.act.robot.LightAction;
import com.braririo.lib.action.act.visual.ImageUploadAction;
import com.braririo.lib.action.act.visual.NuwaFaceRecAction;
import com.braririo.lib.action.act.visual.ObjectRecognitionAction;
import com.braririo.lib.action.act.visual.ObjectRecognitionAction2;
import com.braririo.lib.action.util.PackageChecker;
import com.braririo.service.camera.sdk.CameraSDK;
import com.braririo.service.camera.sdk.ImageSDK;
import com.braririo.service.camera.sdk.OutputData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VisionActionsTest {
    Context context = RuntimeEnvironment.getApplication();
    /**
     * The first outcome wins: "error" is never overwritten by a later completion.
     */
    volatile String result;
    volatile Bundle bundle;

    @Before
    public void setUp() throws Exception {
        PackageChecker.reset();
        Robot.startApi();
        ActionPlayer.getInstance().registerListener(new ActionPlayer.OnActionUpdateListener() {
            public void onNext(Action last, Action next, Bundle b) {
            }

            public void onComplete(Action last, Bundle b) {
                bundle = b;
                // The bundle is always replaced, but "complete" is recorded only when no error has
                // come first.
                if (result == null) result = "complete";
            }

            public void onError(Action last, Action next, Bundle b) {
                result = "error";
            }
        });
    }

    @After
    public void tearDown() {
        ApiManager.getInstance().release();
    }

    /**
     * Registers the camera service package with the shadow package manager so that the actions
     * find it installed.
     */
    void installCamera() {
        PackageInfo info = new PackageInfo();
        info.packageName = CameraSDK.CAMERA_SERVICE_PACKAGE;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = CameraSDK.CAMERA_SERVICE_PACKAGE;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    void run(Action action, int cmd, String... outputs) throws Exception {
        ActionPlayer.getInstance().start(action);
        // Waiting for either state covers an action that fails at start; outputs are sent only
        // after that, so none are delivered before the action is listening.
        Robot.await("started", () -> action.isProcessing() || result != null);
        // Each output goes out under the given cmd value and carries the frame id "frame7", which
        // the object tests read back.
        for (String data : outputs) CameraSDK.output(cmd, new OutputData(data, "frame7", 30));
        Robot.await("done", () -> result != null);
    }

    @Test
    public void faceRecognitionCompletesWithTheName() throws Exception {
        installCamera();
        run(new NuwaFaceRecAction(context, 60000), 2, "{\"name\":\"Ann\"}");
        assertEquals("Ann", bundle.getString("name"));
    }

    @Test
    public void noFaceWaitsForTheTimeout() throws Exception {
        installCamera();
        // A "null" output holds no face, so the action runs to its 300 ms timeout and completes
        // without a bundle.
        run(new NuwaFaceRecAction(context, 300), 2, "null");
        assertEquals("complete", result);
        assertNull(bundle);
    }

    @Test
    public void faceRecognitionWithoutTheCameraServiceFails() throws Exception {
        // No camera is installed, so the action ends in error; a next action is chained, and the
        // result still has to be "error".
        Action face = new NuwaFaceRecAction(context, 60000);
        LightAction next = new LightAction(1, 0, "#000000");
        next.setDelayDuring(1);
        face.setNext(next);
        run(face, 2);
        assertEquals("error", result);
    }

    @Test
    public void objectRecognitionTakesTheBestAboveTheConfidence() throws Exception {
        installCamera();
        // The first output is 0.3, below the 0.5 threshold, and is ignored; of the second, apple
        // at 0.9 beats cup at 0.6, and the frame id is passed on.
        run(new ObjectRecognitionAction(context, 60000, 0.5f), 8,
                "[{\"title\":\"cup\",\"confidence\":0.3}]",
                "[{\"title\":\"cup\",\"confidence\":0.6},{\"title\":\"apple\",\"confidence\":0.9}]");
        assertEquals("apple", bundle.getString("title"));
        assertEquals(0.9, bundle.getDouble("confidence"), 1e-6);
        assertEquals("frame7", bundle.getString("frameId"));
    }

    @Test
    public void objectRecognition2ReportsSourceAndEatable() throws Exception {
        installCamera();
        run(new ObjectRecognitionAction2(context, 60000, 0.5f), 32,
                "[{\"title\":\"apple\",\"confidence\":0.8,\"source\":\"cloud\",\"eatable\":\"yes\"}]");
        assertEquals("apple", bundle.getString("title"));
        assertEquals("cloud", bundle.getString("source"));
        assertEquals("yes", bundle.getString("eatable"));
    }

    @Test
    public void aConfidenceSetAboveEveryOutputIsNotMet() throws Exception {
        installCamera();
        // setConfidence returns the action and raises the bar to 0.7, so cup at 0.6 misses it and
        // the action completes at its 300 ms timeout with no bundle.
        run(new ObjectRecognitionAction(context, 300, 0.5f).setConfidence(0.7f), 8,
                "[{\"title\":\"cup\",\"confidence\":0.6}]");
        assertNull(bundle);
    }

    @Test
    public void imageUploadSendsTheDataUnderItsKey() throws Exception {
        installCamera();
        ImageUploadAction direct = new ImageUploadAction(context, "photo", "/sdcard/b.jpg");
        // Started without the player, the upload reports processing at once and clears it when
        // done.
        direct.start(new android.os.Handler(android.os.Looper.getMainLooper()), null);
        assertTrue(direct.isProcessing());
        Robot.await("direct upload", () -> !direct.isProcessing());
        // Each recorded upload is an array whose first element is the key and whose second is the
        // file path.
        assertEquals("/sdcard/b.jpg", ImageSDK.uploads().get(0)[1]);
        ActionPlayer.getInstance().start(new ImageUploadAction(context, "photo", "/sdcard/a.jpg"));
        Robot.await("done", () -> result != null);
        assertEquals("complete", result);
        Robot.await("upload", () -> !ImageSDK.uploads().isEmpty());
        assertEquals("photo", ImageSDK.uploads().get(0)[0]);
    }
}
