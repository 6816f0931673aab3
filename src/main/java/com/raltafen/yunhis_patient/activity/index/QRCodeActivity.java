/*
 * Shows the signed-in user's name and gender text, both read from GlobalApp's user object, with a
 * back button that closes the screen.
 */
package com.raltafen.yunhis_patient.activity.index;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.util.TypeAndStatusUtil;
import com.syvovex.loading.LoadingUtil;

public class QRCodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned in onCreate and used as the context for the loading dialog.
     */
    private static BaseActivity instance;
    ImageView qrcodeImage;

    TextView userName;
    TextView userGender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        instance = this;

        // The dialog opens and closes within onCreate and covers only the view setup that runs in
        // between.
        loading = LoadingUtil.createLoadingDialog(getInstance(), "加载中");

        qrcodeImage = (ImageView) $(R.id.qrcode_image);

        this.backBtn = $(R.id.back_btn);
        this.backBtn.setOnClickListener(this);

        this.userName = $(R.id.userName);
        this.userName.setText(GlobalApp.getUser_2().getName());
        this.userGender = $(R.id.userGender);
        // TypeAndStatusUtil turns the gender value into its display text.
        this.userGender.setText(TypeAndStatusUtil.getGenderText(GlobalApp.getUser_2().getGender()));

        LoadingUtil.closeDialog(loading);
    }

    public static BaseActivity getInstance() {
        return instance;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;

            default:
                break;
        }
    }
}
