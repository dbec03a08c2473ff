/*
 * Owns the single VoiceSDK connection for the process and fans its listen, text and speak events
 * out to any number of registered listeners. init creates the SDK only when the voice service
 * package is installed, installs three forwarding callbacks and registers a connect callback. Once
 * connected, that callback adds the fixed engine class names listed in the constructor. Each
 * forwarding callback logs the event, copies its listener set under that set's lock and calls the
 * listeners outside the lock, so a listener can add or remove itself during dispatch. release
 * unregisters and allows a later init.
 */
package com.braririo.lib.action.manager;

import android.content.Context;

import com.braririo.lib.action.util.PackageChecker;
import com.braririo.lib.voice.interfaces.VoiceEnum;
import com.braririo.service.voice.sdk.VoiceSDK;
import com.braririo.service.voice.sdk.callback.VoiceConnectCallBack;
import com.braririo.service.voice.sdk.callback.VoiceListenCallBack;
import com.braririo.service.voice.sdk.callback.VoiceSpeakCallBack;
import com.braririo.service.voice.sdk.callback.VoiceTextCallBack;
import com.braririo.utils.Debug;

import java.util.ArrayList;
import java.util.HashSet;

public class VoiceSDKManager {
    private static final String TAG = "VoiceSDKManager";
    /**
     * Created eagerly; it creates no SDK until init succeeds.
     */
    private static final VoiceSDKManager ourInstance = new VoiceSDKManager();

    public static VoiceSDKManager getInstance() {
        return ourInstance;
    }

    /**
     * Read and written only inside the synchronized init and release.
     */
    private volatile boolean mIsInit = false;
    /**
     * Null until the first successful init. release does not clear it, so getVoiceSDK still
     * returns the unregistered instance afterwards.
     */
    private VoiceSDK mVoiceSDK;
    /**
     * Engine class names passed to the SDK by mConnectCallback after each connection, in list
     * order.
     */
    private ArrayList<String> mListenEngineList = new ArrayList<>();
    private ArrayList<String> mTextEngineList = new ArrayList<>();
    private ArrayList<String> mSpeakEngineList = new ArrayList<>();
    /**
     * Listener sets for each channel; each set also serves as the lock for its own changes and
     * snapshots.
     */
    private HashSet<VoiceListenCallBack> mListenCBSet = new HashSet<VoiceListenCallBack>();
    private HashSet<VoiceTextCallBack> mTextCBSet = new HashSet<VoiceTextCallBack>();
    private HashSet<VoiceSpeakCallBack> mSpeakCBSet = new HashSet<VoiceSpeakCallBack>();

    /**
     * Fills the engine name lists with seven listen engines, one text engine and two speak
     * engines.
     */
    private VoiceSDKManager() {
        mListenEngineList.add("com.braririo.lib.voice.ifly.engine.IFlyIvwEngine");
        mListenEngineList.add("com.braririo.lib.voice.ifly.engine.IFlyAsrEngine");
        mListenEngineList.add("com.braririo.lib.voice.ifly.engine.IFlyLocalAsrEngine");
        mListenEngineList.add("com.braririo.lib.voice.ifly.engine.IFlyMixEngine");
        mListenEngineList.add("com.braririo.lib.voice.mi.engine.MiAsrEngine");
        mListenEngineList.add("com.braririo.lib.voice.mi.engine.MiMixEngine");
        mListenEngineList.add("com.braririo.lib.voice.cyberon.engine.CyberonIvwEngine");

        mTextEngineList.add("com.braririo.lib.voice.mi.engine.MiNlpEngine");

        mSpeakEngineList.add("com.braririo.lib.voice.sino.engine.SinoTtsEngine");
        mSpeakEngineList.add("com.braririo.lib.voice.mi.engine.MiTtsEngine");
    }

    /**
     * When the voice service package is missing, this logs and returns without setting mIsInit, so
     * a later call tries again. The three event callbacks are set before register, so they are in
     * place before any connection is made.
     */
    public synchronized VoiceSDKManager init(Context context) {

        if (!PackageChecker.isInstalled(context, "com.braririo.service.voice")) {
            Debug.logE(TAG, "VoiceService is not installed.");
            return this;
        }

        if (!mIsInit) {
            mVoiceSDK = new VoiceSDK(context);

            mVoiceSDK.setListenCallBack(mListenCallBack);
            mVoiceSDK.setTextCallBack(mTextCallBack);
            mVoiceSDK.setSpeakCallBack(mSpeakCallBack);

            mVoiceSDK.register(mConnectCallback);
            mIsInit = true;
        } else {
            Debug.logE(TAG, "VoiceSDKManager already initial");
        }
        return this;
    }

