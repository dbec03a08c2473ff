package com.braririo.service.custombehavior;

/** Told of BEHAVIOR_FOCUS_GAIN or BEHAVIOR_FOCUS_LOSS. */
interface OnBehaviorFocusChangeListener {
    void onBehaviorFocusChange(int focusChange);
}
