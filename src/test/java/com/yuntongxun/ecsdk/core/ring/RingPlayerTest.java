/*
 * Tests RingPlayer's two ring types against Robolectric's media player. Every media source reports
 * a 1000 ms clip, so simulated time decides whether a ring is still playing. The SDK context is
 * initialized before each player is built.
 */
package com.yuntongxun.ecsdk.core.ring;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.AudioManager;

import com.yuntongxun.ecsdk.core.sdk.SdkContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RingPlayerTest {
    private RingPlayer player;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // MediaInfo(1000, 0) gives every source a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SdkContext.init(app);
        player = new RingPlayer(app);
    }

    @Test
    public void outgoingRingRepeatsUntilStopped() {
        assertTrue(player.playRing(RingPlayer.RingType.PLAY_LOOP, 500, AudioManager.STREAM_VOICE_CALL));
        // 1800 ms is longer than one 1000 ms clip, so a ring still playing here has repeated.
        ShadowLooper.idleMainLooper(1800, TimeUnit.MILLISECONDS);
        assertTrue(player.isPlaying());
        player.stop();
        // After stop, five seconds of idling must leave the player silent.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(player.isPlaying());
    }

    @Test
    public void busyTonePlaysOnceAndEnds() {
        assertTrue(player.playRing(RingPlayer.RingType.PLAY_STOP, 0, AudioManager.STREAM_VOICE_CALL));
        assertTrue(player.isPlaying());
        // 1500 ms passes the 1000 ms clip, so a ring that plays once has ended.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertFalse(player.isPlaying());
    }
}