    /**
     * mIsInit is cleared before unregister, so a later init builds a fresh VoiceSDK; registered
     * listeners are kept across release.
     */
    public synchronized void release() {
        if (mIsInit) {
            mIsInit = false;
            mVoiceSDK.unregister();
        } else {
            Debug.logE(TAG, "VoiceSDKManager not initial");
        }
    }

    /**
     * Returns null before the first successful init, including when the service is not installed.
     */
    public VoiceSDK getVoiceSDK() {
        return mVoiceSDK;
    }

    /**
     * Backed by a HashSet, so adding the same callback twice registers it once. Notification order
     * is unspecified. Each set is changed under its own lock, which the dispatch snapshot takes.
     */
    public void addListenCallBack(VoiceListenCallBack callBack) {
        synchronized (mListenCBSet) {
            mListenCBSet.add(callBack);
        }
    }

    /**
     * Removing a callback that was never added changes nothing.
     */
    public void removeListenCallBack(VoiceListenCallBack callBack) {
        synchronized (mListenCBSet) {
            mListenCBSet.remove(callBack);
        }
    }

    public void addTextCallBack(VoiceTextCallBack callBack) {
        synchronized (mTextCBSet) {
            mTextCBSet.add(callBack);
        }
    }

    public void removeTextCallBack(VoiceTextCallBack callBack) {
        synchronized (mTextCBSet) {
            mTextCBSet.remove(callBack);
        }
    }

    public void addSpeakCallBack(VoiceSpeakCallBack callBack) {
        synchronized (mSpeakCBSet) {
            mSpeakCBSet.add(callBack);
        }
    }

    public void removeSpeakCallBack(VoiceSpeakCallBack callBack) {
        synchronized (mSpeakCBSet) {
            mSpeakCBSet.remove(callBack);
        }
    }

    /**
     * Returns null, not an empty array, when nothing is registered, and each dispatcher checks for
     * that. The array is a snapshot, so a listener added during dispatch receives events only from
     * the next one onward.
     */
    private VoiceListenCallBack[] collectListenCallback() {
        VoiceListenCallBack[] callbacks = null;
        synchronized (mListenCBSet) {
            if (mListenCBSet.size() > 0) {
                callbacks = mListenCBSet.toArray(new VoiceListenCallBack[0]);
            }
        }
        return callbacks;
    }

    private VoiceTextCallBack[] collectTextCallback() {
        VoiceTextCallBack[] callbacks = null;
        synchronized (mTextCBSet) {
            if (mTextCBSet.size() > 0) {
                callbacks = mTextCBSet.toArray(new VoiceTextCallBack[0]);
            }
        }
        return callbacks;
    }

    private VoiceSpeakCallBack[] collectSpeakCallback() {
        VoiceSpeakCallBack[] callbacks = null;
        synchronized (mSpeakCBSet) {
            if (mSpeakCBSet.size() > 0) {
                callbacks = mSpeakCBSet.toArray(new VoiceSpeakCallBack[0]);
            }
        }
        return callbacks;
    }

    /**
     * Runs each time the SDK reports a connection and adds every configured engine, passing null
     * as the second argument. onDisconnected only logs, so after a reconnect onConnected adds the
     * engines again.
     */
    private VoiceConnectCallBack mConnectCallback = new VoiceConnectCallBack() {
        @Override
        public void onConnected() {
            Debug.logD(TAG, "++ onConnected");
            for (String engineName : mListenEngineList) {
                mVoiceSDK.addListenEngine(engineName, null);
            }
            for (String engineName : mTextEngineList) {
                mVoiceSDK.addTextEngine(engineName, null);
            }
            for (String engineName : mSpeakEngineList) {
                mVoiceSDK.addSpeakEngine(engineName, null);
            }
            Debug.logD(TAG, "-- onConnected");
        }

        @Override
        public void onDisconnected() {
            Debug.logD(TAG, "onDisconnected");
        }
    };

