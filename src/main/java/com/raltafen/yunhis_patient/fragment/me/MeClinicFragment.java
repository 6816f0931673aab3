/*
 * Shows one patient's name, age and relation, taken from a PatientInfo passed in the arguments. It
 * offers two actions: opening that patient's health record, or opening the basic edit screen to
 * add a new patient. The PatientInfo read in onCreateView is kept in a field so the edit button's
 * listener can forward it.
 */
package com.raltafen.yunhis_patient.fragment.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.me.HealthRecordActivity;
import com.raltafen.yunhis_patient.activity.me.HealthRecordBasicEditActivity;
import com.raltafen.yunhis_patient.bo.PatientInfo;

public class MeClinicFragment extends Fragment {

    public static final String PATIENT_INFO = "PATIENT_INFO";
    PatientInfo patientInfo;

    public MeClinicFragment() {
        // Required empty public constructor
    }

    /**
     * No arguments are set here, but onCreateView requires a PatientInfo under PATIENT_INFO. The
     * caller must therefore supply that Bundle through setArguments before the view is created.
     */
    public static MeClinicFragment newInstance() {
        MeClinicFragment fragment = new MeClinicFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_me_clinic, container, false);
        // The argument must be a serializable PatientInfo. On the lines below, appending an empty
        // string turns the age into text whatever its type, so an age of 42 shows as "42".
        patientInfo = (PatientInfo) this.getArguments().getSerializable(PATIENT_INFO);
        ((TextView)rootView.findViewById(R.id.patient_name)).setText(patientInfo.getName());
        ((TextView)rootView.findViewById(R.id.patient_age)).setText(patientInfo.getAge()+"");
        ((TextView)rootView.findViewById(R.id.patient_relation)).setText(patientInfo.getRelation());
        rootView.findViewById(R.id.patient_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HealthRecordActivity.class);
                // Forwards the same PatientInfo under the PATIENT_INFO key, which is the key the
                // receiving activity must read.
                intent.putExtra(PATIENT_INFO, patientInfo);
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.patient_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HealthRecordBasicEditActivity.class);
                // Add mode carries no patient; only the "EDIT_OR_ADD" flag is sent.
                intent.putExtra("EDIT_OR_ADD", "ADD");
                startActivity(intent);
            }
        });
        return rootView;
    }
}
