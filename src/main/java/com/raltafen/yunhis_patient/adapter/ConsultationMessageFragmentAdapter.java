/*
 * Backs a two-page tab pager whose pages are all built as the same transfer consultation fragment
 * type, with a new instance made on each getItem call. The page count comes from titles, so only
 * positions 0 and 1 are requested, and getTitle returns an empty string past the end.
 */
package com.raltafen.yunhis_patient.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.raltafen.yunhis_patient.fragment.BlankFragment;
import com.raltafen.yunhis_patient.fragment.message.TransferConsultationMessageFragment;

public class ConsultationMessageFragmentAdapter extends FragmentPagerAdapter {

    private String[] titles = {"转诊", "会诊"};

    public ConsultationMessageFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Each case creates a fresh instance with no arguments, so the pages differ only by
        // position, not by content type.
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new TransferConsultationMessageFragment();
                break;
            case 1:
                fragment = new TransferConsultationMessageFragment();
                break;
            case 2:
                fragment = new TransferConsultationMessageFragment();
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
