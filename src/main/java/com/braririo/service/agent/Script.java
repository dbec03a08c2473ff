/*
 * Builder methods append one ScpRunnable per step to mSteps and return this, so calls can be
 * chained. startAsync then runs the list on a new thread that registers itself in sRunning.
 * runSteps calls each step's run(), which blocks in NuwaRobotAPI until the step is done. It then
 * runs any steps queued by insert() and moves mIndex on by one, or to the index that repeat() or
 * repeatCurrent() left in mJump. touch() and pir() steps park on a CountDownLatch that touchEnd(),
 * pirEnd() or stop() releases, and mStopped, checked before every step, ends the run.
 */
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
 * A list of steps (speech, motion, questions, touch, PIR and wake-up waits, grammar builds) run
 * one after another on a thread of its own,
 * through NuwaRobotAPI's blocking helpers. Build one with NuwaRobotAPI.buildScript().
 */
public class Script {
    static final String TAG = "xxx_Script";

    /**
     * Each step is tagged with one of these kinds through its ScpRunnable constructor.
     */
    public enum SCPTYPE {TTS, MOTION, TOUCH, ASK, WAKEUP, GRAMMAR, PIR}

    /**
     * NONE until startAsync, RUNNING from then on, LISTEN only while a touch or PIR step waits,
     * and FINISH once runSteps leaves its loop, stopped or not.
     */
    public enum State {NONE, RUNNING, LISTEN, FINISH}

    /**
     * Handed to motionPlaySync by play(motion, cb).
     */
    public interface MotionCallback {
        void onPlay(String motion);

        void onPause(String motion);

        void onStop(String motion);

        void onComplete(String motion);

        void onPlayBack(String motion);

        void onCamera(String motion);

        void onFail(String motion);
    }

    /**
     * Handed to ttsPlaySync by tts(tts, cb) and to ttsPlayAsync by ttsAsync.
     */
    public interface TtsCallback {
        void onBeginOfSpeech();

        void onFinishOfSpeech();

        void onFail(String msg);
    }

    /**
     * Used by askUser(String, RecognizeCallback).
     */
    public interface RecognizeCallback {
        void onResult(String text);

        void onFail(int code, String msg);
    }

    /**
     * Used by askUser2 and by the question-less askUser(MixResultCallback).
     */
    public interface MixResultCallback {
        void onResult(ResultType type, String json);

        void onFail(int code, String msg);
    }

    /**
     * Used by wakeUp, which blocks in askWakeUpSync.
     */
    public interface WakeUpCallback {
        void onWakeUp(String json);

        void onFail(int code, String msg);
    }

    /**
     * Used by buildGrammar, which blocks in buildGrammarSync.
     */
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
    /**
     * Read by runSteps through mIndex while the builder methods only append, so steps are meant to
     * be added before startAsync; insert() copies another script's list from here.
     */
    final List<ScpRunnable> mSteps = new ArrayList<ScpRunnable>();
    /** Steps that insert() adds, run once after the current step. */
    List<ScpRunnable> mInserted = new ArrayList<ScpRunnable>();
    /**
     * Index of the step now running; repeatCurrent reads it under the object lock.
     */
    int mIndex;
    /**
     * -1 means "go on with the next step"; any other value is the index runSteps moves to after
     * the current step, and it is reset to -1 right after use.
     */
    int mJump = -1;
    /**
     * Volatile because getState is called from other threads while the script thread writes it.
     */
    volatile State mState = State.NONE;
    /**
     * Once set, no new step or inserted step starts; a step already blocked ends only when its
     * wait is released.
     */
    volatile boolean mStopped;
    /**
     * Its name and id form the key stop() passes to notifyWaitPools.
     */
    Thread mThread;
    /**
     * Non-null only while a touch() step waits; touchEnd and stop count it down.
     */
    CountDownLatch mTouchWait;
    /**
     * Non-null only while a pir() step waits; pirEnd and stop count it down.
     */
    CountDownLatch mPirWait;

    public Script(Context cx) {
        mCx = cx;
    }

    /**
     * May return null; stop, touchEnd and pirEnd check for that, while the steps call it as is.
     */
    static NuwaRobotAPI api() {
        return NuwaRobotAPI.getInst();
    }

