/*
 * Shows a doctor's consultation services and patient reviews from data the host HomePageActivity
 * already holds. onCreateView registers this fragment as click listener for the three service
 * buttons and the instruction button. initView then copies the doctor, services, ratings and the
 * inService flag from the activity and fills the screen. Each service's type decides which button
 * becomes visible and which Service object that button later sends to MedicalRecordActivity. Each
 * rating becomes an inflated row with a five-star bar, and a static instance field set at view
 * creation is exposed through getInstance.
 */
package com.raltafen.yunhis_patient.fragment.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.doctor.HomePageActivity;
import com.raltafen.yunhis_patient.activity.doctor.MedicalRecordActivity;
import com.raltafen.yunhis_patient.activity.me.InstructionActivity;
import com.raltafen.yunhis_patient.bo.DocInfo;
import com.raltafen.yunhis_patient.bo.Rate;
import com.raltafen.yunhis_patient.bo.Service;
import com.raltafen.yunhis_patient.util.DensityUtil;
import com.raltafen.yunhis_patient.util.LaunchUtil;

import java.util.ArrayList;

public class DoctorInfoFragment extends Fragment implements View.OnClickListener {

    DocInfo docInfo;
    LinearLayout clinicBtn_volunteer;
    LinearLayout clinicBtn_clinic;
    LinearLayout clinicBtn_clinicFurther;
    TextView clinicBtn_volunteer_price;
    TextView clinicBtn_volunteer_limit;
    TextView clinicBtn_clinic_price;
    TextView clinicBtn_clinicFurther_price;
    TextView comment_count;
    LinearLayout rateList;
    LinearLayout instructionBtn;

    /**
     * Start empty but are replaced in initView by the activity's lists, which may be null.
     */
    ArrayList<Service> services = new ArrayList<>();
    ArrayList<Rate> rates = new ArrayList<>();
    /**
     * Filled from the matching service in initView and sent on click; stays null when no service
     * of that type was loaded.
     */
    Service service_volunteer;
    Service service_clinic;
    Service service_clinicFurther;

    /**
     * Fragment whose view was created last; nothing here clears it.
     */
    static DoctorInfoFragment instance;
    /**
     * Copied from the activity: zero means the doctor is not taking consultations, and any other
     * value shows prices and lets buttons open the record screen.
     */
    int inService;

    /**
     * Shown in grey in place of a price when inService is zero.
     */
    public static String notInServicePriceText = "暂不接诊";

    public static DoctorInfoFragment newInstance() {
        return new DoctorInfoFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        View view = inflater.inflate(R.layout.fragment_doctor_info, container, false);

        clinicBtn_volunteer = (LinearLayout) view.findViewById(R.id.clinicBtn_volunteer);
        clinicBtn_volunteer.setOnClickListener(this);
        clinicBtn_clinic = (LinearLayout) view.findViewById(R.id.clinicBtn_clinic);
        clinicBtn_clinic.setOnClickListener(this);
        clinicBtn_clinicFurther = (LinearLayout) view.findViewById(R.id.clinicBtn_clinicFurther);
        clinicBtn_clinicFurther.setOnClickListener(this);

        clinicBtn_volunteer_price = (TextView) view.findViewById(R.id.clinicBtn_volunteer_price);
        clinicBtn_volunteer_limit = (TextView) view.findViewById(R.id.clinicBtn_volunteer_limit);
        clinicBtn_clinic_price = (TextView) view.findViewById(R.id.clinicBtn_clinic_price);
        clinicBtn_clinicFurther_price = (TextView) view.findViewById(R.id.clinicBtn_clinicFurther_price);
        comment_count = (TextView) view.findViewById(R.id.comment_count);
        rateList = (LinearLayout) view.findViewById(R.id.rateList);
        instructionBtn = (LinearLayout) view.findViewById(R.id.instructionBtn);
        instructionBtn.setOnClickListener(this);
        initView();

        return view;
    }

