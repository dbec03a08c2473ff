/*
 * Completes a chain step once a chosen touch area stays pressed for at least mTouchTime ms. start
 * requests touch sensor events. Each press on the matching area restarts a delayed mTouchRunnable,
 * and each release cancels it, so only an unbroken press lets it fire, stop the sensor and
 * complete. pause and stop cancel the timer and stop the sensor, and resume requests the sensor
 * again.
 */
package com.braririo.lib.action.act.robot;

import android.os.Bundle;
import android.os.Handler;

import com.braririo.lib.action.ApiManager;
import com.braririo.utils.Debug;

public class LongTouchAction extends RobotAction {

    private static final String TAG = "LongTouchAction";

    public enum TouchArea {
        HEAD,
        BELLY,
        RIGHT_ARM,
        LEFT_ARM
    }

    protected TouchArea mTouchArea = TouchArea.HEAD;
    protected long mTouchTime = 150;

    public LongTouchAction(TouchArea area) {
        mTouchArea = area;
    }

    @Override
    public boolean start(Handler handler, Bundle bundle) {
        if (!super.start(handler, bundle))
            return false;

        ApiManager.getInstance().requestSensor(ApiManager.SensorType.TOUCH);
        return true;
    }

    @Override
    public boolean stop() {
        if (!super.stop())
            return false;

        endAction();
        return true;
    }

    @Override
    public boolean pause() {
        if (!super.pause())
            return false;

        endAction();
        return true;
    }

    @Override
    public boolean resume() {
        if (!super.resume())
            return false;

        ApiManager.getInstance().requestSensor(ApiManager.SensorType.TOUCH);
        return true;
    }

    private void endAction() {
        mHandler.removeCallbacks(mTouchRunnable);
        ApiManager.getInstance().stopSensor(ApiManager.SensorType.TOUCH);
    }

    @Override
    public void onTouchEvent(int type, int touch) {
        Debug.logD(TAG, "onTouchEvent.type = " + type + ", touch = " + touch);
        // Touch type numbers follow the enum order starting at 1: HEAD is 1, BELLY 2, RIGHT_ARM 3
        // and LEFT_ARM 4. A touch value of 1 is a press; any other value cancels the pending
        // timer.
        if (type == mTouchArea.ordinal() + 1) {
            if (touch == 1) {
                // Removing the runnable first keeps only one timer pending, so repeated press
                // events restart the count instead of stacking.
                mHandler.removeCallbacks(mTouchRunnable);
                mHandler.postDelayed(mTouchRunnable, mTouchTime);
            }
            else {
                mHandler.removeCallbacks(mTouchRunnable);
            }
        }
    }

    private Runnable mTouchRunnable = new Runnable() {
        @Override
        public void run() {
            Debug.logD(TAG, "mTouchRunnable");
            endAction();
            onComplete(null);
        }
    };
}
