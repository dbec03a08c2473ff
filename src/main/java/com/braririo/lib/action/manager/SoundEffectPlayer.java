/*
 * Plays three short UI sounds through one SoundPool. init builds the pool and loads each sound
 * from the device's UI sound directories, falling back to a bundled raw resource, and stores the
 * sample IDs. Loading is asynchronous, so onLoadComplete marks a sound ready only when its load
 * succeeds, and playSound refuses sounds that are not ready yet.
 */
package com.braririo.lib.action.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.braririo.service.sdk.R;
import com.braririo.utils.Debug;

public class SoundEffectPlayer implements SoundPool.OnLoadCompleteListener {

    private static final String TAG = "SoundEffectPlayer";
    private static volatile SoundEffectPlayer sInstance = null;
    private SoundPool mSoundPool;

    /**
     * The constant order must match SOUND_FILE and sSoundRawId, because each ordinal indexes those
     * and the two arrays below.
     */
    public enum Sound {
        LISTEN_START, LISTEN_DONE, LISTEN_ERROR,
    }

    private static String mSoundPath;
    private static final String[] SOUND_DIRS = {
        "/product/media/audio/ui/",
        "/system/media/audio/ui/"
    };

    private static final String[] SOUND_FILE = {
            "listen_start.ogg",
            "listen_done.ogg",
            "listen_error.ogg"
    };

    private static int[] sSoundRawId = {
            R.raw.listen_start,
            R.raw.listen_done,
            R.raw.listen_error
    };

    /**
     * Holds the sample IDs and load flags for each sound, indexed by ordinal; a flag becomes true
     * only in onLoadComplete.
     */
    private int[] mSoundIdArray = new int[Sound.values().length];
    private boolean[] mIsReadyArray = new boolean[Sound.values().length];

    public static SoundEffectPlayer getInstance() {
        if (sInstance == null) {
            synchronized (SoundEffectPlayer.class) {
                if (sInstance == null) {
                    sInstance = new SoundEffectPlayer();
                }
            }
        }
        return sInstance;
    }

    public boolean playSound(Sound s) {
        if (mSoundPool == null) {
            Debug.logE(TAG, "You must call initSoundPool(Context) first.");
            return false;
        }

        // Sample IDs exist right after init, but a sound whose load has not finished yet is
        // refused with false.
        if (!mIsReadyArray[s.ordinal()]) {
            return false;
        }

        // Plays at full volume on both channels, with priority 1, no loop and normal rate.
        mSoundPool.play(mSoundIdArray[s.ordinal()], 1, 1, 1, 0, 1);
        return true;
    }

    public void init(Context context) {
        // SoundPool.Builder exists from API 21; older devices use the deprecated constructor with
        // up to 10 streams on the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createNewSoundPool();
        } else {
            createOldSoundPool();
        }

        // The listener is attached before any load starts, so no completion is missed.
        mSoundPool.setOnLoadCompleteListener(this);
        int soundId = 0;
        for (int index = 0; index < Sound.values().length; index++) {
            // A device file is used when one loads. For example, if neither directory yields
            // listen_done.ogg, R.raw.listen_done is loaded instead.
            soundId = loadSound(SOUND_FILE[index]);
            if (soundId > 0) {
                mSoundIdArray[index] = soundId;
            } else {
                mSoundIdArray[index] = mSoundPool.load(context, sSoundRawId[index], 1);
            }
        }
    }

    /**
     * Load sound
     * @param sound sound file name
     * @return sound id
     */
    private int loadSound(String sound) {
        // Tries the directories in order and stops at the first positive sample ID; 0 means none
        // of them gave one.
        int soundId = 0;
        for(String path: SOUND_DIRS){
            soundId = mSoundPool.load(path+sound, 1);
            if(soundId > 0){
                return soundId;
            }
        }
        return 0;
    }

    public void release() {
        // Requires init first, because the pool is used here without a null check.
        mSoundPool.release();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createNewSoundPool() {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        mSoundPool = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .build();
    }

    @SuppressWarnings("deprecation")
    protected void createOldSoundPool() {
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // A nonzero status means the load failed, so that sound stays not ready.
        if (status != 0)
            return;

        // Matches the finished sample ID back to the index of its sound.
        for (int index = 0; index < mSoundIdArray.length; index++) {
            if (mSoundIdArray[index] == sampleId) {
                mIsReadyArray[index] = true;
                return;
            }
        }
    }
}