    /**
     * Can run again to refresh; a null rates or services list simply skips that part of the
     * screen.
     */
    public void initView() {
        docInfo = ((HomePageActivity) getActivity()).docInfo;
        services = ((HomePageActivity) getActivity()).services;
        rates = ((HomePageActivity) getActivity()).rates;
        inService = ((HomePageActivity) getActivity()).inService;

        if (rates != null) {
            initRateList();
        }
        // Only the types volunteer, clinic and clinic_further are handled and others are ignored;
        // if a type repeats, the later entry overwrites the earlier one's labels and stored
        // Service.
        if (services != null) {
            for (int i = 0; i < services.size(); i++) {
                switch (services.get(i).getType()) {
                    case "volunteer":
                        clinicBtn_volunteer.setVisibility(View.VISIBLE);
                        // With limit 10 and remain 3, the quota line states 10 places in total and
                        // 3 left.
                        clinicBtn_volunteer_limit.setText("问诊名额共" + services.get(i).getLimit() + "名，现剩余" + services.get(i).getRemain() + "名");
                        // A price of 50 is shown as "50元 / 次", a per-visit price.
                        if (inService != 0)
                            clinicBtn_volunteer_price.setText(services.get(i).getPrice() + "元 / 次");
                        else {
                            clinicBtn_volunteer_price.setTextColor(getResources().getColor(R.color.grey));
                            clinicBtn_volunteer_price.setText(notInServicePriceText);
                        }
                        service_volunteer = services.get(i);
                        break;
                    case "clinic":
                        clinicBtn_clinic.setVisibility(View.VISIBLE);
                        if (inService != 0)
                            clinicBtn_clinic_price.setText(services.get(i).getPrice() + "元 / 次");
                        else {
                            clinicBtn_clinic_price.setTextColor(getResources().getColor(R.color.grey));
                            clinicBtn_clinic_price.setText(notInServicePriceText);
                        }
                        service_clinic = services.get(i);
                        break;
                    case "clinic_further":
                        clinicBtn_clinicFurther.setVisibility(View.VISIBLE);
                        if (inService != 0)
                            clinicBtn_clinicFurther_price.setText(services.get(i).getPrice() + "元 / 次");
                        else {
                            clinicBtn_clinicFurther_price.setTextColor(getResources().getColor(R.color.grey));
                            clinicBtn_clinicFurther_price.setText(notInServicePriceText);
                        }
                        service_clinicFurther = services.get(i);
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each service button goes through LaunchUtil.withAccount; only hasAccount acts here, and
        // noAccount is empty, so without an account this fragment does nothing further.
        switch (view.getId()) {
            case R.id.clinicBtn_volunteer:
                LaunchUtil.withAccount((HomePageActivity) getActivity(), new LaunchUtil.Account() {
                    @Override
                    public void hasAccount() {
                        // Even with an account, a zero inService makes the tap do nothing;
                        // otherwise the stored Service and doctor go to MedicalRecordActivity as
                        // SERVICE_ITEM and DOCTOR_ITEM.
                        if (inService != 0) {
                            Intent intent = new Intent(getActivity(), MedicalRecordActivity.class);
                            intent.putExtra("SERVICE_ITEM", service_volunteer);
                            intent.putExtra("DOCTOR_ITEM", docInfo);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void noAccount() {

                    }
                });
                break;
            case R.id.clinicBtn_clinic:
                LaunchUtil.withAccount((HomePageActivity) getActivity(), new LaunchUtil.Account() {
                    @Override
                    public void hasAccount() {
                        if (inService != 0) {
                            Intent intent = new Intent(getActivity(), MedicalRecordActivity.class);
                            intent.putExtra("SERVICE_ITEM", service_clinic);
                            intent.putExtra("DOCTOR_ITEM", docInfo);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void noAccount() {

                    }
                });
                break;
            case R.id.clinicBtn_clinicFurther:
                LaunchUtil.withAccount((HomePageActivity) getActivity(), new LaunchUtil.Account() {
                    @Override
                    public void hasAccount() {
                        if (inService != 0) {
                            Intent intent = new Intent(getActivity(), MedicalRecordActivity.class);
                            intent.putExtra("SERVICE_ITEM", service_clinicFurther);
                            intent.putExtra("DOCTOR_ITEM", docInfo);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void noAccount() {

                    }
                });
                break;
            case R.id.instructionBtn:
                // The instruction button opens InstructionActivity without the account check.
                startActivity(new Intent(getActivity(), InstructionActivity.class));
                break;
        }
    }

    public static DoctorInfoFragment getInstance() {
        return instance;
    }

    /**
     * Builds one row per rating into rateList and sets the comment count to the list size.
     */
    public void initRateList() {
        // Clearing first keeps repeated calls from stacking duplicate rows.
        rateList.removeAllViews();
        comment_count.setText(rates.size() + "");
        for (int i = 0; i < rates.size(); i++) {
            View convertView = View.inflate(getActivity(), R.layout.list_doctor_info, null);
            String userName = rates.get(i).getUser_Name();
            // A null or empty user name is replaced by an anonymous-user label.
            if (!(userName != null && !userName.equals(""))) {
                userName = "匿名用户";
            }
            ((TextView) convertView.findViewById(R.id.rate_name)).setText(userName);
            ((TextView) convertView.findViewById(R.id.rate_time)).setText(rates.get(i).getCreate_Time());
            ((TextView) convertView.findViewById(R.id.rate_content)).setText(rates.get(i).getComment());
            // Type 1 reveals patient_is_further, type 2 patient_is_volunteer, and any other value
            // patient_is_normal.
            switch (rates.get(i).getType()) {
                case 1:
                    convertView.findViewById(R.id.patient_is_further).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    convertView.findViewById(R.id.patient_is_volunteer).setVisibility(View.VISIBLE);
                    break;
                default:
                    convertView.findViewById(R.id.patient_is_normal).setVisibility(View.VISIBLE);
                    break;
            }

            int rate = rates.get(i).getRate();
            // Integer division halves the score, so a score of 7 gives 3 lit stars and 10 gives 5.
            rate = rate / 2;

            LinearLayout rate_count = (LinearLayout) convertView.findViewById(R.id.rate_count);
            // Always draws five stars, each 12dp square with a 3dp right margin; rate drops by one
            // per star, so with rate 3 stars one to three are lit and four and five are not.
            // Scores above 10 still light only five, and zero or negative scores light none.
            for (int j = 0; j < 5; j++) {
                ImageView star = new ImageView(getActivity());
                LinearLayout.LayoutParams LParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 12), DensityUtil.dip2px(getActivity(), 12));
                LParams.setMargins(0, 0, DensityUtil.dip2px(getActivity(), 3), 0);
                star.setLayoutParams(LParams);
                if (rate >= 1) {
                    star.setImageResource(R.drawable.im_xingxingdianliangzhuangtai);
                } else {
                    star.setImageResource(R.drawable.im_xingxingweidianliangzhuangtai);
                }
                rate -= 1;
                rate_count.addView(star);
            }
            rateList.addView(convertView);
        }
    }
}
