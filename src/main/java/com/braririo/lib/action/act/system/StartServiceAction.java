package com.braririo.lib.action.act.system;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.braririo.lib.action.act.Action;

/**
 * The start service action.
 */

public class StartServiceAction extends Action {

    protected Context mContext;
    protected String mPackageName;
    protected String mClassName;

    private Bundle mIntentBundle = null;

    /**
     * Instantiates a new Start service action.
     *
     * @param context       the context
     * @param packageName   the package name
     * @param className     the class name
     * @param intentBundle  the intent bundle
     */
    public StartServiceAction(Context context, String packageName, String className,
                              Bundle intentBundle) {
        mContext = context;
        mPackageName = packageName;
        mClassName = className;
        mIntentBundle = intentBundle;
    }

    /**
     * Sets context.
     *
     * @param context the context
     * @return this action
     */
    public StartServiceAction setContext(Context context) {
        mContext = context;
        return this;
    }

    /**
     * Sets package name.
     *
     * @param packageName the package name
     * @return this action
     */
    public StartServiceAction setPackageName(String packageName) {
        mPackageName = packageName;
        return this;
    }

    /**
     * Sets class name.
     *
     * @param className the class name
     * @return this action
     */
    public StartServiceAction setClassName(String className) {
        mClassName = className;
        return this;
    }

    /**
     * Sets intent bundle.
     *
     * @param intentBundle the intent bundle
     * @return this action
     */
    public StartServiceAction setIntentBundle(Bundle intentBundle) {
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
        // An explicit intent with no action; the component alone selects the service.
        Intent intent = new Intent();

        if (mIntentBundle != null) {
            intent.putExtras(mIntentBundle);
        }
        intent.setClassName(mPackageName, mClassName);
        // onComplete follows the request immediately, so completion does not mean the service has
        // started.
        mContext.startService(intent);
        onComplete(null);
        return true;
    }

}
