package com.braririo.service.custombehavior;

import com.braririo.service.custombehavior.CustomBehavior;
import com.braririo.service.custombehavior.OnBehaviorFocusChangeListener;

/** The robot's behaviour service. */
interface ISystemBehaviorManager {
    void register(String pkgName, CustomBehavior behavior);
    void unregister(String pkgName, CustomBehavior behavior);
    void setWelcomeSentence(in String[] sentences);
    void resetWelcomeSentence();
    void notifyBehaviorFinished();
    void requestBehaviorFocus(OnBehaviorFocusChangeListener listener);
    void abandonBehaviorFocus(OnBehaviorFocusChangeListener listener);
}
