/*
 * Stand-in for the remote link library com.braririo.lib.net, which no registry serves: one end of
 * an in-process link. Two ends joined by connect() carry messages to each other.
 */
package com.braririo.lib.net;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Connection {
    Connection mPeer;
    final List<ConnectionManager.ReceiveDataCallback> mReceivers = new CopyOnWriteArrayList<>();

    /** Joins two ends, each then receiving what the other sends. */
    public static void connect(Connection a, Connection b) {
        a.mPeer = b;
        b.mPeer = a;
    }
}
