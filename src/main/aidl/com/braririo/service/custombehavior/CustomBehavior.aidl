package com.braririo.service.custombehavior;

/** A behaviour that an app lends the robot; the behaviour service calls it. */
interface CustomBehavior {
    void onWelcome(String name, long faceid);
    void prepare(String event_data);
    void process(String event_data);
    void finish(String event_data);
}
