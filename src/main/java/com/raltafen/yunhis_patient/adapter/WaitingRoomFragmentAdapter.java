/*
 * Feeds a three-page waiting room pager split by status: not started, in progress and finished, at
 * positions 0, 1 and 2. Each getItem call builds a new fragment, other positions get a blank one,
 * and getCount and getTitle read the shared titles array.
 */
package com.raltafen.yunhis_patient.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.raltafen.yunhis_patient.fragment.BlankFragment;
import com.raltafen.yunhis_patient.fragment.waiting.WaitingRoomFinishedFragment;
import com.raltafen.yunhis_patient.fragment.waiting.WaitingRoomInProgressFragment;
import com.raltafen.yunhis_patient.fragment.waiting.WaitingRoomUnfinishedFragment;

public class WaitingRoomFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Order here fixes both the tab labels and which status fragment sits under each tab.
     */
    private String[] titles = {"未进行", "进行中", "已完成"};

    public WaitingRoomFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        switch (position) {
            case 0:
                fragment = new WaitingRoomUnfinishedFragment();
                break;
            case 1:
                fragment = new WaitingRoomInProgressFragment();
                break;
            case 2:
                fragment = new WaitingRoomFinishedFragment();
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

    public String getTitle(int position) {
        if (position >= titles.length) {
            return "";
        } else {
            return titles[position];
        }
    }

    /**
     * Same value as getCount, since both are taken from titles.
     */
    public int getTitleLength() {
        return titles.length;
    }
}
