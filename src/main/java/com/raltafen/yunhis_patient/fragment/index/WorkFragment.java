/*
 * Workbench screen made of shortcut entries, each opening its own activity when tapped.
 * onCreateView registers the fragment as click listener on nine LinearLayouts, and onClick maps
 * the id of the tapped view to an activity to start.
 */
package com.raltafen.yunhis_patient.fragment.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.index.ArticleActivity;
import com.raltafen.yunhis_patient.activity.patient.InquiryListMineActivity;
import com.raltafen.yunhis_patient.activity.work.ChargeSettingActivity;
import com.raltafen.yunhis_patient.activity.work.MedicalRecordTemplateActivity;
import com.raltafen.yunhis_patient.activity.work.PlanActivity;
import com.raltafen.yunhis_patient.activity.work.PrescriptionListActivity;
import com.raltafen.yunhis_patient.activity.work.QuickReplyActivity;
import com.raltafen.yunhis_patient.activity.work.TeamListActivity;

/**
 * 工作台页面
 */
public class WorkFragment extends Fragment implements View.OnClickListener {

    /**
     * Returns a new fragment each time with no arguments; all its state comes from the inflated
     * layout.
     */
    public static WorkFragment newInstance() {
        return new WorkFragment();
    }

    /**
     * Kept only so the click listener can be set on each entry; onClick identifies an entry by its
     * view id, not by these fields.
     */
    LinearLayout teamList;//团队列表
    LinearLayout prescriptionList;//处方列表
    LinearLayout inquiryList;//问诊单
    LinearLayout chargeSetting;//收费设置
    LinearLayout medicalRecordTemplate;//病历模板
    LinearLayout plan;//计划
    LinearLayout article;//我的文章
    LinearLayout quickReply;//快捷回复
    LinearLayout prescriptionTemplate;//处方模板

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_work, container, false);

        teamList = view.findViewById(R.id.icon_team_list);
        teamList.setOnClickListener(this);
        prescriptionList = view.findViewById(R.id.icon_prescription_list);
        prescriptionList.setOnClickListener(this);
        chargeSetting = view.findViewById(R.id.icon_charge_setting);
        chargeSetting.setOnClickListener(this);
        medicalRecordTemplate = view.findViewById(R.id.icon_medical_record_template);
        medicalRecordTemplate.setOnClickListener(this);
        inquiryList = view.findViewById(R.id.icon_inquiry_list);
        inquiryList.setOnClickListener(this);
        plan = view.findViewById(R.id.icon_plan);
        plan.setOnClickListener(this);
        article = view.findViewById(R.id.icon_article);
        article.setOnClickListener(this);
        quickReply = view.findViewById(R.id.icon_quick_reply);
        quickReply.setOnClickListener(this);
        prescriptionTemplate = view.findViewById(R.id.icon_prescription_template);
        prescriptionTemplate.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Eight ids have a case; the prescription list entry is registered for clicks but has no
        // case, so tapping it starts nothing. The prescription template entry opens
        // PrescriptionListActivity.
        switch (v.getId()) {
            case R.id.icon_article:
                startActivity(new Intent(getActivity(), ArticleActivity.class));
                break;
            case R.id.icon_team_list:
                startActivity(new Intent(getActivity(), TeamListActivity.class));
                break;
            case R.id.icon_prescription_template:
                startActivity(new Intent(getActivity(), PrescriptionListActivity.class));
                break;
            case R.id.icon_charge_setting:
                startActivity(new Intent(getActivity(), ChargeSettingActivity.class));
                break;
            case R.id.icon_medical_record_template:
                startActivity(new Intent(getActivity(), MedicalRecordTemplateActivity.class));
                break;
            case R.id.icon_inquiry_list:
                startActivity(new Intent(getActivity(), InquiryListMineActivity.class));
                break;
            case R.id.icon_plan:
                startActivity(new Intent(getActivity(), PlanActivity.class));
                break;
            case R.id.icon_quick_reply:
                // This case has no break and falls into default, which only breaks, so the outcome
                // is the same as breaking here.
                startActivity(new Intent(getActivity(), QuickReplyActivity.class));
            default:
                break;
        }
    }
}
