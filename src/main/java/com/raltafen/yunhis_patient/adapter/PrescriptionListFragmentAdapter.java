/*
 * Creates the four prescription list pages once in the constructor and hands them out by position.
 * Each page gets an ITEM_TYPE string chosen from its title, giving the scope doctor, dept, organ
 * or team. getCount and getTitle use the same titles, so the list and the tabs line up index for
 * index.
 */
package com.raltafen.yunhis_patient.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.raltafen.yunhis_patient.fragment.prescription.PrescriptionListFragment;

import java.util.ArrayList;

/**
 * 处方列表Tab的Fragment adapter
 */
public class PrescriptionListFragmentAdapter extends FragmentPagerAdapter {

    public static final String ITEM_TYPE = "ITEM_TYPE";

    /**标题*/
    private String[] titles = {"我的", "科室", "全院", "团队"};

    /**
     * Public and filled in titles order, so index i holds the page for titles[i].
     */
    public ArrayList<PrescriptionListFragment> fragmentList = new ArrayList<>();

    public PrescriptionListFragmentAdapter(FragmentManager fm) {
        super(fm);
        for (int i = 0; i < titles.length; i++) {
            PrescriptionListFragment fragment = new PrescriptionListFragment();

            Bundle bundle = new Bundle();
            // Matches on the label text, e.g. i = 2 reads the third title and stores organ; a
            // label with no case leaves the bundle empty.
            switch(titles[i]) {
                case "我的":
                    bundle.putString(ITEM_TYPE, "doctor");
                    break;
                case "科室":
                    bundle.putString(ITEM_TYPE, "dept");
                    break;
                case "全院":
                    bundle.putString(ITEM_TYPE, "organ");
                    break;
                case "团队":
                    bundle.putString(ITEM_TYPE, "team");
                    break;
            }
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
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
