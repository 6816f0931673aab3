/*
 * Fragment that only inflates R.layout.fragment_blank and holds no state, so it can fill a pager
 * position that has no content; the empty public constructor lets Android recreate it.
 */
package com.raltafen.yunhis_patient.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltafen.yunhis_patient.R;

/**
 * 空白页：分页适配器里没有内容的位置
 */
public class BlankFragment extends Fragment {

    public BlankFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blank, container, false);
    }
}
