package com.braririo.service.agent;

import android.content.Intent;

/** Events of the robot service, handed back to BaseAgent. */
interface IKiwiAgentCallback {
    void receiveEvent(in String[] tv, in byte[] data);
    void onActivityResult(int requestCode, int resultCode, in Intent data);
}
