/*
 * Defines the shared lifecycle of a runnable step. Start, pause, resume and stop flip two volatile
 * flags under the object's lock, and onComplete or onError close the run and then call the
 * listener outside that lock. Each instance also carries a unique id, an optional parent id and
 * one forward link, so steps can be chained, spliced and written out as a small JSON record. A
 * subclass extends start to do its work and must end the run by calling onComplete or onError.
 */
package com.braririo.lib.action.act;

import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of every action that ActionPlayer runs. An action starts, may be paused, resumed or
 * stopped, and ends with onComplete or onError; the player then runs its next action.
 */
public abstract class Action {
    /**
     * Shared by every subclass, so ids start at 0 and rise by one per construction;
     * getAndIncrement keeps them unique when actions are built on several threads.
     */
    private static final AtomicInteger sNextId = new AtomicInteger(0);

    public interface OnActionListener {
        void onComplete(Action action, Bundle bundle);

        void onError(Action action, Bundle bundle);
    }

    private final int mActionId = sNextId.getAndIncrement();
    /**
     * -1 means no parent; SpawnAction.genSpawnData overwrites it with the spawn's id.
     */
    private volatile int mParentActionId = -1;
    private volatile OnActionListener mActionListener;
    /**
     * Both flags are written only under the object's lock; they are volatile so isProcessing and
     * isPause can read them without locking.
     */
    private volatile boolean mProcessing = false;
    private volatile boolean mPaused = false;

    /** The handler of the thread that runs this action, set by start. */
    protected Handler mHandler;
    /**
     * A single forward link; a chain ends where this is null.
     */
    protected Action mNextAction;

    public Action() {
    }

    /**
     * Refused while the action is already running.
     */
    public boolean start(Handler handler, Bundle bundle) {
        // The check and the set happen together under the lock, so of two concurrent starts only
        // one gets true. mPaused is cleared so a new run never begins paused.
        synchronized (this) {
            if (mProcessing) return false;
            mProcessing = true;
            mPaused = false;
        }
        // Set only after a start succeeds; a refused start leaves the previous handler in place.
        mHandler = handler;
        return true;
    }

    /**
     * Refused when the action is not running.
     */
    public synchronized boolean stop() {
        if (!mProcessing) return false;
        mProcessing = false;
        mPaused = false;
        return true;
    }

    /**
     * Needs a running, unpaused action; a second pause returns false rather than stacking.
     */
    public synchronized boolean pause() {
        if (!mProcessing || mPaused) return false;
        mPaused = true;
        return true;
    }

    /**
     * Valid only after a successful pause; pause, resume, resume returns true, true, false.
     */
    public synchronized boolean resume() {
        if (!mProcessing || !mPaused) return false;
        mPaused = false;
        return true;
    }

    public boolean isProcessing() {
        return mProcessing;
    }

    public boolean isPause() {
        return mPaused;
    }

    /**
     * Ends the run, then tells the listener, so the same action can be started again. An action
     * ends once per start: a completion or error that arrives when it is not running is ignored.
     */
    protected void onComplete(Bundle bundle) {
        // The flags are cleared under the lock, but the listener is called after the lock is
        // released, so a listener that calls start, stop or pause on this object does not run
        // while holding its monitor. After a stop(), a late completion returns here and the
        // listener is not called.
        synchronized (this) {
            if (!mProcessing) return;
            mProcessing = false;
            mPaused = false;
        }
        // Read once into a local so that a concurrent setListener cannot change the target between
        // the null check and the call.
        OnActionListener listener = mActionListener;
        if (listener != null) listener.onComplete(this, bundle);
    }

    /**
     * Same order as onComplete: clear the flags under the lock, then tell the listener outside it.
     */
    protected void onError(Bundle bundle) {
        synchronized (this) {
            if (!mProcessing) return;
            mProcessing = false;
            mPaused = false;
        }
        OnActionListener listener = mActionListener;
        if (listener != null) listener.onError(this, bundle);
    }

    public void setListener(OnActionListener listener) {
        mActionListener = listener;
    }

    /**
     * @return the given action, so that links can be chained
     */
    public Action setNext(Action action) {
        mNextAction = action;
        return action;
    }

    /**
     * Links to the head of the behavior.
     *
     * @return the given behavior
     */
    public Behavior setNext(Behavior behavior) {
        // A null behavior clears the link, so the chain ends here.
        mNextAction = behavior == null ? null : behavior.getHead();
        return behavior;
    }

    /**
     * Puts the action between this one and its next.
     *
     * @return the given action
     */
    public Action insertNext(Action action) {
        // For A→C, A.insertNext(B) gives A→B→C, and B's own earlier next link is replaced by C. A
        // null argument leaves the chain as it was and returns null.
        if (action != null) {
            Action next = mNextAction;
            mNextAction = action;
            action.setNext(next);
        }
        return action;
    }

    public Action getNext() {
        return mNextAction;
    }

    public boolean hasNext() {
        return mNextAction != null;
    }

    public int getId() {
        return mActionId;
    }

    /**
     * @return the id of the spawn that runs this action as a child, or a negative value
     */
    public int getParentId() {
        return mParentActionId;
    }

    public void setParentId(int parentId) {
        mParentActionId = parentId;
    }

    public String actionToJson() {
        // The next id is written as a string, or as an empty string when there is no next action.
        String nextJson = hasNext() ? String.valueOf(getNext().getId()) : "";
        return formatInfoToJson(String.valueOf(getId()), getClass().getSimpleName(), "", nextJson);
    }

    /**
     * @param input the "key":"value" pairs of the action's own settings
     */
    protected String formatInfoToJson(String id, String type, String input, String next) {
        // For id "3", type "Action", input "" and next "4" this gives
        // {"id":"3","type":"Action","input":{},"next":"4"}. Values are inserted exactly as given,
        // so input must already be well-formed "key":"value" pairs.
        return "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"input\":{" + input + "},\"next\":\"" + next + "\"}";
    }

    /**
     * Every action that may follow this one.
     */
    public ArrayList<Action> getAllNextActions() {
        // The base action has at most one follower; this method is public and not final, so a
        // subclass with branches can override it to return more.
        ArrayList<Action> actions = new ArrayList<>();
        if (hasNext()) actions.add(getNext());
        return actions;
    }
}
