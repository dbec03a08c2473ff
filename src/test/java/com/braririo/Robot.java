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
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(BaseAgent.PKG, BaseAgent.CLS), service);
        return service;
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        assertTrue("timed out waiting for " + what, false);
    }

    /** Whether the service received a command starting with these tokens. */
    public static boolean received(KiwiService service, String... prefix) {
        for (String[] cmd : service.commands()) {
            if (cmd.length >= prefix.length && Arrays.asList(cmd).subList(0, prefix.length).equals(Arrays.asList(prefix))) {
                return true;
            }
        }
        return false;
    }
}
