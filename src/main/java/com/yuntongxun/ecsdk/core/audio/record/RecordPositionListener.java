/*
 * Pulls audio from the AudioRecorder's AudioRecord into the recorder's shared buffer on each
 * periodic notification. It hands those bytes to the recorder's AudioRecordListener and raises the
 * recorder's running maxAmplitude when a larger sample appears. All the state it touches lives on
 * the AudioRecorder it was constructed with.
 */
package com.yuntongxun.ecsdk.core.audio.record;

import android.media.AudioRecord;

import com.yuntongxun.ecsdk.core.log.Logger;

final class RecordPositionListener implements AudioRecord.OnRecordPositionUpdateListener {
    final AudioRecorder recorder;

    RecordPositionListener(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void onPeriodicNotification(AudioRecord audioRecord) {
        // Reads up to one full buffer. Nothing is forwarded or measured unless read is positive
        // and a listener is set.
        int read = this.recorder.audioRecord.read(this.recorder.buffer, 0, this.recorder.buffer.length);
        Logger.debug(AudioRecorder.TAG, "OnRecordPositionUpdateListener on thread: " + Thread.currentThread
                ().getName());
        Logger.verbose(AudioRecorder.TAG, "read len :" + read);
        if (read > 0 && this.recorder.AudioRecordListener != null) {
            this.recorder.AudioRecordListener.onAudioData(this.recorder.buffer, read);
            // With 16-bit samples, bytesToShort joins each byte pair, so a 1024-byte buffer yields
            // 512 samples. Otherwise every byte is compared as a signed sample.
            if (this.recorder.bitsPerSample == 16) {
                for (int s = 0; s < this.recorder.buffer.length / 2; s++) {
                    short bytesToShort = AudioRecorder.bytesToShort(this.recorder.buffer[s * 2], this.recorder.buffer[(s * 2) + 1]);
                    if (bytesToShort > this.recorder.maxAmplitude) {
                        this.recorder.maxAmplitude = bytesToShort;
                    }
                }
                return;
            }
            for (int i = 0; i < this.recorder.buffer.length; i++) {
                if (this.recorder.buffer[i] > this.recorder.maxAmplitude) {
                    this.recorder.maxAmplitude = this.recorder.buffer[i];
                }
            }
        }
    }

    @Override
    public final void onMarkerReached(AudioRecord audioRecord) {
    }
}
