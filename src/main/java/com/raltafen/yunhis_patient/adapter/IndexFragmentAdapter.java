/*
 * Serves the main screen's four tabs from a fragment list supplied by the caller, while the tab
 * count and labels come from the fixed titles array.
 */
package com.raltafen.yunhis_patient.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 主界面Tab的Fragment adapter
 */
public class IndexFragmentAdapter extends FragmentPagerAdapter {

    /**标题*/
    private String[] titles = {"首页", "我的问诊", "找专家", "我"};
    /**
     * Set only by the two-argument constructor; getItem reads it by position, so it needs at least
     * as many entries as titles, which is four.
     */
    ArrayList<Fragment> fragments;

    public IndexFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public IndexFragmentAdapter(FragmentManager fm, ArrayList<Fragment> list) {
        super(fm);
        fragments = list;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    public String getTitle(int position) {
        if (position >= titles.length) {
            return "";
        } else {
            return titles[position];
        }
    }

    public int getTitleLength() {
        return titles.length;
    }
}
