/*
 * Abstract behavior made of a chain of actions with a head and a tail; appending another action or
 * behavior goes through the tail's setNext. If there is no tail, it logs an error and returns
 * null.
 */
package com.braririo.lib.action.act;

import com.braririo.utils.Debug;

public abstract class Behavior {
    private static final String TAG = "Behavior";

    public abstract String getName();

    public abstract Action getHead();

    public abstract Action getTail();

    public Action setNext(Action action) {
        if (getTail() != null) {
            return getTail().setNext(action);
        } else {
            Debug.logE(TAG, "There is no Tail Action in " + getClass().getSimpleName());
        }
        return null;
    }

    public Behavior setNext(Behavior behavior) {
        if (getTail() != null) {
            return getTail().setNext(behavior);
        } else {
            Debug.logE(TAG, "There is no Tail Action in " + getClass().getSimpleName());
        }
        return null;
    }

}
