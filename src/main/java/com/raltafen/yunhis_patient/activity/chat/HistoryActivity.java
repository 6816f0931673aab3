/*
 * Shows a patient's history screen: a header of patient details above a ViewPager whose pages come
 * from HistoryFragmentAdapter, with a TabLayout whose tab text comes from the adapter's titles.
 * onCreate reads the caller's user, name, clinic and doctor ids from the Intent into public
 * fields, binds the header views and wires the pager to the tabs. The header stays empty until
 * initPatient is called with a PatientInfo, which must happen after onCreate has bound the
 * TextViews.
 */
package com.raltafen.yunhis_patient.activity.chat;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.adapter.HistoryFragmentAdapter;
import com.raltafen.yunhis_patient.bo.PatientInfo;
import com.raltafen.yunhis_patient.util.TypeAndStatusUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set on every onCreate, so getInstance returns the most recently created HistoryActivity, or
     * null before the first one.
     */
    private static BaseActivity instance;

    //页面参数
    public static final String USER_ID = "USER_ID";
    public static final String USER_NAME = "USER_NAME";
    public static final String CLINIC_ID = "CLINIC_ID";
    public static final String DOCTOR_ID = "DOCTOR_ID";
    public static final String PATIENT_ITEM = "PATIENT_ITEM";
    /**
     * Filled from the Intent extras named by the constants above; each is null when the caller
     * left that extra out.
     */
    public String userId;
    public String userName;
    public String clinicId;
    public String doctorId;

    public PatientInfo patient;
    HistoryFragmentAdapter fragmentAdapter;
    ViewPager mViewPager;
    TabLayout mTabLayout;
    TextView patientName, patientGender, patientAge, patientDistrict, patientHeight, patientWeight;
    List<TabLayout.Tab> tabs = new ArrayList<TabLayout.Tab>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        instance = this;

        userId = getIntent().getStringExtra(USER_ID);
        userName = getIntent().getStringExtra(USER_NAME);
        clinicId = getIntent().getStringExtra(CLINIC_ID);
        doctorId = getIntent().getStringExtra(DOCTOR_ID);

        patientName = (TextView)$(R.id.patient_name);
        patientGender = (TextView)$(R.id.patient_gender);
        patientAge = (TextView)$(R.id.patient_age);
        patientDistrict = (TextView)$(R.id.patient_district);
        patientHeight = (TextView)$(R.id.patient_height);
        patientWeight = (TextView)$(R.id.patient_weight);

        backBtn = (LinearLayout)$(R.id.back_btn);
        backBtn.setOnClickListener(this);

        fragmentAdapter = new HistoryFragmentAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager)$(R.id.mViewPager);
        mViewPager.setAdapter(fragmentAdapter);
        mTabLayout = (TabLayout)$(R.id.mTabLayout);
        // setupWithViewPager builds one tab per adapter page, which is why the loop below can
        // fetch the tabs by index.
        mTabLayout.setupWithViewPager(mViewPager);

        // Every index below getTitleLength needs a tab: getTabAt returns null past the last tab,
        // and setText would then throw.
        for (int i=0;i<fragmentAdapter.getTitleLength();i++){
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setText(fragmentAdapter.getTitle(i));
            tabs.add(tab);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id==R.id.back_btn){
            finish();
        }
    }

    public void initPatient(PatientInfo patient){
        this.patient = patient;
        patientName.setText(this.patient.getName());
        patientGender.setText(TypeAndStatusUtil.getGenderText(this.patient.getGender()));
        // Appending "" turns the value into a String, so setText shows it as text instead of
        // taking a number as a string resource id.
        patientAge.setText(this.patient.getAge()+"");
        patientDistrict.setText(this.patient.getLive_Addr());
        patientHeight.setText(this.patient.getHeight()+"");
        patientWeight.setText(this.patient.getWeight()+"");

    }

    public static BaseActivity getInstance(){
        return instance;
    }

}
