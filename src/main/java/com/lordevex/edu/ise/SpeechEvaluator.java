/*
 * Wraps one engine evaluator per instance. startEvaluating makes a fresh WAV path, sets the
 * engine's parameters and starts it with iseListener, and stopEvaluating ends the recording early.
 * iseListener turns engine callbacks into the two EvaluatorListener calls; on the final result,
 * parse reads the scores from the XML and recordPath is attached. recordPath is shared state that
 * each start overwrites and each result reads, so a result carries the path of the latest started
 * recording.
 */
package com.lordevex.edu.ise;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;
import com.lordevex.edu.LordevexApplication;
import com.lordevex.edu.ise.result.ScoreResult;
import com.nd.base.util.ToastUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

/**
 * Evaluates the user's reading of an English sentence: the speech-evaluation engine records from
 * the microphone into a file of its own, and the scores come back on a 0–100 scale.
 */
public class SpeechEvaluator {

    /**
     * Both calls come on the main thread. onRecordStopped comes when the recording ends (by
     * stopEvaluating, by the engine's own end-of-speech or time limit, or by an error);
     * onResultReceived comes once per recording.
     */
    public interface EvaluatorListener {
        void onRecordStopped();

        void onResultReceived(ScoreResult result);
    }

    /** The English engine scores on 0–5; the screens use 0–100. */
    private static final float SCALE = 20f;

    private final Context context;
    private final EvaluatorListener listener;
    /**
     * Null when createEvaluator returns none; startEvaluating then refuses to start.
     */
    private com.iflytek.cloud.SpeechEvaluator engine;
    private String recordPath;

    public SpeechEvaluator(Context context, EvaluatorListener listener) {
        this.context = context;
        this.listener = listener;
        // Initialises the speech utility if it does not exist yet, before createEvaluator is
        // called.
        if (SpeechUtility.getUtility() == null) {
            LordevexApplication.initSpeech(context.getApplicationContext());
        }
        engine = com.iflytek.cloud.SpeechEvaluator.createEvaluator(context, null);
    }

    /**
     * Starts recording and evaluating against refText; false when it can't start.
     */
    public boolean startEvaluating(String refText) {
        // A null or empty refText, or a missing engine, shows the failure toast and returns false
        // without touching the engine.
        if (TextUtils.isEmpty(refText) || engine == null) {
            ToastUtils.showCustomToast("评测启动失败");
            return false;
        }
        File dir = new File(context.getFilesDir(), "ise");
        // The mkdirs result is not checked. If the directory is still missing, createTempFile
        // throws and the catch below returns false.
        dir.mkdirs();
        try {
            // A unique name per recording: the upload keys the file by its name alone.
            recordPath = File.createTempFile("ise_", ".wav", dir).getAbsolutePath();
        } catch (IOException e) {
            ToastUtils.showCustomToast("评测启动失败");
            return false;
        }

        // Parameters are set again on every start so each run records to its own recordPath.
        // VAD_BOS and VAD_EOS are in milliseconds.
        engine.setParameter(SpeechConstant.LANGUAGE, "en_us");
        engine.setParameter(SpeechConstant.ISE_CATEGORY, "read_sentence");
        engine.setParameter(SpeechConstant.RESULT_LEVEL, "complete");
        engine.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8");
        engine.setParameter(SpeechConstant.VAD_BOS, "5000");
        engine.setParameter(SpeechConstant.VAD_EOS, "1800");
        engine.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        engine.setParameter(SpeechConstant.ISE_AUDIO_PATH, recordPath);

        int code = engine.startEvaluating(refText, null, iseListener);
        // Any code other than SUCCESS returns false after the toast.
        if (code != ErrorCode.SUCCESS) {
            ToastUtils.showCustomToast("评测启动失败");
            return false;
        }
        return true;
    }

    /**
     * Ends the recording; the result still follows. Safe to call again.
     */
    public void stopEvaluating() {
        // isEvaluating guards the engine call, so calling this while nothing runs does nothing.
        if (engine != null && engine.isEvaluating()) {
            engine.stopEvaluating();
        }
    }

    private final com.iflytek.cloud.EvaluatorListener iseListener = new com.iflytek.cloud.EvaluatorListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
            listener.onRecordStopped();
        }

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            // Partial results are ignored; only the last one is parsed and reported.
            if (!isLast) {
                return;
            }
            ScoreResult score = parse(result.getResultString());
            // Ties the scores to the file this recording was written to.
            score.recordPath = recordPath;
            listener.onResultReceived(score);
        }

        @Override
        public void onError(SpeechError error) {
            // After an error only onRecordStopped is called, so the screen leaves the recording
            // state without receiving a result.
            ToastUtils.showCustomToast("评测失败，请重试");
            listener.onRecordStopped();
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Reads the scores of the read_sentence element of the engine's XML result.
     */
    static ScoreResult parse(String xml) {
        // All scores start at 0, so any score whose attribute is not found stays 0.
        ScoreResult result = new ScoreResult();
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null xml makes StringReader throw inside the try, which yields all zeros.
            parser.setInput(new StringReader(xml));
            // Stops at the first read_sentence start tag; any later one is not read.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "read_sentence".equals(parser.getName())) {
                    result.score = attr(parser, "total_score");
                    result.fluency = attr(parser, "fluency_score");
                    result.integrity = attr(parser, "integrity_score");
                    result.standard = attr(parser, "standard_score");
                    result.accuracy = attr(parser, "accuracy_score");
                    break;
                }
            }
        } catch (Exception ignored) {
            // an unreadable result scores 0
        }
        return result;
    }

    /**
     * A missing or unparseable value gives 0. Otherwise the engine score is multiplied by SCALE,
     * so "3.8" becomes 76 and "5" becomes 100.
     */
    private static float attr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        try {
            return value == null ? 0f : Float.parseFloat(value) * SCALE;
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
