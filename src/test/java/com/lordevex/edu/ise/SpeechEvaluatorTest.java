/*
 * Drives SpeechEvaluator through Robolectric's ShadowAudioRecord fed by synthetic sources, so
 * scoring can be checked without a microphone. evaluate installs a source, starts an evaluation
 * and polls the main looper until a result arrives. It then stops the evaluator twice and asserts
 * the listener heard exactly one stop. The test compares the scores for a tone and for silence on
 * the same text, and checks the recording files each run leaves.
 */
package com.lordevex.edu.ise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.lordevex.edu.ise.result.ScoreResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SpeechEvaluatorTest {

    /** A 440 Hz tone at a speaking level, in 16 kHz 16-bit mono. */
    public static final ShadowAudioRecord.AudioRecordSource SPEECH = new ShadowAudioRecord.AudioRecordSource() {
        // This sample counter persists across reads, so the sine wave continues where the last
        // buffer ended instead of restarting its phase. It is never reset, so a later use of
        // SPEECH starts partway through the wave.
        long sample;

        @Override
        public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
            // Writes two bytes per sample and stops before an odd trailing byte. With size 7, only
            // six bytes are written, yet 7 is still returned.
            for (int i = 0; i + 1 < size; i += 2) {
                // The amplitude is 8000 out of a full scale of 32767. At 16000 samples per second,
                // sample 10 sits at phase 2π·440·10/16000 ≈ 1.728 rad, which gives about 7901.
                short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample++ / 16000.0));
                // Little-endian order: the low byte goes first, then the high byte taken by the
                // arithmetic shift.
                buffer[offset + i] = (byte) v;
                buffer[offset + i + 1] = (byte) (v >> 8);
            }
            return size;
        }
    };

    public static final ShadowAudioRecord.AudioRecordSource SILENCE = new ShadowAudioRecord.AudioRecordSource() {
        @Override
        public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
            java.util.Arrays.fill(buffer, offset, offset + size, (byte) 0);
            return size;
        }
    };

    private final Application app = RuntimeEnvironment.getApplication();
    private int stops;
    private ScoreResult result;

    @Before
    public void grantMicrophone() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void clearSource() {
        ShadowAudioRecord.clearSource();
    }

    private ScoreResult evaluate(ShadowAudioRecord.AudioRecordSource source) throws InterruptedException {
        ShadowAudioRecord.setSource(source);
        // These fields are reset on every call because evaluate runs twice in one test and both
        // listener callbacks write to them.
        stops = 0;
        result = null;
        SpeechEvaluator evaluator = new SpeechEvaluator(app, new SpeechEvaluator.EvaluatorListener() {
            @Override
            public void onRecordStopped() {
                stops++;
            }

            @Override
            public void onResultReceived(ScoreResult r) {
                result = r;
            }
        });
        assertTrue(evaluator.startEvaluating("Nice to meet you."));
        awaitResult();
        // Stopping twice checks that the second stop is ignored. The idle below delivers any
        // queued callbacks, after which exactly one onRecordStopped must have arrived.
        evaluator.stopEvaluating();
        evaluator.stopEvaluating();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, stops);
        return result;
    }

    static void awaitResult(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms each, about five seconds in total. Each round idles the
        // main looper so that callbacks posted there are delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no evaluation result", done.getAsBoolean());
    }

    private void awaitResult() throws InterruptedException {
        awaitResult(() -> result != null);
    }

    @Test
    public void speechScoresAboveSilenceForTheSameText() throws Exception {
        ScoreResult speech = evaluate(SPEECH);
        ScoreResult silence = evaluate(SILENCE);

        assertTrue(speech.score > silence.score);
        assertTrue(speech.score <= 100 && speech.score >= 90);
        assertEquals(0f, silence.score, 0f);
        // The recording must be larger than 44 bytes, the size of a bare canonical WAV header.
        // Distinct paths show that each evaluation writes its own file.
        assertTrue(new File(speech.recordPath).length() > 44);
        assertNotEquals(speech.recordPath, silence.recordPath);
    }

    @Test
    public void startEvaluatingRefusesEmptyText() {
        SpeechEvaluator evaluator = new SpeechEvaluator(app, null);
        assertFalse(evaluator.startEvaluating(""));
    }
}
