/*
 * Stand-in for the client SDK of the robot's camera service (com.braririo.service.camera), which
 * no registry serves. It connects when the camera package is installed, and hands each registered
 * callback, under its command, the output that a run gives output().
 */
package com.braririo.service.camera.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CameraSDK {
    public static final String CAMERA_SERVICE_PACKAGE = "com.braririo.service.camera";

    public interface CameraSDKCallback {
        void onConnected(boolean connected);

        void onOutput(Map<Integer, OutputData> map);

        void onPictureTaken(String path);
    }

    private static final class Registration {
        final CameraSDKCallback callback;
        final int cmd;

        Registration(CameraSDKCallback callback, int cmd) {
            this.callback = callback;
            this.cmd = cmd;
        }
    }

    /** Registrations by key, for every CameraSDK of the process. */
    private static final Map<String, Registration> sRegistrations = new HashMap<>();
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private static boolean sPreview;

    private final Context mContext;

    public CameraSDK(Context context) {
        mContext = context;
    }

    public void register(final CameraSDKCallback callback, int cmd, String key) {
        boolean installed;
        try {
            mContext.getPackageManager().getPackageInfo(CAMERA_SERVICE_PACKAGE, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        if (installed) {
            synchronized (sRegistrations) {
                sRegistrations.put(key, new Registration(callback, cmd));
            }
        }
        final boolean connected = installed;
        sMain.post(new Runnable() {
            @Override
            public void run() {
                callback.onConnected(connected);
            }
        });
    }

    public void unregister(String key) {
        synchronized (sRegistrations) {
            sRegistrations.remove(key);
        }
    }

    public void setPreview(boolean preview) {
        sPreview = preview;
    }

    public void setPreviewWOCheck(boolean preview) {
        sPreview = preview;
    }

    /**
     * What the camera service saw: handed on the main looper to every callback registered under
     * cmd.
     */
    public static void output(int cmd, OutputData data) {
        final Map<Integer, OutputData> map = Collections.singletonMap(cmd, data);
        synchronized (sRegistrations) {
            for (final Registration r : sRegistrations.values()) {
                if (r.cmd == cmd) {
                    sMain.post(new Runnable() {
                        @Override
                        public void run() {
                            r.callback.onOutput(map);
                        }
                    });
                }
            }
        }
    }
}
