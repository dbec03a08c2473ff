package com.braririo.lib.action.act.system;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The start activity with package name and class name
 */

public class StartActivityAction extends AdvStartActivityAction {

    /**
     * Copied into every launch intent; null adds no extras.
     */
    private Bundle mIntentBundle = null;

    /**
     * Instantiates a new Start activity action.
     *
     * @param context     the context
     * @param packageName the package name
     */
    public StartActivityAction(Context context, String packageName) {
        // The class name stays null, so the base class launches the package's launcher activity.
        super(context, packageName);
    }

    /**
     * Instantiates a new Start activity action.
     *
     * @param context       the context
     * @param packageName   the package name
     * @param className     the class name
     * @param intentBundle  the intent bundle
     */
    public StartActivityAction(Context context, String packageName, String className,
                               Bundle intentBundle) {
        super(context, packageName, className);
        mIntentBundle = intentBundle;
    }

    /**
     * Sets intent bundle.
     *
     * @param intentBundle the intent bundle
     * @return this action
     */
    public StartActivityAction setIntentBundle(Bundle intentBundle) {
        mIntentBundle = intentBundle;
        return this;
    }

    @Override
    public void setStartIntent(Intent startIntent, Bundle lastBundle) {
        // lastBundle from the previous action is ignored. Only this action's own bundle is copied,
        // before the base class adds flags.
        if (mIntentBundle != null) {
            startIntent.putExtras(mIntentBundle);
        }
    }

    /**
     * Gets the package name value.
     *
     * @return the package name value
     */
    public String getPkgName() {
        return mPackageName;
    }

    /**
     * Gets the class name value.
     *
     * @return the class name value
     */
    public String getClassName() {
        return mClassName;
    }
}
