/*
 * Chooses how many launch pages to show, then moves to the login screen only once. The stored
 * FIRST_LAUNCH value gives one page when it already holds FIRST_LAUNCH_FALSE and three pages
 * otherwise. login() writes that value before leaving, so after the first run every later launch
 * shows the single page.
 */
package com.raltafen.yunhis_patient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.activity.login.LoginLaunchActivity;
import com.raltafen.yunhis_patient.adapter.LaunchFragmentAdapter;
import com.raltafen.yunhis_patient.app.GlobalApp;

/**
 * 启动页：首次启动显示3张引导图，之后显示1张启动图，然后进入登录页
 */
public class LaunchActivity extends BaseActivity {

    public static final String FIRST_LAUNCH = "FIRST_LAUNCH";
    public static final String FIRST_LAUNCH_FALSE = "FIRST_LAUNCH_FALSE";

    /**
     * Set by the first login() call, so any later call returns at once instead of starting a
     * second login screen.
     */
    private boolean leaving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        int pages = FIRST_LAUNCH_FALSE.equals(GlobalApp.getSP(FIRST_LAUNCH)) ? 1 : 3;
        ViewPager mViewPager = $(R.id.mViewPager);
        mViewPager.setAdapter(new LaunchFragmentAdapter(getSupportFragmentManager(), pages));
    }

    /**
     * 记录已看过引导页，进入登录页
     */
    public void login() {
        if (leaving) {
            return;
        }
        leaving = true;
        GlobalApp.setSP(FIRST_LAUNCH, FIRST_LAUNCH_FALSE);
        startActivity(new Intent(this, LoginLaunchActivity.class));
        finish();
    }
}
