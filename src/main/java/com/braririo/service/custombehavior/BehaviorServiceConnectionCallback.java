/*
 * Two argument-free callbacks, one for each change of the service link.
 */
package com.braririo.service.custombehavior;

/**
 * Told when SystemBehaviorManager connects to or loses the behaviour service.
 */
public interface BehaviorServiceConnectionCallback {
    void onServiceConnected();

    void onServiceDisconnected();
}
