/*
 * Pages through a fixed list of fragments: the count is the list size, and each position returns
 * the fragment at that index. The adapter holds the caller's list itself rather than a copy, so
 * the caller must build every fragment before paging.
 */
package com.raltafen.yunhis_patient.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 按给定的 Fragment 列表分页
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    FragmentActivity activity;
    ArrayList<Fragment> fragments;

    public ViewPagerAdapter(FragmentActivity activity, FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.activity = activity;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
