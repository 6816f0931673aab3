// Stand-in for the Yuntongxun IM/VoIP SDK class core.ring.OnceRingErrorListener (the real SDK is not
// served): a playback error of a single short ring: releases the player, records status 1 and fires the stop
// callback once, as a finished ring would.
package com.yuntongxun.ecsdk.core.ring;

import android.media.MediaPlayer;

import com.yuntongxun.ecsdk.core.log.Logger;

final class OnceRingErrorListener implements MediaPlayer.OnErrorListener {
    final RingPlayer player;

    OnceRingErrorListener(RingPlayer player) {
        this.player = player;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        if (this.player.mediaPlayer != null) {
            try {
                this.player.mediaPlayer.stop();
                this.player.mediaPlayer.release();
            } catch (Exception e) {
                Logger.printErrStackTrace(RingPlayer.TAG, e, "PlayOnceRing MediaPlayer OnErrorListener, ");
            } finally {
                this.player.mediaPlayer = null;
            }
        }
        this.player.status = 1;
        Logger.error(RingPlayer.TAG, "RingPlayer playOnce MediaPlayer onError, what: %d :extra: %d ", what, extra);
        if (this.player.stopCallback != null) {
            this.player.stopCallback.onFinish();
            this.player.stopCallback = null;
        }
        // handled here: the completion listener is not called as well
        return true;
    }
}
