/*
 * Builds each of five message pages as a new message list fragment whose ITEM_TYPE argument equals
 * its position, so page 3 gets type 3. Count and labels come from titles, so ITEM_TYPE stays
 * within 0 to 4 as long as the switch and the array match.
 */
package com.raltafen.yunhis_patient.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.raltafen.yunhis_patient.fragment.BlankFragment;
import com.raltafen.yunhis_patient.fragment.message.MyMessageFragment;

public class MyMessageFragmentAdapter extends FragmentPagerAdapter {

    public static final String ITEM_TYPE = "ITEM_TYPE";
    private String[] titles = {"最新消息", "医生通知", "平台公告", "订单消息", "其他"};

    public MyMessageFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        fragment = new MyMessageFragment();

        Bundle bundle = new Bundle();
        switch (position) {
            case 0:
                bundle.putInt(ITEM_TYPE, 0);
                break;
            case 1:
                bundle.putInt(ITEM_TYPE, 1);
                break;
            case 2:
                bundle.putInt(ITEM_TYPE, 2);
                break;
            case 3:
                bundle.putInt(ITEM_TYPE, 3);
                break;
            case 4:
                bundle.putInt(ITEM_TYPE, 4);
                break;
            // Other positions replace the fragment with a blank one, which then receives the
            // bundle without an ITEM_TYPE entry.
            default:
                fragment = new BlankFragment();
        }
        // Arguments are attached before the fragment is returned, since the pager may add it to
        // the fragment manager right away.
        fragment.setArguments(bundle);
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
