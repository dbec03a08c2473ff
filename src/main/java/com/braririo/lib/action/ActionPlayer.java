/*
 * Plays chains of actions and parallel spawn groups through one shared player instance. Public
 * calls post their work to the main looper, where all queue and state changes happen, while the
 * actions themselves are started with a handler on a worker HandlerThread. A start request puts
 * the head action into a pending map, and processStartActionQueue drains that map, expanding spawn
 * actions into their children, recording each spawn's bookkeeping by id and tracking running
 * actions. Each action reports its completion or error through one shared listener, which posts
 * onActionDoneFunc to the main looper. That method queues the next step, updates the spawn's child
 * list and notifies registered OnActionUpdateListener objects. init must run first, because start,
 * stop, pause and resume post through the handlers it creates.
 */
package com.braririo.lib.action;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.braririo.lib.action.act.Action;
import com.braririo.lib.action.act.Behavior;
import com.braririo.lib.action.act.group.SpawnAction;
import com.braririo.utils.Debug;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

public class ActionPlayer {

    private static final String TAG = "ActionPlayer";
    /**
     * Guards init and release so that repeated calls create or tear down the handlers and worker
     * thread only once.
     */
    private volatile boolean mIsInit = false;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to an
     * instance that is not fully constructed.
     */
    private static volatile ActionPlayer sInstance = null;

    /**
     * Actions are given mWorkerHandler when started; mMainHandler runs every state change, so the
     * collections below are changed on the main looper.
     */
    private HandlerThread mWorkerThread;
    private Handler mWorkerHandler;
    private Handler mMainHandler;

    /**
     * True from an accepted start until the whole run finishes, stops or is released; completions
     * that arrive while it is false are dropped.
     */
    protected volatile boolean mIsProcessing = false;
    protected volatile boolean mIsPause = false;
    /**
     * Holds running actions, including each started spawn itself, so the run cannot be seen as
     * finished while a spawn still has children in flight.
     */
    private Vector<Action> mCurActionVector = new Vector<Action>();
    /**
     * Keyed by spawn id, which children carry as their parent id, so a finishing child can find
     * its group's remaining children and completion rule.
     */
    private Map<Integer, SpawnAction.SpawnData> mSpawnMap = new HashMap<Integer, SpawnAction.SpawnData>();
    /**
     * Bundles for actions that were queued while paused and never started; resume starts them with
     * these bundles.
     */
    private Map<Action, Bundle> mStartBundleMap = new HashMap<Action, Bundle>();
    private HashSet<OnActionUpdateListener> mListenerSet = new HashSet<OnActionUpdateListener>();

    /**
     * Actions waiting to start, each mapped to the bundle produced by the action before it, or
     * null for the head; a repeated action keeps only the last bundle.
     */
    private Map<Action, Bundle> mStartActionMap = new HashMap<Action, Bundle>();
    /**
     * Tag shared by all posted completion runnables so that stop can remove just those and leave
     * other posted work alone.
     */
    private Object mActionDoneMessageToken = new Object();

    /**
     * Lazily creates the single instance with double-checked locking on the class object.
     */
    static public ActionPlayer getInstance() {
        if (sInstance == null) {
            synchronized (ActionPlayer.class) {
                if (sInstance == null) {
                    sInstance = new ActionPlayer();
                }
            }
        }
        return sInstance;
    }

    private ActionPlayer() {
        // empty
    }

    /**
     * Creates the main-looper handler and starts the worker thread; calling it again while
     * initialised does nothing and returns the same instance.
     */
    public ActionPlayer init() {
        if (!mIsInit) {
            mIsInit = true;
            mMainHandler = new Handler(Looper.getMainLooper());
            mWorkerThread = new HandlerThread("ActionPlayer.mWorkerThread");
            mWorkerThread.start();
            mWorkerHandler = new Handler(mWorkerThread.getLooper());
            mStartActionMap.clear();
        }
        return this;
    }

    /**
     * Stops and forgets all actions, quits the worker thread and drops every pending main-looper
     * message and listener; init can then set the player up again.
     */
    public void release() {
        if (mIsInit) {
            mIsInit = false;
            stopAllCurActions();
            mIsProcessing = false;
            mIsPause = false;
            mWorkerThread.quit();
            mMainHandler.removeCallbacksAndMessages(null);
            mListenerSet.clear();
            mStartActionMap.clear();
        }
    }

