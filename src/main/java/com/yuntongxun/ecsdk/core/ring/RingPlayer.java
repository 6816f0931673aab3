/*
 * Plays configured ring sounds through MediaPlayer and may vibrate, taking each sound from a
 * RingConfig that syncConfig exchanges with the current CallSession's properties. playRing first
 * checks isRingEnabled, then picks a URI for the ring type and device brand. It classifies that
 * URI with UriScheme and dispatches to playAsset, playUri or inline raw/file handling, each ending
 * in playDescriptor, playWithVibrate or playDescriptorOnce. These share the one mediaPlayer,
 * startTime, streamType and status fields with this package's listener classes. Repeats chain
 * through DelayedPlay tasks on a main-looper handler while started is true, and stop cancels
 * vibration, releases the player, removes the pending task and restores audio mode.
 */
package com.yuntongxun.ecsdk.core.ring;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;

import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.session.CallSession;
import com.yuntongxun.ecsdk.core.session.CallSessionHolder;
import com.yuntongxun.ecsdk.core.sdk.SdkContext;
import com.yuntongxun.ecsdk.core.util.LooperHandler;
import com.yuntongxun.ecsdk.core.util.Utils;
import com.yuntongxun.ecsdk.core.storage.PropertySet;

import java.io.File;
import java.util.Locale;

public class RingPlayer {
    public static final String TAG = Logger.getTag(RingPlayer.class);
    public final Context context;
    /**
     * Set by playDescriptor on success and by playAsset for PLAY_LOOP, and cleared by stop.
     * CustomRingCompletionListener schedules another DelayedPlay only while it is true.
     */
    public boolean started = false;
    private AudioManager audioManager;
    /**
     * The single active player. Each play method replaces it with a new instance, while stop,
     * releasePlayer and the listener classes release it and set it to null.
     */
    MediaPlayer mediaPlayer;
    private int streamType;
    /**
     * Keeps setSpeakerStatus from overwriting its first snapshot of mode and speaker state, and
     * tells stop whether to restore them.
     */
    private boolean speakerChanged = false;
    private int previousMode = 0;
    private boolean previousSpeakerOn = false;
    private Vibrator vibrator;
    private RingConfig config = new RingConfig();
    /**
     * Set at the start of every play method. It feeds the 2000 ms slow-start check here and the
     * 70000 ms check in CustomRingCompletionListener.
     */
    long startTime;
    LooperHandler handler = new LooperHandler(Looper.getMainLooper());
    /**
     * The most recently scheduled DelayedPlay, kept so stop can remove it from the handler.
     */
    DelayedPlay pendingPlay;
    /**
     * One-shot callbacks: errorCallback fires on a playDescriptor failure and stopCallback from
     * playDescriptorOnce, and each is cleared right after it is invoked.
     */
    ErrorCallback errorCallback;
    PlayFinishListener stopCallback;
    /**
     * Becomes 3 when prepare and start take over 2000 ms, 4 after a 70000 ms play in the
     * completion listener, and 1 on a player error.
     */
    int status;

