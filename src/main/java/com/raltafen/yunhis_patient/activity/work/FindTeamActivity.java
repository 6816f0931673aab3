/*
 * Hosts a tabbed pager of team-finding pages. FindTeamFragmentAdapter supplies the pages, and the
 * TabLayout is bound to the ViewPager so tab taps and swipes stay in sync. Each tab's label is
 * then set from the adapter's titles, and the back button closes the screen.
 */
package com.raltafen.yunhis_patient.activity.work;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.adapter.FindTeamFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class FindTeamActivity extends BaseActivity implements View.OnClickListener{
    FindTeamFragmentAdapter fragmentAdapter;
    ViewPager mViewPager;
    TabLayout mTabLayout;
    List<TabLayout.Tab> tabs = new ArrayList<>();

    private static BaseActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_team);
        instance = this;

        initView();
    }

    private void initView() {
        fragmentAdapter = new FindTeamFragmentAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) $(R.id.mViewPager);
        mViewPager.setAdapter(fragmentAdapter);
        mTabLayout = (TabLayout) $(R.id.mTabLayout);
        // setupWithViewPager creates the tabs from the adapter, so it must follow setAdapter and
        // come before the loop that relabels them.
        mTabLayout.setupWithViewPager(mViewPager);
        for (int i=0; i<fragmentAdapter.getTitleLength(); i++) {
            // getTabAt returns null past the last tab, so getTitleLength must not exceed the
            // number of pages the adapter reports.
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setText(fragmentAdapter.getTitle(i));
            tabs.add(tab);
        }

        backBtn = (LinearLayout) $(R.id.back_btn);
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