    /**
     * Stops every running script: the blocked step is released and no further step runs.
     */
    public static void deinit() {
        // Copies the list under the lock and calls stop() outside it, so a script thread removing
        // itself from sRunning cannot upset the loop.
        List<Script> running;
        synchronized (sRunning) {
            running = new ArrayList<Script>(sRunning);
        }
        for (Script s : running) {
            s.stop();
        }
    }

    /**
     * The robot client is being released and can no longer send, so the touch and PIR waits are
     * released without switching the sensors off.
     */
    void stop() {
        // Set before the latches are released, so when a released step returns, runSteps sees the
        // flag and starts nothing more.
        mStopped = true;
        // Releases whichever waits are open; with both null this does nothing.
        for (CountDownLatch wait : new CountDownLatch[]{mTouchWait, mPirWait}) {
            if (wait != null) wait.countDown();
        }
        mTouchWait = null;
        mPirWait = null;
        Thread t = mThread;
        if (t != null && api() != null) {
            // The key is the thread name and id, for example "xxx_Script:42" for a thread with id
            // 42.
            api().notifyWaitPools(t.getName() + ":" + t.getId());
        }
    }

    /**
     * The step returns only when ttsPlaySync does, so the next step waits for the speech.
     */
    public Script tts(String tts) {
        mSteps.add(new TtsScp(SCPTYPE.TTS, tts, null) {
            @Override
            public void run() {
                api().ttsPlaySync(_tts);
            }
        });
        return this;
    }

    public Script tts(String tts, TtsCallback cb) {
        mSteps.add(new TtsScp(SCPTYPE.TTS, tts, cb, null) {
            @Override
            public void run() {
                api().ttsPlaySync(_tts, _ttsCallback);
            }
        });
        return this;
    }

    /**
     * Starts the speech and goes on at once; cb hears how it ends.
     */
    public Script ttsAsync(String tts, TtsCallback cb) {
        // Unlike tts(), run() returns once the speech is started, so the next step can overlap it.
        mSteps.add(new TtsScp(SCPTYPE.TTS, tts, cb, null) {
            @Override
            public void run() {
                api().ttsPlayAsync(_tts, _ttsCallback);
            }
        });
        return this;
    }

    /**
     * Speaks the question, then hands the recognized answer to cb.
     */
    public Script askUser(String ask, RecognizeCallback cb) {
        mSteps.add(new TtsScp(SCPTYPE.ASK, ask, cb, null) {
            @Override
            public void run() {
                api().askUser(_tts, _recognizeCallback);
            }
        });
        return this;
    }

    /**
     * Speaks the question, then hands the understood answer to cb.
     */
    public Script askUser2(String ask, MixResultCallback cb) {
        mSteps.add(new TtsScp(SCPTYPE.ASK, ask, cb, null) {
            @Override
            public void run() {
                api().askUser2(_tts, _mixResultCallback);
            }
        });
        return this;
    }

    /**
     * Listens without a question and hands the understood answer to cb.
     */
    public Script askUser(final MixResultCallback cb) {
        // No question is spoken; the callback is captured directly instead of through TtsScp
        // fields.
        mSteps.add(new ScpRunnable(SCPTYPE.ASK) {
            @Override
            public void run() {
                api().askUser(cb);
            }
        });
        return this;
    }

    public Script wakeUp(final WakeUpCallback cb) {
        mSteps.add(new ScpRunnable(SCPTYPE.WAKEUP) {
            @Override
            public void run() {
                api().askWakeUpSync(cb);
            }
        });
        return this;
    }

    public Script buildGrammar(final String grammar, final String body, final GrammarBuildCallback cb) {
        mSteps.add(new ScpRunnable(SCPTYPE.GRAMMAR) {
            @Override
            public void run() {
                api().buildGrammarSync(grammar, body, cb);
            }
        });
        return this;
    }

