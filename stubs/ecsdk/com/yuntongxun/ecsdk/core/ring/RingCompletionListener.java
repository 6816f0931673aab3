// Stand-in for the Yuntongxun IM/VoIP SDK class core.ring.RingCompletionListener (the real SDK is not
// served): the end of a plain (not repeating) ring started by RingPlayer.playDescriptor. Unlike
// CustomRingCompletionListener it posts no next pass: it releases the player and marks the ring stopped.
package com.yuntongxun.ecsdk.core.ring;

import android.media.MediaPlayer;

import com.yuntongxun.ecsdk.core.log.Logger;

final class RingCompletionListener implements MediaPlayer.OnCompletionListener {
    final RingPlayer player;

    RingCompletionListener(RingPlayer player) {
        this.player = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        if (this.player.mediaPlayer != null) {
            try {
                this.player.mediaPlayer.stop();
                this.player.mediaPlayer.release();
            } catch (Exception e) {
                Logger.printErrStackTrace(RingPlayer.TAG, e, "RingPlayer MediaPlayer onCompletion, ");
            } finally {
                this.player.mediaPlayer = null;
            }
        }
        this.player.started = false;
    }
}
