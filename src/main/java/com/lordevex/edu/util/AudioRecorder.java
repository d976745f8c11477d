/*
 * A process-wide singleton: startRecording opens an AudioRecord and starts a thread that copies
 * microphone chunks into pcm until the volatile recording flag is cleared; stopAndEncode clears
 * it, waits for the thread, frees the recorder and encodes the buffer. Both methods lock the
 * instance, and pcm is locked separately because the reader thread writes it.
 */
package com.lordevex.edu.util;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Records 16 kHz mono 16-bit PCM from the microphone; stopAndEncode hands it back as Base64.
 * Without the RECORD_AUDIO permission nothing is recorded and stopAndEncode returns "".
 */
public class AudioRecorder {

    private static final int SAMPLE_RATE = 16000;
    private static AudioRecorder instance;

    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    private AudioRecord audioRecord;
    private Thread readThread;
    private volatile boolean recording;

    public static synchronized AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    public synchronized void startRecording() {
        if (recording) {
            return;
        }
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // An uninitialized recorder is freed and the call returns quietly with recording still
            // false.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                audioRecord = null;
                return;
            }
            audioRecord.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            audioRecord = null;
            return;
        }
        synchronized (pcm) {
            // Cleared only when a new recording starts, so old audio is dropped here rather than
            // at stop.
            pcm.reset();
        }
        recording = true;
        // The thread uses this local copy because stopAndEncode sets audioRecord to null.
        final AudioRecord record = audioRecord;
        final byte[] buffer = new byte[bufferSize];
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (recording) {
                    int read = record.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        synchronized (pcm) {
                            pcm.write(buffer, 0, read);
                        }
                    } else if (read < 0) {
                        // A negative count is an AudioRecord error code and ends the loop; 0 just
                        // reads again.
                        break;
                    }
                }
            }
        });
        readThread.start();
    }

    /** Stops recording and returns what was recorded, Base64 encoded ("" when nothing was). */
    public synchronized String stopAndEncode() {
        if (!recording) {
            return "";
        }
        recording = false;
        try {
            // Waits at most one second for the last chunk to be written.
            readThread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try {
            audioRecord.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        audioRecord.release();
        audioRecord = null;
        synchronized (pcm) {
            // NO_WRAP gives one line without newlines; decodeBase64's DEFAULT flag accepts that
            // form.
            return Base64.encodeToString(pcm.toByteArray(), Base64.NO_WRAP);
        }
    }

    public static byte[] decodeBase64(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
