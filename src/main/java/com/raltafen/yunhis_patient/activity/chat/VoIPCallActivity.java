/*
 * Shows a call screen built from intent extras and drives one call through the SDK's
 * ECVoIPCallManager, using the call id read at creation. Incoming calls keep the layout's initial
 * buttons, while outgoing calls, and incoming ones once answered, show only the end button.
 * Answering, rejecting or ending each passes mCallId to the manager, and the last two finish the
 * activity, whose onDestroy releases the call and shows a toast.
 */
package com.raltafen.yunhis_patient.activity.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.githang.statusbar.StatusBarCompat;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

public class VoIPCallActivity extends BaseActivity {
    Button answerBtn;
    Button rejectBtn;
    Button endBtn;

    ECVoIPCallManager manager;

    public static final String EXTRA_OUTGOING_CALL = "com.raltafen.yunhis_patient.VoIP_OUTGOING_CALL";
    Boolean mIncomingCall;

    ECVoIPCallManager.CallType mCallType;
    String mCallId;
    String mCallNumber;

    TextView mCallTypeTV;
    TextView mCallIdTV;
    TextView mCallNumberTV;

    /**
     * Holds the most recently created instance for getInstance; it is set in onCreate and never
     * cleared here.
     */
    private static VoIPCallActivity instance;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vo_ipcall);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.black));

        instance = this;
        answerBtn = $(R.id.answerBtn);
        rejectBtn = $(R.id.rejectBtn);
        endBtn = $(R.id.endBtn);

        manager = ECDevice.getECVoIPCallManager();
        // A missing extra reads as false, so the call counts as incoming unless the launcher marks
        // it outgoing.
        mIncomingCall = !(getIntent().getBooleanExtra(EXTRA_OUTGOING_CALL, false));

        if (mIncomingCall == false)
            showEnd();
        // All three extras are required, because toString on a missing one throws when the labels
        // below are set.
        mCallType = (ECVoIPCallManager.CallType)getIntent().getSerializableExtra("com.ccp.phone.call_type");
        mCallId = getIntent().getStringExtra("com.ccp.phone.callId");
        mCallNumber = getIntent().getStringExtra("com.ccp.phone.caller");

        mCallTypeTV = $(R.id.mCallType);
        mCallTypeTV.setText("Call Type: " + mCallType.toString());
        mCallIdTV = $(R.id.mCallId);
        mCallIdTV.setText("Call ID: " + mCallId.toString());
        mCallNumberTV = $(R.id.mCallNumber);
        mCallNumberTV.setText("Call Number: " + mCallNumber.toString());

        answerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After accepting, the screen switches to the end-only controls and the activity
                // stays open.
                manager.acceptCall(mCallId);
                showEnd();
            }
        });
        rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.rejectCall(mCallId, 0);
                finish();
            }
        });
        endBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.releaseCall(mCallId);
                finish();
            }
        });

    }

    private void showEnd()
    {
        answerBtn.setVisibility(View.GONE);
        rejectBtn.setVisibility(View.GONE);
        endBtn.setVisibility(View.VISIBLE);
    }

    private void showAnswerAndeReject()
    {
        answerBtn.setVisibility(View.VISIBLE);
        rejectBtn.setVisibility(View.VISIBLE);
        endBtn.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every exit path, including back navigation, so the call id is released even when
        // no button was pressed.
        manager.releaseCall(mCallId);
        Toast.makeText(getApplicationContext(), "通话结束", Toast.LENGTH_SHORT).show();
        showAnswerAndeReject();
    }

    public static VoIPCallActivity getInstance(){
        return instance;
    }
}
