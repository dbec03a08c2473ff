package com.braririo.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * A thread with its own Looper; work reaches it through a Handler created inside run(). Before
 * that Handler exists, and after the loop stops, sends and posts return false.
 */
public class WorkerThread extends Thread {
    private static final int MSG_EXIT = -1;

    private static final int FLAG_RUNNING = 0x01;
    private static final int FLAG_EXITING = 0x02;
    private static final int FLAG_EXITED = 0x04;

    /**
     * RUNNING is set once the looper is ready, EXITING by exit(), and EXITED when run() ends.
     * After EXITED is set, exit() does nothing.
     */
    private volatile int m_Flags;

    private volatile Handler m_Handler;

    protected String TAG = "xxx_???";

    public WorkerThread(String name) {
        super(name);
        TAG = name;
    }

    /**
     * Request to exit the thread
     */
    public final synchronized void exit() {
        // If exit() is called before the thread runs, it only sets EXITING, and run() then returns
        // without looping.
        if ((m_Flags & (FLAG_EXITING | FLAG_EXITED)) == 0) { // if not exiting or exited
            m_Flags |= FLAG_EXITING;
            if ((m_Flags & FLAG_RUNNING) != 0) // if thread is running
                m_Handler.sendEmptyMessage(MSG_EXIT);    // send exit message
        }
    }

    /**
     * Get the message handler for this thread
     *
     * @return the message handler
     */
    public final Handler getHandler() {
        return m_Handler;
    }

    /**
     * Handle messages for the thread
     */
    protected void handleMessage(Message msg) {
        // A subclass that overrides this method must pass other codes to super, or MSG_EXIT will
        // never stop the loop.
        if (msg.what == MSG_EXIT) {
            Log.d(TAG, "send exit signal to worker thread *******************");
            onExitThread();            // notify to sub-class for pre-exit actions
            // Messages still queued are not delivered. Clearing the handler makes later sends
            // return false.
            Looper.myLooper().quit();    // terminate message looping
            m_Handler = null;            // release the message handler
        }
    }

    /**
     * Check if a specified message exist in the queue
     *
     * @param what the message to check
     * @return true if the specified message exist in the queue
     */
    public final boolean hasMessages(int what) {
        // Local copy, because the worker thread may null m_Handler at any moment.
        Handler handler = m_Handler;
        if (handler != null)
            return handler.hasMessages(what);

        return false;
    }

    public final boolean isExiting() {
        return (m_Flags & FLAG_EXITING) != 0;
    }

    public final boolean isRunning() {
        return (m_Flags & FLAG_RUNNING) != 0;
    }

    /**
     * Called before the thread starts message looping
     */
    protected void onBeforeThreadStart() {
        //// override subclass method if additional action must taken before message looping ////
    }

    /**
     * Called while thread is exiting
     */
    protected void onExitThread() {
        //// override subclass method while thread is exiting ////
    }

    /**
     * Remove all messages from the message queue
     *
     * @param what the message to remove
     */
    public final void removeMessages(int what) {
        Handler handler = m_Handler;
        if (handler != null)
            handler.removeMessages(what);
    }

    public final void removeCallbacks(Runnable r) {
        Handler handler = m_Handler;
        if (handler != null)
            handler.removeCallbacks(r);
    }

