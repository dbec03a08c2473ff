package com.braririo.lib.action.act.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;

import com.braririo.lib.action.act.Action;
import com.braririo.utils.Debug;

import java.util.List;

/**
 * The start activity action.
 */

public abstract class AdvStartActivityAction extends Action {

    protected static final String TAG = "AdvStartActivityAction";
    protected Context mContext;
    protected String mPackageName;
    protected String mClassName;

    protected int mFlags = 0;

    /**
     * Instantiates a new Start activity action.
     *
     * @param context     the context
     * @param packageName the package name
     */
    public AdvStartActivityAction(Context context, String packageName) {
        mContext = context;
        mPackageName = packageName;
    }

    /**
     * Instantiates a new Start activity action.
     *
     * @param context     the context
     * @param packageName the package name
     * @param className   the class name
     */
    public AdvStartActivityAction(Context context, String packageName, String className) {
        mContext = context;
        mPackageName = packageName;
        mClassName = className;
    }

    /**
     * Sets context.
     *
     * @param context the context
     * @return this action
     */
    public AdvStartActivityAction setContext(Context context) {
        mContext = context;
        return this;
    }

    /**
     * Sets package name.
     *
     * @param packageName the package name
     * @return this action
     */
    public AdvStartActivityAction setPackageName(String packageName) {
        mPackageName = packageName;
        return this;
    }

    /**
     * Sets class name.
     *
     * @param className the class name
     * @return this action
     */
    public AdvStartActivityAction setClassName(String className) {
        mClassName = className;
        return this;
    }

    /**
     * Sets extra flags added to the launch intent.
     *
     * @param flag the intent flags
     * @return this action
     */
    public AdvStartActivityAction setFlags(int flag) {
        mFlags = flag;
        return this;
    }

    @Override
    public boolean start(Handler handler, Bundle bundle) {
        // When the base action refuses to start, this returns false without calling onError.
        if (!super.start(handler, bundle)) {
            return false;
        }

        // A missing package name is reported through onError and false. A missing class name is
        // allowed and falls back to the package's launcher activity.
        if (null == mPackageName) {
            Debug.logE(TAG, "start.mPackageName == null, return false");
            onError(null);
            return false;
        }
        Intent launchIntent;
        // With no class name, the package manager supplies the package's launch intent. This can
        // be null when the package is absent or has no launcher activity.
        if (mClassName == null) {
            launchIntent =
                    mContext.getPackageManager().getLaunchIntentForPackage(mPackageName);
        } else {
            launchIntent = new Intent();
            launchIntent.setClassName(mPackageName, mClassName);
        }

        // The null check must come before isCallable, which would otherwise resolve a null intent.
        // An intent that no activity resolves is never passed to startActivity.
        if (launchIntent != null && isCallable(launchIntent)) {
            // Subclass extras are applied before the flags. addFlags ORs into existing flags, so
            // any flags set by setStartIntent are kept.
            setStartIntent(launchIntent, bundle);
            // NEW_TASK is always added because mContext need not be an Activity. mFlags can add
            // flags on top but cannot remove NEW_TASK.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | mFlags);
            mContext.startActivity(launchIntent);
            onComplete(null);
            return true;
        } else {
            Debug.getInstance().showToast("StartActivity " + mPackageName + " failed.");
            Debug.logD(TAG, "StartActivity " + mPackageName + " failed.");
            onError(null);
            return false;
        }
    }

    /**
     * Set the last bundle to the start intent The function should be override
     *
     * @param startIntent the field to set the bundle
     * @param lastBundle  The last bundle from the last action
     */
    public abstract void setStartIntent(Intent startIntent, Bundle lastBundle);

    /**
     * Checks whether any activity can handle the intent.
     *
     * @param intent the intent to resolve
     * @return true if at least one activity matches
     */
    private boolean isCallable(Intent intent) {
        // An empty result means no activity would receive the intent.
        List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

}
