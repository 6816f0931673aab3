// Stand-in for the Yuntongxun IM/VoIP SDK class core.ring.OnceRingCompletionListener (the real SDK is not
// served): the end of a single short ring (RingPlayer.playDescriptorOnce): releases the player and fires the
// stop callback once.
package com.yuntongxun.ecsdk.core.ring;

import android.media.MediaPlayer;

import com.yuntongxun.ecsdk.core.log.Logger;

final class OnceRingCompletionListener implements MediaPlayer.OnCompletionListener {
    final RingPlayer player;

    OnceRingCompletionListener(RingPlayer player) {
        this.player = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        if (this.player.mediaPlayer != null) {
            try {
                this.player.mediaPlayer.stop();
                this.player.mediaPlayer.release();
            } catch (Exception e) {
                Logger.printErrStackTrace(RingPlayer.TAG, e, "PlayOnceRing MediaPlayer onCompletion, ");
            } finally {
                this.player.mediaPlayer = null;
            }
        }
        if (this.player.stopCallback != null) {
            this.player.stopCallback.onFinish();
            this.player.stopCallback = null;
        }
    }
}
