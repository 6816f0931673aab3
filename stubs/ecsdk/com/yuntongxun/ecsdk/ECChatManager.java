// Stand-in for the Yuntongxun IM/VoIP SDK class ECChatManager (the real SDK is not served): sends messages
// of the logged-in account through the IM service (ECCloud) and records voice messages. Recording goes
// through core.audio.record.AudioRecorder (microphone PCM, 8 kHz 16-bit mono) into the voice body's file,
// written as a WAV (RIFF) stream; amplitude is reported every 200 ms and recording stops by itself after
// 60 s with onRecordingTimeOut. Listeners are called on the main looper.
package com.yuntongxun.ecsdk;

import android.os.Looper;
import android.os.SystemClock;

import com.yuntongxun.ecsdk.core.audio.record.AudioRecorder;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.util.LooperHandler;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ECChatManager {
    private static final String TAG = Logger.getTag(ECChatManager.class);
    /** longest voice message */
    public static final long MAX_RECORD_TIME = 60 * 1000L;
    private static final long AMPLITUDE_INTERVAL = 200;
    private static final int WAV_HEADER_SIZE = 44;

    public interface OnSendMessageListener {
        void onSendMessageComplete(ECError error, ECMessage message);

        void onProgress(String msgId, int totalByte, int progressByte);
    }

    public interface OnRecordTimeoutListener {
        void onRecordingTimeOut(long duration);

        void onRecordingAmplitude(double amplitude);
    }

    public interface OnStopVoiceRecordingListener {
        void onRecordingComplete();
    }

    private AudioRecorder recorder;
    private RandomAccessFile voiceFile;
    private int voiceBytes;
    private long recordStart;
    private LooperHandler handler;
    private Runnable recordTick;

    ECChatManager() {
    }

    /**
     * Sends message to its getTo() (an account or a group) as the logged-in account; a file body is
     * uploaded first. The listener gets onProgress (file bodies) and then onSendMessageComplete with error
     * code 200, or the reason it was not sent.
     */
    public void sendMessage(final ECMessage message, final OnSendMessageListener listener) {
        final ECError error = ECCloud.sendMessage(ECDevice.account(), message);
        if (error.errorCode != ECError.SUCCESS) {
            Logger.warn(TAG, "send message failed, errorCode=%d", error.errorCode);
        }
        if (listener == null) {
            return;
        }
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                if (error.errorCode == ECError.SUCCESS && message.getBody() instanceof ECFileMessageBody) {
                    int size = (int) new File(((ECFileMessageBody) message.getBody()).getLocalUrl()).length();
                    listener.onProgress(message.getMsgId(), size, size);
                }
                listener.onSendMessageComplete(error, message);
            }
        });
    }

    /**
     * Records from the microphone into the file of message's ECVoiceMessageBody until stopVoiceRecording,
     * or until MAX_RECORD_TIME when listener gets onRecordingTimeOut. A recording still running is ended
     * first.
     */
    public void startVoiceRecording(ECMessage message, final OnRecordTimeoutListener listener) {
        cancelVoiceRecording();
        if (message == null || !(message.getBody() instanceof ECVoiceMessageBody)) {
            Logger.error(TAG, "startVoiceRecording needs a message with an ECVoiceMessageBody");
            return;
        }
        File file = new File(((ECVoiceMessageBody) message.getBody()).getLocalUrl());
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            voiceFile = new RandomAccessFile(file, "rw");
            voiceFile.setLength(0);
            voiceFile.write(new byte[WAV_HEADER_SIZE]);
        } catch (IOException e) {
            Logger.printErrStackTrace(TAG, e, "open " + file + " failed, ");
            closeVoiceFile();
            return;
        }
        voiceBytes = 0;
        recorder = new AudioRecorder();
        boolean started = recorder.start(new AudioRecorder.AudioDataListener() {
            @Override
            public void onAudioData(byte[] data, int length) {
                writeVoice(data, length);
            }
        });
        if (!started) {
            recorder = null;
            closeVoiceFile();
            return;
        }
        recordStart = SystemClock.uptimeMillis();
        handler = new LooperHandler(Looper.getMainLooper());
        recordTick = new Runnable() {
            @Override
            public void run() {
                if (recorder == null) {
                    return;
                }
                long elapsed = SystemClock.uptimeMillis() - recordStart;
                if (listener != null) {
                    listener.onRecordingAmplitude(recorder.getMaxAmplitude());
                }
                if (elapsed >= MAX_RECORD_TIME) {
                    finishRecording();
                    if (listener != null) {
                        listener.onRecordingTimeOut(elapsed);
                    }
                    return;
                }
                handler.postTaskDelayed(this, AMPLITUDE_INTERVAL);
            }
        };
        handler.postTaskDelayed(recordTick, AMPLITUDE_INTERVAL);
    }

    /** Ends the recording and completes its file; then the listener gets onRecordingComplete. */
    public void stopVoiceRecording(final OnStopVoiceRecordingListener listener) {
        finishRecording();
        if (listener != null) {
            ECDevice.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRecordingComplete();
                }
            });
        }
    }

    /** Ends a recording in progress without telling anyone (logout, or a new recording). */
    void cancelVoiceRecording() {
        finishRecording();
    }

    private void finishRecording() {
        if (recorder == null) {
            return;
        }
        handler.removeTask(recordTick);
        recorder.stop();
        recorder = null;
        try {
            voiceFile.seek(0);
            voiceFile.write(wavHeader(voiceBytes));
        } catch (IOException e) {
            Logger.printErrStackTrace(TAG, e, "write voice header failed, ");
        }
        closeVoiceFile();
    }

    private void writeVoice(byte[] data, int length) {
        if (voiceFile == null) {
            return;
        }
        try {
            voiceFile.write(data, 0, length);
            voiceBytes += length;
        } catch (IOException e) {
            Logger.printErrStackTrace(TAG, e, "write voice failed, ");
        }
    }

    private void closeVoiceFile() {
        if (voiceFile != null) {
            try {
                voiceFile.close();
            } catch (IOException e) {
                Logger.printErrStackTrace(TAG, e, "close voice file failed, ");
            }
            voiceFile = null;
        }
    }

    private static byte[] wavHeader(int dataSize) {
        int rate = AudioRecorder.SAMPLE_RATE;
        int channels = 1;
        int bits = 16;
        byte[] header = new byte[WAV_HEADER_SIZE];
        putAscii(header, 0, "RIFF");
        putInt(header, 4, 36 + dataSize);
        putAscii(header, 8, "WAVE");
        putAscii(header, 12, "fmt ");
        putInt(header, 16, 16);
        putShort(header, 20, 1);
        putShort(header, 22, channels);
        putInt(header, 24, rate);
        putInt(header, 28, rate * channels * bits / 8);
        putShort(header, 32, channels * bits / 8);
        putShort(header, 34, bits);
        putAscii(header, 36, "data");
        putInt(header, 40, dataSize);
        return header;
    }

    private static void putAscii(byte[] target, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            target[offset + i] = (byte) text.charAt(i);
        }
    }

    private static void putInt(byte[] target, int offset, int value) {
        target[offset] = (byte) value;
        target[offset + 1] = (byte) (value >> 8);
        target[offset + 2] = (byte) (value >> 16);
        target[offset + 3] = (byte) (value >> 24);
    }

    private static void putShort(byte[] target, int offset, int value) {
        target[offset] = (byte) value;
        target[offset + 1] = (byte) (value >> 8);
    }
}
