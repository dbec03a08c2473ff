/*
 * Stand-in for the client of the robot's voice service (com.braririo.service.voice), which no
 * registry serves. It speaks nothing: on the main looper it reports a started speech as completed
 * and a stopped one as cancelled; what it hears and the texts it returns are raised on it by whoever
 * runs it.
 */
package com.braririo.service.voice.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.braririo.service.voice.sdk.callback.VoiceConnectCallBack;
import com.braririo.service.voice.sdk.callback.VoiceListenCallBack;
import com.braririo.service.voice.sdk.callback.VoiceSpeakCallBack;
import com.braririo.service.voice.sdk.callback.VoiceTextCallBack;
import com.braririo.lib.voice.interfaces.VoiceEnum;

import java.util.UUID;

public class VoiceSDK {
    private static final String TAG = "VoiceSDK";
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private VoiceSpeakCallBack mSpeakCallBack;
    private VoiceListenCallBack mListenCallBack;
    private VoiceTextCallBack mTextCallBack;
    private VoiceConnectCallBack mConnectCallBack;
    private Runnable mPendingSpeech;
    private boolean mPaused;

    public VoiceSDK(Context context) {
    }

    public void setListenCallBack(VoiceListenCallBack callBack) {
        mListenCallBack = callBack;
    }

    public void setTextCallBack(VoiceTextCallBack callBack) {
        mTextCallBack = callBack;
    }

    /** Reports on the main looper what a listening engine heard. */
    public void listenResult(final String chatId, final VoiceEnum.ListenType type, final String result) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mListenCallBack != null) mListenCallBack.onResult(chatId, type, result);
            }
        });
    }

    /** Reports on the main looper what a text engine returned. */
    public void textResult(final String chatId, final VoiceEnum.TextType type, final String result) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mTextCallBack != null) mTextCallBack.onResult(chatId, type, result);
            }
        });
    }

    public void setSpeakCallBack(VoiceSpeakCallBack callBack) {
        mSpeakCallBack = callBack;
    }

    public void register(final VoiceConnectCallBack callBack) {
        mConnectCallBack = callBack;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                callBack.onConnected();
            }
        });
    }

    public void unregister() {
        mMain.removeCallbacksAndMessages(null);
        if (mConnectCallBack != null) {
            mConnectCallBack.onDisconnected();
            mConnectCallBack = null;
        }
    }

    public void addListenEngine(String engine, Bundle options) {
        Log.d(TAG, "engine: " + engine);
    }

    public void addTextEngine(String engine, Bundle options) {
        Log.d(TAG, "engine: " + engine);
    }

    public void addSpeakEngine(String engine, Bundle options) {
        Log.d(TAG, "engine: " + engine);
    }

    public synchronized void startSpeak(String engine, final String text) {
        final String chatId = UUID.randomUUID().toString();
        Log.d(TAG, "startSpeak(" + engine + "): " + text);
        mPaused = false;
        mPendingSpeech = new Runnable() {
            @Override
            public void run() {
                synchronized (VoiceSDK.this) {
                    if (mPendingSpeech != this) return;
                    mPendingSpeech = null;
                }
                if (mSpeakCallBack != null) mSpeakCallBack.onCompleted(chatId);
            }
        };
        mMain.post(mPendingSpeech);
    }

    public synchronized void stopSpeak(String chatId) {
        if (mPendingSpeech != null) {
            mMain.removeCallbacks(mPendingSpeech);
            mPendingSpeech = null;
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    if (mSpeakCallBack != null) mSpeakCallBack.onCancel();
                }
            });
        }
    }

    /** A paused speech completes only after resumeSpeak. */
    public synchronized void pauseSpeak(String chatId) {
        if (mPendingSpeech != null && !mPaused) {
            mPaused = true;
            mMain.removeCallbacks(mPendingSpeech);
        }
    }

    public synchronized void resumeSpeak(String chatId) {
        if (mPendingSpeech != null && mPaused) {
            mPaused = false;
            mMain.post(mPendingSpeech);
        }
    }
}
