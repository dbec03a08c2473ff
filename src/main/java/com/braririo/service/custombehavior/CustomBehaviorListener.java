package com.braririo.service.custombehavior;

/**
 * Empty Stub implementation of CustomBehavior. Subclasses override only the welcome, prepare,
 * process or finish calls they need.
 */
public class CustomBehaviorListener extends CustomBehavior.Stub {
    private static final String TAG = "CustomBehaviorListener";
    @Override
    public void onWelcome(String name, long faceid) {

    }

    @Override
    public void prepare(String event_data) {
    }

    @Override
    public void process(String event_data) {
    }

    @Override
    public void finish(String event_data) {

    }
}
