package com.braririo.lib.action.act.audio;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.braririo.lib.action.act.Action;
import com.braririo.lib.action.manager.MusicMediaPlayerManager;

/**
 * A type of action that uses {@link MusicMediaPlayerManager} to start playing a music file
 * in the background and completes as soon as playback has started.
 */
public class PlayBgAudioAction extends Action {

    /**
     * Unlike PlayAudioAction, a string may also be given as a URI, which is parsed at once.
     */
    public enum StringType {FILE_PATH, URL, URI}

    private final static String TAG = "PlayAudioAction";

    private MusicMediaPlayerManager mMusicMediaPlayerManager;
    /**
     * -1 means no resource id is set.
     */
    private int mResId = -1;
    private String mPath;
    private String mUrl;
    private Uri mUri;

    /**
     * Create an PlayBgAudioAction instance with the file whose resource ID is specified
     *
     * @param resId music file resource id
     */
    public PlayBgAudioAction(int resId) {
        mResId = resId;
    }

    /**
     * Create an PlayBgAudioAction instance with the URL or local file path.
     * <p>You can specify the underlying string type of the {@link StringType}</p>
     *
     * @param type   the underlying string type to parse to real path.
     * @param string the string to parse to real path.
     */
    public PlayBgAudioAction(StringType type, String string) {
        switch (type) {
            case FILE_PATH:
                mPath = string;
                break;
            case URL:
                mUrl = string;
                break;
            case URI:
                mUri =  Uri.parse(string);
                break;
        }
    }

    /**
     * Set the audio resource id which specifies the file
     *
     * @param resId music file resource id
     * @return {@link PlayBgAudioAction}
     */
    public PlayBgAudioAction setResId(int resId) {
        mResId = resId;
        return this;
    }

    /**
     * Set the audio file URL to be player can read
     *
     * @param url music file url to play
     * @return {@link PlayBgAudioAction}
     */
    public PlayBgAudioAction setUrl(String url) {
        mUrl = url;
        return this;
    }

    /**
     * Set the audio file local path to be player can read
     *
     * @param path music file path to play
     * @return {@link PlayBgAudioAction}
     */
    public PlayBgAudioAction setPath(String path) {
        mPath = path;
        return this;
    }
    /**
     * The string is parsed into a Uri when set, not when playback starts.
     */
    public PlayBgAudioAction setUri(String url){
        mUri = Uri.parse(url);
        return this;
    }

    @Override
    public boolean start(Handler handler, Bundle data) {
        if (!super.start(handler, data)) return false;
        mMusicMediaPlayerManager = MusicMediaPlayerManager.getInstance();
        // Whatever music was playing is stopped first, so a new background track replaces it
        // instead of overlapping.
        mMusicMediaPlayerManager.stop();

        // The action completes as soon as playback starts, not when the track ends, so the music
        // keeps playing while following actions run. Sources are tried in order: resource id,
        // path, URL, URI.
        if (mResId != -1 && mMusicMediaPlayerManager.playRes(mResId)) {
            onComplete(null);
            return true;
        }
        if (mPath != null && mMusicMediaPlayerManager.playFile(mPath)) {
            onComplete(null);
            return true;
        }
        if (mUrl != null && mMusicMediaPlayerManager.playUrl(mUrl)) {
            onComplete(null);
            return true;
        }
        if(mUri != null && mMusicMediaPlayerManager.playUri(mUri)){
            onComplete(null);
            return true;
        }
        // No source is set or none could start, so an error without details is reported. Start
        // still returns true.
        onError(null);
        return true;
    }

}
