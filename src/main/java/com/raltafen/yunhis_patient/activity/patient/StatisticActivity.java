/*
 * Shows statistic pages in a swipeable ViewPager under a TabLayout whose tab labels come from
 * StatisticFragmentAdapter. initView attaches the adapter, links the tabs to the pager, then
 * relabels each tab and keeps it in the tabs list.
 */
package com.raltafen.yunhis_patient.activity.patient;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.adapter.StatisticFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class StatisticActivity extends BaseActivity implements View.OnClickListener{

    StatisticFragmentAdapter fragmentAdapter;

    ViewPager mViewPager;
    TabLayout mTabLayout;

    List<TabLayout.Tab> tabs = new ArrayList<>();

    private static BaseActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistic);
        instance=this;

        initView();

    }

    private void initView () {
        fragmentAdapter = new StatisticFragmentAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager)$(R.id.mViewPager);
        mViewPager.setAdapter(fragmentAdapter);

        mTabLayout = (TabLayout)$(R.id.mTabLayout);
        // Must follow setAdapter: setupWithViewPager creates one tab per adapter page, and the
        // loop below needs those tabs to exist.
        mTabLayout.setupWithViewPager(mViewPager);

        // getTabAt returns null past the last tab, so getTitleLength() must not exceed the page
        // count or setText throws.
        for (int i = 0; i < fragmentAdapter.getTitleLength(); i ++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setText(fragmentAdapter.getTitle(i));

            tabs.add(tab);
        }


        backBtn = (LinearLayout)$(R.id.back_btn);
        backBtn.setOnClickListener(this);
    }



    public static BaseActivity getInstance() {
        return instance;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
