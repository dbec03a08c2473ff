/*
 * Part of the stand-ins for the robot's programs (KiwiService, ControlAgent): the motions that a
 * stand-in can play, each with the duration that its run gave, and the one playing. A motion ends
 * after its duration, or at once; it can be paused, resumed and stopped. What happens is told to
 * the stand-in, which reports it to its client in its own protocol.
 */
package com.braririo.service;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class StandInMotions {
    public interface Events {
        void onStart(String motion);

        void onPause(String motion);

        /** A motion stopped or ended; an ended one then completes. */
        void onStop(String motion);

        void onComplete(String motion);
    }

    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, Float> mDurations = new LinkedHashMap<>();
    private final Events mEvents;
    private String mPlaying;
    private ScheduledFuture<?> mEnd;
    private long mEndsAt;
    private long mLeftMillis;

    /**
     * @param motions each "name" or "name=seconds" (0 when not given)
     */
    public StandInMotions(Events events, String... motions) {
        mEvents = events;
        for (String motion : motions) {
            int at = motion.lastIndexOf('=');
            mDurations.put(at < 0 ? motion : motion.substring(0, at), at < 0 ? 0f : Float.parseFloat(motion.substring(at + 1)));
        }
    }

    public Set<String> names() {
        return mDurations.keySet();
    }

    public boolean knows(String motion) {
        return mDurations.containsKey(motion);
    }

    /** In seconds; 0 for a motion it does not know. */
    public float duration(String motion) {
        Float seconds = mDurations.get(motion);
        return seconds == null ? 0f : seconds;
    }

    /** Starts the motion in place of any playing; it stops and completes once its duration has passed. */
    public synchronized void play(String motion) {
        if (mPlaying != null && mEnd != null) mEnd.cancel(false);
        mPlaying = motion;
        mEvents.onStart(motion);
        endIn((long) (duration(motion) * 1000));
    }

    public synchronized void stop() {
        if (mPlaying == null) return;
        if (mEnd != null) mEnd.cancel(false);
        mEvents.onStop(mPlaying);
        mPlaying = null;
    }

    public synchronized void pause() {
        if (mPlaying == null || mEnd == null) return;
        mEnd.cancel(false);
        mEnd = null;
        mLeftMillis = Math.max(0, mEndsAt - System.currentTimeMillis());
        mEvents.onPause(mPlaying);
    }

    public synchronized void resume() {
        if (mPlaying != null && mEnd == null) endIn(mLeftMillis);
    }

    private void endIn(long millis) {
        final String motion = mPlaying;
        if (millis <= 0) {
            mPlaying = null;
            mEvents.onStop(motion);
            mEvents.onComplete(motion);
            return;
        }
        mEndsAt = System.currentTimeMillis() + millis;
        mEnd = mTimer.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (StandInMotions.this) {
                    if (!motion.equals(mPlaying)) return;
                    mPlaying = null;
                }
                mEvents.onStop(motion);
                mEvents.onComplete(motion);
            }
        }, millis, TimeUnit.MILLISECONDS);
    }
}
