/*
 * Shows a screen whose add button opens HealthRecordBasicEditActivity in add mode. It reads no
 * arguments and passes no patient data.
 */
package com.raltafen.yunhis_patient.fragment.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.me.HealthRecordBasicEditActivity;
import com.raltafen.yunhis_patient.bo.PatientInfo;

public class MeClinicAddFragment extends Fragment {

    public static final String PATIENT_INFO = "PATIENT_INFO";
    PatientInfo patientInfo;

    public MeClinicAddFragment() {
        // Required empty public constructor
    }

    /**
     * No arguments are set, and none are needed, because onCreateView reads none.
     */
    public static MeClinicAddFragment newInstance() {
        MeClinicAddFragment fragment = new MeClinicAddFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_me_add_clinic, container, false);

        rootView.findViewById(R.id.patient_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the "EDIT_OR_ADD" extra with the value "ADD" is sent, with no patient
                // object, so the opened screen gets nothing to prefill from here.
                Intent intent = new Intent(getActivity(), HealthRecordBasicEditActivity.class);
                intent.putExtra("EDIT_OR_ADD", "ADD");
                startActivity(intent);
            }
        });
        return rootView;
    }
}
