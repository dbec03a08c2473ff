/*
 * A single-method callback whose arguments follow the shape of Activity.onActivityResult.
 */
package com.braririo.service.agent;

import android.content.Intent;

/**
 * Gets the result of an activity that NuwaRobotAPI.startActivity started through the robot service.
 */
public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
