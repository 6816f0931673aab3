/*
 * Serves the home tab's three pages from fragment instances created once with the adapter, so
 * repeated getItem calls for a position return the same object. getCount and getTitle read titles,
 * whose order matches positions 0 to 2.
 */
package com.raltafen.yunhis_patient.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.raltafen.yunhis_patient.fragment.BlankFragment;
import com.raltafen.yunhis_patient.fragment.doctor.AnnouncementFragment;
import com.raltafen.yunhis_patient.fragment.doctor.ArticleFragment;
import com.raltafen.yunhis_patient.fragment.doctor.DoctorInfoFragment;

/**
 * 首页Tab的Fragment adapter
 */
public class HomePageFragmentAdapter extends FragmentPagerAdapter {

    /**标题*/
    private String[] titles = {"问诊专区", "医生公告", "患教文章"};

    /**
     * Held as fields so each page keeps a single instance for the life of this adapter;
     * FragmentPagerAdapter asks getItem only when the fragment manager has no fragment for that
     * position yet.
     */
    DoctorInfoFragment doctorInfoFragment = new DoctorInfoFragment();
    AnnouncementFragment announcementFragment = new AnnouncementFragment();
    ArticleFragment articleFragment = new ArticleFragment();

    public HomePageFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = doctorInfoFragment;
                break;
            case 1:
                fragment = announcementFragment;
                break;
            case 2:
                fragment = articleFragment;
                break;
            default:
                // Unlike the three pages, this fallback is new on each call.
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
