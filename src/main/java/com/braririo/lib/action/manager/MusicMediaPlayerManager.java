/*
 * Wraps one shared Android MediaPlayer in a process-wide singleton that plays audio from a URL, a
 * file path, a content Uri or a raw resource, with looping, pause, resume, stop and a volume
 * scaled by a hidden level. init must run first, because every play, pause, resume, stop and
 * volume call uses the player it creates. Each play method either restarts a paused, prepared
 * source or resets the player, sets a new source and prepares it asynchronously; onPrepared then
 * seeks to 0 and starts playback. The flags mIsPrepared and mIsPause carry that state between
 * calls, while completion and error callbacks clear mIsPrepared and fan out to the registered
 * OnPlayerUpdateListeners.
 */
package com.braririo.lib.action.manager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.webkit.URLUtil;

import com.braririo.utils.Debug;

import java.io.IOException;
import java.util.HashSet;

public class MusicMediaPlayerManager
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private final static String TAG = MusicMediaPlayerManager.class.getSimpleName();

    /**
     * Set back to null by release, so the next getInstance builds a fresh manager that must be
     * initialised again.
     */
    private static volatile MusicMediaPlayerManager sInstance = null;
    private Context mContext;
    /**
     * Guards init so a second call keeps the existing player and context; only release clears it.
     */
    private volatile boolean mIsInit = false;
    /**
     * True from onPrepared until stop, completion or error; together with mIsPause it decides
     * whether a play call resumes or reloads.
     */
    private volatile boolean mIsPrepared = false;
    /**
     * Set only by pause while the player is actually playing; cleared by resume, stop and the
     * start branch of each play method.
     */
    private volatile boolean mIsPause = false;
    private MediaPlayer mMusicMediaPlayer;
    /**
     * Remembered so setDefaultVolume can reapply the current attenuation to a new base volume.
     */
    private HiddenLevel mHiddenLevel = HiddenLevel.NONE;
    private float mDefaultVolume = 1.0f;
    /**
     * Guarded by locking on the set itself; callbacks iterate a snapshot taken by collectListener
     * rather than the live set.
     */
    private HashSet<OnPlayerUpdateListener> mListenerSet = new HashSet<>();

    public enum HiddenLevel {
        NONE,
        WEAK,
        MEDIUM,
        STRONG,
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance.
     */
    public static MusicMediaPlayerManager getInstance() {
        if (sInstance == null) {
            synchronized (MusicMediaPlayerManager.class) {
                if (sInstance == null) {
                    sInstance = new MusicMediaPlayerManager();
                }
            }
        }
        return sInstance;
    }

    public interface OnPlayerUpdateListener {

        void onComplete();

        void onError(int what, int extra);
    }

    private MusicMediaPlayerManager() {
    }

    /**
     * The context is kept for Uri and raw-resource sources, and all three MediaPlayer callbacks
     * are routed to this manager.
     */
    public MusicMediaPlayerManager init(Context context) {
        if (!mIsInit) {
            mContext = context;

            mMusicMediaPlayer = new MediaPlayer();
            mMusicMediaPlayer.setOnCompletionListener(this);
            mMusicMediaPlayer.setOnErrorListener(this);
            mMusicMediaPlayer.setOnPreparedListener(this);
            mIsInit = true;
        }
        return this;
    }

    public boolean isInit() {
        return mIsInit;
    }

    /**
     * Uses the same class lock as getInstance; afterwards this object has no player, and
     * getInstance creates a new instance.
     */
    public void release() {
        synchronized (MusicMediaPlayerManager.class) {
            mIsInit = false;
            if (mMusicMediaPlayer != null) {
                mMusicMediaPlayer.release();
            }
            mMusicMediaPlayer = null;
            sInstance = null;
            mContext = null;
        }
    }

    /**
     * Returns false if the listener was already present, because HashSet.add ignores duplicates.
     */
    public boolean registerListener(OnPlayerUpdateListener listener) {
        boolean isOk = false;
        synchronized (mListenerSet) {
            isOk = mListenerSet.add(listener);
        }
        return isOk;
    }

    /**
     * Returns false if the listener was not registered.
     */
    public boolean unregisterListener(OnPlayerUpdateListener listener) {
        boolean isOk = false;
        synchronized (mListenerSet) {
            isOk = mListenerSet.remove(listener);
        }
        return isOk;
    }

    /**
     * Null before init and after release.
     */
    public MediaPlayer getMusicMediaPlayer() {
        return mMusicMediaPlayer;
    }

    /**
     * Reapplies the stored level so the new base takes effect at once, e.g. base 0.8 at MEDIUM
     * sets both channels to 0.4.
     */
    public void setDefaultVolume(float defaultVolume) {
        mDefaultVolume = defaultVolume;
        setHiddenLevel(mHiddenLevel);
    }

    public boolean playUrl(String url) {
        return playUrl(url, false);
    }

    public boolean playFile(String path) {
        return playFile(path, false);
    }

    public boolean playUri(final Uri uri) {
        return playUri(uri, false);
    }

    public boolean playRes(int resId) {
        return playRes(resId, false);
    }

    /**
     * True means preparation has started or a paused source has restarted; audible playback begins
     * later in onPrepared. When prepared and paused, the url argument is not read and the old
     * source continues.
     */
    public boolean playUrl(String url, boolean isLoop) {
        Debug.logD(TAG, "playUrl.url = " + url);
        if (mIsPrepared && mIsPause) {
            Debug.logD(TAG, "playUrl.start()");
            mMusicMediaPlayer.start();
            mIsPause = false;
        } else {
            Debug.logD(TAG, "playUrl.re-parpare");
            mMusicMediaPlayer.reset();
            try {
                // The player is already reset here, so a string URLUtil rejects leaves it idle
                // with no source.
                if (URLUtil.isValidUrl(url)) {
                    mMusicMediaPlayer.setDataSource(url); // 設置資料來源
                } else {
                    return false;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            } catch (SecurityException e) {
                e.printStackTrace();
                return false;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            // A source that could not be set returned false above, before prepareAsync.
            mMusicMediaPlayer.setLooping(isLoop);
            mMusicMediaPlayer.prepareAsync(); // 準備播放,
        }
        return true;
    }

    public boolean playFile(String path, boolean isLoop) {
        Debug.logD(TAG, "playFile = " + path);
        // Calls start() on the loaded source only when it is prepared and paused. Any other state
        // reloads from the path.
        if (mIsPrepared && mIsPause) {
            Debug.logD(TAG, "playFile.start()");
            mMusicMediaPlayer.start();
            mIsPause = false;
        } else {
            Debug.logD(TAG, "playFile.re-parpare");
            mMusicMediaPlayer.reset();
            try {
                // Only IOException is turned into false; any other exception from setDataSource
                // reaches the caller.
                mMusicMediaPlayer.setDataSource(path);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            mMusicMediaPlayer.setLooping(isLoop);
            mMusicMediaPlayer.prepareAsync();
        }
        return true;
    }

    /**
     * Reads the Uri through the context stored by init.
     */
    public boolean playUri(final Uri uri, boolean isLoop) {
        Debug.logD(TAG, "playUri.uri = " + uri);
        Debug.logD(TAG, "playUri.uri.IsPrepared = " + mIsPrepared);
        Debug.logD(TAG, "playUri.uri.IsPause = " + mIsPause);
        if (mIsPrepared && mIsPause) {
            Debug.logD(TAG, "playUrl.start()");
            mMusicMediaPlayer.start();
            mIsPause = false;
        } else {
            Debug.logD(TAG, "playUri.re-prepare");
            mMusicMediaPlayer.reset();
            try {
                mMusicMediaPlayer.setDataSource(mContext, uri);
                // The stream type only takes effect if it is set before the player is prepared, so
                // it comes ahead of prepareAsync.
                mMusicMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMusicMediaPlayer.setLooping(isLoop);

                mMusicMediaPlayer.prepareAsync();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            } catch (SecurityException e) {
                e.printStackTrace();
                return false;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            // This replaces the manager's own prepared listener on the shared player, and hands
            // every later prepare from any play method back to it.
            mMusicMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    MusicMediaPlayerManager.this.onPrepared(mp);
                }
            });
        }

        return true;
    }

    public boolean playRes(int resId, boolean isLoop) {
        Debug.logD(TAG, "playRes.resId = " + resId);
        if (mIsPrepared && mIsPause) {
            Debug.logD(TAG, "playRes.start()");
            mMusicMediaPlayer.start();
            mIsPause = false;
        } else {
            Debug.logD(TAG, "playRes.re-parpare");
            mMusicMediaPlayer.reset();
            // The descriptor is closed when the try ends; the player keeps its own copy.
            try (AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(resId)) {
                // A null descriptor returns false, with the player left reset and idle.
                if (afd == null) {
                    return false;
                }
                mMusicMediaPlayer.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            } catch (SecurityException e) {
                e.printStackTrace();
                return false;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            mMusicMediaPlayer.setLooping(isLoop);
            mMusicMediaPlayer.prepareAsync();
        }
        return true;
    }

    /**
     * Pausing during asynchronous preparation does nothing, so mIsPause stays false and the next
     * play call reloads.
     */
    public void pause() {
        Debug.logD(TAG, "pause.isPlaying() = " + mMusicMediaPlayer.isPlaying());
        if (mMusicMediaPlayer.isPlaying()) {
            mMusicMediaPlayer.pause();
            mIsPause = true;
        }
    }

    public void resume() {
        Debug.logD(TAG, "resume.isPlaying() = " + mMusicMediaPlayer.isPlaying());
        // Only a prepared player can start; the pause flag is cleared either way.
        if (mIsPrepared) {
            mMusicMediaPlayer.start();
        }
        mIsPause = false;
    }

    /**
     * Clearing mIsPrepared makes the next play call reset and reload rather than start, and makes
     * resume a no-op until a new prepare.
     */
    public void stop() {
        Debug.logD(TAG, "stop.isPlaying() = " + mMusicMediaPlayer.isPlaying());
        if (mMusicMediaPlayer.isPlaying()) {
            mMusicMediaPlayer.stop();
        }
        mIsPrepared = false;
        mIsPause = false;
    }

    /**
     * Multiplies the base volume by 1.0, 0.75, 0.5 or 0.1 for NONE, WEAK, MEDIUM and STRONG, e.g.
     * base 1.0 at STRONG gives 0.1 on both channels. The default label shares the NONE branch.
     */
    public void setHiddenLevel(HiddenLevel level) {
        Debug.logD(TAG, "setHiddenLevel.level = " + level);
        mHiddenLevel = level;

        float volume = mDefaultVolume;
        switch (level) {
            default:
            case NONE:
                volume = 1.0f * volume;
                mMusicMediaPlayer.setVolume(volume, volume);
                break;

            case WEAK:
                volume = 0.75f * volume;
                mMusicMediaPlayer.setVolume(volume, volume);
                break;

            case MEDIUM:
                volume = 0.5f * volume;
                mMusicMediaPlayer.setVolume(volume, volume);
                break;

            case STRONG:
                volume = 0.1f * volume;
                mMusicMediaPlayer.setVolume(volume, volume);
                break;

        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Debug.logD(TAG, "onPrepared");
        // Seeking to 0 first makes each prepared source start from its beginning.
        mp.seekTo(0);
        mp.start();
        mIsPrepared = true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Debug.logD(TAG, "onCompletion");
        // With the flag cleared, the next play call loads the source again instead of restarting
        // it.
        mIsPrepared = false;
        Object[] list = collectListener();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                ((OnPlayerUpdateListener) list[i]).onComplete();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Debug.logD(TAG, "onError: " + what + ", " + extra);
        mIsPrepared = false;
        // Returns the player to its idle state before listeners hear of the error, so a play call
        // from a listener can set a new source.
        mMusicMediaPlayer.reset();
        Object[] list = collectListener();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                ((OnPlayerUpdateListener) list[i]).onError(what, extra);
            }
        }
        // Returning false tells MediaPlayer the error was not handled, so it then calls
        // onCompletion and listeners also receive onComplete.
        return false;
    }

    /**
     * Returns null for an empty set; the array copy lets listeners register or unregister during a
     * callback without the loop holding the lock.
     */
    private Object[] collectListener() {
        Object[] listeners = null;
        synchronized (mListenerSet) {
            if (mListenerSet.size() > 0) {
                listeners = mListenerSet.toArray();
            }
        }
        return listeners;
    }

}
