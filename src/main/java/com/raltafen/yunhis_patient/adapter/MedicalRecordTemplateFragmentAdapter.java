/*
 * Presents one pager page per medical record section, all using the same template fragment type;
 * getItem creates a new fragment each time and passes that page's title under TEMPLATE_NAME as its
 * argument.
 */
package com.raltafen.yunhis_patient.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.raltafen.yunhis_patient.fragment.medical.MedicalRecordTemplateFragment;

public class MedicalRecordTemplateFragmentAdapter extends FragmentPagerAdapter {

    public static final String TEMPLATE_NAME = "TEMPLATE_NAME";

    private String[] titles = {"主诉", "现病史", "既往史", "婚姻", "婚孕史", "月经史",
            "过敏史", "家族史", "病程", "体检", "处理", "建议", "发病时间", "就诊时间",
            "复诊就诊", "医生", "中医辨证"};

    public MedicalRecordTemplateFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new MedicalRecordTemplateFragment();

        Bundle bundle = new Bundle();
        // The title itself names the section, so position 1 receives the second label; a position
        // outside titles throws instead of falling back.
        bundle.putString(TEMPLATE_NAME, titles[position]);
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
