// Stand-in for the Yuntongxun IM/VoIP SDK class core.audio.record.AudioRecorder (the real SDK is not served):
// records 16-bit mono PCM from the microphone through android.media.AudioRecord. The reads are driven from
// the main looper: every period, RecordPositionListener reads each buffer that has become due since the
// start, hands it to AudioRecordListener and tracks the peak in maxAmplitude.
package com.yuntongxun.ecsdk.core.audio.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;

import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.util.LooperHandler;

public final class AudioRecorder {
    static final String TAG = Logger.getTag(AudioRecorder.class);

    public static final int SAMPLE_RATE = 8000;
    /** One buffer, and one read, per period. */
    static final int PERIOD_MS = 100;

    AudioRecord audioRecord;
    byte[] buffer;
    int bitsPerSample = 16;
    int maxAmplitude;
    AudioDataListener AudioRecordListener;

    private final RecordPositionListener positionListener = new RecordPositionListener(this);
    private LooperHandler handler;
    private long startTime;
    private long periodsRead;

    private final Runnable readTask = new Runnable() {
        @Override
        public void run() {
            readDue();
            handler.postTaskDelayed(this, PERIOD_MS);
        }
    };

    public interface AudioDataListener {
        void onAudioData(byte[] data, int length);
    }

    /**
     * Starts recording; the data goes to listener. Returns false when the microphone can't be opened.
     */
    public boolean start(AudioDataListener listener) {
        buffer = new byte[SAMPLE_RATE * (bitsPerSample / 8) * PERIOD_MS / 1000];
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minSize, buffer.length * 8));
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                Logger.error(TAG, "AudioRecord not initialized");
                audioRecord.release();
                audioRecord = null;
                return false;
            }
            audioRecord.startRecording();
        } catch (Exception e) {
            Logger.printErrStackTrace(TAG, e, "start AudioRecord failed, ");
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            return false;
        }
        AudioRecordListener = listener;
        maxAmplitude = 0;
        periodsRead = 0;
        startTime = SystemClock.uptimeMillis();
        handler = new LooperHandler(Looper.getMainLooper());
        handler.postTaskDelayed(readTask, PERIOD_MS);
        return true;
    }

    /**
     * Reads what is still due, then stops and releases the microphone.
     */
    public void stop() {
        if (audioRecord == null) {
            return;
        }
        handler.removeTask(readTask);
        readDue();
        try {
            audioRecord.stop();
        } catch (IllegalStateException e) {
            Logger.printErrStackTrace(TAG, e, "stop AudioRecord failed, ");
        }
        audioRecord.release();
        audioRecord = null;
        AudioRecordListener = null;
    }

    public boolean isRecording() {
        return audioRecord != null;
    }

    /**
     * The peak sample since the last call.
     */
    public int getMaxAmplitude() {
        int peak = maxAmplitude;
        maxAmplitude = 0;
        return peak;
    }

    static short bytesToShort(byte low, byte high) {
        return (short) ((low & 0xff) | (high << 8));
    }

    private void readDue() {
        long due = (SystemClock.uptimeMillis() - startTime) / PERIOD_MS;
        while (audioRecord != null && periodsRead < due) {
            positionListener.onPeriodicNotification(audioRecord);
            periodsRead++;
        }
    }
}
