/*
 * Feeds the history tab's pager with three pages in this order: current medical record, past
 * records and past consultations. A new fragment is created on every getItem call, while getCount
 * and getTitle share the titles array, so adding a page needs both a title and a matching case.
 */
package com.raltafen.yunhis_patient.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.raltafen.yunhis_patient.fragment.BlankFragment;
import com.raltafen.yunhis_patient.fragment.history.ClinicRecordFragment;
import com.raltafen.yunhis_patient.fragment.history.CurrentMedicalRecordFragment;
import com.raltafen.yunhis_patient.fragment.history.HistoryRecordFragment;

/**
 * 历史Tab的Fragment adapter
 */
public class HistoryFragmentAdapter extends FragmentPagerAdapter {

    /**标题*/
    private String[] titles = {"本次病历", "历史病历", "历史问诊"};
    public HistoryFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Case numbers follow the titles order; a position without a case yields a blank fragment
        // rather than null.
        switch (position) {
            case 0:
                fragment = new CurrentMedicalRecordFragment();
                break;
            case 1:
                fragment = new HistoryRecordFragment();
                break;
            case 2:
                fragment = new ClinicRecordFragment();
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

    public int getTitleLength() {
        return titles.length;
    }
}
