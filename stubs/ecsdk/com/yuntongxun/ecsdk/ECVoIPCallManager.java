// Stand-in for the Yuntongxun IM/VoIP SDK class ECVoIPCallManager (the real SDK is not served): voice calls
// of the logged-in account through the IM service (ECCloud). An outgoing call alerts with the outgoing ring
// and an incoming one with the incoming ring, both played by core.ring.RingPlayer, until the call is answered
// or ends. State changes reach the OnVoIPListener on the main looper.
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.media.AudioManager;

import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.ring.RingPlayer;
import com.yuntongxun.ecsdk.core.sdk.SdkContext;
import com.yuntongxun.ecsdk.core.session.CallSession;
import com.yuntongxun.ecsdk.core.session.CallSessionHolder;

public class ECVoIPCallManager {
    private static final String TAG = Logger.getTag(ECVoIPCallManager.class);
    /** pause between two passes of a repeating ring */
    private static final long RING_INTERVAL = 1000;

    public enum CallType {
        VOICE
    }

    public enum CallState {
        /** placed, the callee's phone rings */
        ALERTING,
        ANSWERED,
        RELEASED
    }

    public interface OnVoIPListener {
        /** Someone calls the logged-in account; answer with acceptCall or rejectCall. */
        void onIncomingCall(String callId, CallType type, String caller);

        void onCallStateChanged(String callId, CallState state);
    }

    private volatile OnVoIPListener listener;
    private RingPlayer ringPlayer;
    private boolean ringing;

    ECVoIPCallManager() {
    }

    public void setOnVoIPListener(OnVoIPListener listener) {
        this.listener = listener;
    }

    /** Calls number; returns the call id, or null when no account is logged in or the number is empty. */
    public String makeCall(CallType type, String number) {
        String callId = ECCloud.makeCall(ECDevice.account(), number, type);
        if (callId == null) {
            Logger.warn(TAG, "makeCall to %s failed", number);
            return null;
        }
        CallSessionHolder.setCurrentSession(new CallSession(callId));
        playRing(RingPlayer.RingType.PLAY_LOOP, AudioManager.STREAM_VOICE_CALL);
        return callId;
    }

    public void acceptCall(String callId) {
        if (ECCloud.acceptCall(ECDevice.account(), callId)) {
            stopRing(callId);
        }
    }

    public void rejectCall(String callId, int reason) {
        if (ECCloud.rejectCall(ECDevice.account(), callId, reason)) {
            endCall(callId);
        }
    }

    public void releaseCall(String callId) {
        if (ECCloud.releaseCall(ECDevice.account(), callId)) {
            endCall(callId);
        }
    }

    /** Whether the ring of the current call has been started and not stopped yet (by answer or end). */
    public boolean isRinging() {
        return ringing;
    }

    // ---- called by ECDevice for a call of the logged-in account

    void onCallEvent(final String account, final String callId, final CallType type, final String peer,
                     final boolean incoming, final CallState state) {
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                if (incoming && state == CallState.ALERTING) {
                    if (!account.equals(ECDevice.account()) || ECCloud.getCallState(callId) != CallState.ALERTING) {
                        return;
                    }
                    CallSessionHolder.setCurrentSession(new CallSession(callId));
                    playRing(RingPlayer.RingType.PLAY_ONCE, AudioManager.STREAM_RING);
                } else if (state == CallState.ANSWERED) {
                    stopRing(callId);
                } else if (state == CallState.RELEASED) {
                    endCall(callId);
                }
                OnVoIPListener current = listener;
                if (current == null) {
                    return;
                }
                if (incoming && state == CallState.ALERTING) {
                    current.onIncomingCall(callId, type, peer);
                } else {
                    current.onCallStateChanged(callId, state);
                }
            }
        });
    }

    /** Stops the ring of callId and forgets it as the current call. */
    void endCall(String callId) {
        stopRing(callId);
        CallSession session = CallSessionHolder.getCurrentSession();
        if (session != null && session.getCallId().equals(callId)) {
            CallSessionHolder.setCurrentSession(null);
        }
    }

    private void stopRing(String callId) {
        CallSession session = CallSessionHolder.getCurrentSession();
        if (ringPlayer != null && session != null && session.getCallId().equals(callId)) {
            ringPlayer.stop();
            ringing = false;
        }
    }

    private void playRing(int ringType, int streamType) {
        Context context = SdkContext.getAppContext();
        if (context == null) {
            return;
        }
        if (ringPlayer == null || ringPlayer.context != context) {
            ringPlayer = new RingPlayer(context);
        }
        ringPlayer.stop();
        ringPlayer.syncConfig();
        ringing = ringPlayer.playRing(ringType, RING_INTERVAL, streamType);
        if (!ringing) {
            Logger.warn(TAG, "no ring played for ring type %d", ringType);
        }
    }
}
