// Stand-in for the iFlytek MSC SDK's speech evaluation (com.iflytek.cloud.SpeechEvaluator), which no
// registry serves. A plain stand-in, no pronunciation model: it records 16-bit mono PCM from the
// microphone, saves it to
// ISE_AUDIO_PATH (WAV when AUDIO_FORMAT is "wav", else raw PCM), and scores the recording itself:
// silence scores 0; speech scores by how much of the reference text's expected reading time was
// voiced (about 0.4 s a word), fluency also by how continuous the voiced part was.
// Scores are on the English engine's 0-5 scale. The result XML is
// <xml_result><read_sentence ...scores><rec_paper><read_chapter ...scores/></rec_paper></read_sentence></xml_result>
// with the attributes total_score, accuracy_score, fluency_score, integrity_score, standard_score.
// Recording ends on stopEvaluating, after VAD_BOS ms without speech (default 5000), after VAD_EOS ms
// of silence once speech began (default 1800), or after KEY_SPEECH_TIMEOUT ms (default 60000),
// all counted in recorded audio time.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SpeechEvaluator {
    private static final float SECONDS_PER_WORD = 0.4f;
    private static final int VOICED_RMS = 500;

    private static SpeechEvaluator instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private Session session;

    private SpeechEvaluator() {
    }

    /** Null until SpeechUtility.createUtility has run, as with the SDK. */
    public static synchronized SpeechEvaluator createEvaluator(Context context, InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        if (instance == null) {
            instance = new SpeechEvaluator();
        }
        if (listener != null) {
            final InitListener l = listener;
            // onInit always gets SUCCESS here, whereas the SDK can pass an error code when its
            // engine fails to initialise.
            instance.mainHandler.post(() -> l.onInit(ErrorCode.SUCCESS));
        }
        return instance;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public synchronized int startEvaluating(String text, String grammar, EvaluatorListener listener) {
        if (session != null) {
            return ErrorCode.ERROR_ENGINE_BUSY;
        }
        if (text == null || text.trim().isEmpty() || listener == null) {
            return ErrorCode.ERROR_INVALID_PARAM;
        }
        session = new Session(text, listener, new HashMap<>(params));
        if (!session.openRecorder()) {
            session = null;
            return ErrorCode.ERROR_AUDIO_RECORD;
        }
        new Thread(session::record, "ise-record").start();
        post(listener::onBeginOfSpeech);
        return ErrorCode.SUCCESS;
    }

    /** Ends the recording; the result follows. */
    public synchronized void stopEvaluating() {
        if (session != null) {
            session.stopRequested = true;
        }
    }

    public synchronized boolean isEvaluating() {
        return session != null;
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private void finish(Session s) {
        synchronized (this) {
            if (session != s) {
                return;
            }
            session = null;
        }
        byte[] pcm = s.pcm.toByteArray();
        post(s.listener::onEndOfSpeech);
        String path = s.params.get(SpeechConstant.ISE_AUDIO_PATH);
        if (path != null && !path.isEmpty()) {
            try {
                save(pcm, new File(path), "wav".equalsIgnoreCase(s.params.get(SpeechConstant.AUDIO_FORMAT)), s.sampleRate);
            } catch (IOException e) {
                post(() -> s.listener.onError(new SpeechError(ErrorCode.ERROR_AUDIO_RECORD, e.toString())));
                return;
            }
        }
        String xml = resultXml(s.text, pcm, s.sampleRate);
        post(() -> s.listener.onResult(new EvaluatorResult(xml), true));
    }

    private static void save(byte[] pcm, File file, boolean wav, int sampleRate) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (wav) {
                int byteRate = sampleRate * 2;
                out.write(new byte[]{'R', 'I', 'F', 'F'});
                writeInt(out, 36 + pcm.length);
                out.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
                writeInt(out, 16);
                writeShort(out, 1);
                writeShort(out, 1);
                writeInt(out, sampleRate);
                writeInt(out, byteRate);
                writeShort(out, 2);
                writeShort(out, 16);
                out.write(new byte[]{'d', 'a', 't', 'a'});
                writeInt(out, pcm.length);
            }
            out.write(pcm);
        }
    }

    private static void writeInt(OutputStream out, int v) throws IOException {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    private static void writeShort(OutputStream out, int v) throws IOException {
        out.write(v);
        out.write(v >> 8);
    }

    /** Root mean square of little-endian 16-bit samples. */
    static double rms(byte[] pcm, int offset, int length) {
        int samples = length / 2;
        if (samples == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            int v = (short) ((pcm[offset + 2 * i] & 0xff) | (pcm[offset + 2 * i + 1] << 8));
            sum += (double) v * v;
        }
        return Math.sqrt(sum / samples);
    }

    /**
     * Scores come only from frame loudness and the word count, not from pronunciation as in the
     * SDK. For example, at 16000 Hz a frame is 640 bytes, or 20 ms. "hello world" is 2 words, so
     * 0.8 s is expected. 40 voiced frames spanning 45 give integrity min(1, 0.8/0.8) = 1 and
     * continuity 40/45 ≈ 0.889. That makes the total 5 times 0.978 ≈ 4.89 and fluency ≈ 4.44.
     */
    static String resultXml(String text, byte[] pcm, int sampleRate) {
        int frameBytes = sampleRate / 50 * 2;
        int frames = pcm.length / frameBytes;
        int voiced = 0;
        int first = -1;
        int last = -1;
        for (int f = 0; f < frames; f++) {
            if (rms(pcm, f * frameBytes, frameBytes) >= VOICED_RMS) {
                voiced++;
                if (first < 0) {
                    first = f;
                }
                last = f;
            }
        }
        int words = countWords(text);
        float expected = Math.max(1, words) * SECONDS_PER_WORD;
        float integrity = Math.min(1f, voiced / 50f / expected);
        float continuity = voiced == 0 ? 0f : voiced / (float) (last - first + 1);
        float fluency = integrity * continuity;
        float total = integrity * (0.8f + 0.2f * continuity);
        String scores = String.format(Locale.US,
                " total_score=\"%.6f\" accuracy_score=\"%.6f\" fluency_score=\"%.6f\""
                        + " integrity_score=\"%.6f\" standard_score=\"%.6f\"",
                5 * total, 5 * integrity, 5 * fluency, 5 * integrity, 5 * integrity);
        // The result always takes this English sentence form, whatever LANGUAGE or ISE_CATEGORY is
        // set to, while the SDK's Chinese evaluation reports on a 0-100 scale in a different
        // layout.
        return "<?xml version=\"1.0\" ?><xml_result><read_sentence lan=\"en\" type=\"study\"" + scores
                + "><rec_paper><read_chapter content=\"" + escape(text) + "\" word_count=\"" + words + "\""
                + " is_rejected=\"false\"" + scores + "/></rec_paper></read_sentence></xml_result>";
    }

    private static int countWords(String text) {
        int words = 0;
        boolean inWord = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isIdeographic(c)) {
                words++;
                inWord = false;
            } else if (Character.isLetterOrDigit(c) || c == '\'') {
                if (!inWord) {
                    words++;
                }
                inWord = true;
            } else {
                inWord = false;
            }
        }
        return words;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private final class Session {
        final String text;
        final EvaluatorListener listener;
        final Map<String, String> params;
        final int sampleRate;
        final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        AudioRecord recorder;
        volatile boolean stopRequested;

        Session(String text, EvaluatorListener listener, Map<String, String> params) {
            this.text = text;
            this.listener = listener;
            this.params = params;
            this.sampleRate = intParam(SpeechConstant.SAMPLE_RATE, 16000);
        }

        int intParam(String key, int fallback) {
            try {
                return Integer.parseInt(params.get(key));
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        boolean openRecorder() {
            try {
                int min = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                AudioRecord r = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, sampleRate));
                if (r.getState() != AudioRecord.STATE_INITIALIZED) {
                    r.release();
                    return false;
                }
                r.startRecording();
                recorder = r;
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        }

        void record() {
            int frameBytes = sampleRate / 50 * 2;
            int bosFrames = intParam(SpeechConstant.VAD_BOS, 5000) / 20;
            int eosFrames = intParam(SpeechConstant.VAD_EOS, 1800) / 20;
            int maxFrames = intParam(SpeechConstant.KEY_SPEECH_TIMEOUT, 60000) / 20;
            byte[] frame = new byte[frameBytes];
            int frames = 0;
            int silentRun = 0;
            boolean spoke = false;
            while (!stopRequested && (maxFrames <= 0 || frames < maxFrames)) {
                int read = 0;
                while (read < frameBytes && !stopRequested) {
                    int n = recorder.read(frame, read, frameBytes - read);
                    if (n < 0) {
                        stopRequested = true;
                        break;
                    }
                    read += n;
                }
                if (read == 0) {
                    continue;
                }
                pcm.write(frame, 0, read);
                frames++;
                double level = rms(frame, 0, read);
                if (level >= VOICED_RMS) {
                    spoke = true;
                    silentRun = 0;
                } else {
                    silentRun++;
                }
                final int volume = (int) Math.min(30, level / 1000);
                final byte[] data = frame.clone();
                post(() -> listener.onVolumeChanged(volume, data));
                if ((!spoke && silentRun >= bosFrames) || (spoke && silentRun >= eosFrames)) {
                    break;
                }
            }
            recorder.stop();
            recorder.release();
            finish(this);
        }
    }
}
