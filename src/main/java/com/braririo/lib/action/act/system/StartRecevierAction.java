package com.braririo.lib.action.act.system;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.braririo.lib.action.act.Action;
import com.braririo.lib.action.manager.UnivCmdManager;

/**
 * The start receiver action.
 */

public class StartRecevierAction extends Action {

    protected Context mContext;
    protected String mPackageName;
    protected String mClassName;

    private String mCmd;
    private Bundle mIntentBundle = null;

    /**
     * Instantiates a new Start receiver action.
     *
     * @param context       the context
     * @param packageName   the package name
     * @param className     the class name
     * @param intentBundle  the intent bundle
     * @param cmd           the cmd
     */
    public StartRecevierAction(Context context, String packageName, String className,
                               Bundle intentBundle, String cmd) {
        mContext = context;
        mPackageName = packageName;
        mClassName = className;
        mIntentBundle = intentBundle;
        mCmd = cmd;
    }

    /**
     * Sets context.
     *
     * @param context the context
     * @return this action
     */
    public StartRecevierAction setContext(Context context) {
        mContext = context;
        return this;
    }

    /**
     * Sets package name.
     *
     * @param packageName the package name
     * @return this action
     */
    public StartRecevierAction setPackageName(String packageName) {
        mPackageName = packageName;
        return this;
    }

    /**
     * Sets class name.
     *
     * @param className the class name
     * @return this action
     */
    public StartRecevierAction setClassName(String className) {
        mClassName = className;
        return this;
    }

    /**
     * Sets intent bundle.
     *
     * @param intentBundle the intent bundle
     * @return this action
     */
    public StartRecevierAction setIntentBundle(Bundle intentBundle) {
        mIntentBundle = intentBundle;
        return this;
    }

    @Override
    public boolean start(Handler handler, Bundle bundle) {
        if (!super.start(handler, bundle)) {
            return false;
        }

        // A missing package or class is reported through onError, but start still returns true.
        if ((null == mPackageName) || (null == mClassName)) {
            onError(null);
            return true;
        }

        // Uses a fixed action plus an explicit component, so only the named receiver class gets
        // this broadcast.
        Intent intent = new Intent(UnivCmdManager.LAUNCH_INTENT);
        // Extras go in before "cmd", so a "cmd" key in the bundle is overwritten by mCmd.
        if (mIntentBundle != null) {
            intent.putExtras(mIntentBundle);
        }
        intent.setClassName(mPackageName, mClassName);
        intent.putExtra("cmd", mCmd);
        // sendBroadcast does not wait for the receiver. onComplete means the broadcast was sent,
        // not that it was handled.
        mContext.sendBroadcast(intent);
        onComplete(null);
        return true;
    }

}
