/*
 * Displays the activity_call layout when created; the answer and reject button fields are not
 * looked up or given listeners in this class.
 */
package com.raltafen.yunhis_patient.activity.demo;

import android.os.Bundle;
import android.widget.Button;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;

public class CallActivity extends BaseActivity{


    Button answerBtn;
    Button rejectBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
    }
}
