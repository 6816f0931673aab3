/*
 * Hosts a tabbed message screen. A ViewPager is backed by MyMessageFragmentAdapter and a TabLayout
 * is bound to it. Each tab is then relabelled with the adapter's title for its index and kept in
 * the tabs list. The back button finishes the activity, and a static field exposes the latest
 * created instance through getInstance.
 */
package com.raltafen.yunhis_patient.activity.index;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.adapter.MyMessageFragmentAdapter;

import java.util.ArrayList;
import java.util.List;


public class MyMessageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned in onCreate and returned by getInstance.
     */
    private static BaseActivity instance;
    MyMessageFragmentAdapter fragmentAdapter;

    public static final int REQUEST_CODE = 0;

    TabLayout mTabLayout;
    List<TabLayout.Tab> tabs = new ArrayList<>();
    ViewPager mViewPager;

    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);

        instance = this;

        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        initView();
    }

    private void initView(){
        fragmentAdapter = new MyMessageFragmentAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) $(R.id.mViewPager);
        mViewPager.setAdapter(fragmentAdapter);
        // Keeps one page on each side of the current one alive, so moving to a neighbouring tab
        // does not rebuild its fragment.
        mViewPager.setOffscreenPageLimit(1);

        mTabLayout = (TabLayout) $(R.id.mTabLayout);
        // This must run before the loop below, because binding creates one tab per adapter page
        // and getTabAt reads those tabs.
        mTabLayout.setupWithViewPager(mViewPager);

        // 设置各个Tab的标题
        for (int i=0;i<fragmentAdapter.getTitleLength();i++){

            // Tab i belongs to adapter page i, so each title lines up with its page.
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setText(fragmentAdapter.getTitle(i));
            tabs.add(tab);
        }


    }

    public static BaseActivity getInstance(){
        return instance;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
