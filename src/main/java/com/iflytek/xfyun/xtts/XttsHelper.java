/*
 * Wraps a speech synthesizer in a process-wide singleton holding a local synthesizer and, when a
 * speech service is installed and the engine mode allows it, a service-backed one. Speaking,
 * synthesizing to a URI and session parameters go through the local synthesizer. The
 * service-backed one is consulted for speaking state and the local_speakers parameter, and it is
 * released on destroy. Callers get the instance from createSynthesizer, use it, then call destroy,
 * which clears the singleton only when each teardown step reports success.
 */
package com.iflytek.xfyun.xtts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.msc.module.z743z;
import com.iflytek.cloud.msc.util.log.DebugLog;
import com.iflytek.speech.SpeechSynthesizerAidl;

import tts.LocalSynthesizer;

public class XttsHelper extends z743z {
    private LocalSynthesizer localSynthesizer = null;
    private SpeechSynthesizerAidl remoteSynthesizer = null;
    InitListener initListener = null;

    /**
     * Init is reported in one of two ways: a message posted to initHandler, or the listener handed
     * to the service-backed synthesizer.
     */
    protected XttsHelper(Context context, InitListener listener) {
        initListener = listener;
        localSynthesizer = new LocalSynthesizer(context);
        SpeechUtility speechUtility = SpeechUtility.getUtility();
        if (speechUtility == null
                || speechUtility.isServiceInstalled() == false
                || speechUtility.getEngineMode() == z895z.MSC) {
            // initHandler is an instance field initialised before this constructor body runs, so
            // it is ready here; the message makes onInit(0) arrive on the main thread after
            // construction.
            Message.obtain(initHandler, 0, 0, 0, null).sendToTarget();
        } else {
            // 通过服务创建合成引擎
            remoteSynthesizer = new SpeechSynthesizerAidl(context.getApplicationContext(), listener);
        }

    }

    /**
     * Returns null while no SpeechUtility exists. Once an instance exists, later calls return it
     * and their context and listener are ignored.
     */
    public static XttsHelper createSynthesizer(Context context, InitListener listener) {
        synchronized (sSync) {
            if (instance == null && null != SpeechUtility.getUtility()) {
                instance = new XttsHelper(context, listener);
            }
        }
        return instance;
    }

    public static XttsHelper getSynthesizer() {
        return instance;
    }

    /**
     * Created and cleared under sSync; getSynthesizer reads it without the lock.
     */
    private static XttsHelper instance = null;


    private Handler initHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A null listener makes the init message a no-op.
            if (initListener == null) {
                return;
            }
            initListener.onInit(0);
        }
    };


    /**
     * The service-backed synthesizer is released first whatever happens next. The local result
     * then gates the superclass teardown, and only when both succeed is the singleton cleared and
     * the utility told which engine to release. A false result leaves instance set.
     */
    public boolean destroy() {
        if (remoteSynthesizer != null) {
            remoteSynthesizer.destory();
        }
        boolean destroy = true;
        if (localSynthesizer != null) {
            destroy = localSynthesizer.destroy();
        }

        if (destroy) {
            destroy = super.destroy();
            if (destroy) {
                synchronized (sSync) {
                    instance = null;
                }
                SpeechUtility util = SpeechUtility.getUtility();
                if (util != null) {
                    DebugLog.LogD("Destory tts engine.");
                    String eg = getParameter(SpeechConstant.ENGINE_TYPE);
                    // Example: an ENGINE_TYPE containing "xtts" sends engine_destroy=xtts, while
                    // any other value or null sends engine_destroy=tts.
                    if (null != eg && eg.contains("xtts")) {
                        util.setParameter("engine_destroy", "engine_destroy=xtts");
                    } else {
                        util.setParameter("engine_destroy", "engine_destroy=tts");
                    }
                }
            }
        }

        return destroy;
    }

    public String getParameter(String key) {
        // local_speakers goes to the service when present, and tts_play_state returns the local
        // play state as a decimal string. All other keys, and these two when their synthesizer is
        // absent, fall through to the superclass.
        if ("local_speakers".equals(key) && remoteSynthesizer != null) {
            String local = remoteSynthesizer.getParameter(key);
            return local;
        }
        if ("tts_play_state".equals(key) && localSynthesizer != null) {
            return localSynthesizer.getPlayState() + "";
        }
        return super.getParameter(key);
    }


    public boolean isSpeaking() {
        // The local synthesizer is checked first, so the result is true if either synthesizer
        // reports speaking.
        if (localSynthesizer != null && localSynthesizer.isSpeaking()) {
            return true;
        }
        if (remoteSynthesizer != null) {
            return remoteSynthesizer.isSpeaking();
        }
        return false;

    }


    public void pauseSpeaking() {
        if (localSynthesizer != null && localSynthesizer.isSpeaking()) {
            localSynthesizer.pauseSpeaking();
        } else if (remoteSynthesizer != null) {
            remoteSynthesizer.isSpeaking();
        }
    }

    public void resumeSpeaking() {
        if (localSynthesizer != null && localSynthesizer.isSpeaking()) {
            localSynthesizer.resumeSpeaking();
        } else {
            if (remoteSynthesizer != null) {
                remoteSynthesizer.isSpeaking();
            }
        }
    }

    @Override
    public boolean setParameter(String key, String value) {
        boolean b = super.setParameter(key, value);

        return b;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        DebugLog.LogD("stop all current session in new session");
        // Any running session is stopped before a new one starts.
        stopSpeaking();
        this.getStartMode("tts", remoteSynthesizer);
        if (localSynthesizer == null) {
            // Returned when there is no local synthesizer; otherwise the result comes from the
            // local startSpeaking after the session parameters are applied.
            return 21001;
        }
        localSynthesizer.setParameter(mSessionParams);
        mSessionParams.f("next_text");
        return localSynthesizer.startSpeaking(text, listener);
    }

    public void stopSpeaking() {
        if (localSynthesizer != null && localSynthesizer.isSpeaking()) {
            // stop(false) is called only while the local synthesizer reports speaking.
            localSynthesizer.stop(false);
        }
        if (remoteSynthesizer != null) {
            remoteSynthesizer.isSpeaking();
        }
    }

    public int synthesizeToUri(String text, String uri, SynthesizerListener listener) {
        // Stays 21001 when there is no local synthesizer; otherwise the local result is returned
        // after the session parameters are applied.
        int ret = 21001;

        if (localSynthesizer != null) {
            localSynthesizer.setParameter(mSessionParams);
            ret = localSynthesizer.synthesizeToUri(text, uri, listener);
        }
        return ret;

    }


}
