package com.braririo.service.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.braririo.Robot;
import com.braririo.service.IClientId;
import com.braririo.service.KiwiService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NuwaRobotAPITest {
    KiwiService service;
    NuwaRobotAPI api;
    final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void connect() throws Exception {
        service = Robot.install("wave", "dance");
        Context context = RuntimeEnvironment.getApplication();
        api = new NuwaRobotAPI(context, new IClientId("test_app"));
        api.registerRobotEventListener(new RobotEventCallback() {
            @Override
            public void onWikiServiceStart() {
                events.add("start");
            }

            @Override
            public void onCompleteOfMotionPlay(String motion) {
                events.add("complete:" + motion);
            }
        });
        Robot.await("service start", () -> api.isKiWiServiceReady());
    }

    @After
    public void release() {
        if (NuwaRobotAPI.getInst() != null) api.release();
    }

    @Test
    public void handshakeStartsTheServiceWithTheCallerId() throws Exception {
        assertTrue(Robot.received(service, "service", "active", "id", "test_app"));
        assertEquals("test_app", api.mId);
        assertTrue(events.contains("start"));
        Robot.await("motion list", () -> api.getMotionList().contains("dance"));
    }

    @Test
    public void motionPlaysAndCompletesUnderItsName() throws Exception {
        api.motionPlay("wave", false);
        Robot.await("motion complete", () -> events.contains("complete:wave"));
        assertTrue(Robot.received(service, "motion", "motion_start", "motion_name", "wave"));
    }

    @Test
    public void windowShownReportsSurfaceState() throws Exception {
        assertFalse(api.getSurfaceState());
        api.showWindow(false);
        Robot.await("surface", () -> "1".equals(service.state("surface")));
        assertTrue(api.getSurfaceState());
    }
}
