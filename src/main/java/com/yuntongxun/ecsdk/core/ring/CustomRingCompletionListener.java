/*
 * Handles completion for rings started by playWithVibrate and turns single plays into a repeating
 * ring. It keeps the same arguments that play used and releases the finished MediaPlayer, always
 * nulling RingPlayer's shared field. While RingPlayer.started is true, it posts a new DelayedPlay
 * that calls playWithVibrate again after delay milliseconds. Each replay installs a fresh
 * listener, so the chain runs until stop clears started and removes pendingPlay.
 */
package com.yuntongxun.ecsdk.core.ring;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;

import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.util.Utils;

final class CustomRingCompletionListener implements MediaPlayer.OnCompletionListener {
    final RingPlayer player;
    final AssetFileDescriptor descriptor;
    final Uri uri;
    final long delay;
    final boolean loop;
    final int streamType;

    CustomRingCompletionListener(RingPlayer player, AssetFileDescriptor descriptor, Uri uri, long delay, boolean loop, int streamType) {
        this.player = player;
        this.descriptor = descriptor;
        this.uri = uri;
        this.delay = delay;
        this.loop = loop;
        this.streamType = streamType;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        if (this.player.mediaPlayer != null) {
            try {
                this.player.mediaPlayer.stop();
                this.player.mediaPlayer.release();
            } catch (Exception e) {
                Logger.error(RingPlayer.TAG, "PlayCustomRing MediaPlayer onCompletion Exception");
                Logger.printErrStackTrace(RingPlayer.TAG, e, "PlayCustomRing MediaPlayer OnCompletionListener, ");
            } finally {
                this.player.mediaPlayer = null;
            }
        }

        // startTime is reset by every replay, so this measures from the start of the play that
        // just finished. A play that started 71000 ms ago sets status 4.
        if (Utils.currentTimeMillis() - this.player.startTime > 70000L) {
            this.player.status = 4;
        }

        // keep repeating the ring after the configured delay while it is still active
        if (this.player.started) {
            this.player.pendingPlay = this.player.new DelayedPlay(this.descriptor, this.uri, this.delay, this.loop, this.streamType);
            this.player.handler.postTaskDelayed(this.player.pendingPlay, this.delay);
        }

    }
}
