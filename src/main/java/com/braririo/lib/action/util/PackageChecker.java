/*
 * Answers whether a package is installed by asking the PackageManager for its application info.
 * Each answer is memoized in a static map shared by all callers until reset() clears it.
 */
package com.braririo.lib.action.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.braririo.utils.Debug;

import java.util.HashMap;
import java.util.Map;

public class PackageChecker {
    private final static String TAG = "PackageChecker";

    /**
     * Holds false results as well as true ones, so a package installed or removed after its first
     * check keeps its old answer until reset().
     */
    private static Map<String, Boolean> sCheckMap = new HashMap<>();

    public static void reset() {
        sCheckMap.clear();
    }

    public static boolean isInstalled(Context context, String packageName) {
        if (sCheckMap.containsKey(packageName)) {
            boolean isInstalled = sCheckMap.get(packageName);
            Debug.logD(TAG, packageName + ".isInstalled = " + isInstalled);
            return isInstalled;
        }

        boolean isInstalled;
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        sCheckMap.put(packageName, isInstalled);
        Debug.logD(TAG, packageName + ".isInstalled = " + isInstalled);
        return isInstalled;
    }
}
