/*
 * Shows the waiting-room patient lists as three tabbed pages: unfinished, in progress and
 * finished. Swiping on the pager is turned off, so only the tabs change pages. The activity stores
 * itself in a static instance in onCreate and clears it in onDestroy so other code can reach it.
 * initPatientList makes each of the three fragments reload its own list through that fragment's
 * static instance.
 */
package com.raltafen.yunhis_patient.activity.index;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.adapter.WaitingRoomFragmentAdapter;
import com.raltafen.yunhis_patient.bo.Patient;
import com.raltafen.yunhis_patient.fragment.waiting.WaitingRoomFinishedFragment;
import com.raltafen.yunhis_patient.fragment.waiting.WaitingRoomInProgressFragment;
import com.raltafen.yunhis_patient.fragment.waiting.WaitingRoomUnfinishedFragment;
import com.syvovex.noscrollviewpager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class WaitingRoomActivity extends BaseActivity implements View.OnClickListener{
    TabLayout mTabLayout;
    NoScrollViewPager mViewPager;
    WaitingRoomFragmentAdapter fragmentAdapter;

    public ArrayList<Patient> items = new ArrayList<>();

    //根据导航栏个数设置页码
    List<TabLayout.Tab> tabs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_room);
        instance = this;

        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        //设置ViewPager适配器
        fragmentAdapter = new WaitingRoomFragmentAdapter(getSupportFragmentManager());
        mViewPager = (NoScrollViewPager) $(R.id.mViewPager);
        mViewPager.setAdapter(fragmentAdapter);
        // With swiping disabled, taps on a TabLayout tab are the only way to move between pages.
        mViewPager.setNoScroll(true);

        mTabLayout = (TabLayout) $(R.id.mTabLayout);
        //设置ViewPager,使之与Fragment，Tab相关联
        mTabLayout.setupWithViewPager(mViewPager);

        // The loop assumes getTitleLength is no larger than the adapter's page count. getTabAt
        // returns null past the last tab, and setText on that null would throw.
        for (int i = 0; i < fragmentAdapter.getTitleLength(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            //根据子页面标题设置选项
            tab.setText(fragmentAdapter.getTitle(i));
            tabs.add(tab);
        }
    }


    /**
     * Null before onCreate and again after onDestroy, so callers must check it before use.
     */
    public static WaitingRoomActivity instance;
    public static WaitingRoomActivity getInstance(){
        return instance;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:{
                finish();
            }break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initPatientList(){
        // Each fragment's getInstance must return a live fragment. A null from any of them throws
        // here, and the later calls in the sequence do not run.
        WaitingRoomUnfinishedFragment.getInstance().initPatientList();
        WaitingRoomInProgressFragment.getInstance().initPatientList();
        WaitingRoomFinishedFragment.getInstance().initPatientList();
    }
}
