/*
 * Builds and serves a map from command words to Action objects that launch components of other
 * installed apps. reload fills the map in two passes. First, reloadManifest scans activities and
 * broadcast receivers that answer LAUNCH_INTENT and reads a comma-separated command list from
 * their meta-data. Then, only if checkContentAvailable reports true, ReloadDBAsyncTask adds rows
 * from the command content provider on a worker thread. The mIsSyncing flag spans the whole
 * reload, and while it is set the lookup methods report nothing rather than a partial map.
 * insertCommand, queryCommand and deleteCommands read and write this package's own provider rows
 * and are gated by the same check.
 */
package com.braririo.lib.action.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.braririo.lib.action.act.Action;
import com.braririo.lib.action.act.system.StartActivityAction;
import com.braririo.lib.action.act.system.StartRecevierAction;
import com.braririo.lib.action.act.system.StartServiceAction;
import com.braririo.utils.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class UnivCmdManager {

    /**
     * Action string that components declare in an intent filter so reloadManifest can find them;
     * the same string is also the meta-data key that holds their command list.
     */
    public static final String LAUNCH_INTENT = "com.braririo.api.action.VOICE_COMMAND";

    private static final String TAG = "UnivCmdManager";
    /**
     * Parsed into mContentUri by init. Rows are read by position, with columns 0 to 4 taken as
     * command, type, packageName, info and data, so the provider's column order matters.
     */
    private static final String CONTENT_URI = "content://com.braririo.data.command/Commands";
    private static final String CONTENT_PACKAGE_NAME = "com.braririo.app.home";

    /**
     * Commands shorter than this are rejected. With a value of 1 only empty strings are dropped,
     * such as the middle piece when "a,,b" is split into "a", "" and "b".
     */
    private static final int MIN_CMD_LENGTH = 1;
    /**
     * Created eagerly and holds no context until init is called.
     */
    private static final UnivCmdManager ourInstance = new UnivCmdManager();

    public static UnivCmdManager getInstance() {
        return ourInstance;
    }

    /**
     * Set once by init, so later init calls keep the first context and do not reload.
     */
    private volatile boolean mIsInit = false;
    /**
     * True from the start of reload until the manifest pass ends, or until the database task's
     * onPostExecute runs; readers treat true as "map not ready".
     */
    private volatile boolean mIsSyncing = false;

    private Context mContext;
    private Uri mContentUri;

    /**
     * Own package name, used to skip this app's components and rows and to scope provider queries
     * and deletes.
     */
    private String mThisPackageName = null;
    /**
     * Maps a command word to its Action. It is created in init, so null means not initialised. A
     * later put for the same command replaces the earlier one, so the last component scanned wins.
     */
    private HashMap<String, Action> mUniversalCmdMap = null;

    private UnivCmdManager() {
        Debug.logD(TAG, "UnivCmdManager");
    }


    /**
     * Only the first context is kept. The map must exist before reload, which clears and fills it.
     * Returns this so calls can be chained.
     */
    public UnivCmdManager init(Context context) {
        Debug.logD(TAG, "init");
        if (!mIsInit) {
            this.mContext = context;
            mContentUri = Uri.parse(CONTENT_URI);
            mThisPackageName = mContext.getPackageName();
            mIsInit = true;

            mUniversalCmdMap = new HashMap<String, Action>();

            reload();
        }
        return this;
    }

    /**
     * Exact, case-sensitive key match. It returns false both before init and during a reload, so
     * callers cannot tell an unknown command from a map that is not ready.
     */
    public boolean containsCmd(String text) {
        Debug.logD(TAG, "containsCmd.mIsSyncing = " + mIsSyncing);
        if (mUniversalCmdMap == null || mIsSyncing) {
            return false;
        }
        return mUniversalCmdMap.containsKey(text);
    }

    public Set<String> getCmdSet() {
        Debug.logD(TAG, "getCmdSet.mIsSyncing = " + mIsSyncing);
        if (mUniversalCmdMap == null || mIsSyncing) {
            return null;
        }
        // Returns the map's live key view, not a copy, so a later reload changes what the caller
        // sees and removing a key from the view removes the map entry.
        return mUniversalCmdMap.keySet();
    }

    /**
     * Unlike containsCmd this does not check the map for null, so it must only be called after
     * init.
     */
    public Action getAction(String text) {
        Debug.logD(TAG, "getAction.mIsSyncing = " + mIsSyncing);
        if (mIsSyncing) {
            return null;
        }
        return mUniversalCmdMap.get(text);
    }

    /**
     * A call made while a sync is running returns at once and is not queued. The manifest pass
     * runs on the caller's thread; the database pass, when started, runs later, so the map can
     * still grow after reload returns.
     */
    public void reload() {
        if (mIsSyncing) {
            return;
        }
        mIsSyncing = true;
        // Cleared here as well as in reloadManifest so stale entries go even when reloadManifest
        // returns early for a null context.
        mUniversalCmdMap.clear();
        reloadManifest();
        if (checkContentAvailable()) {
            ReloadDBAsyncTask reloadTask = new ReloadDBAsyncTask();
            reloadTask.execute();
        } else {
            // No background task will clear the flag on this path, so it is reset here.
            mIsSyncing = false;
        }
    }

    /**
     * Stores one command under this package's name. It returns the new row's Uri, or null when the
     * check fails. The command text is not validated here, and because ReloadDBAsyncTask skips
     * rows with this package's name, this app's own reload never loads them.
     */
    public Uri insertCommand(UnivCmdParam param) {
        if (!checkContentAvailable()) {
            return null;
        }
        ContentValues newValues = new ContentValues();
        newValues.put("_command", param.command);
        newValues.put("type", param.type);
        newValues.put("packageName", mThisPackageName);
        newValues.put("info", param.info);
        newValues.put("data", param.data);
        Uri uri = mContext.getContentResolver().insert(mContentUri, newValues);
        Debug.logD(TAG, "insertCommand.uri = " + uri);
        return uri;
    }

    public List<UnivCmdParam> queryCommand() {
        if (!checkContentAvailable()) {
            return null;
        }
        // Selects only this package's rows. A null cursor yields an empty list, while a failed
        // check yields null.
        Cursor cursor = mContext.getContentResolver().query(mContentUri, null, "packageName=?", new String[]{mThisPackageName}, null);
        final List<UnivCmdParam> paramList = new ArrayList<UnivCmdParam>();
        if (cursor != null) {
            Debug.logD(TAG, "queryCommand.cursor = " + cursor.toString());
            Debug.logD(TAG, "queryCommand.cursor.getCount() = " + cursor.getCount());
            // Harmless on an empty cursor, because the loop below runs getCount times, which is
            // zero in that case.
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                UnivCmdParam param = new UnivCmdParam();
                param.command = cursor.getString(0);
                param.type = cursor.getInt(1);
                // Read only for logging; UnivCmdParam has no package field.
                String packageName = cursor.getString(2);
                param.info = cursor.getString(3);
                param.data = cursor.getString(4);
                paramList.add(param);
                Debug.logD(TAG, "queryCommand.command = " + param.command);
                Debug.logD(TAG, "queryCommand.type = " + cursor.getInt(1));
                Debug.logD(TAG, "queryCommand.packageName = " + packageName);
                Debug.logD(TAG, "queryCommand.info = " + param.info);
                Debug.logD(TAG, "queryCommand.data = " + param.data);
                cursor.moveToNext();
            }
        }
        return paramList;
    }

    /**
     * Deletes every row with this package's name and returns the count from the resolver, or 0
     * when the check fails.
     */
    public int deleteCommands() {
        if (!checkContentAvailable()) {
            return 0;
        }
        return mContext.getContentResolver().delete(mContentUri, "packageName=?", new String[]{mThisPackageName});
    }

    /**
     * Components are resolved with GET_META_DATA so that metaData is filled; without that flag the
     * bundles would be null and no command would be found.
     */
    private void reloadManifest() {
        Debug.logD(TAG, "reload");
        if (mContext == null) {
            return;
        }
        mUniversalCmdMap.clear();

        Intent launchIntent = new Intent(LAUNCH_INTENT, null);
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(launchIntent, PackageManager.GET_META_DATA);
        List<ResolveInfo> broadcastList = pm.queryBroadcastReceivers(launchIntent, PackageManager.GET_META_DATA);
        List<ResolveInfo> serviceList = pm.queryIntentServices(launchIntent, PackageManager.GET_META_DATA);

        if (activityList != null) {
            for (int i = 0; i < activityList.size(); i++) {
                ResolveInfo resolveInfo = activityList.get(i);
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                // This app's own components are skipped, so it never registers commands that
                // launch itself.
                if (mThisPackageName.equals(activityInfo.packageName)) {
                    continue;
                }
                Bundle metaData = activityInfo.metaData;
                String cmdString = null;
                if (metaData != null) {
                    cmdString = metaData.getString(LAUNCH_INTENT);
                }

                if (activityInfo.packageName != null && activityInfo.name != null && cmdString != null) {
                    // Split on commas with no trimming, so "a, b" yields "a" and " b", and the
                    // space check below then rejects " b".
                    String[] cmdList = cmdString.split(",");
                    // One action is shared by every command of this activity and carries no
                    // extras, so all of its commands start the activity in the same way.
                    Action action = new StartActivityAction(mContext, activityInfo.packageName, activityInfo.name, null);
                    for (String cmd : cmdList) {
                        Debug.logD(TAG, "StartActivityAction.Activity.cmd = " + cmd);
                        if (cmd == null) {
                            Debug.logE(TAG, "\"" + cmd + "\" insert failed: null");
                            continue;
                        }
                        if (cmd.length() < MIN_CMD_LENGTH) {
                            Debug.logE(TAG, "\"" + cmd + "\" insert failed: Command is too short");
                            continue;
                        }
                        // A command with a space anywhere is dropped, not trimmed.
                        if (cmd.contains(" ")) {
                            Debug.logE(TAG, "\"" + cmd + "\" insert failed: Contains space");
                            continue;
                        }
                        mUniversalCmdMap.put(cmd, action);
                    }
                }
            }
        }

        if (broadcastList != null) {
            Debug.logD(TAG, "StartActivityAction.Receiver");
            for (int i = 0; i < broadcastList.size(); i++) {
                ResolveInfo resolveInfo = broadcastList.get(i);
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                if (mThisPackageName.equals(activityInfo.packageName)) {
                    continue;
                }
                Bundle metaData = activityInfo.metaData;
                String cmdString = null;
                if (metaData != null) {
                    cmdString = metaData.getString(LAUNCH_INTENT);
                }
                Debug.logD(TAG, "StartActivityAction.Receiver.cmdString = " + cmdString);
                if (activityInfo.packageName != null && activityInfo.name != null && cmdString != null) {
                    String[] cmdList = cmdString.split(",");
                    Action action = null;
                    for (String cmd : cmdList) {
                        Debug.logD(TAG, "StartActivityAction.Receiver.cmd = " + cmd);
                        if (cmd == null) {
                            Debug.logE(TAG, "\"" + cmd + "\" insert failed: null");
                            continue;

                        }
                        if (cmd.length() < MIN_CMD_LENGTH) {
                            Debug.logE(TAG, "\"" + cmd + "\" insert failed: Command is too short");
                            continue;
                        }
                        if (cmd.contains(" ")) {
                            Debug.logE(TAG, "\"" + cmd + "\" insert failed: Contains space");
                            continue;
                        }
                        // Unlike the activity case, each receiver command gets its own action that
                        // carries the command text, so the action built for each word holds that
                        // word.
                        action = new StartRecevierAction(mContext, activityInfo.packageName, activityInfo.name, null, cmd);
                        mUniversalCmdMap.put(cmd, action);
                    }

                }
            }
        }

        // Services are resolved but their commands are not registered.
        if (serviceList != null) {
            for (int i = 0; i < serviceList.size(); i++) {
                ResolveInfo resolveInfo = serviceList.get(i);
                ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                if (mThisPackageName.equals(serviceInfo.packageName)) {
                    continue;
                }
                if (serviceInfo != null) {
                    String packageName = serviceInfo.packageName;
                    String className = serviceInfo.name;
                    String cmdString = null;
                    Bundle metaData = serviceInfo.metaData;
                    if (metaData != null) {
                        cmdString = metaData.getString(LAUNCH_INTENT);
                    }
                }
            }
        }
    }

    /**
     * Row shape for the provider. type selects how ReloadDBAsyncTask builds the action, info holds
     * the target class name, and data is passed in a Bundle under the key "data".
     */
    public static class UnivCmdParam {
        public static final int TYPE_ACTIVITY = 0;
        /**
         * Any type value other than these two is ignored on reload, because the switch has no
         * default case.
         */
        public static final int TYPE_SERVICE = 1;
        public String command;
        public int type;
        public String info;
        public String data;
    }

    /**
     * Reads all rows of the provider, not only this package's, on a worker thread and adds actions
     * to the shared map; onPostExecute then clears mIsSyncing on the main thread.
     */
    private class ReloadDBAsyncTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // A null selection returns every row, so commands from all packages are loaded.
            Cursor cursor = mContext.getContentResolver().query(mContentUri, null, null, null, null);
            if (cursor != null) {
                Debug.logD(TAG, "queryCommand.cursor = " + cursor.toString());
                Debug.logD(TAG, "queryCommand.cursor.getCount() = " + cursor.getCount());
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    String command = cursor.getString(0);
                    int type = cursor.getInt(1);
                    String packageName = cursor.getString(2);
                    String info = cursor.getString(3);
                    String data = cursor.getString(4);
                    Debug.logD(TAG, "reloadDB.command = " + command);
                    Debug.logD(TAG, "reloadDB.type = " + type);
                    Debug.logD(TAG, "reloadDB.packageName = " + packageName);
                    Debug.logD(TAG, "reloadDB.info = " + info);
                    Debug.logD(TAG, "reloadDB.data = " + data);
                    // The cursor is advanced before the filters below, so each continue still
                    // moves on to the next row.
                    cursor.moveToNext();

                    Action action = null;
                    if (mThisPackageName.equals(packageName)) {
                        continue;
                    }
                    // Only length is checked here; unlike the manifest pass, commands that contain
                    // spaces are accepted.
                    if (command.length() < MIN_CMD_LENGTH) {
                        Debug.logE(TAG, "\"" + command + "\" insert failed: Command is too short");
                        continue;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("data", data);
                    // Type 0 starts an activity and type 1 starts a service, each using info as
                    // the class name and the data bundle as extras; any other type adds nothing.
                    switch (type) {
                        case UnivCmdParam.TYPE_ACTIVITY:
                            action = new StartActivityAction(mContext, packageName, info, bundle);
                            mUniversalCmdMap.put(command, action);
                            break;
                        case UnivCmdParam.TYPE_SERVICE:
                            action = new StartServiceAction(mContext, packageName, info, bundle);
                            mUniversalCmdMap.put(command, action);
                            break;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The lookup methods start answering again only after this runs.
            mIsSyncing = false;
        }
    }

    // The command content provider is never used.
    private boolean checkContentAvailable() {
        return false;
    }
}
