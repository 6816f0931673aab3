/*
 * Lets a patient pick one doctor and send a transfer request for the clinic id passed under
 * CLINIC_ID. onCreate reads that id and calls getDoctorList. That method posts the device info,
 * and on status 200 it parses object.doctorinfos into items. initDoctorList then builds a row per
 * doctor; tapping a row makes it the only checked one and stores that doctor in chosenDoctor. The
 * submit button calls doTransferConsultation, which sends nothing until a doctor is chosen and
 * otherwise posts the doctor, user and clinic ids, closing the screen on status 200. Both requests
 * share the loading dialog field.
 */
package com.raltafen.yunhis_patient.activity.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.SearchDoctor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发起转诊（患者发起）  选择具体医生
 */
public class TransferConsultationActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Key that callers use for the clinic id extra; the value is sent unchanged as cit_Clinic_Id.
     */
    public static final String CLINIC_ID = "CLINIC_ID";
    private static final String NO_DOCTOR_MESSAGE = "请选择医生";
    private static final String TRANSFER_CONSULTATION_SUCCESS_MESSAGE = "发起转诊成功";
    Button transferConsultationBtn;
    LinearLayout doctorList;
    /**
     * Replaced as a whole on each successful fetch.
     */
    ArrayList<SearchDoctor> items = new ArrayList<>();
    String clinicId;
    private static BaseActivity instance;
    /**
     * Holds one box per built row, so a tap can uncheck every row before checking its own.
     */
    ArrayList<CheckBox> checkboxes = new ArrayList<>();
    /**
     * Doctor of the last tapped row; stays null until a row is tapped.
     */
    SearchDoctor chosenDoctor = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_consultation);
        instance = this;
        clinicId = getIntent().getStringExtra(CLINIC_ID);
        backBtn=(LinearLayout)$(R.id.back_btn);
        backBtn.setOnClickListener(this);
        transferConsultationBtn = (Button)$(R.id.transferConsultationBtn);
        transferConsultationBtn.setOnClickListener(this);
        doctorList = (LinearLayout)$(R.id.doctor_list);

        getDoctorList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.transferConsultationBtn:
                doTransferConsultation();
                break;
        }
    }


    public static BaseActivity getInstance() {
        return instance;
    }


    /**
     * 获取医生列表
     */
    public void getDoctorList() {
        try {
            // An open dialog is reused; each outcome closes it and clears the field.
            if(loading == null){
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }
            // The doctor list request sends only the device info, with no "req" section.
            Map<String, Object> info = GlobalApp.getDeviceInfo();

            JSONObject jsonObject = new JSONObject(new Gson().toJson(info));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://api.clinic.example:8084//api/app/doc/list.json",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            try {
                                int status  = response.getInt("status");
                                // Only status 200 is parsed; any other status shows the server's
                                // "msg".
                                if(status == 200){
                                    JSONObject object = response.getJSONObject("object");
                                    JSONArray docList = object.getJSONArray("doctorinfos");
                                    // Parses date fields written as year-month-day
                                    // hour:minute:second. A missing object or doctorinfos key
                                    // throws here, is only logged, and leaves the list empty.
                                    items =  new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(docList.toString(), new TypeToken<List<SearchDoctor>>(){}.getType());
                                    initDoctorList();
                                }else{
                                    Toast.makeText(getInstance(),response.getString("msg"),Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure is only logged; the screen stays with no rows, so
                            // no doctor can be chosen.
                            error.printStackTrace();
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                        }
                    });

            GlobalApp.addRequest(jsonObjectRequest);
        }catch (Exception e){
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }

    }

    public void initDoctorList() {
        // Old rows are removed first so a repeated build does not show doctors twice.
        doctorList.removeAllViews();
        for(final SearchDoctor doctor:items){
            View view = LayoutInflater.from(getInstance()).inflate(R.layout.list_transfer_consultation, null);
            ((TextView) view.findViewById(R.id.doctor_name)).setText(doctor.getName());
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.doctor_check);
            // Each row's box is recorded so later taps can clear it.
            checkboxes.add(checkBox);
            // Single choice: with rows A, B and C, tapping B sets chosenDoctor to B, unchecks all
            // three boxes and then checks B; tapping C next leaves only C checked and C chosen.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chosenDoctor = doctor;
                    for(CheckBox cb : checkboxes){
                        cb.setChecked(false);
                    }
                    checkBox.setChecked(true);
                }
            });
            doctorList.addView(view);
        }
    }


    /**
     * 发起转诊
     */
    public void doTransferConsultation() {
        try {

            // Without a chosen doctor, only a prompt is shown.
            if(chosenDoctor == null){
                Toast.makeText(getInstance(),NO_DOCTOR_MESSAGE,Toast.LENGTH_SHORT).show();
                return;
            }
            if(loading == null){
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }
            Map<String, Object> info = GlobalApp.getDeviceInfo();
            Map<String,Object> req = new HashMap<>();
            // "req" is flat here: {"cit_Attender_Id": doctor id, "cit_Inviter_Id": current user
            // id, "cit_Clinic_Id": clinicId}, added to the device info map.
            req.put("cit_Attender_Id", chosenDoctor.getId());
            req.put("cit_Inviter_Id", GlobalApp.getUserId_2());
            req.put("cit_Clinic_Id",clinicId);

            info.put("req",req);

            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(gson.toJson(info));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://api.clinic.example:8084//api/clinic/transfer/apply.json",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The dialog is closed before the status is read so it closes on every
                            // reply.
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            try {
                                int status  = response.getInt("status");
                                // Only status 200 counts as success and closes the screen; any
                                // other status shows the server's "msg" text.
                                if(status == 200){
                                    Toast.makeText(getInstance(),TRANSFER_CONSULTATION_SUCCESS_MESSAGE,Toast.LENGTH_SHORT).show();
                                    finish();
                                }else{
                                    Toast.makeText(getInstance(),response.getString("msg"),Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {

                                // A reply that lacks status or msg is only logged.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Only logged; chosenDoctor stays set, so tapping submit again resends
                            // the same request.
                            error.printStackTrace();
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                        }
                    });

            GlobalApp.addRequest(jsonObjectRequest);
        }catch (Exception e){
            // A failure while building the body closes the dialog so it does not stay open.
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }
}
