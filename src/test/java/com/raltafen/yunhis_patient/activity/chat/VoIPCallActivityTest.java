/*
 * Tests the voice-call screen in both directions: an outgoing call placed from a chat, and
 * incoming calls that are answered or rejected. Each test logs in through the inherited
 * ChatScreens helpers, taps buttons on VoIPCallActivity and checks three things: the call state
 * ECCloud records, whether the SDK call manager reports ringing, and which buttons are visible.
 * Screen.idle gives events from the remote party, acted out through ECCloud, time to reach the
 * activity before the next assertion.
 */
package com.raltafen.yunhis_patient.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.yuntongxun.ecsdk.ECCloud;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPCallManager.CallState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class VoIPCallActivityTest extends ChatScreens {

    @Before
    public void ringTones() {
        // Gives every media source a one-second duration so that ringtone playback started by the
        // call screen can be prepared under Robolectric's ShadowMediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static boolean ringing() {
        // Reads the flag from the SDK's global call manager, so it reflects whatever call is
        // current rather than a given call id.
        return ECDevice.getECVoIPCallManager().isRinging();
    }

    @Test
    public void callingTheDoctorRingsUntilAnsweredAndHangingUpEndsIt() {
        logIn();
        ChatActivity chat = openChat("c1");
        chat.findViewById(R.id.voiceCallBtn).performClick();
        Intent intent = next();
        // The chat passes the call id to the call screen in this extra; the assertions below look
        // the call up in ECCloud by it.
        String callId = intent.getStringExtra("com.ccp.phone.callId");
        // Parties are listed as caller then callee: the logged-in patient "100", then the chat's
        // doctor "du1".
        assertEquals(Arrays.asList("100", "du1"), ECCloud.getCallParties(callId));
        assertEquals(CallState.ALERTING, ECCloud.getCallState(callId));
        assertTrue(ringing());

        // The activity is built from the captured intent rather than launched by the chat, so
        // setup runs the call screen on that same call id.
        ActivityController<VoIPCallActivity> call = Robolectric.buildActivity(VoIPCallActivity.class, intent).setup();
        assertEquals(View.GONE, call.get().findViewById(R.id.answerBtn).getVisibility());
        // The doctor side accepts the call; idling delivers the answer to the activity, which then
        // stops ringing.
        ECCloud.acceptCall("du1", callId);
        Screen.idle(50);
        assertFalse(ringing());

        call.get().findViewById(R.id.endBtn).performClick();
        assertEquals(CallState.RELEASED, ECCloud.getCallState(callId));
        assertTrue(call.get().isFinishing());
        // The activity is taken through destroy before the end-of-call toast is read.
        call.pause().stop().destroy();
        assertEquals("通话结束", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void incomingCallIsAcceptedOrRejected() {
        logIn();
        // The doctor calls the patient; started() returns the VoIPCallActivity intent that this
        // incoming call launched, and start builds the screen from it.
        String first = ECCloud.makeCall("du1", "100", ECVoIPCallManager.CallType.VOICE);
        VoIPCallActivity call = start(started(VoIPCallActivity.class));
        assertTrue(ringing());
        // While an incoming call rings, the end button is hidden; it only becomes visible after
        // answering.
        assertEquals(View.GONE, call.findViewById(R.id.endBtn).getVisibility());
        call.findViewById(R.id.answerBtn).performClick();
        assertEquals(CallState.ANSWERED, ECCloud.getCallState(first));
        assertFalse(ringing());
        assertEquals(View.VISIBLE, call.findViewById(R.id.endBtn).getVisibility());
        // The remote hang-up alone must finish the screen, with no tap here.
        ECCloud.releaseCall("du1", first);
        Screen.idle(50);
        assertTrue(call.isFinishing());

        // A second incoming call tests the reject path on a fresh activity instance.
        String second = ECCloud.makeCall("du1", "100", ECVoIPCallManager.CallType.VOICE);
        VoIPCallActivity again = start(started(VoIPCallActivity.class));
        again.findViewById(R.id.rejectBtn).performClick();
        assertEquals(CallState.RELEASED, ECCloud.getCallState(second));
        assertFalse(ringing());
        assertTrue(again.isFinishing());
    }
}
