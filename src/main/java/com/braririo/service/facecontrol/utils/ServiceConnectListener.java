/*
 * A single callback covers both directions; connected tells which one happened.
 */
package com.braririo.service.facecontrol.utils;

import android.content.ComponentName;

/**
 * Told when the face app's service connects or disconnects.
 */
public interface ServiceConnectListener {
    void onConnectChanged(ComponentName name, boolean connected);
}
