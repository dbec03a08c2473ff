/*
 * Runs callFunction on the caller's thread inside start, then completes at once with a null
 * bundle, so the listener is called before start returns.
 */
package com.braririo.lib.action.act.other;

import android.os.Bundle;
import android.os.Handler;

import com.braririo.lib.action.act.Action;

/**
 * An action that calls one function and completes.
 */
public abstract class FunctionAction extends Action {

    public abstract void callFunction();

    @Override
    public boolean start(Handler handler, Bundle bundle) {
        if (!super.start(handler, bundle)) return false;
        callFunction();
        onComplete(null);
        return true;
    }
}
