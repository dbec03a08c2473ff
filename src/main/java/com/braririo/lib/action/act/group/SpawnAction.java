/*
 * Groups child actions to run side by side, while the spawn itself does no work: start marks it
 * running and then stops it again at once. genSpawnData gives the player a fresh record of the
 * non-null children, each tagged with the spawn's id. The completion type carried in that record
 * tells the player whether one finished child chain or all of them end the spawn.
 */
package com.braririo.lib.action.act.group;

import android.os.Bundle;
import android.os.Handler;

import com.braririo.lib.action.act.Action;

import java.util.Vector;

/**
 * Runs its child actions side by side. ActionPlayer starts the children and completes the spawn
 * when the first child chain (ONE_DONE) or every child chain (ALL_DONE) has ended.
 */
public class SpawnAction extends Action {
    public enum CompleteType {ONE_DONE, ALL_DONE}

    private final Action[] mChildren;
    /**
     * ALL_DONE unless the two-argument constructor sets another type.
     */
    private CompleteType mCompleteType = CompleteType.ALL_DONE;

    public SpawnAction(Action... children) {
        // A null array becomes empty. Null entries are kept here and dropped later in
        // genSpawnData.
        mChildren = children == null ? new Action[0] : children;
    }

    public SpawnAction(CompleteType completeType, Action... children) {
        this(children);
        mCompleteType = completeType;
    }

    /**
     * The player's record of one run of a spawn: the children still running.
     */
    public static class SpawnData {
        private final SpawnAction mAction;
        private final Vector<Action> mChildren;

        SpawnData(SpawnAction action, Vector<Action> children) {
            mAction = action;
            mChildren = children;
        }

        /**
         * A snapshot array, so looping over it is not disturbed when the player removes children
         * from the live vector.
         */
        public Action[] genChildrenArray() {
            return mChildren.toArray(new Action[0]);
        }

        /** The live vector, which the player edits as children end. */
        public Vector<Action> getChildren() {
            return mChildren;
        }

        public SpawnAction getAction() {
            return mAction;
        }

        public CompleteType getCompleteType() {
            return mAction.mCompleteType;
        }
    }

    /**
     * Each child gets this spawn's id as its parent id.
     */
    public SpawnData genSpawnData() {
        // A new Vector on each call, so every run starts with the full list of children.
        Vector<Action> children = new Vector<>();
        for (Action child : mChildren) {
            if (child != null) {
                child.setParentId(getId());
                children.add(child);
            }
        }
        return new SpawnData(this, children);
    }

    /**
     * The spawn holds no running state of its own: the player completes it.
     */
    @Override
    public boolean start(Handler handler, Bundle bundle) {
        // Goes through the base check and then stops. It returns true only if the spawn was not
        // already running, and it leaves the spawn not running, so the same spawn can be started
        // again later.
        return super.start(handler, bundle) && super.stop();
    }
}
