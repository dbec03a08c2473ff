/*
 * Sets the color of one LED or of all of them, then waits a fixed time before passing control on
 * in an action chain. The color comes either from R, G and B values or from a string parsed by
 * setRGB. start sends the switch and color commands and posts mDelayRunnable after mDelayDuring
 * ms. pause and resume carry the time left in mRemainDuring. Nothing is sent to the LEDs on
 * completion, so they keep the state that was set.
 */
package com.braririo.lib.action.act.robot;

import android.os.Bundle;
import android.os.Handler;

import com.braririo.lib.action.ApiManager;
import com.braririo.utils.Debug;

public class LightAction extends RobotAction {

    private static final String TAG = "LightAction";

    protected ApiManager mApiManager = ApiManager.getInstance();
    private int mId, mSwitcher;
    private String mColor;
    /**
     * A fixed brightness that is sent with every color command.
     */
    private int mBrightness = 255;
    private int mR, mG, mB;

    private long mRemainDuring = 0;
    /**
     * How long the action holds before completing. setDelayDuring changes it, and its value is
     * read when start runs.
     */
    private long mDelayDuring = 1000; //ms
    private long mStartTime = 0;

    public LightAction(int id, int switcher, String color) {
        mId = id;
        mSwitcher = switcher;
        mColor = color;
        setRGB();
    }

    /**
     * The color is taken from the given R, G and B as they stand; no string is parsed.
     */
    public LightAction(int id, int switcher, int r, int g, int b){
        mId = id;
        mSwitcher = switcher;
        mR = r;
        mG = g;
        mB = b;
    }

    public LightAction setId(int id) {
        mId = id;
        return this;
    }

    public LightAction setSwitcher(int switcher) {
        mSwitcher = switcher;
        return this;
    }

    public LightAction setColor(String color) {
        mColor = color;
        setRGB();
        return this;
    }

    /**
     * The first character is read before any check, so an empty string throws
     * StringIndexOutOfBoundsException. Only '#' followed by six characters is parsed as
     * hexadecimal; for example, '#102030' gives R 16, G 32 and B 48. Any other form keeps the
     * previous R, G and B, and non-hex characters make parseInt throw.
     */
    public LightAction setRGB(){
        char s = mColor.charAt(0);
        if ((s == '#') && mColor.length() == 7) {
            int color = Integer.parseInt(mColor.substring(1, 7), 16);
            mR = (color >> 16) & 255;
            mG = (color >> 8) & 255;
            mB = color & 255;
        }
        return this;
    }

    public void setDelayDuring(long delayDuring) {
        mDelayDuring = delayDuring;
    }

    @Override
    public boolean start(Handler handler, Bundle bundle) {
        if (!super.start(handler, bundle))
            return false;

        // A positive id targets that LED alone; an id of 0 or below applies the same switch and
        // color to LEDs 1 through 4.
        if (mId > 0) {
            mApiManager.enableLed(mId, mSwitcher);
            mApiManager.setLedColor(mId, mBrightness, mR, mG, mB);
        }
        else {
            for (int i = 1; i <= 4; i++) {
                mApiManager.enableLed(i, mSwitcher);
                mApiManager.setLedColor(i, mBrightness, mR, mG, mB);
            }
        }

        mRemainDuring = mDelayDuring;
        mStartTime = System.currentTimeMillis();

        mHandler.postDelayed(mDelayRunnable, mRemainDuring);

        return true;
    }

    @Override
    public boolean stop() {
        if (!super.stop())
            return false;

        mHandler.removeCallbacks(mDelayRunnable);
        mRemainDuring = 0;

        return true;
    }

    @Override
    public boolean pause() {
        if (!super.pause())
            return false;

        mHandler.removeCallbacks(mDelayRunnable);

        long runDuring = System.currentTimeMillis() - mStartTime;
        // For example, a 1000 ms hold paused after 400 ms leaves 600 ms for resume.
        mRemainDuring -= runDuring;

        Debug.logD(TAG, "start.mRemainDuring = " + mRemainDuring);

        return true;
    }

    @Override
    public boolean resume() {
        if (!super.resume())
            return false;

        Debug.logD(TAG, "resume.mRemainDuring = " + mRemainDuring);

        if (mRemainDuring > 0) {
            mStartTime = System.currentTimeMillis();
            mHandler.postDelayed(mDelayRunnable, mRemainDuring);
        }
        else {
            mHandler.post(mDelayRunnable);
        }

        return true;
    }

    @Override
    protected void onComplete(Bundle bundle) {
        super.onComplete(bundle);
    }

    private Runnable mDelayRunnable = new Runnable() {
        @Override
        public void run() {
            mRemainDuring = 0;
            onComplete(null);
        }
    };

    @Override
    public String actionToJson() {
        String actionId = String.valueOf(getId());
        String actionType = this.getClass().getSimpleName();
        // Only the id, switcher and color string are written; R, G, B and the hold time are not.
        String infoStr = "\"id\":\"" + mId + "\",\"switcher\":\"" + mSwitcher + "\",\"color\":\"" + mColor + "\"";
        String nexId = "";
        if (getNext() != null) {
            nexId = String.valueOf(getNext().getId());
        }
        return formatInfoToJson(actionId, actionType, infoStr, nexId);
    }
}
