/*
 * Handles errors for playDescriptor and playWithVibrate. It stops and releases RingPlayer's shared
 * MediaPlayer, always nulls that field, sets status to 1 and logs the what and extra codes.
 */
package com.yuntongxun.ecsdk.core.ring;

import android.media.MediaPlayer;

import com.yuntongxun.ecsdk.core.log.Logger;

final class CustomRingErrorListener implements MediaPlayer.OnErrorListener {
    final RingPlayer player;

    CustomRingErrorListener(RingPlayer player) {
        this.player = player;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        if (this.player.mediaPlayer != null) {
            try {
                this.player.mediaPlayer.stop();
                this.player.mediaPlayer.release();
            } catch (Exception e) {
                Logger.error(RingPlayer.TAG, "PlayCustomRing MediaPlayer OnErrorListener Exception");
                Logger.printErrStackTrace(RingPlayer.TAG, e, "PlayCustomRing MediaPlayer OnErrorListener, ");
            } finally {
                this.player.mediaPlayer = null;
            }
        }

        this.player.status = 1;
        Logger.error(RingPlayer.TAG, "RingPlayer startPlayCustomRing MediaPlayer setOnErrorListener onError, what: %d :extra: %d ", what, extra);
        // Returning false tells MediaPlayer the error was not handled, so the player's completion
        // listener is also invoked afterwards.
        return false;
    }
}
