/*
 * Supplies a two-page pager: position 0 builds the personal team fragment, position 1 the
 * all-teams fragment, and any other position a blank one. getCount and getTitle read the same
 * titles array, so its order and length must stay in step with the switch.
 */
package com.raltafen.yunhis_patient.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.raltafen.yunhis_patient.fragment.BlankFragment;
import com.raltafen.yunhis_patient.fragment.work.TeamAllFragment;
import com.raltafen.yunhis_patient.fragment.work.TeamPersonalFragment;

public class FindTeamFragmentAdapter extends FragmentPagerAdapter {

    private String[] titles = {"个人", "现有团队"};

    public FindTeamFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new TeamPersonalFragment();
                break;
            case 1:
                fragment = new TeamAllFragment();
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
     * Returns the tab label, or an empty string for a position at or past the array's end.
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