    @Override
    public final void run() {
        Log.d(TAG, "Thread start+++++++++++++++++++++++++++++++++++++++*****");
        try {
            // Shares the lock with exit(). Either exit() sees RUNNING and sends MSG_EXIT to a live
            // handler, or run() sees EXITING and returns before preparing a looper.
            synchronized (this) {
                if ((m_Flags & FLAG_EXITING) != 0)
                    return;            // thread is exiting, return immediately
                Looper.prepare();                // prepare for message receving
                // The no-argument Handler binds to the looper just prepared on this thread, so it
                // must follow Looper.prepare().
                m_Handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        WorkerThread.this.handleMessage(msg);
                    }
                };
                m_Flags |= FLAG_RUNNING;        // mark thread is running
                // Runs on the worker thread while holding the lock, so exit() from another thread
                // blocks until it returns.
                onBeforeThreadStart();    // notify to sub-class for pre-start actions
            }
            // Loops outside the lock so that exit() can still get in.
            Looper.loop();                    // keep receiving messages
        } catch (Throwable ex) {
            Log.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!! error! Unhandled exception in thread", ex);
            Log.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!! error! Unhandled exception in thread", ex);
            Log.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!! error! Unhandled exception in thread", ex);
            ex.printStackTrace();
            Log.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!! error! Unhandled exception in thread", ex);
            Log.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!! error! Unhandled exception in thread", ex);
            Log.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!! error! Unhandled exception in thread", ex);
        } finally {
            // Runs on every way out, including the early return and any Throwable. Without the
            // handler, later sends return false instead of queueing on a looper that stopped.
            m_Handler = null;
            m_Flags &= ~(FLAG_RUNNING | FLAG_EXITING);// mark message looping is stopped
            m_Flags |= FLAG_EXITED;
        }
        Log.d(TAG, "Thread end---------------------------------------*****");
    }

    /**
     * Send a message without any parameters
     *
     * @param what       the message code to send
     * @return true if message is sent
     */
    public boolean sendMessage(int what) {
        return sendMessage(what, 0, 0, null, 0, false);
    }

    public boolean sendMessage(int what, long delay) {
        return sendMessage(what, 0, 0, null, delay, false);
    }

    public boolean sendMessage(int what, long delayMillis, boolean replaceOld) {
        return sendMessage(what, 0, 0, null, delayMillis, replaceOld);
    }

    /**
     * Send a message with parameters
     *
     * @param what       the message code to send
     * @param arg1       int message parameter 1
     * @param arg2       int message parameter 2
     * @param obj        Object message specific object
     * @return true if message is sent
     */
    public boolean sendMessage(int what, int arg1, int arg2, Object obj) {
        return sendMessage(what, arg1, arg2, obj, 0, false);
    }

    public boolean sendMessage(int what, int arg1, int arg2, Object obj, long delayMillis) {
        return sendMessage(what, arg1, arg2, obj, delayMillis, false);
    }

    public boolean sendMessage(int what, int arg1, int arg2, Object obj, boolean replaceOld) {
        return sendMessage(what, arg1, arg2, obj, 0, replaceOld);
    }

    public boolean post(Runnable r) {
        // Local copy, because the worker thread may null m_Handler at any moment.
        Handler handler = m_Handler;
        if (handler == null)
            Log.d(TAG, "error! post m_Handler:" + handler);
        if (handler != null)
            return handler.post(r);

        return false;
    }

    public boolean post(Runnable r, long delayMillis) {
        Handler handler = m_Handler;
        if (handler == null)
            Log.d(TAG, "error! post m_Handler:" + handler);
        if (handler != null)
            return handler.postDelayed(r, delayMillis);

        return false;
    }

    /**
     * replaceOld removes pending messages with the same code before queueing, so repeated calls
     * keep only the newest one. A delay of zero or less sends immediately.
     */
    public final boolean sendMessage(int what, int arg1, int arg2, Object obj, long delayMillis, boolean replaceOld) {
        Handler handler = m_Handler;
        if (m_Handler == null)
            Log.e(TAG, "error! post m_Handler:" + m_Handler);
        if (handler != null) {
            Message msg = handler.obtainMessage(what, arg1, arg2, obj);
            if (replaceOld) {
                handler.removeMessages(what);
            }
            if (delayMillis <= 0)
                return handler.sendMessage(msg);    // message is post successfully
            else
                return handler.sendMessageDelayed(msg, delayMillis);    // delayed message is post successfully
        }
        return false;
    }
}
