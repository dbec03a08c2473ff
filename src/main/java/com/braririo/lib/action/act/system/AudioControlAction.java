/*
 * Applies one music-stream volume change, chosen at construction, when the action's function is
 * called. The constructor fetches the AudioManager and caches the stream's maximum volume.
 * callFunction then switches on the mode and uses mValue only for SET_VOLUME and MUTE.
 */
package com.braririo.lib.action.act.system;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.braririo.lib.action.act.other.FunctionAction;
import com.braririo.utils.Debug;

public class AudioControlAction extends FunctionAction {
    private final static String TAG = "UnivCmdManager";

    public enum Mode {
        VOLUME_UP,
        VOLUME_DOWN,
        VOLUME_MAX,
        VOLUME_MIN,
        SET_VOLUME,
        MUTE,
        NONE,
    }

    /**
     * NONE matches no case in callFunction, so an action built with it does nothing when run.
     */
    private Mode mMode = Mode.NONE;
    private AudioManager mAudioManager;
    /**
     * Read once in the constructor. SET_VOLUME clamps against this cached value, while VOLUME_MAX
     * asks for the maximum again each time it runs.
     */
    private int mMaxVolume = 0;
    private int mValue = 0;

    public AudioControlAction(Context context, Mode mode, int value) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMode = mode;
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mValue = value;
    }

    @Override
    public void callFunction() {
        Debug.logD(TAG, "mMode = " + mMode);

        switch (mMode) {
            case VOLUME_UP:
                // Raises or lowers the volume by one step, and FLAG_SHOW_UI shows the system
                // volume panel.
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;

            case VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            case VOLUME_MAX: {
                int tempVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                Log.d(TAG, "callFunction Audio Max: " + tempVolume);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        tempVolume, AudioManager.FLAG_SHOW_UI);
                break;
            }
            case VOLUME_MIN:
                // The minimum used here is 1, not 0, so the stream stays audible; MUTE or
                // SET_VOLUME with 0 silences it.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1,
                        AudioManager.FLAG_SHOW_UI);
                break;
            case SET_VOLUME: {
                int tempVolume = mValue;
                // Clamps the value into 0..mMaxVolume; with a maximum of 15, a value of 20 sets 15
                // and a value of -3 sets 0.
                if (tempVolume < 0) {
                    tempVolume = 0;
                }
                if (tempVolume > mMaxVolume) {
                    tempVolume = mMaxVolume;
                }
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, tempVolume,
                        AudioManager.FLAG_SHOW_UI);
                break;
            }
            case MUTE:
                // Any positive value mutes the stream; zero or a negative value unmutes it.
                if (mValue > 0) {
                    mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                } else {
                    mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                }
                break;
        }
    }
}
