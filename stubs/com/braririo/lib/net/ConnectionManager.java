/*
 * Stand-in for the remote link library com.braririo.lib.net, which no registry serves: sends
 * messages from one end of an in-process Connection to the receivers of the other end, in order,
 * on a thread of its own.
 */
package com.braririo.lib.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectionManager {

    public interface ReceiveDataCallback {
        void onReceiveFile(Connection connection, String path, Message message) throws Exception;

        void onReceiveMessage(Connection connection, Message message) throws Exception;
    }

    public interface SendResultCallback {
        void onSuccess() throws Exception;

        void onProgress(double progress) throws Exception;

        void onFail(Throwable throwable) throws Exception;
    }

    private static final ExecutorService sDelivery = Executors.newSingleThreadExecutor();

    public void addReceiveDataCallback(Connection connection, ReceiveDataCallback callback) {
        connection.mReceivers.add(callback);
    }

    public Sender sendOver(Connection connection) {
        return new Sender(connection);
    }

    public static class Sender {
        private final Connection mFrom;
        private Message mMessage = new Message(null);

        Sender(Connection from) {
            mFrom = from;
        }

        public Sender withTarget(String target) {
            Message m = new Message(target);
            m.mParams.putAll(mMessage.mParams);
            mMessage = m;
            return this;
        }

        /** A null value is not sent. */
        public Sender withParam(String key, Object value) {
            if (value != null) {
                mMessage.mParams.put(key, String.valueOf(value));
            }
            return this;
        }

        public void start(final SendResultCallback callback) {
            final Message message = mMessage;
            sDelivery.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Connection to = mFrom.mPeer;
                        if (to == null) {
                            callback.onFail(new IllegalStateException("not connected"));
                            return;
                        }
                        for (ReceiveDataCallback receiver : to.mReceivers) {
                            receiver.onReceiveMessage(to, message);
                        }
                        callback.onProgress(1.0);
                        callback.onSuccess();
                    } catch (Exception e) {
                        try {
                            callback.onFail(e);
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
        }
    }
}
