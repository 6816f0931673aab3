/*
 * Shows a doctor's profile purely from the SearchDoctor passed as an intent extra, with no network
 * request. onCreate binds the views and fills them once through initDoctorInfo, and the back
 * button finishes the screen. Hospital and department each appear in two separate views.
 */
package com.raltafen.yunhis_patient.activity.doctor;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.bo.SearchDoctor;
import com.raltafen.yunhis_patient.util.NetworkUtil;
import com.raltafen.yunhis_patient.view.RoundImageView;

public class PersonalPageActivity extends BaseActivity implements View.OnClickListener {
    public static final String DOCTOR_ITEM = "DOCTOR_ITEM";
    /**
     * Set in onCreate and used as the Context for Glide.
     */
    private static BaseActivity instance;
    TextView doctorName,deptName,jobTitle,organName,doctorIntro,doctorOrganName,doctorDeptName,goodAt;
    RoundImageView doctorPost;

    SearchDoctor doctor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_personal_page);
        instance = this;
        // Must be non-null, because initDoctorInfo reads every field from it without checking.
        doctor = (SearchDoctor) getIntent().getSerializableExtra(DOCTOR_ITEM);
        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        doctorName = $(R.id.doctorName);
        deptName = $(R.id.deptName);
        jobTitle = $(R.id.jobTitle);
        organName = $(R.id.organName);
        doctorIntro = $(R.id.doctorIntro);
        doctorOrganName = $(R.id.doctorOrganName);
        doctorDeptName = $(R.id.doctorDeptName);
        goodAt = $(R.id.goodAt);
        doctorPost = $(R.id.postImage);

        // Filled once; later changes to doctor are not shown unless this is called again.
        initDoctorInfo();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                this.finish();
                break;
            default:
                break;
        }
    }
    public static BaseActivity getInstance() {
        return instance;
    }
    public void initDoctorInfo(){
        doctorName.setText(doctor.getName());
        jobTitle.setText(doctor.getJob_Title());
        organName.setText(doctor.getHosp_Info());
        deptName.setText(doctor.getDept_Info());
        doctorIntro.setText(doctor.getDoctor_Intro());
        doctorOrganName.setText(doctor.getHosp_Info());
        doctorDeptName.setText(doctor.getDept_Info());
        goodAt.setText(doctor.getGood_At());
        // The portrait loads only when NetworkUtil.isImagesTrue accepts the URL; the same drawable
        // serves as placeholder and error image.
        if(NetworkUtil.isImagesTrue(doctor.getPic_Url())){
            Glide.with(getInstance()).load(doctor.getPic_Url()).apply(new RequestOptions().placeholder(R.drawable.yishen_moren).error(R.drawable.yishen_moren)).into(doctorPost);
        }
    }
}
