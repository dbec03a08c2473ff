/*
 * setup() drives the activity through create, start and resume, so onApiStart runs and the chain
 * begins. The test waits for the touch sensor request, raises a touch event and waits for
 * finished. It then prints every recorded command and checks that a motion action completed last.
 */
package com.braririo.example;

import static org.junit.Assert.assertEquals;

import com.braririo.Robot;
import com.braririo.service.KiwiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Starts the example app with the stand-in robot service in place of the robot, and prints what the robot did. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void runExample() throws Exception {
        KiwiService robot = Robot.install("wave", "nod", "shake");
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity app = controller.get();
        // The touch step is only waiting once this sensor request has arrived, so raising the
        // event earlier would miss it.
        Robot.await("touch wait", () -> Robot.received(robot, "robot", "robot_sensor_type_request", "1"));
        robot.raise("robot", "onTouchEvent", "1", "1");
        Robot.await("player done", () -> app.finished != null);
        System.out.println("Commands the robot received:");
        for (String[] cmd : robot.commands()) System.out.println("  " + Arrays.toString(cmd));
        System.out.println("Player completed with " + app.finished);
        assertEquals("PlayMotionAction", app.finished);
        // Takes the activity down through its lifecycle so its teardown code runs too.
        controller.pause().stop().destroy();
    }
}