    /**
     * Prefers the AudioManager held by SdkContext and falls back to the system service. With a
     * null context, audioManager and vibrator stay null, so a non-null context is a precondition
     * for playing.
     */
    public RingPlayer(Context context) {
        this.context = context;
        if (this.context != null) {
            this.audioManager = SdkContext.getInstance().audioManager;
            if (audioManager == null) {
                this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            }
            this.vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    /**
     * Plays from the descriptor if one is given, otherwise from the URI, at volume 0.6 with
     * looping as requested, and marks started on success. Any failure, including in prepare, fires
     * errorCallback once, clears it and returns false.
     */
    private boolean playDescriptor(AssetFileDescriptor descriptor, Uri uri, int streamType, boolean loop) {
        this.startTime = Utils.currentTimeMillis();
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.reset();
        try {
            this.streamType = streamType;
            if (descriptor != null) {
                this.mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor
                        .getStartOffset(), descriptor.getLength());
            } else {
                this.mediaPlayer.setDataSource(this.context, uri);
            }
            this.mediaPlayer.setOnCompletionListener(new RingCompletionListener(this));
            this.mediaPlayer.setOnErrorListener(new CustomRingErrorListener(this));
            // Only snapshots mode and speaker state. The argument does not change audio routing.
            setSpeakerStatus(true);
            this.mediaPlayer.setAudioStreamType(this.streamType);
            this.mediaPlayer.setVolume(0.6f, 0.6f);
            this.mediaPlayer.setLooping(loop);
            this.mediaPlayer.prepare();
            this.mediaPlayer.start();
            // With startTime 1000 and a current time of 3500, the elapsed 2500 exceeds 2000, so
            // status becomes 3.
            if (Utils.currentTimeMillis() - startTime > 2000) {
                this.status = 3;
            }
            this.started = true;
            return true;
        } catch (Throwable e) {
            Logger.printErrStackTrace(TAG, e, "new MediaPlayer failed, ");
            if (this.errorCallback != null) {
                this.errorCallback.onError();
                this.errorCallback = null;
            }
            return false;
        }
    }

    /**
     * Plays the sound once with looping forced off, so CustomRingCompletionListener fires at the
     * end and, while started is true, reschedules this method after delay. Repeats therefore come
     * from that chain rather than MediaPlayer looping. Here the loop flag only selects volume 0.6
     * over the player's default. Unlike playDescriptor, it neither sets started nor calls
     * errorCallback.
     */
    private boolean playWithVibrate(AssetFileDescriptor descriptor, Uri uri, long delay, boolean loop, int streamType) {
        this.startTime = Utils.currentTimeMillis();
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.reset();
        try {
            this.streamType = streamType;
            if (descriptor != null) {
                this.mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor
                        .getStartOffset(), descriptor.getLength());
            } else {
                this.mediaPlayer.setDataSource(this.context, uri);
            }
            // The listener carries every argument, so the next DelayedPlay replays with identical
            // settings.
            this.mediaPlayer.setOnCompletionListener(new CustomRingCompletionListener(this, descriptor, uri, delay, loop, streamType));
            this.mediaPlayer.setOnErrorListener(new CustomRingErrorListener(this));
            this.mediaPlayer.setAudioStreamType(streamType);
            if (loop) {
                this.mediaPlayer.setVolume(0.6f, 0.6f);
            }
            this.mediaPlayer.setLooping(false);
            this.mediaPlayer.prepare();
            this.mediaPlayer.start();
            int ringerMode = audioManager.getRingerMode();
            int vibrateSetting = this.audioManager.getVibrateSetting(0);
            // Vibrates when the ringer is in vibrate mode (1), or in normal mode (2) with
            // getVibrateSetting(0) returning 1.
            if (ringerMode == 1 || (ringerMode == 2 && vibrateSetting == 1)) {
                this.vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
                if (this.vibrator != null) {
                    // Waits 1000 ms, then alternates 1000 ms on and off. Repeat index 0 restarts
                    // the pattern indefinitely until stop cancels the vibrator.
                    this.vibrator.vibrate(new long[]{1000, 1000, 1000, 1000}, 0);
                }
            }
            if (Utils.currentTimeMillis() - startTime > 2000) {
                this.status = 3;
            }
            return true;
        } catch (Throwable e) {
            Logger.printErrStackTrace(TAG, e, "new MediaPlayer failed, ");
            return false;
        }
    }

