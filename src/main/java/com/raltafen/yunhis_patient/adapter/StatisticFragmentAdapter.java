/*
 * Supplies a two-page pager for filled and unfilled entries: getItem makes a new fragment per
 * call, position 0 filled and 1 unfilled, anything else blank. Page count and labels come from
 * titles, so the array and the cases must keep the same order.
 */
package com.raltafen.yunhis_patient.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.raltafen.yunhis_patient.fragment.BlankFragment;
import com.raltafen.yunhis_patient.fragment.statistic.FilledFragment;
import com.raltafen.yunhis_patient.fragment.statistic.UnfilledFragment;

public class StatisticFragmentAdapter extends FragmentPagerAdapter {

    private String[] titles = {"已填写", "未填写"};

    public StatisticFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        switch (position) {
            case 0:
                fragment = new FilledFragment();
                break;
            case 1:
                fragment = new UnfilledFragment();
                break;
            default:
                fragment = new BlankFragment();
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    /**
     * An index at or beyond the array's length yields an empty label instead of an exception.
     */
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
