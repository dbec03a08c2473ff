package com.braririo.lib.action.act.audio;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.braririo.lib.action.act.Action;
import com.braririo.lib.action.manager.MediaPlayerManager;
import com.braririo.utils.Debug;

/**
 * PlayAudioAction plays the audio resource defined in raw resource files or local file or url.
 */
public class PlayAudioAction extends Action {

    /**
     * Chooses whether the constructor's string is stored as a local file path or as a URL.
     */
    public enum StringType {FILE_PATH, URL}
    private final static String TAG = "PlayAudioAction";

    private MediaPlayerManager mMediaPlayerManager;

    /**
     * -1 means no resource id; start skips the resource source while it holds this value.
     */
    private int mResId = -1;
    private String mUrl;
    private String mPath;
    private Uri mUri;

    /**
     * Constructs a new PlayAudioAction with the given raw resource id.
     * @param resId represent the audio resource in raw asset folder
     */
    public PlayAudioAction(int resId){
        mResId = resId;
    }

    /**
     * Constructs a new PlayAudioAction with audio file path on local device or url.
     * <p>You can specify the underlying string type of the {@link StringType}</p>
     * @param type the enum to compose the path can represent either path of underlying string.
     * @param string the underlying string.
     */
    public PlayAudioAction(StringType type, String string){
        // A null type throws NullPointerException here, since Java cannot switch on a null enum.
        switch (type){
            case FILE_PATH: mPath=string;break;
            case URL: mUrl=string;break;
        }
    }

    public PlayAudioAction(Uri uri){
        mUri = uri;
    }

    /**
     * Set the audio file to be play represent by raw resource ID
     * @param resId specifies the audio resource in raw asset folder
     * @return {@link PlayAudioAction}
     */
    public PlayAudioAction setResId(int resId) {
        mResId = resId;
        return this;
    }

    /**
     * Set the audio file to be play represent by url
     * @param url specifies the audio url
     * @return {@link PlayAudioAction}
     */
    public PlayAudioAction setUrl(String url) {
        mUrl = url;
        return this;
    }

    /**
     * Set the audio file to be play represent by local audio file path
     * @param path specifies the audio file path
     * @return {@link PlayAudioAction}
     */
    public PlayAudioAction setPath(String path) {
        mPath = path;
        return this;
    }

    @Override
    public boolean start(Handler handler, Bundle data){
        if(!super.start(handler, data)) return false;
        mMediaPlayerManager = MediaPlayerManager.getInstance();
        // Registered before any play call, so completion and error callbacks from the shared
        // manager reach this action.
        mMediaPlayerManager.registerListener(mListener);
        // Sources are tried in fixed order: resource id, file path, URL, URI. A source whose play
        // call fails falls through to the next one.
        if(mResId != -1 && mMediaPlayerManager.playRes(mResId)) return true;
        if(mPath != null && mMediaPlayerManager.playFile(mPath)) return true;
        if(mUrl != null && mMediaPlayerManager.playUrl(mUrl)) return true;
        if(mUri != null && mMediaPlayerManager.playUri(mUri)) return true;
        // No source is set or every one failed, so the listener is dropped and an error without
        // details is reported. Start still returns true.
        mMediaPlayerManager.unregisterListener(mListener);
        onError(null);
        return true;
    }

    @Override
    public boolean stop(){
        if(!super.stop()) return false;
        // Unregistered before the player is stopped, so nothing the shared manager reports
        // afterwards reaches this action.
        mMediaPlayerManager.unregisterListener(mListener);
        mMediaPlayerManager.stop();
        return true;
    }

    @Override
    public boolean pause(){
        if(!super.pause()) return false;
        mMediaPlayerManager.pause();
        return true;
    }

    @Override
    public boolean resume(){
        if(!super.resume()) return false;
        mMediaPlayerManager.resume();
        return true;
    }



    /**
     * Each branch removes this listener after reporting, so later playback by other users of the
     * shared manager does not finish this action again.
     */
    private MediaPlayerManager.OnPlayerUpdateListener mListener = new MediaPlayerManager.OnPlayerUpdateListener() {
        @Override
        public void onComplete() {
            Debug.logD(TAG, "mListener.onComplete");
            PlayAudioAction.this.onComplete(null);
            mMediaPlayerManager.unregisterListener(mListener);
        }

        @Override
        public void onError(int what, int extra) {
            Bundle bundle = new Bundle();
            // Player error codes are passed on under the keys "what" and "extra".
            bundle.putInt("what", what);
            bundle.putInt("extra", extra);
            PlayAudioAction.this.onError(bundle);
            mMediaPlayerManager.unregisterListener(mListener);
        }
    };
    @Override
    public String actionToJson(){
        String id = String.valueOf(getId());
        String type = getClass().getSimpleName();
        // Only the resource id and URL are written. With no resource the id appears as -1, and an
        // unset URL appears as the text null.
        String input = "\"mResId\":\"" + mResId + "\",\"mUrl\":\"" + mUrl + "\"";
        String next = "";
        if(getNext() != null){
            next = String.valueOf(getNext().getId());
        }
        return formatInfoToJson(id,type,input,next);
    }

}
