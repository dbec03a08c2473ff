package com.braririo.lib.action.act.group;

import android.os.Bundle;
import android.os.Handler;

import com.braririo.lib.action.act.Action;
import com.braririo.lib.action.act.Behavior;
import com.braririo.utils.Debug;

import java.util.List;

/**
 * SequenceAction represents the sequence or priority to process each of the given actions and behaviors.
 * The given actions are chained so that each one runs after the previous one.
 */
public class SequenceAction extends Action {
    private final static String TAG = "SequenceAction";
    /**
     * Head and tail of the chain built from the given actions. Both stay null until a non-empty
     * array is set.
     */
    private Action mHeadAction = null;
    private Action mTailAction = null;

    /**
     * Construct a new SequenceAction with given list of actions
     *
     * @param actions to be processed in sequence of the given actions sequence
     */
    public SequenceAction(Action... actions) {
        // A null argument leaves the sequence empty, and start then reports an error.
        if (actions == null) return;
        setActions(actions);
    }

    /**
     * Construct a new SequenceAction with given list of actions
     *
     * @param actions to be processed in sequence of the given actions sequence
     */

    public SequenceAction(List<Action> actions) {
        if (actions == null) return;
        Action[] actionList = new Action[actions.size()];
        for (int i = 0; i < actions.size(); i++) {
            actionList[i] = actions.get(i);
        }
        setActions(actionList);
    }

    /**
     * Set the list of {@link Action} which is processed in the sequence at which they appear in the array,
     * which is to say the first action is processed first, then the second action etc.
     *
     * @param actions list of actions to be processed.
     * @return this {@link SequenceAction}
     */
    public SequenceAction setActions(Action... actions) {
        // keep whatever followed the previous tail so it follows the new tail
        Action preservedAction = null;
        if (mTailAction != null) preservedAction = mTailAction.getNext();

        // An empty or null array changes nothing, so head and tail keep their previous values.
        if (actions != null && actions.length > 0) {
            Action action = null;
            for (int i = 0; i < actions.length; i++) {
                // Each action is linked to the next one; for [A, B, C] this builds A to B to C.
                if(action == null){
                    action = actions[0];
                }else {
                    action.setNext(actions[i]);
                    action = actions[i];
                }
                if (i == 0) mHeadAction = actions[i];
                if (i == actions.length - 1){
                    mTailAction = actions[i];
                    // The new tail takes over the old tail's follower. If an old sequence led to
                    // X, setting [A, B, C] gives C to X.
                    mTailAction.setNext(preservedAction);
                }

            }
        }
        return this;
    }


    /**
     * Start this sequence action, the callback will be called through the given handler when they are performed.
     *
     * @return true on success, otherwise false.
     */
    @Override
    public boolean start(Handler handler, Bundle data) {
        if (!super.start(handler, data)) return false;
        if (mHeadAction != null) {
            // The sequence completes at once with the head as its next action, so running
            // continues with the first inner action. Whatever follows the sequence is reached
            // through the tail.
            mNextAction = mHeadAction;
            onComplete(null);
        } else {
            // Nothing to run, so the error is reported but start still returns true.
            onError(null);
        }
        return true;
    }

    /**
     * Inserts after the last inner action. Without head or tail, only a log line is written and
     * null is returned.
     */
    public Action insertNextToTail(Action action) {
        if (mHeadAction != null && mTailAction != null)
            return mTailAction.insertNext(action);
        else
            Debug.logE(TAG, "Missing Head or Tail Action in SequenceAction");
        return null;
    }

    public Action insertNextToHead(Action action) {
        if (mHeadAction != null && mTailAction != null)
            return mHeadAction.insertNext(action);
        else
            Debug.logE(TAG, "Missing Head or Tail Action in SequenceAction");
        return null;
    }

    @Override
    public Action insertNext(Action action) {
        // Inserting next to the sequence means after its tail, so the new action runs after all
        // inner actions.
        return insertNextToTail(action);
    }

    @Override
    public Action setNext(Action action) {
        // The follower is attached to the tail, replacing whatever the tail pointed to before.
        if (mHeadAction != null && mTailAction != null)
            return mTailAction.setNext(action);
        else
            Debug.logE(TAG, "Missing Head or Tail Action in SequenceAction");
        return null;
    }

    @Override
    public Behavior setNext(Behavior behavior) {
        if (mHeadAction != null && mTailAction != null)
            return mTailAction.setNext(behavior);
        else
            Debug.logE(TAG, "Missing Head or Tail Action in SequenceAction");
        return null;
    }

}