    /**
     * Plays once with no repeat chain, and the loop flag decides whether it plays at all. With
     * loop false nothing is prepared or started, stopCallback fires immediately and is cleared,
     * and the method still returns true. Vibration is a single 300 ms pulse under the same ringer
     * conditions as playWithVibrate. A failure also fires stopCallback.
     */
    private boolean playDescriptorOnce(AssetFileDescriptor descriptor, Uri uri, boolean loop, int streamType) {

        this.startTime = Utils.currentTimeMillis();
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.reset();
        try {
            this.streamType = streamType;
            if (descriptor != null) {
                this.mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor
                        .getStartOffset(), descriptor.getLength());
            } else {
                this.mediaPlayer.setDataSource(this.context, uri);
            }
            this.mediaPlayer.setOnCompletionListener(new OnceRingCompletionListener(this));
            this.mediaPlayer.setOnErrorListener(new OnceRingErrorListener(this));
            this.mediaPlayer.setAudioStreamType(this.streamType);
            if (loop) {
                mediaPlayer.setVolume(0.6f, 0.6f);
                this.mediaPlayer.setLooping(false);
                this.mediaPlayer.prepare();
                this.mediaPlayer.start();
            } else if (this.stopCallback != null) {
                this.stopCallback.onFinish();
                this.stopCallback = null;
            }
            int ringerMode = this.audioManager.getRingerMode();
            int vibrateSetting = this.audioManager.getVibrateSetting(0);
            if (ringerMode == 1 || (ringerMode == 2 && vibrateSetting == 1)) {
                this.vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
                if (this.vibrator != null) {
                    this.vibrator.vibrate(300);
                }
            }
            if (Utils.currentTimeMillis() - startTime > 2000) {
                this.status = 3;
            }
            return true;
        } catch (Throwable e) {
            Logger.printErrStackTrace(TAG, e, "new MediaPlayer failed, ");
            if (this.stopCallback != null) {
                this.stopCallback.onFinish();
                this.stopCallback = null;
            }
            return false;
        }
    }

    private boolean playAsset(String uri, int ringType, long delay, int streamType, boolean ringerMode) {
        // This call sits outside the try, so a non-assets URI would throw out of this method.
        // playRing calls it only for the ASSETS scheme.
        uri = UriScheme.ASSETS.stripScheme(uri);
        try {
            AssetFileDescriptor openFd = SdkContext.getAppContext().getAssets().openFd(uri);
            if (ringType != RingType.PLAY_ONCE && ringType != RingType.PLAY_DELAYED) {
                boolean loop = ringType == RingType.PLAY_LOOP;
                if (ringType == RingType.PLAY_LOOP) {
                    this.started = true;
                    return playWithVibrate(openFd, null, delay, !ringerMode, streamType);
                }
                return playDescriptor(openFd, null, streamType, loop);
            }
            if (ringType == RingType.PLAY_DELAYED) {
                return playDescriptorOnce(openFd, null, !ringerMode, streamType);
            }
            return playWithVibrate(openFd, null, delay, !ringerMode, streamType);
        } catch (Exception e) {
            Logger.printErrStackTrace(TAG, e, "get Exception on startPlayCustomRing");
            return false;
        }
    }

    /**
     * Handles content URIs. PLAY_ONCE and PLAY_DELAYED end in playWithVibrate, PLAY_LOOP plays
     * through playDescriptor with looping on, and other types play once through playDescriptor.
     */
    private boolean playUri(String uri, int ringType, long delay, int streamType, boolean ringerMode) {
        try {
            Uri parse = Uri.parse(uri);
            // For PLAY_DELAYED, playDescriptorOnce runs first and its player is released before
            // playWithVibrate makes a new one. The first player's result is ignored.
            if (ringType == RingType.PLAY_ONCE || ringType == RingType.PLAY_DELAYED) {
                if (ringType == RingType.PLAY_DELAYED) {
                    playDescriptorOnce(null, parse, !ringerMode, streamType);
                    releasePlayer();
                }
                return playWithVibrate(null, parse, delay, !ringerMode, streamType);
            }
            boolean loop;
            if (ringType == RingType.PLAY_LOOP) {
                loop = true;
            } else {
                loop = false;
            }
            return playDescriptor(null, parse, streamType, loop);
        } catch (Exception e) {
            Logger.printErrStackTrace(TAG, e, "get Exception on startPlayCustomRing");
            return false;
        }
    }

    /**
     * Cancels vibration first, then stops and releases the player, and removes the pending
     * DelayedPlay only when both stop and release succeed. If stop throws, release is tried once
     * more, and mediaPlayer ends null either way.
     */
    public final void stop() {
        Logger.debug(TAG, "stop isStarted: %b", Boolean.valueOf(this.started));
        if (this.vibrator != null) {
            this.vibrator.cancel();
            this.vibrator = null;
        }
        if (this.mediaPlayer != null) {
            try {
                Logger.debug(TAG, "RingPlayer stop ");
                this.mediaPlayer.stop();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                if (this.pendingPlay != null) {
                    this.handler.removeTask(this.pendingPlay);
                }
            } catch (Exception e) {
                if (this.mediaPlayer != null) {
                    try {
                        this.mediaPlayer.release();
                    } catch (Exception e2) {
                        Logger.printErrStackTrace(TAG, e, "get Exception MediaPlayer stop mMediaPlayer.release()");
                    }
                }
                Logger.debug(TAG, "RingPlayer stop Exception");
                Logger.printErrStackTrace(TAG, e, "get Exception MediaPlayer stop");
            } finally {
                this.mediaPlayer = null;
            }
        }
        try {
            // Clearing started stops CustomRingCompletionListener from scheduling another
            // DelayedPlay.
            this.started = false;
            // Restores the mode and speaker state captured by setSpeakerStatus. Clearing the flag
            // afterwards lets the next setSpeakerStatus take a fresh snapshot.
            if (this.speakerChanged) {
                this.audioManager.setSpeakerphoneOn(this.previousSpeakerOn);
                this.audioManager.setMode(this.previousMode);
            }
            if (Build.BRAND.equalsIgnoreCase("Freescale") && !Build.MODEL.equalsIgnoreCase("XE1109S") && !Build.MODEL.equalsIgnoreCase("XE1103H")) {
                this.audioManager.setMode(-1);
            }
            this.speakerChanged = false;
        } catch (Exception e3) {
            Logger.debug(TAG, "RingPlayer stop Exception2");
        }
        this.mediaPlayer = null;
    }

    public final void setStopCallback(PlayFinishListener stopCallback) {
        this.stopCallback = stopCallback;
    }

    /**
     * Releases without calling stop and nulls the field. Unlike stop, it leaves vibration, started
     * and pendingPlay untouched.
     */
    private void releasePlayer() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    public final void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * The argument is only logged. The method records mode and speakerphone state for stop to
     * restore, but only when no snapshot is already held.
     */
    public final void setSpeakerStatus(boolean isSpeakerOn) {
        Logger.info(TAG, "setSpeakerStatus, isSpeakerOn: %b, mIsSpkStatusChanged: %b", Boolean.valueOf(isSpeakerOn),
                Boolean.valueOf(this.speakerChanged));
        if (!this.speakerChanged) {
            this.previousMode = this.audioManager.getMode();
            this.previousSpeakerOn = this.audioManager.isSpeakerphoneOn();
        }

        Logger.warn(TAG, "setSpeakerStatus mode is" + this.audioManager.getMode());
    }

    /**
     * Matches state against fixed strings. 'InComing', 'OutGoing', 'Disconnect' and 'HangUp' each
     * set that case's enable flag and sound URI and mark config dirty, so syncConfig will push the
     * change. 'Ring_silent' only stops playback and ignores the other arguments, and any other
     * string changes nothing.
     */
    public final void updateRingState(boolean ringStatus, String state, String uri) {
        if (this.config == null) {
            this.config = new RingConfig();
        }

        if ("InComing".equals(state)) {
            this.config.incomingEnabled = ringStatus;
            this.config.incomingSound = uri;
            this.config.dirty = true;
        }

        if ("OutGoing".equals(state)) {
            this.config.outgoingEnabled = ringStatus;
            this.config.outgoingSound = uri;
            this.config.dirty = true;
        }

        if ("Disconnect".equals(state)) {
            this.config.disconnectEnabled = ringStatus;
            this.config.busySound = uri;
            this.config.dirty = true;
        }

        if ("Ring_silent".equals(state)) {
            stop();
        }

        if ("HangUp".equals(state)) {
            this.config.hangupEnabled = ringStatus;
            this.config.playendSound = uri;
            this.config.dirty = true;
        }
    }

    /**
     * ringType indexes RingTypeMap.ringTypeCases at ringType - 1, so it must be at least 1 and
     * within that array, or an ArrayIndexOutOfBoundsException is thrown. Mapped cases 1 to 4
     * return their enable flag, and any other mapped value returns false. With no config, every
     * type counts as enabled.
     */
    public final boolean isRingEnabled(int ringType) {
        if (this.config == null) {
            return true;
        }

        boolean incomingEnabled = false;
        switch (RingTypeMap.ringTypeCases[ringType - 1]) {
            case 1:
                incomingEnabled = this.config.incomingEnabled;
                break;
            case 2:
                incomingEnabled = this.config.outgoingEnabled;
                break;
            case 3:
                incomingEnabled = this.config.disconnectEnabled;
                break;
            case 4:
                incomingEnabled = this.config.hangupEnabled;
                break;
        }


        return incomingEnabled;
    }

    /**
     * Returns false without playing when the type is disabled. Otherwise, Freescale devices use
     * fixed bundled assets (for case 1, only models XE1109S and XE1103H), while other devices use
     * the configured URI. A null or unrecognised URI logs a warning and returns false.
     */
    public final boolean playRing(int ringType, long delay, int streamType) {
        String asset;
        if (!isRingEnabled(ringType)) {
            Logger.debug(TAG, "not enable play ringTone .");
            return false;
        }

        switch (RingTypeMap.ringTypeCases[ringType - 1]) {
            case 1:
                if (!Build.BRAND.equalsIgnoreCase("Freescale") || (!Build.MODEL.equalsIgnoreCase("XE1109S") && !Build.MODEL.equalsIgnoreCase("XE1103H"))) {
                    asset = config.incomingSound;
                    break;
                } else {
                    asset = "assets://incoming.ogg";
                    break;
                }
            case 2:
                if (Build.BRAND.equalsIgnoreCase("Freescale")) {
                    asset = "assets://outgoing.ogg";
                    break;
                } else {
                    asset = config.outgoingSound;
                    break;
                }
            case 3:
                if (Build.BRAND.equalsIgnoreCase("Freescale")) {
                    asset = "assets://busy.ogg";
                    break;
                } else {
                    asset = config.busySound;
                    break;
                }
            case 4:
                if (Build.BRAND.equalsIgnoreCase("Freescale")) {
                    asset = "assets://playend.mp3";
                    break;
                } else {
                    asset = config.playendSound;
                    break;
                }
            default:
                asset = null;
                break;
        }


        // True in silent (0) or vibrate (1) ringer mode. Its negation is passed as loop, so the
        // 0.6 volume in playWithVibrate and actual playback in playDescriptorOnce happen only in
        // normal mode.
        boolean ringerMode = (audioManager.getRingerMode() == 0)
                || (audioManager.getRingerMode() == 1);

        boolean loop;
        String path;
        switch (UriScheme.fromUri(asset)) {
            case ASSETS:
                return playAsset(asset, ringType, delay, streamType, ringerMode);
            case CONTENT:
                return playUri(asset, ringType, delay, streamType, ringerMode);
            case RAW:
                int resId = Utils.parseInt(UriScheme.RAW.stripScheme(asset), 0);
                // Same dispatch as playUri. PLAY_DELAYED plays once, releases that player, then
                // plays with vibration, while PLAY_ONCE goes straight to playWithVibrate.
                if (ringType == RingType.PLAY_ONCE || ringType == RingType.PLAY_DELAYED) {
                    if (ringType == RingType.PLAY_DELAYED) {
                        playDescriptorOnce(null, Uri.parse("android.resource://" + this.context
                                .getPackageName() + "/" + resId), !ringerMode, streamType);
                        releasePlayer();
                    }
                    return playWithVibrate(null, Uri.parse("android.resource://" + this.context
                                    .getPackageName() + "/" + resId), delay, !ringerMode,
                            streamType);
                }
                if (ringType == RingType.PLAY_LOOP) {
                    loop = true;
                } else {
                    loop = false;
                }
                return playDescriptor(null, Uri.parse("android.resource://" + this.context
                        .getPackageName() + "/" + resId), streamType, loop);
            case FILE:
                path = UriScheme.FILE.stripScheme(asset);
                if (ringType == RingType.PLAY_ONCE || ringType == RingType.PLAY_DELAYED) {
                    if (ringType == RingType.PLAY_DELAYED) {
                        playDescriptorOnce(null, Uri.fromFile(new File(path)), !ringerMode,
                                streamType);
                        releasePlayer();
                    }

                    return playWithVibrate(null, Uri.fromFile(new File(path)), delay, !ringerMode
                            , streamType);
                }

                if (ringType == RingType.PLAY_LOOP) {
                    loop = true;
                } else {
                    loop = false;
                }
                return playDescriptor(null, Uri.fromFile(new File(path)), streamType, loop);
            default:
                Logger.warn(TAG, "UIL doesn't support scheme(protocol) by default [%s]. You " +
                        "should implement this support yourself (BaseImageDownloader" +
                        ".getStreamFromOtherSource(...))", new Object[]{asset});
                return false;
        }
    }

    /**
     * The two listed models get mode 0, and every other device gets mode -1 when audioManager is
     * present.
     */
    public final void resetAudioMode() {
        if (Build.MODEL.equalsIgnoreCase("XE1109S") || Build.MODEL.equalsIgnoreCase("XE1103H")) {
            Logger.warn(TAG, "set mode 0 for car device");
            Logger.warn(TAG, "oncallrelease");
            this.audioManager.setMode(0);
        } else if (audioManager != null) {
            audioManager.setMode(-1);
        }
    }

    /**
     * Works in two directions. When config is dirty, it writes every flag and sound into the
     * current session's properties and then clears dirty, using key pairs 19/18 incoming, 21/20
     * outgoing, 23/22 disconnect, 26/25 hang-up, plus 24 for the dirty flag. With no session,
     * dirty stays set for a later call. When not dirty, it reads the values back only if key 24
     * holds true.
     */
    public final void syncConfig() {
        PropertySet reader;
        if (this.config == null) {
            this.config = new RingConfig();
        }

        if (this.config.dirty) {
            Logger.debug(TAG, "update RingPlayer builder.");
            try {
                CallSession currentSession = CallSessionHolder.getCurrentSession();
                if (null != currentSession) {
                    reader = currentSession.getProperties();
                    // Key 24 is written as true here, which is what lets the read branch accept
                    // these values on a later call.
                    reader.put(24, Boolean.valueOf(this.config.dirty));
                    reader.put(19, Boolean.valueOf(this.config.incomingEnabled));
                    reader.put(18, this.config.incomingSound);
                    reader.put(21, Boolean.valueOf(this.config.outgoingEnabled));
                    reader.put(20, this.config.outgoingSound);
                    reader.put(23, Boolean.valueOf(this.config.disconnectEnabled));
                    reader.put(22, this.config.busySound);
                    reader.put(26, Boolean.valueOf(this.config.hangupEnabled));
                    reader.put(25, this.config.playendSound);
                    this.config.dirty = false;
                    return;
                }
                return;
            } catch (Exception e) {
                Logger.debug(TAG, "[update] Exception");
                Logger.printErrStackTrace(TAG, e, "get Exception update");
                return;
            }
        }

        try {
            CallSession callSession = CallSessionHolder.getCurrentSession();
            if (null != callSession) {
                reader = callSession.getProperties();
                // A property of the wrong type fails its cast and lands in the catch, leaving
                // config partly updated.
                if (Utils.isTrue((Boolean) reader.get(24))) {
                    this.config.incomingEnabled = Utils.isTrue((Boolean) reader.get(19));
                    // A sound is copied only when its flag is enabled, so a disabled case keeps
                    // its current URI.
                    if (this.config.incomingEnabled) {
                        this.config.incomingSound = Utils.safeString((String) reader.get(18));
                    }
                    this.config.outgoingEnabled = Utils.isTrue((Boolean) reader.get(21));
                    if (this.config.outgoingEnabled) {
                        this.config.outgoingSound = Utils.safeString((String) reader.get(20));
                    }
                    this.config.disconnectEnabled = Utils.isTrue((Boolean) reader.get(23));
                    if (this.config.disconnectEnabled) {
                        this.config.busySound = Utils.safeString((String) reader.get(22));
                    }
                    this.config.hangupEnabled = Utils.isTrue((Boolean) reader.get(26));
                    if (this.config.hangupEnabled) {
                        this.config.playendSound = Utils.safeString((String) reader.get(25));
                    }
                }
            }
        } catch (Exception e2) {
            Logger.debug(TAG, "[initDefault] Exception");
            Logger.printErrStackTrace(TAG, e2, "get Exception initDefault");
        }
    }

    /**
     * Needs both a live player and started. Between repeats of a playWithVibrate chain,
     * mediaPlayer is null, so this returns false during each delay.
     */
    public final boolean isPlaying() {
        return this.mediaPlayer != null && this.started;
    }

    public final int getStreamType() {
        return this.streamType;
    }

    /**
     * Integer ring-type constants. copyValues returns a clone, so callers cannot alter ALL.
     */
    public static final class RingType {
        public static final int PLAY_ONCE = 1;
        public static final int PLAY_LOOP = 2;
        public static final int PLAY_STOP = 3;
        public static final int PLAY_DELAYED = 4;
        private static final int[] ALL = new int[]{PLAY_ONCE, PLAY_LOOP, PLAY_STOP, PLAY_DELAYED};

        public static int[] copyValues() {
            return ALL.clone();
        }

        protected RingType() {
        }
    }

    /**
     * By default the hang-up sound is disabled and the other three are enabled, each pointing at a
     * bundled asset. dirty marks changes that syncConfig has not yet written.
     */
    public static final class RingConfig {
        boolean dirty = false;
        boolean incomingEnabled = true;
        boolean outgoingEnabled = true;
        boolean disconnectEnabled = true;
        boolean hangupEnabled = false;
        String incomingSound = "assets://incoming.ogg";
        String outgoingSound = "assets://outgoing.ogg";
        String busySound = "assets://busy.ogg";
        String playendSound = "assets://playend.mp3";
    }


    /**
     * Holds the arguments for one delayed replay. run calls playWithVibrate on the outer
     * RingPlayer, whose completion listener creates the next DelayedPlay, forming the repeat
     * chain.
     */
    final class DelayedPlay implements Runnable {
        private AssetFileDescriptor descriptor;
        private Uri uri;
        private long delay;
        private boolean loop;
        private int streamType;

        public DelayedPlay(AssetFileDescriptor descriptor, Uri uri, long delay, boolean loop, int streamType) {
            this.descriptor = descriptor;
            this.uri = uri;
            this.delay = delay;
            this.loop = loop;
            this.streamType = streamType;
        }

        @Override
        public final void run() {
            RingPlayer.this.playWithVibrate(this.descriptor, this.uri, this.delay, this.loop,
                    this.streamType);
        }
    }

    public interface PlayFinishListener {
        void onFinish();
    }

    public enum UriScheme {
        FILE("file"),
        CONTENT("content"),
        ASSETS("assets"),
        RAW("raw"),
        UNKNOWN("");
        private String scheme;
        private String schemePrefix;

        private UriScheme(String scheme) {
            this.scheme = scheme;
            this.schemePrefix = scheme + "://";
        }

        /**
         * Checks schemes in declaration order and returns the first match. A null URI, or one with
         * no match, gives UNKNOWN, whose own prefix is '://'.
         */
        public static UriScheme fromUri(String uri) {
            if (uri != null) {
                UriScheme[] schemes = values();
                int count = schemes.length;

                for (int index = 0; index < count; ++index) {
                    UriScheme candidate = schemes[index];
                    if (candidate.matchesScheme(uri)) {
                        return candidate;
                    }
                }
            }

            return UNKNOWN;
        }

        private boolean matchesScheme(String url) {
            return url.toLowerCase(Locale.US).startsWith(this.schemePrefix);
        }

        public final String stripScheme(String uri) {
            if (!this.matchesScheme(uri)) {
                throw new IllegalArgumentException(String.format("URI [%1$s] doesn't have expected scheme [%2$s]", new Object[]{uri, this.scheme}));
            } else {
                return uri.substring(this.schemePrefix.length());
            }
        }
    }

    public interface ErrorCallback {
        void onError();
    }
}