    /**
     * Forwards each listen event unchanged, chatId included, to every listen listener. There is no
     * try/catch, so an exception from one listener stops delivery to the ones after it in the
     * snapshot.
     */
    private VoiceListenCallBack mListenCallBack = new VoiceListenCallBack() {
        @Override
        public void onStateChanged(String chatId, VoiceEnum.ListenState listenState) {
            Debug.logD(TAG, "onStateChanged: " + chatId + ", " + listenState);

            // A fresh snapshot is taken for every event, so removals are seen by the next event.
            VoiceListenCallBack[] callbacks = collectListenCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onStateChanged(chatId, listenState);
                }
            }
        }

        // The result string is logged in full before it is forwarded.
        @Override
        public void onResult(String chatId, VoiceEnum.ListenType listenType, String result) {
            Debug.logD(TAG, "onResult: " + chatId + ", " + listenType + ", " + result);

            VoiceListenCallBack[] callbacks = collectListenCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onResult(chatId, listenType, result);
                }
            }
        }

        @Override
        public void onError(String chatId, String errorMsg) {
            Debug.logD(TAG, "onError: " + chatId + ", " + errorMsg);

            VoiceListenCallBack[] callbacks = collectListenCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onError(chatId, errorMsg);
                }
            }
        }

        @Override
        public void onCompleted(String chatId) {
            Debug.logD(TAG, "onCompleted: " + chatId);

            VoiceListenCallBack[] callbacks = collectListenCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onCompleted(chatId);
                }
            }
        }

        @Override
        public void onEvent(String chatId, String key, String value) {
            Debug.logD(TAG, "onEvent " + chatId + ", " + key + ", " + value);

            VoiceListenCallBack[] callbacks = collectListenCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onEvent(chatId, key, value);
                }
            }
        }

        // Carries no chatId, so this call alone does not say which session was cancelled.
        @Override
        public void onCancel() {
            Debug.logD(TAG, "onCancel");

            VoiceListenCallBack[] callbacks = collectListenCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onCancel();
                }
            }
        }
    };

    /**
     * Same forwarding pattern as mListenCallBack, using the text listener set and its own lock.
     */
    private VoiceTextCallBack mTextCallBack = new VoiceTextCallBack() {
        @Override
        public void onStateChanged(String chatId, VoiceEnum.TextState textState) {
            Debug.logD(TAG, "onStateChanged: " + chatId + ", " + textState);

            VoiceTextCallBack[] callbacks = collectTextCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onStateChanged(chatId, textState);
                }
            }
        }

        // textType and result are passed through as received, with no filtering on type.
        @Override
        public void onResult(String chatId, VoiceEnum.TextType textType, String result) {
            Debug.logD(TAG, "onResult: " + chatId + ", " + textType + ", " + result);

            VoiceTextCallBack[] callbacks = collectTextCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onResult(chatId, textType, result);
                }
            }
        }

        @Override
        public void onError(String chatId, String errorMsg) {
            Debug.logD(TAG, "onError: " + chatId + ", " + errorMsg);

            VoiceTextCallBack[] callbacks = collectTextCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onError(chatId, errorMsg);
                }
            }
        }

        @Override
        public void onCompleted(String chatId) {
            Debug.logD(TAG, "onCompleted: " + chatId);

            VoiceTextCallBack[] callbacks = collectTextCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onCompleted(chatId);
                }
            }
        }

        @Override
        public void onEvent(String chatId, String key, String value) {
            Debug.logD(TAG, "onEvent " + chatId + ", " + key + ", " + value);

            VoiceTextCallBack[] callbacks = collectTextCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onEvent(chatId, key, value);
                }
            }
        }

        // Like the listen variant, this carries no chatId.
        @Override
        public void onCancel() {
            Debug.logD(TAG, "onCancel");

            VoiceTextCallBack[] callbacks = collectTextCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onCancel();
                }
            }
        }
    };

    /**
     * Same forwarding pattern again, using the speak listener set; listeners on one channel never
     * receive events from another.
     */
    private VoiceSpeakCallBack mSpeakCallBack = new VoiceSpeakCallBack() {
        @Override
        public void onStateChanged(String chatId, VoiceEnum.SpeakState speakState) {
            Debug.logD(TAG, "onStateChanged: " + chatId + ", " + speakState);

            VoiceSpeakCallBack[] callbacks = collectSpeakCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onStateChanged(chatId, speakState);
                }
            }
        }

        @Override
        public void onResult(String chatId, VoiceEnum.SpeakType speakType, String result) {
            Debug.logD(TAG, "onResult: " + chatId + ", " + speakType + ", " + result);

            VoiceSpeakCallBack[] callbacks = collectSpeakCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onResult(chatId, speakType, result);
                }
            }
        }

        @Override
        public void onError(String chatId, String errorMsg) {
            Debug.logD(TAG, "onError: " + chatId + ", " + errorMsg);

            VoiceSpeakCallBack[] callbacks = collectSpeakCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onError(chatId, errorMsg);
                }
            }
        }

        // Delivered to each speak listener in the snapshot's unspecified order.
        @Override
        public void onCompleted(String chatId) {
            Debug.logD(TAG, "onCompleted: " + chatId);

            VoiceSpeakCallBack[] callbacks = collectSpeakCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onCompleted(chatId);
                }
            }
        }

        @Override
        public void onEvent(String chatId, String key, String value) {
            Debug.logD(TAG, "onEvent " + chatId + ", " + key + ", " + value);

            VoiceSpeakCallBack[] callbacks = collectSpeakCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onEvent(chatId, key, value);
                }
            }
        }

        // Carries no chatId, so a listener tracking several speak sessions cannot match this
        // cancel to one of them.
        @Override
        public void onCancel() {
            Debug.logD(TAG, "onCancel");

            VoiceSpeakCallBack[] callbacks = collectSpeakCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onCancel();
                }
            }
        }
    };
}
