/*
 * Stand-in for the robot's behaviour service (com.braririo.service.systempet / SystemPetService),
 * another program on the robot. It keeps the behaviour registered per package, the welcome
 * sentences and the focus listeners; a run tells it to start a behaviour or to move the focus.
 */
package com.braririo.service.systempet;

import android.os.RemoteException;

import com.braririo.service.custombehavior.CustomBehavior;
import com.braririo.service.custombehavior.ISystemBehaviorManager;
import com.braririo.service.custombehavior.OnBehaviorFocusChangeListener;
import com.braririo.service.custombehavior.SystemBehaviorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemPetService extends ISystemBehaviorManager.Stub {
    public static final String[] DEFAULT_WELCOME = {"Hello"};

    public final Map<String, CustomBehavior> behaviors = new HashMap<>();
    public final List<OnBehaviorFocusChangeListener> focusListeners = new ArrayList<>();
    public List<String> welcome = Arrays.asList(DEFAULT_WELCOME);
    public int finishedCount;

    @Override
    public synchronized void register(String pkgName, CustomBehavior behavior) {
        behaviors.put(pkgName, behavior);
    }

    @Override
    public synchronized void unregister(String pkgName, CustomBehavior behavior) {
        behaviors.remove(pkgName);
    }

    @Override
    public void setWelcomeSentence(String[] sentences) {
        welcome = Arrays.asList(sentences);
    }

    @Override
    public void resetWelcomeSentence() {
        welcome = Arrays.asList(DEFAULT_WELCOME);
    }

    @Override
    public void notifyBehaviorFinished() {
        finishedCount++;
    }

    @Override
    public synchronized void requestBehaviorFocus(OnBehaviorFocusChangeListener listener) throws RemoteException {
        for (OnBehaviorFocusChangeListener other : focusListeners) {
            other.onBehaviorFocusChange(SystemBehaviorManager.BEHAVIOR_FOCUS_LOSS);
        }
        focusListeners.add(listener);
        listener.onBehaviorFocusChange(SystemBehaviorManager.BEHAVIOR_FOCUS_GAIN);
    }

    @Override
    public synchronized void abandonBehaviorFocus(OnBehaviorFocusChangeListener listener) throws RemoteException {
        if (focusListeners.remove(listener)) {
            listener.onBehaviorFocusChange(SystemBehaviorManager.BEHAVIOR_FOCUS_LOSS);
        }
    }

    /** Runs the behaviour registered by pkgName for a person it sees: welcome, prepare, process, finish. */
    public void startBehavior(String pkgName, String name, long faceId, String eventData) throws RemoteException {
        CustomBehavior behavior;
        synchronized (this) {
            behavior = behaviors.get(pkgName);
        }
        behavior.onWelcome(name, faceId);
        behavior.prepare(eventData);
        behavior.process(eventData);
        behavior.finish(eventData);
    }
}
