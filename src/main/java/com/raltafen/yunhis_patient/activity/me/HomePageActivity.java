/*
 * Shows the logged-in user's name above tabbed pages that HomePageFragmentAdapter supplies to a
 * ViewPager. onCreate attaches the adapter, links the TabLayout to the pager, relabels each tab
 * with the adapter's titles and keeps the tabs in a list. The back button finishes the activity.
 */
package com.raltafen.yunhis_patient.activity.me;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.adapter.HomePageFragmentAdapter;
import com.raltafen.yunhis_patient.app.GlobalApp;

import java.util.ArrayList;
import java.util.List;

public class HomePageActivity extends BaseActivity implements View.OnClickListener {

    private static BaseActivity instance;

    TextView doctorName;
    TextView rate;

    HomePageFragmentAdapter fragmentAdapter;
    ViewPager mViewPager;
    TabLayout mTabLayout;
    List<TabLayout.Tab> tabs = new ArrayList<TabLayout.Tab>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        instance = this;

        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        doctorName = (TextView) $(R.id.doctorName);
        doctorName.setText(GlobalApp.getUser_2().getName());
        rate = (TextView) $(R.id.rate);
        fragmentAdapter = new HomePageFragmentAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) $(R.id.mViewPager);
        mViewPager.setAdapter(fragmentAdapter);
        mTabLayout = (TabLayout) $(R.id.mTabLayout);
        // setupWithViewPager creates one tab per adapter page, so the loop below must run after
        // it; getTabAt returns null for an index past the last tab, and getTitleLength must not
        // exceed the page count.
        mTabLayout.setupWithViewPager(mViewPager);
        for(int i=0; i<fragmentAdapter.getTitleLength(); i++){
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setText(fragmentAdapter.getTitle(i));
            tabs.add(tab);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }
}
