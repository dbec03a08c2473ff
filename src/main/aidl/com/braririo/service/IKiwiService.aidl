package com.braririo.service;

import android.content.Intent;
import com.braririo.service.IClientId;
import com.braririo.service.agent.IKiwiAgentCallback;

/** The robot service that BaseAgent binds: commands go in as String[], events come back through the callback. */
interface IKiwiService {
    void cmd(in String[] tv, in byte[] data, in IClientId clientId, int priority, IKiwiAgentCallback callback);
    String cmd2(in String[] tv, in byte[] data, in IClientId clientId, int priority, IKiwiAgentCallback callback);
    void startActivity(in IClientId clientId, in Intent intent);
    void registerCallback(IKiwiAgentCallback callback, in IClientId clientId);
    void unregisterCallback(IKiwiAgentCallback callback, in IClientId clientId);
}
