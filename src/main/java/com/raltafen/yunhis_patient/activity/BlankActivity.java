/*
 * Placeholder screen for features not yet open; its back button just finishes the activity.
 */
package com.raltafen.yunhis_patient.activity;

import android.os.Bundle;
import android.view.View;

import com.raltafen.yunhis_patient.R;

/**
 * 暂未开放的功能
 */
public class BlankActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
