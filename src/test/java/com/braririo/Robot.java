/*
 * install makes Robolectric hand a KiwiService binder to bindService for BaseAgent.PKG and CLS.
 * startApi then starts ApiManager and waits until its API reports ready. await advances the paused
 * main looper in 10 ms slices while polling a condition. count and received match the service's
 * recorded commands by leading tokens.
 */
package com.braririo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.braririo.service.KiwiService;
import com.braririo.service.agent.BaseAgent;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Test helpers: puts the stand-in robot service in place of the robot, and waits on what it does. */
public final class Robot {
    private Robot() {
    }

    public static KiwiService install(String... motions) {
        KiwiService service = new KiwiService(motions);
        bind(BaseAgent.PKG, BaseAgent.CLS, service);
        return service;
    }

    /** Hands binder to bindService for the component pkg/cls. */
    public static void bind(String pkg, String cls, android.os.IBinder binder) {
        Application app = RuntimeEnvironment.getApplication();
        // Binds the given binder to an Intent carrying only this class name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new android.content.Intent().setClassName(pkg, cls), new ComponentName(pkg, cls), binder);
    }

    /** Starts ApiManager (and so the player and its managers) against the stand-in, as an app does. */
    public static KiwiService startApi(String... motions) throws Exception {
        KiwiService service = install(motions);
        // The client id "test_app" is the one the test app registers under.
        com.braririo.lib.action.ApiManager api = com.braririo.lib.action.ApiManager.getInstance()
                .init(RuntimeEnvironment.getApplication(), "test_app");
        // The motor count is asked for once the start callbacks (and so the reloads) have run.
        await("service start", () -> api.getNuwaRobotAPI().isKiWiServiceReady()
                && received(service, "kiwi_aidl_sync_cmd", "sync_aidl_op_get_number_of_motors"));
        return service;
    }

    /** How many commands starting with these tokens the service received. */
    public static int count(KiwiService service, String... prefix) {
        int n = 0;
        for (String[] cmd : service.commands()) {
            // Example: the command ["motion", "motion_start", "motion_name", "wave"] matches the
            // prefix ["motion", "motion_start"]; commands shorter than the prefix are skipped by
            // the length test.
            if (cmd.length >= prefix.length && Arrays.asList(cmd).subList(0, prefix.length).equals(Arrays.asList(prefix))) {
                n++;
            }
        }
        return n;
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Advancing the paused main looper runs tasks posted to it, including delayed ones up
            // to 10 ms ahead; the sleep gives background threads time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (condition.call()) return;
            Thread.sleep(10);
        }
        // Fails the test with the awaited thing named in the message.
        assertTrue("timed out waiting for " + what, false);
    }

    /** Whether the service received a command starting with these tokens. */
    public static boolean received(KiwiService service, String... prefix) {
        return count(service, prefix) > 0;
    }
}