    public Script play(final String motion, final MotionCallback cb) {
        mSteps.add(new ScpRunnable(SCPTYPE.MOTION) {
            @Override
            public void run() {
                api().motionPlaySync(motion, cb);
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
        // Runs until touchEnd() or stop() counts the latch down; an interrupt is logged and also
        // ends the step.
        mSteps.add(new ScpRunnable(SCPTYPE.TOUCH) {
            @Override
            public void run() {
                CountDownLatch wait = new CountDownLatch(1);
                // Published before api().touch(cb), so a touchEnd called from inside the callback
                // already finds the latch.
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

    /**
     * May be called from any thread, including from the TouchCallback.
     */
    public void touchEnd() {
        CountDownLatch wait = mTouchWait;
        if (wait != null) {
            // Cleared before the count-down, so a second call finds null and sends touchEnd to the
            // API only once.
            mTouchWait = null;
            wait.countDown();
            if (api() != null) {
                api().touchEnd();
            }
        }
    }

    /**
     * Waits for one touch, handed to cb.
     */
    public Script touchOnce(final TouchCallback cb) {
        mSteps.add(new ScpRunnable(SCPTYPE.TOUCH) {
            @Override
            public void run() {
                // LISTEN lasts only as long as api().touchOnce blocks.
                mState = State.LISTEN;
                api().touchOnce(cb);
                mState = State.RUNNING;
            }
        });
        return this;
    }

    /**
     * Waits for PIR events, each handed to cb, until pirEnd() is called.
     */
    public Script pir(final PIRCallback cb) {
        // Same scheme as touch(): the latch is published before api().pir(cb) and held until
        // pirEnd() or stop().
        mSteps.add(new ScpRunnable(SCPTYPE.PIR) {
            @Override
            public void run() {
                CountDownLatch wait = new CountDownLatch(1);
                mPirWait = wait;
                mState = State.LISTEN;
                api().pir(cb);
                try {
                    wait.await();
                } catch (InterruptedException e) {
                    Log.e(TAG, "pir interrupted");
                }
                mState = State.RUNNING;
            }
        });
        return this;
    }

    /**
     * Like touchEnd: the first call clears mPirWait and tells the API, and later calls do nothing.
     */
    public void pirEnd() {
        CountDownLatch wait = mPirWait;
        if (wait != null) {
            mPirWait = null;
            wait.countDown();
            if (api() != null) {
                api().pirEnd();
            }
        }
    }

    /**
     * Waits for one PIR event, handed to cb.
     */
    public Script pirOnce(final PIRCallback cb) {
        mSteps.add(new ScpRunnable(SCPTYPE.PIR) {
            @Override
            public void run() {
                mState = State.LISTEN;
                api().pirOnce(cb);
                mState = State.RUNNING;
            }
        });
        return this;
    }

    /**
     * After the current step, goes on from the step of this script id.
     */
    public synchronized void repeat(int scriptId) {
        // Takes the first step whose node carries scriptId and skips steps without a node. With
        // steps A (id 5) and B (id 7), repeat(7) sets mJump to 1, so B runs next. If no step
        // matches, mJump stays unchanged.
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
        // Example: called while step 3 runs, mJump becomes 3 and step 3 runs again.
        mJump = mIndex;
    }

    /**
     * Runs the steps of scp once, right after the current step.
     */
    public synchronized void insert(Script scp) {
        // A null script is ignored. The step objects are shared, not copied, so an inserted touch
        // or pir step still sets scp's latch and state, and touchEnd or pirEnd must then be called
        // on scp.
        if (scp != null) {
            mInserted.addAll(scp.mSteps);
        }
    }

    public ScpRunnable getLastScp() {
        // Null for a script with no steps.
        return mSteps.isEmpty() ? null : mSteps.get(mSteps.size() - 1);
    }

    public State getState() {
        return mState;
    }

    public void debug() {
        Log.d(TAG, "state:" + mState + ", index:" + mIndex + ", steps:" + mSteps + ", inserted:" + mInserted);
    }

    public void startAsync() {
        // Set before the thread starts, so getState shows RUNNING right after this call.
        mState = State.RUNNING;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Registered from inside the new thread, so deinit only reaches scripts whose
                // thread has begun.
                synchronized (sRunning) {
                    sRunning.add(Script.this);
                }
                runSteps();
                // Removed whether the steps finished or were stopped.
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
            // Swapped under the lock, so an insert() made while these steps run goes into the
            // fresh list and runs after the next step.
            synchronized (this) {
                inserted = mInserted;
                mInserted = new ArrayList<ScpRunnable>();
            }
            for (ScpRunnable step : inserted) {
                if (!mStopped) step.run();
            }
            synchronized (this) {
                // With mIndex 3 and no jump, the next step is 4. A repeat made during step 3 or
                // during its inserted steps wins instead.
                mIndex = mJump >= 0 ? mJump : mIndex + 1;
                mJump = -1;
            }
        }
        mState = State.FINISH;
    }
}
