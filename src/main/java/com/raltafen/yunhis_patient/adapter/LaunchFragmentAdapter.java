/*
 * Builds the launch pager's pages, either from a given list or as a number of launch fragments
 * that each learn their position through arguments; the page count is the list size.
 */
package com.raltafen.yunhis_patient.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.raltafen.yunhis_patient.fragment.launch.LaunchFragment;

import java.util.ArrayList;

public class LaunchFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Static, so the latest number passed to the numbered constructor is seen by every caller; the
     * list constructor leaves it unchanged.
     */
    public static int LAUNCH_LENGTH = 3;
    public static final String INDEX = "INDEX";

    ArrayList<Fragment> fragments;

    public LaunchFragmentAdapter(FragmentManager fm, int number) {
        super(fm);
        fragments = new ArrayList<>();
        LAUNCH_LENGTH = number;
        // With number 3 this adds three fragments carrying INDEX 0, 1 and 2; with 0 the pager is
        // empty.
        for (int i = 0; i < LAUNCH_LENGTH; i++) {
            LaunchFragment fragment = new LaunchFragment();

            Bundle bundle = new Bundle();
            bundle.putInt(INDEX, i);
            fragment.setArguments(bundle);

            fragments.add(fragment);
        }
    }

    public LaunchFragmentAdapter(FragmentManager fm, ArrayList<Fragment> list) {
        super(fm);
        fragments = list;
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
