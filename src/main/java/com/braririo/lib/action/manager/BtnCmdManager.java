package com.braririo.lib.action.manager;

import com.braririo.lib.action.act.Action;
import com.braririo.utils.Debug;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * <h1>BtnCmdManager</h1>
 * Maps button commands to the actions they perform.
 */

public class BtnCmdManager {
    private final static String TAG = "BtnCmdManager";

    /**
     * Created eagerly. release() and clear() only empty the map, so this one instance lives on.
     */
    private static final BtnCmdManager ourInstance = new BtnCmdManager();

    public static BtnCmdManager getInstance() {
        return ourInstance;
    }

    private HashMap<String, Action> mBtnCmdMap = null;

    /** constructor **/
    private BtnCmdManager() {
        mBtnCmdMap = new HashMap<String, Action>();
    }

    /** release **/
    public void release(){
        Debug.logD(TAG, "release");
        synchronized (mBtnCmdMap){
            mBtnCmdMap.clear();
        }
    }

    /** add a cmd with action **/
    public boolean addCommand(String cmd, Action action){
        boolean isOk = false;
        synchronized (mBtnCmdMap){
            // put returns the previous value. False means cmd was already mapped, yet the new
            // action has still replaced the old one.
            isOk = mBtnCmdMap.put(cmd, action) == null;
        }
        Debug.logD(TAG, "addCommand.cmd: "+cmd+", action: "+action+", OK: "+isOk);
        return isOk;
    }

    /** remove a cmd **/
    public boolean removeCommand(String cmd){
        boolean isOk = false;
        synchronized (mBtnCmdMap){
            // False when cmd was absent.
            isOk = mBtnCmdMap.remove(cmd) != null;
        }
        Debug.logD(TAG, "removeCommand.cmd: "+cmd+", OK: "+isOk);
        return isOk;
    }

    /** clear all cmd, action **/
    public void clear(){
        Debug.logD(TAG, "clear");
        synchronized (mBtnCmdMap){
            mBtnCmdMap.clear();
        }
    }

    /** is contains cmd **/
    public boolean containsCmd(String cmd){
        Debug.logD(TAG, "containsCmd: "+cmd);
        boolean isContains = false;
        synchronized (mBtnCmdMap){
            isContains = mBtnCmdMap.containsKey(cmd);
        }
        return isContains;
    }

    /** get set of cmd **/
    public Set<String> getCmdSet(){
        Debug.logD(TAG, "getCmdSet");
        // A copy taken under the lock, so a caller can iterate it while commands change.
        synchronized (mBtnCmdMap){
            return new HashSet<String>(mBtnCmdMap.keySet());
        }
    }

    public Action getAction(String cmd){
        Debug.logD(TAG, "getAction");
        Action action = null;
        synchronized (mBtnCmdMap){
            // Null when cmd is not mapped.
            action = mBtnCmdMap.get(cmd);
        }
        return action;
    }
}
