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

/**
 * <h1>MediaPlayerManager</h1>
 * Global media player with update listeners and volume hidden levels.
 */

public class MediaPlayerManager implements MediaPlayer.OnPreparedListener,
                                           MediaPlayer.OnErrorListener,
                                           MediaPlayer.OnCompletionListener{
    private static final String TAG = "MediaPlayerManager";

    //***************************************************************************************//
    // interface OnPlayerUpdateListener
    //***************************************************************************************//
    public interface OnPlayerUpdateListener {

        void onComplete();

        void onError(int what, int extra);
    }

    /**
     * Scales the default volume: WEAK 0.75, MEDIUM 0.5, STRONG 0.25, NONE unchanged.
     */
    public enum HiddenLevel {NONE, WEAK, MEDIUM, STRONG}

    /**
     * Volatile so the double-checked locking in getInstance never sees a partly built manager.
     */
    private static volatile MediaPlayerManager sInstance = null;

    //***************************************************************************************//
    // member variables
    //***************************************************************************************//
    private Context mContext;

    private volatile boolean mIsInit = false;
    private volatile boolean mIsPrepared = false;
    private volatile boolean mIsPause = false;

    private MediaPlayer mMediaPlayer;
    /**
     * Kept so setDefaultVolume can reapply the current level.
     */
    private HiddenLevel mHiddenLevel = HiddenLevel.NONE;
    private float mDefaultVolume = 1;

    /**
     * A set, so registering the same listener twice returns false and it is notified once.
     */
    private HashSet<OnPlayerUpdateListener> mListenerSet = new HashSet<OnPlayerUpdateListener>();

    /**
     * <h1>Getter SingleTon</h1>
     */
    public static MediaPlayerManager getInstance() {
        if (sInstance == null) {
            synchronized (MediaPlayerManager.class) {
                if (sInstance == null) {
                    sInstance = new MediaPlayerManager();
                }
            }
        }
        return sInstance;
    }

    private MediaPlayerManager() {

    }

    /**
     * <h1>Initialize and Release Manager</h1>
     */
    public MediaPlayerManager init(Context context) {
        // Only the first call takes effect; later contexts are ignored until release(). Play,
        // pause, resume, stop and volume calls need init() first, since mMediaPlayer is null
        // before it and after release().
        if (!mIsInit) {
            mContext = context;
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnPreparedListener(this);

            mIsInit = true;
        }
        return this;
    }

    public boolean isInit(){
        return mIsInit;
    }

    /**
     * Clears sInstance under the same lock getInstance uses, so the next getInstance returns a
     * fresh manager that must be initialised again.
     */
    public void release() {
        synchronized (MediaPlayerManager.class) {
            mIsInit = false;

            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = null;
            sInstance = null;
            mContext = null;
        }
    }

    //***************************************************************************************//
    // Listener
    //***************************************************************************************//

    /**
     * <h1>Add Or Remove Listener</h1>
     */
    public boolean registerListener(OnPlayerUpdateListener listener) {
        boolean isOk = false;
        synchronized (mListenerSet) {
            isOk = mListenerSet.add(listener);
        }
        return isOk;
    }

    public boolean unregisterListener(OnPlayerUpdateListener listener) {
        boolean isOk = false;
        synchronized (mListenerSet) {
            isOk = mListenerSet.remove(listener);
        }
        return isOk;
    }

    public MediaPlayer getMediaPlayer(){
        return mMediaPlayer;
    }

    //***************************************************************************************//
    // Media Player (method of play, pause, resume, stop)                                                             //
    //***************************************************************************************//

    /**
     * <h1>set the default volume</h1>
     * @param defaultVolume 0.0f ~ 1.0f
     */
    public void setDefaultVolume(float defaultVolume){
        // Reapplies the current hidden level, so a change takes effect at once even while ducked.
        mDefaultVolume = defaultVolume;
        // update player
        setHiddenLevel(mHiddenLevel);
    }

    /**
     * <h1>start to Play URL</h1>
     *
     * @return false, if the url is not valid
     */
    public boolean playUrl(String url) {
        return playUrl(url, false);
    }

    /**
     * <h1>start to Play File</h1>
     *
     * @return false, if the data source could not be set
     */
    public boolean playFile(String path) {
        return playFile(path, false);
    }

    /**
     * <h1>start to Play URI</h1>
     *
     * @return false, if the uri could not be opened
     */
    public boolean playUri(Uri uri) {
        return playUri(uri, false);
    }

    /**
     * <h1>start to Play Resource</h1>
     *
     * @return false, if the resource could not be opened
     */
    public boolean playRes(int resId) {
        return playRes(resId, false);
    }

    /**
     * <h1>start to Play URL with Loop</h1>
     *
     * @return false, if the url is not valid
     */
    public boolean playUrl(String url, boolean isLoop) {
        Debug.logD(TAG, "playUrl.url = " + url);
        // not a paused prepared media: load and prepare again
        if (!mIsPrepared || !mIsPause) {
            Debug.logD(TAG, "playUrl.re-parpare");

            // reset params
            mMediaPlayer.reset();

            // load the new data source
            try {
                // check is valid url
                if(URLUtil.isValidUrl(url)){
                    mMediaPlayer.setDataSource(url);
                }else{
                    // Rejected before setDataSource, leaving the player reset and idle.
                    return false;
                }
            } catch (IllegalArgumentException | SecurityException
                    | IllegalStateException | IOException e) {
                e.printStackTrace();
                return false;
            }

            // start to prepare to play on this object
            mMediaPlayer.setLooping(isLoop);
            // Asynchronous: playback begins in onPrepared, not here.
            mMediaPlayer.prepareAsync();
        }
        // MediaPlayer Ready
        else {
            Debug.logD(TAG, "playUrl.start()");
            mMediaPlayer.start();
            mIsPause = false;
        }
        return true;
    }

    /**
     * <h1>start to Play File with Loop</h1>
     *
     * @return false, if the data source could not be set
     */
    public boolean playFile(String path, boolean isLoop) {
        Debug.logD(TAG, "playFile = " + path);
        // not a paused prepared media: load and prepare again
        if (!mIsPrepared || !mIsPause) {
            Debug.logD(TAG, "playFile.re-parpare");

            // reset params
            mMediaPlayer.reset();

            // load the new data source
            try {
                mMediaPlayer.setDataSource(path);
            } catch (IOException e) {
                e.printStackTrace();
                // Unlike playUrl, only an IOException returns false here.
                return false;
            }

            // start to prepare to play on this object
            mMediaPlayer.setLooping(isLoop);
            mMediaPlayer.prepareAsync();
        }else {// MediaPlayer Ready
            Debug.logD(TAG, "playFile.start()");
            mMediaPlayer.start();
            mIsPause = false;
        }
        return true;
    }

    /**
     * <h1>start to Play URI with Loop</h1>
     *
     * @return false, if the uri could not be opened
     */
    public boolean playUri(Uri uri, boolean isLoop) {
        Debug.logD(TAG, "playUri.uri = " + uri);
        // not a paused prepared media: load and prepare again
        if (!mIsPrepared || !mIsPause) {
            Debug.logD(TAG, "playUri.re-prepare");

            // reset params
            mMediaPlayer.reset();

            // load the new data source
            try {
                mMediaPlayer.setDataSource(mContext, uri);
                // The stream type must be set before prepareAsync to take effect.
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } catch (IllegalArgumentException | SecurityException
                    | IllegalStateException | IOException e) {
                e.printStackTrace();
                return false;
            }

            // start to prepare to play on this object
            mMediaPlayer.setLooping(isLoop);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // MediaPlayer Ready
                    MediaPlayerManager.this.onPrepared(mp);
                }
            });
        }else{// MediaPlayer Ready
            Debug.logD(TAG, "playUrl.start()");
            mMediaPlayer.start();
            mIsPause = false;
        }
        return true;
    }

    /**
     * <h1>start to Play Resource with Loop</h1>
     *
     * @return false, if the resource could not be opened
     */
    public boolean playRes(int resId, boolean isLoop) {
        Debug.logD(TAG, "playRes.resId = " + resId);
        // not a paused prepared media: load and prepare again
        if (!mIsPrepared || !mIsPause) {
            Debug.logD(TAG, "playRes.re-parpare");

            // reset params
            mMediaPlayer.reset();

            // load the new data source
            // MediaPlayer does not need the descriptor after setDataSource returns, so it is closed
            // when the try ends, whether or not setDataSource succeeded.
            try (AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(resId)) {
                // A null descriptor returns false before prepareAsync, leaving the player reset.
                if (afd == null){
                    return false;
                }

                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

            } catch (IllegalArgumentException | SecurityException
                    | IllegalStateException | IOException e) {
                e.printStackTrace();
                return false;
            }

            // start to prepare to play on this object
            mMediaPlayer.setLooping(isLoop);
            mMediaPlayer.prepareAsync();
        }
        // MediaPlayer Ready
        else {
            Debug.logD(TAG, "playRes.start()");
            mMediaPlayer.start();
            mIsPause = false;
        }
        return true;
    }

    /**
     * <h1>pause / resume / stop</h1>
     */
    public void pause(){
        Debug.logD(TAG, "pause.isPlaying() = " + mMediaPlayer.isPlaying());
        // Pausing a player that is not playing leaves mIsPause false, so the next play call
        // reloads instead of resuming.
        if(mMediaPlayer.isPlaying()){
            mMediaPlayer.pause();
            mIsPause = true;
        }
    }

    /**
     * <h1>Resume The Music When Is Paused</h1>
     */
    public void resume(){
        Debug.logD(TAG, "resume.isPlaying() = " + mMediaPlayer.isPlaying());
        // Only a prepared player can start; mIsPause is cleared either way.
        if (mIsPrepared) {
            mMediaPlayer.start();
        }
        mIsPause = false;
    }

    /**
     * <h1>Stops playback</h1>
     * <p>Stops the player if it is playing and clears the prepared and paused state.</p>
     */
    public void stop() {
        Debug.logD(TAG, "stop.isPlaying() = " + mMediaPlayer.isPlaying());
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        // Clearing both flags forces the next play call to reset and prepare from scratch.
        mIsPrepared = false;
        mIsPause = false;
    }

    //***************************************************************************************//
    // Media Volume                                                                          //
    //***************************************************************************************//

    /**
     * <p>scale the player volume by the hidden level</p>
     */
    public void setHiddenLevel(HiddenLevel level) {
        Debug.logD(TAG, "setHiddenLevel.level = " + level);
        mHiddenLevel = level;
        // The level multiplies the default. For example, a default of 0.8 at MEDIUM gives 0.4 on
        // both channels, and at NONE it stays 0.8.
        float volumeHiddenValue = mDefaultVolume;
        switch (level) {
            case WEAK:
                volumeHiddenValue *= 0.75f;
                mMediaPlayer.setVolume(volumeHiddenValue, volumeHiddenValue);
                break;
            case MEDIUM:
                volumeHiddenValue *= 0.5f;
                mMediaPlayer.setVolume(volumeHiddenValue, volumeHiddenValue);
                break;
            case STRONG:
                volumeHiddenValue *= 0.25f;
                mMediaPlayer.setVolume(volumeHiddenValue, volumeHiddenValue);
                break;
            default:
                mMediaPlayer.setVolume(volumeHiddenValue, volumeHiddenValue);
                break;
        }
    }

    //***************************************************************************************//
    // Implements method
    //***************************************************************************************//

    @Override
    public void onPrepared(MediaPlayer mp) {
        Debug.logD(TAG, "onPrepared");
        // Seeks to the start before playing. Only then is the player marked prepared, so a later
        // pause can be resumed by the play methods.
        mMediaPlayer.seekTo(0);
        mMediaPlayer.start();
        mIsPrepared = true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Debug.logD(TAG, "onCompletion");
        // A finished track counts as unprepared, so playing again reloads the source.
        mIsPrepared = false;

        Object[] listeners = collectListener();
        if (listeners != null) {
            for (int i = 0; i < listeners.length; i++) {
                ((OnPlayerUpdateListener) listeners[i]).onComplete();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Debug.logD(TAG, "onError: " + what + ", " + extra);
        mIsPrepared = false;

        // Reset back to idle so the next play call can set a new source.
        mMediaPlayer.reset();

        Object[] listeners = collectListener();
        if (listeners != null) {
            for (int i = 0; i < listeners.length; i++) {
                ((OnPlayerUpdateListener) listeners[i]).onError(what, extra);
            }
        }
        // Returning false makes MediaPlayer also call onCompletion, so listeners get onError
        // followed by onComplete.
        return false;
    }

    //***************************************************************************************//
    // Misc
    //***************************************************************************************//

    /**
     * <p>Copies the listeners so they are called outside the lock; null if there are none.</p>
     */
    private Object[] collectListener() {
        // Copied under the lock so callbacks run outside it and may register or unregister
        // listeners without a concurrent modification.
        Object[] listeners = null;
        synchronized (mListenerSet) {
            if (mListenerSet.size() > 0) {
                listeners = mListenerSet.toArray();
            }
        }
        return listeners;
    }
}
