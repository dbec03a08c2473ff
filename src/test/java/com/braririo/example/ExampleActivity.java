/*
 * The activity builds the whole action chain in onApiStart and starts it on the ActionPlayer. The
 * registered listener writes the simple class name of the last completed action into finished,
 * which ExampleRun polls.
 */
package com.braririo.example;

import android.os.Bundle;

import com.braririo.lib.action.ActionPlayer;
import com.braririo.lib.action.MiboActivity;
import com.braririo.lib.action.act.Action;
import com.braririo.lib.action.act.robot.LightAction;
import com.braririo.lib.action.act.robot.PlayMotionAction;
import com.braririo.lib.action.act.robot.TouchAction;

/**
 * The example app: once the robot service is up, it waves, lights the LEDs orange and waits for a
 * touch on the head, answered with a nod (or, after five seconds, a shake).
 */
public class ExampleActivity extends MiboActivity {
    /**
     * Volatile because the player's callback writes it and the test thread reads it.
     */
    public volatile String finished;

    @Override
    protected String clientId() {
        return "example_app";
    }

    @Override
    protected boolean defaultShowWindow() {
        return true;
    }

    @Override
    protected void onApiStart() {
        LightAction light = new LightAction(0, 1, "#FF8000");
        light.setDelayDuring(200);
        Action wave = new PlayMotionAction("wave");
        // TouchAction gets the area, a timeout of 5000 ms, the action for a touch (nod) and the
        // action for a timeout (shake).
        wave.setNext(light).setNext(new TouchAction(TouchAction.TouchArea.HEAD, 5000,
                new PlayMotionAction("nod"), new PlayMotionAction("shake")));
        getActionPlayer().registerListener(new ActionPlayer.OnActionUpdateListener() {
            @Override
            public void onNext(Action last, Action next, Bundle bundle) {
            }

            @Override
            public void onComplete(Action last, Bundle bundle) {
                // Both branches are PlayMotionAction, so the name alone does not tell nod from
                // shake.
                finished = last.getClass().getSimpleName();
            }

            @Override
            public void onError(Action last, Action next, Bundle bundle) {
            }
        });
        // Only the head of the chain is started; the rest follows through setNext.
        getActionPlayer().start(wave);
    }

    @Override
    protected void onApiRecovery() {
    }
}