    public boolean isInit() {
        return mIsInit;
    }

    /**
     * Returns false when the listener was already registered, as a set keeps only one copy.
     */
    public boolean registerListener(OnActionUpdateListener listener) {
        boolean isOk = false;
        synchronized (mListenerSet) {
            isOk = mListenerSet.add(listener);
        }
        return isOk;
    }

    public boolean unregisterListener(OnActionUpdateListener listener) {
        boolean isOk = false;
        synchronized (mListenerSet) {
            isOk = mListenerSet.remove(listener);
        }
        return isOk;
    }

    public boolean isProcessing() {
        return mIsProcessing;
    }

    public boolean isPause() {
        return mIsPause;
    }

    /**
     * Returns true as soon as the request is posted; a start rejected later because a run is
     * already in progress is only logged.
     */
    public boolean start(final Action action) {
        if (action == null) {
            Debug.logD(TAG, "start(Action) failed: action is null");
            return false;
        }
        //use the main handler to start all actions
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Debug.logD(TAG, "start(Action)++");
                Debug.logD(TAG, "start(Action).action = " + action);
                // Only one run may be active at a time, so a second start is ignored rather than
                // merged into the current one.
                if (mIsProcessing) {
                    Debug.logE(TAG, "start(Action) failed: mIsProcessing = " + mIsProcessing);
                    Debug.logD(TAG, "start(Action)--");
                    return;
                }
                mIsProcessing = true;
                mIsPause = false;
                // Deferred bundles from an earlier paused run are dropped so resume cannot start
                // stale actions.
                mStartBundleMap.clear();
                addToStartActionMap(action, null);
                processStartActionQueue();

                Debug.logD(TAG, "start(Action)--");
            }
        });
        return true;

    }

    /**
     * Same as start(Action), but begins at the behavior's head action; a behavior without a head
     * is rejected before anything is posted.
     */
    public boolean start(final Behavior behavior) {
        if (behavior == null || behavior.getHead() == null) {
            Debug.logD(TAG, "start(Behavior) failed: behavior is null");
            return false;
        }

        //use the main handler to start all actions
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Debug.logD(TAG, "start(Behavior)++");
                Debug.logD(TAG, "start(Behavior).behavior = " + behavior);

                if (mIsProcessing) {
                    Debug.logE(TAG, "start(Behavior) failed: mIsProcessing = " +
                            mIsProcessing);
                    Debug.logD(TAG, "start(Behavior)--");
                    return;
                }
                mIsProcessing = true;
                mIsPause = false;
                mStartBundleMap.clear();
                addToStartActionMap(behavior.getHead(), null);
                processStartActionQueue();

                Debug.logD(TAG, "start(Behavior)--");
            }
        });
        return true;
    }

    /**
     * Posts the stop so it is ordered after earlier start, pause and resume requests; a stop that
     * arrives when nothing is running is only logged.
     */
    public boolean stop() {

        //use the main handler to update all actions status and stop actions
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Debug.logD(TAG, "stop()++");
                if (!mIsProcessing) {
                    Debug.logE(TAG, "stop() failed: mIsProcessing = " + mIsProcessing);
                    Debug.logD(TAG, "stop()--");
                    return;
                }

                Debug.logD(TAG, "stop() successful, mCurActionVector.size() = " +
                        mCurActionVector.size());

                stopAllCurActions();
                mIsProcessing = false;
                mIsPause = false;
                mStartBundleMap.clear();

                //remove pending action-done runnables which have not been processed yet
                if (null != mMainHandler) {
                    // Completion runnables already posted for stopped actions would otherwise run
                    // later; they would be dropped anyway because mIsProcessing is false, but
                    // removing them keeps them from reaching a later run.
                    mMainHandler.removeCallbacksAndMessages(mActionDoneMessageToken);
                }
                Debug.logD(TAG, "stop()--");
            }
        });
        return true;
    }

    /**
     * Pauses every running action; actions that become ready while paused are not started but
     * parked in mStartBundleMap by processStartActionQueue.
     */
    public boolean pause() {

        //use the main handler to pause all current actions
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Debug.logD(TAG, "pause()++");

                if (!mIsProcessing || mIsPause) {
                    Debug.logE(TAG, "pause() failed");
                    Debug.logD(TAG, "pause()--");
                    return;
                }

                for (int i = 0; i < mCurActionVector.size(); i++) {
                    Action act = mCurActionVector.get(i);
                    if (act != null) {
                        act.pause();
                    }
                }

                mIsProcessing = true;
                mIsPause = true;

                Debug.logD(TAG, "pause()--");
            }
        });
        return true;
    }

    /**
     * Running actions that were paused are resumed, and those queued during the pause, which never
     * started, are started now with their saved bundles.
     */
    public boolean resume() {

        //use the main handler to resume all actions
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Debug.logD(TAG, "resume()++");
                if (!mIsProcessing || !mIsPause) {
                    Debug.logD(TAG, "resume() failed");
                    Debug.logD(TAG, "resume()--");
                    return;
                }

                for (int i = 0; i < mCurActionVector.size(); i++) {
                    Action act = mCurActionVector.get(i);
                    if (act != null) {
                        // isPause tells a paused running action apart from one that was parked
                        // before it ever started.
                        if (act.isPause()) {
                            act.resume();
                        } else {
                            act.start(mWorkerHandler, mStartBundleMap.get(act));
                        }
                    }
                }
                mStartBundleMap.clear();

                mIsProcessing = true;
                mIsPause = false;

                Debug.logD(TAG, "resume()--");
            }
        });
        return true;
    }


    /**
     * Queues an action for the next processStartActionQueue pass; it refuses when no run is
     * active, so late completions cannot queue work after a stop.
     */
    private boolean addToStartActionMap(Action action, Bundle prevResult) {
        Debug.logD(TAG, "addToStartActionMap()");
        Debug.logD(TAG, "addToStartActionMap().action = " + action);

        if (action == null) {
            Debug.logD(TAG, "addToStartActionMap() failed");
            return false;
        }
        if (!mIsProcessing) {
            Debug.logD(TAG, "addToStartActionMap failed: mIsProcessing = " +
                    mIsProcessing);
            return false;
        }
        mStartActionMap.put(action, prevResult);
        return true;
    }

    /**
     * Drops a queued action that has not started yet, used when its spawn group is stopped early.
     */
    private boolean removeFromStartActionMap(Action action) {
        Debug.logD(TAG, "removeFromStartActionMap()");
        Debug.logD(TAG, "removeFromStartActionMap().action = " + action);

        if (action == null) {
            Debug.logD(TAG, "removeFromStartActionMap() failed");
            return false;
        }

        mStartActionMap.remove(action);
        return true;
    }

    /**
     * Check the action start queue to start actions
     */
    private void processStartActionQueue() {
        Debug.logD(TAG, "processStartActionQueueFunc()++");
        if (!mIsProcessing) {
            Debug.logD(TAG, "processStartActionQueueFunc failed: mIsProcessing = " +
                    mIsProcessing);
            Debug.logD(TAG, "processStartActionQueueFunc()--");
            return;
        }

        if (!mStartActionMap.isEmpty()) {
            // Iterates over a copy because nested spawn children are added to mStartActionMap
            // during the loop, which would otherwise break the iteration.
            Map<Action, Bundle> startActionMap = new HashMap<Action, Bundle>(mStartActionMap);
            mStartActionMap.clear();

            for (Action action : startActionMap.keySet()) {
                Bundle bundle = startActionMap.get(action);
                // A spawn is expanded here: its data is stored by id, the spawn itself joins the
                // running set, and each child is started or, if it is a spawn too, queued for the
                // next pass.
                if (action instanceof SpawnAction) {
                    Action[] sArray = null;
                    SpawnAction sAction = (SpawnAction) action;
                    SpawnAction.SpawnData sData = sAction.genSpawnData();
                    mSpawnMap.put(sAction.getId(), sData);
                    sArray = sData.genChildrenArray();
                    if (sArray != null && sArray.length > 0) {
                        mCurActionVector.add(action);
                        action.setListener(mOnActionListener);
                        // While paused, the action is registered as running but its start is
                        // deferred to resume.
                        if (mIsPause) {
                            mStartBundleMap.put(action, bundle);
                        } else {
                            action.start(mWorkerHandler, bundle);
                        }

                        //TODO single spawn action
                        for (Action a : sArray) {
                            // Nested spawns are not expanded in this pass; the recursive call
                            // below picks them up from mStartActionMap.
                            if (a instanceof SpawnAction) {
                                addToStartActionMap(a, bundle);
                            } else {
                                mCurActionVector.add(a);
                                a.setListener(mOnActionListener);
                                if (mIsPause) {
                                    mStartBundleMap.put(a, bundle);
                                } else {
                                    a.start(mWorkerHandler, bundle);
                                }
                            }
                            // Listeners hear onNext once for each child, with the spawn as the
                            // previous action.
                            onNext(action, a, bundle);
                        }
                    } else {
                        // A spawn with no children is never started itself. It completes at once,
                        // so its next action starts, or an enclosing spawn counts it as done.
                        mOnActionListener.onComplete(action, bundle);
                    }
                } else {
                    // A plain action is tracked, given the shared listener and started, or parked
                    // while paused.
                    mCurActionVector.add(action);
                    action.setListener(mOnActionListener);
                    if (mIsPause) {
                        mStartBundleMap.put(action, bundle);
                    } else {
                        action.start(mWorkerHandler, bundle);
                    }
                }
            }

            Debug.logD(TAG, "processStartActionQueueFunc()--");
            // Repeats until a pass queues nothing new; for example, a spawn holding a spawn needs
            // two passes, and the third finds the map empty.
            processStartActionQueue();
        } else {
            Debug.logD(TAG, "processStartActionQueueFunc().mStartActionMap.isEmpty()");
            Debug.logD(TAG, "processStartActionQueueFunc()--");
        }
    }

    /**
     * Stop all exist action and clean up any data related any action,
     */
    private void stopAllCurActions() {
        // Stops every tracked action and clears all bookkeeping; callers reset the flags
        // themselves.
        for (int i = 0; i < mCurActionVector.size(); i++) {
            Action act = mCurActionVector.get(i);
            if (act != null) {
                act.stop();
            }
        }

        mCurActionVector.clear();
        mStartActionMap.clear();
        mSpawnMap.clear();

    }

    /**
     * Shared by every started action; both callbacks post onActionDoneFunc with the done token so
     * results are handled on the main looper, queued behind work already posted, and can be
     * dropped by stop.
     */
    private Action.OnActionListener mOnActionListener = new Action.OnActionListener() {

        @Override
        public void onComplete(final Action callAction, final Bundle bundle) {
            Debug.logD(TAG, "mOnActionListener.onComplete: " + callAction);

            Runnable doneRunnable = new Runnable() {
                @Override
                public void run() {
                    onActionDoneFunc(callAction, bundle, false);
                }
            };
            //deliver the completion task to handler in order it is late than start message and has the sequence with other actions
            mMainHandler.postAtTime(doneRunnable, mActionDoneMessageToken, SystemClock.uptimeMillis());
        }

        @Override
        public void onError(final Action callAction, final Bundle bundle) {
            Debug.logD(TAG, "mOnActionListener.onError: " + callAction);

            Runnable doneRunnable = new Runnable() {
                @Override
                public void run() {
                    onActionDoneFunc(callAction, bundle, true);
                }
            };
            //deliver the completion task to handler in order it is late than start message and has the sequence with other actions
            mMainHandler.postAtTime(doneRunnable, mActionDoneMessageToken, SystemClock.uptimeMillis());
        }

    };

    /**
     * Handles one finished action: top-level actions pass control to their next, spawn children
     * either hand their slot to their next or count toward the spawn's completion, and the run
     * ends when nothing is running or queued.
     */
    private void onActionDoneFunc(Action callAction, Bundle bundle, boolean isError) {
        SpawnAction doneSpawnAction = null;
        Debug.logD(TAG, "onActionDoneFunc()++");
        Debug.logD(TAG, "onActionDoneFunc.mCallAction=" + callAction.toString());
        Debug.logD(TAG, "onActionDoneFunc.mNextAction=" + callAction.getNext());
        //check if stop is called before this completion action leading to state missing
        if (!mIsProcessing) {
            Debug.logD(TAG, "onActionDoneFunc failed: mIsProcessing = " + mIsProcessing);
            Debug.logD(TAG, "onActionDoneFunc()--");
            return;
        }

        //check if this action exists , remove this action from actionVector
        mCurActionVector.remove(callAction);

        // A negative parent id marks an action outside any spawn; children and the actions that
        // follow them carry their spawn's id.
        if (callAction.getParentId() < 0) {
            //normal action
            Debug.logD(TAG, "onActionDoneFunc.normal Action");
            //PROCESS NEXT ACTION
            if (callAction.hasNext()) {
                if (isError) {
                    onError(callAction, callAction.getNext(), bundle);
                }
                addToStartActionMap(callAction.getNext(), bundle);
                onNext(callAction, callAction.getNext(), bundle);
            } else if (isError) {
                onError(callAction, null, bundle);
            }
        } else {
            Debug.logD(TAG, "onActionDoneFunc.spawn Action");
            Debug.logD(TAG, "onActionDoneFunc.mSpawnMap.size=" + mSpawnMap.size());
            SpawnAction.SpawnData spawnData = mSpawnMap.get(callAction.getParentId());
            if (spawnData != null) {
                Debug.logD(TAG,
                        "onActionDoneFunc.spawnData.id=" + spawnData.getAction().getId());
                if (callAction.hasNext()) {
                    //TODO single spawnaction
                    Action nextAction = callAction.getNext();
                    // The next action inherits the spawn id so that its own completion is counted
                    // against the same spawn.
                    nextAction.setParentId(callAction.getParentId());

                    Vector<Action> childVector = spawnData.getChildren();
                    int index = childVector.indexOf(callAction);
                    if (index < 0) {
                        for (Action a : childVector) {
                            Debug.logE(TAG, "onActionDoneFunc.cVector = " + a);
                        }
                        Debug.logE(TAG, "onActionDoneFunc.mCallAction = " + callAction);
                    }
                    // Replacing the finished child in place keeps the child count unchanged; with
                    // children [A, B] where A has next A2, the list becomes [A2, B], so ALL_DONE
                    // still waits for two branches.
                    childVector.set(index, nextAction);

                    if (isError) {
                        onError(callAction, nextAction, bundle);
                    }
                    addToStartActionMap(nextAction, bundle);
                    onNext(callAction, nextAction, bundle);
                } else {
                    if (isError) {
                        onError(callAction, null, bundle);
                    }
                    Vector<Action> childVector = spawnData.getChildren();
                    SpawnAction parentAct = spawnData.getAction();

                    // The spawn's completion rule decides whether this finished branch ends the
                    // spawn.
                    switch (spawnData.getCompleteType()) {
                        case ONE_DONE:
                            Debug.logD(TAG, "onActionDoneFunc.ONE_DONE");
                            childVector.remove(callAction);

                            // With ONE_DONE, the first finished branch ends the spawn, so every
                            // remaining child is stopped and dropped; the spawn itself stays in
                            // mCurActionVector until its own completion is handled.
                            stopSpawnAction(parentAct, false);
                            if (parentAct.hasNext()) {
                                int parentId = parentAct.getParentId();
                                Action nextAct = parentAct.getNext();
                                // The spawn's next takes the spawn's own parent id, so it
                                // continues at the same nesting level.
                                nextAct.setParentId(parentId);
                            }

                            doneSpawnAction = parentAct;

                            mSpawnMap.remove(callAction.getParentId());

                            break;
                        case ALL_DONE:
                            Debug.logD(TAG, "onActionDoneFunc.ALL_DONE");
                            Debug.logD(TAG, "onActionDoneFunc.ALL_DONE.cVector.size() = " +
                                    childVector.size());
                            for (Action a : childVector) {
                                Debug.logD(TAG, "onActionDoneFunc.ALL_DONE: " + a);
                            }
                            // With ALL_DONE, the spawn ends only when this is the last listed
                            // branch; for three children, the first two completions see sizes 3
                            // and 2 and only shrink the list, and the third sees 1.
                            if (childVector.size() <= 1) {
                                //All done of spawn action
                                childVector.remove(callAction);

                                if (parentAct.hasNext()) {
                                    int parentId = parentAct.getParentId();
                                    Action nextAct = parentAct.getNext();
                                    nextAct.setParentId(parentId);
                                }

                                doneSpawnAction = parentAct;

                                mSpawnMap.remove(callAction.getParentId());
                            } else {
                                childVector.remove(callAction);
                            }
                            break;
                    }
                }
            } else {
                // Reached when a child's completion arrives after its spawn's entry was removed,
                // for example after a ONE_DONE finish; the child is already out of
                // mCurActionVector, so it is only logged.
                Debug.logD(TAG, "onActionDoneFunc.spawnData == null");
            }
        }

        Debug.logD(TAG, "onActionDoneFunc.mCurActionVector.size() = " +
                mCurActionVector.size());
        Debug.logD(TAG, "onActionDoneFunc.mIsProcessing = " + mIsProcessing);
        Debug.logD(TAG, "onActionDoneFunc.mStartActionMap.size() = " + mStartActionMap.size());

        // The run is over only when nothing is running and nothing is queued; a running spawn
        // keeps mCurActionVector non-empty while its children finish.
        if (mCurActionVector.isEmpty() && mIsProcessing && mStartActionMap.isEmpty()) {
            //All done (no next is left)
            mIsProcessing = false;
            mIsPause = false;
            onComplete(callAction, bundle);

        }

        Debug.logD(TAG, "onActionDoneFunc()--");

        //MUST call onComplete first before the listener next run()
        //TODO spawn done should run next right now
        if (doneSpawnAction != null) {
            // The finished spawn is reported through the shared listener, which posts it, so it is
            // handled later like any other completion: it leaves mCurActionVector and its next is
            // queued.
            mOnActionListener.onComplete(doneSpawnAction, bundle);
        }

        // Starts whatever this completion queued, such as the next action in a chain.
        processStartActionQueue();
    }

    /**
     * Stops a spawn and all of its children, recursing into nested spawns; removeSelf is false for
     * the spawn whose completion is still to be handled.
     */
    private void stopSpawnAction(SpawnAction spawnAction, boolean removeSelf) {
        //only remove itself and the spawn children will remove in below SpawnData loop :)
        if (removeSelf) {
            mCurActionVector.remove(spawnAction);
        }
        spawnAction.stop();
        SpawnAction.SpawnData spawnData = mSpawnMap.remove(spawnAction.getId());
        if (spawnData != null) {
            Vector<Action> childVector = spawnData.getChildren();
            for (Action action : childVector) {
                if (action instanceof SpawnAction) {
                    stopSpawnAction((SpawnAction) action, true);
                } else {
                    action.stop();
                    mCurActionVector.remove(action);
                    // A child may still be waiting in mStartActionMap if it was queued as a next
                    // action but not yet started.
                    removeFromStartActionMap(action);
                }
            }
        }
    }


    /**
     * Copies the listeners under the lock so callbacks can register or unregister without
     * affecting this delivery; returns null when none are registered.
     */
    private Object[] collectListener() {
        Object[] listeners = null;
        synchronized (mListenerSet) {
            if (mListenerSet.size() > 0) {
                listeners = mListenerSet.toArray();
            }
        }
        return listeners;
    }

    /**
     * Tells listeners that control moved from last to next, either along a chain or from a spawn
     * to one of its children.
     */
    private void onNext(Action last, Action next, Bundle lastBundle) {
        Debug.logD(TAG, "onNext(): " + last + ", " + next);
        Object[] list = collectListener();
        if (list != null) {
            for (int i = 0; i < list.length; ++i) {
                ((OnActionUpdateListener) list[i]).onNext(last, next, lastBundle);
            }
        }
    }

    private void onComplete(Action last, Bundle lastBundle) {
        Debug.logD(TAG, "onComplete(): " + last);
        Object[] list = collectListener();
        if (list != null) {
            for (int i = 0; i < list.length; ++i) {
                ((OnActionUpdateListener) list[i]).onComplete(last, lastBundle);
            }
        }
    }

    /**
     * next is null when the failed action had no following action; when it has one, the run
     * carries on with it.
     */
    private void onError(Action last, Action next, Bundle errorBundle) {
        Debug.logD(TAG, "onError(): " + last);
        Object[] list = collectListener();
        if (list != null) {
            for (int i = 0; i < list.length; ++i) {
                ((OnActionUpdateListener) list[i]).onError(last, next, errorBundle);
            }
        }
    }

    /**
     * Get current action array of player. This function will return a new
     * Vector of the running actions followed by the actions waiting to start.
     *
     * @return a copy of the current and pending actions
     */
    public Vector<Action> getCurActionVector() {
        // Running actions come first, then queued ones in the pending map's own order.
        Vector<Action> newVector = new Vector<Action>(mCurActionVector);
        newVector.addAll(mStartActionMap.keySet());
        return newVector;
    }


    /**
     * Callbacks run on the main looper, as they are made only from work posted to mMainHandler.
     */
    public interface OnActionUpdateListener {
        public void onNext(Action lastAction, Action nextAction, Bundle lastBundle);

        public void onComplete(Action lastAction, Bundle lastBundle);

        /**
         * Called before onNext for the same step when the failed action has a next action.
         */
        public void onError(Action lastAction, Action nextAction, Bundle errorBundle);
    }

}
