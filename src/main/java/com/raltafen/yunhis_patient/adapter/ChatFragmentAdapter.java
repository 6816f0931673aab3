/*
 * Supplies the three pages of a tab pager. getItem builds a new fragment for each position, and
 * getCount and getTitle both read the titles array, so the array's length sets the page count and
 * its order must match the switch cases. Positions outside those cases fall back to a blank
 * fragment.
 */
package com.raltafen.yunhis_patient.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.raltafen.yunhis_patient.fragment.BlankFragment;
import com.raltafen.yunhis_patient.fragment.chat.ChatFragment;
import com.raltafen.yunhis_patient.fragment.chat.MedicalRecordFragment;
import com.raltafen.yunhis_patient.fragment.chat.ServiceFragment;

public class ChatFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Tab labels in page order: index 0 pairs with the medical record page, 1 with chat and 2 with
     * service.
     */
    private String[] titles = {"诊疗记录", "患者聊天", "服务及随访"};

    public ChatFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new MedicalRecordFragment();
                break;
            case 1:
                fragment = new ChatFragment();
                break;
            case 2:
                fragment = new ServiceFragment();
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
     * Only positions at or past the end of titles return an empty string; any other position
     * indexes the array directly.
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
