package com.braririo.service.agent;

import android.content.Context;
import android.util.Log;

import com.braririo.service.agent.VoiceEventListener.ResultType;
import com.braririo.service.script.ScpRunnable;
import com.braririo.service.script.TtsScp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * A list of steps (speech, motion, touch wait) run one after another on a thread of its own,
 * through NuwaRobotAPI's blocking helpers. Build one with NuwaRobotAPI.buildScript().
 */
public class Script {
    static final String TAG = "xxx_Script";

    public enum SCPTYPE {TTS, MOTION, TOUCH}

    public enum State {NONE, RUNNING, LISTEN, FINISH}

    public interface MotionCallback {
        void onPlay(String motion);

        void onPause(String motion);

        void onStop(String motion);

        void onComplete(String motion);

        void onPlayBack(String motion);

        void onCamera(String motion);

        void onFail(String motion);
    }

    public interface TtsCallback {
        void onBeginOfSpeech();

        void onFinishOfSpeech();

        void onFail(String msg);
    }

    public interface RecognizeCallback {
        void onResult(String text);

        void onFail(int code, String msg);
    }

    public interface MixResultCallback {
        void onResult(ResultType type, String json);

        void onFail(int code, String msg);
    }

    public interface WakeUpCallback {
        void onWakeUp(String json);

        void onFail(int code, String msg);
    }

    public interface GrammarBuildCallback {
        void onSuccess();

        void onFail(String msg);
    }

    public interface PIRCallback {
        void onPIR(int type);
    }

    public interface TouchCallback {
        void onTouch(int part, int value);
    }

    public interface CameraPoseCallback {
    }

    /** Scripts whose thread is running, stopped by deinit(). */
    static final List<Script> sRunning = new ArrayList<Script>();

    Context mCx;
    final List<ScpRunnable> mSteps = new ArrayList<ScpRunnable>();
    /** Steps that insert() adds, run once after the current step. */
    List<ScpRunnable> mInserted = new ArrayList<ScpRunnable>();
    int mIndex;
    int mJump = -1;
    volatile State mState = State.NONE;
    volatile boolean mStopped;
    Thread mThread;
    CountDownLatch mTouchWait;

    public Script(Context cx) {
        mCx = cx;
    }

    static NuwaRobotAPI api() {
        return NuwaRobotAPI.getInst();
    }

    /**
     * Stops every running script: the blocked step is released and no further step runs.
     */
    public static void deinit() {
        List<Script> running;
        synchronized (sRunning) {
            running = new ArrayList<Script>(sRunning);
        }
        for (Script s : running) {
            s.stop();
        }
    }

    void stop() {
        mStopped = true;
        touchEnd();
        Thread t = mThread;
        if (t != null && api() != null) {
            api().notifyWaitPools(t.getName() + ":" + t.getId());
        }
    }

    public Script tts(String tts) {
        mSteps.add(new TtsScp(SCPTYPE.TTS, tts, null) {
            @Override
            public void run() {
                api().ttsPlaySync(_tts);
            }
        });
        return this;
    }

    public Script play(final String motion) {
        mSteps.add(new ScpRunnable(SCPTYPE.MOTION) {
            @Override
            public void run() {
                api().motionPlaySync(motion);
            }
        });
        return this;
    }

    /**
     * Waits for touches, each handed to cb, until touchEnd() is called.
     */
    public Script touch(final TouchCallback cb) {
        mSteps.add(new ScpRunnable(SCPTYPE.TOUCH) {
            @Override
            public void run() {
                CountDownLatch wait = new CountDownLatch(1);
                mTouchWait = wait;
                mState = State.LISTEN;
                api().touch(cb);
                try {
                    wait.await();
                } catch (InterruptedException e) {
                    Log.e(TAG, "touch interrupted");
                }
                mState = State.RUNNING;
            }
        });
        return this;
    }

    public void touchEnd() {
        CountDownLatch wait = mTouchWait;
        if (wait != null) {
            mTouchWait = null;
            if (api() != null) {
                api().touchEnd();
            }
            wait.countDown();
        }
    }

    /**
     * After the current step, goes on from the step of this script id.
     */
    public synchronized void repeat(int scriptId) {
        for (int i = 0; i < mSteps.size(); i++) {
            ScpRunnable step = mSteps.get(i);
            if (step.node != null && step.node.scriptId == scriptId) {
                mJump = i;
                return;
            }
        }
        Log.e(TAG, "repeat: no step of script id " + scriptId);
    }

    /**
     * After the current step, runs it again.
     */
    public synchronized void repeatCurrent() {
        mJump = mIndex;
    }

    /**
     * Runs the steps of scp once, right after the current step.
     */
    public synchronized void insert(Script scp) {
        if (scp != null) {
            mInserted.addAll(scp.mSteps);
        }
    }

    public ScpRunnable getLastScp() {
        return mSteps.isEmpty() ? null : mSteps.get(mSteps.size() - 1);
    }

    public State getState() {
        return mState;
    }

    public void debug() {
        Log.d(TAG, "state:" + mState + ", index:" + mIndex + ", steps:" + mSteps + ", inserted:" + mInserted);
    }

    public void startAsync() {
        mState = State.RUNNING;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (sRunning) {
                    sRunning.add(Script.this);
                }
                runSteps();
                synchronized (sRunning) {
                    sRunning.remove(Script.this);
                }
            }
        }, "xxx_Script");
        mThread.start();
    }

    void runSteps() {
        mIndex = 0;
        while (!mStopped && mIndex < mSteps.size()) {
            Log.d(TAG, "run:" + mSteps.get(mIndex));
            mSteps.get(mIndex).run();
            List<ScpRunnable> inserted;
            synchronized (this) {
                inserted = mInserted;
                mInserted = new ArrayList<ScpRunnable>();
            }
            for (ScpRunnable step : inserted) {
                if (!mStopped) step.run();
            }
            synchronized (this) {
                mIndex = mJump >= 0 ? mJump : mIndex + 1;
                mJump = -1;
            }
        }
        mState = State.FINISH;
    }
}
