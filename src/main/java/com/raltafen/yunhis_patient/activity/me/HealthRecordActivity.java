/*
 * Shows one patient's health record and lets the user edit it. onCreate reads a PatientInfo from
 * the launching intent, binds the views and sends a Volley JSON request keyed by that patient's
 * pid. On success the listener replaces patientInfo and answers with the parsed response and calls
 * initHealthRecord, which fills the profile fields and rebuilds the answer rows. The two edit
 * buttons open editor screens for a result, and onActivityResult fetches again and asks
 * MeFragment, when it exists, to reload. The inherited loading field is shared by every request
 * path: each outcome closes the dialog and sets the field to null so the next fetch makes a new
 * one.
 */
package com.raltafen.yunhis_patient.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Answer;
import com.raltafen.yunhis_patient.bo.PatientInfo;
import com.raltafen.yunhis_patient.fragment.index.MeFragment;
import com.raltafen.yunhis_patient.util.DateUtil;
import com.raltafen.yunhis_patient.util.TypeAndStatusUtil;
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

public class HealthRecordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate to the most recently created instance; getInstance() returns it as the
     * Context for dialogs, toasts, inflation and intents.
     */
    private static HealthRecordActivity instance;

    TextView userName;
    TextView userHeight;
    TextView userWeight;
    TextView userRelation;
    TextView userTel;
    TextView userBirth;
    TextView userGender;
    TextView userAddress;

    TextView editBasicBtn;
    TextView editExtraBtn;

    LinearLayout recordList;

    /**
     * Starts empty and is replaced as a whole by each successful fetch; initHealthRecord still
     * checks it for null.
     */
    ArrayList<Answer> answers = new ArrayList<Answer>();

    /**
     * Intent extra key for the PatientInfo; it must be supplied, since getHealthRecord reads its
     * pid.
     */
    public static final String PATIENT_INFO = "PATIENT_INFO";

    PatientInfo patientInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_record);

        // Set before getHealthRecord runs, because the loading dialog and toasts take their
        // Context from getInstance().
        instance = this;

        patientInfo = (PatientInfo) getIntent().getSerializableExtra(PATIENT_INFO);

        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        editBasicBtn = (TextView) $(R.id.editBasicBtn);
        editBasicBtn.setOnClickListener(this);
        editExtraBtn = (TextView) $(R.id.editExtraBtn);
        editExtraBtn.setOnClickListener(this);

        recordList = (LinearLayout) $(R.id.recordList);

        userName = (TextView) $(R.id.userName);
        userHeight = (TextView) $(R.id.userHeight);
        userWeight = (TextView) $(R.id.userWeight);
        userRelation = (TextView) $(R.id.userRelation);
        userTel = (TextView) $(R.id.userTel);
        userBirth = (TextView) $(R.id.userBirth);
        userGender = (TextView) $(R.id.userGender);
        userAddress = (TextView) $(R.id.userAddress);

        // Runs last, after every view is bound, because the success callback writes into those
        // views.
        getHealthRecord();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                this.finish();
                break;
            case R.id.editBasicBtn:
                // Both editors receive the current patientInfo, which is the one from the last
                // successful fetch. Both use request code 0, so onActivityResult tells them apart
                // by result code instead.
                Intent intent_basic = new Intent(this.getInstance(), HealthRecordBasicEditActivity.class);
                intent_basic.putExtra("EDIT_OR_ADD", HealthRecordBasicEditActivity.EDIT);
                intent_basic.putExtra(HealthRecordBasicEditActivity.PATIENT_INFO, patientInfo);
                startActivityForResult(intent_basic,0);
                break;
            case R.id.editExtraBtn:
                Intent intent_extra = new Intent(this.getInstance(), HealthRecordExtraEditActivity.class);
                intent_extra.putExtra(HealthRecordExtraEditActivity.PATIENT_INFO, patientInfo);
                startActivityForResult(intent_extra,0);
                break;
            default:
                break;
        }
    }

    public static HealthRecordActivity getInstance() {
        return instance;
    }

    /**
     * 获取健康档案
     */
    public void getHealthRecord() {
        try {
            // An existing dialog is reused, so fetching again while one is showing does not stack
            // a second dialog.
            if(loading == null) {
                loading = LoadingUtil.createLoadingDialog(HealthRecordActivity.this.getInstance(), null);
            }

            // The body is the device-info map with the patient id nested under it, for example
            // {...device fields, "req": {"id": pid}}.
            Map<String, Object> params = GlobalApp.getDeviceInfo();

            Map<String, Object> req = new HashMap<>();
            req.put("id", patientInfo.getPid());

            params.put("req", req);

            Gson gson = new Gson();
            // Gson serialises the map to a string, and org.json parses that string into the
            // JSONObject that JsonObjectRequest takes.
            JSONObject data = new JSONObject(gson.toJson(params));

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://www.health-record.example:8084//api/pat/relation/pat/get.json", data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    // The dialog is closed before parsing, so it goes away even if parsing throws
                    // below.
                    LoadingUtil.closeDialog(loading);
                    loading = null;

                    try {
                        // Only status 200 changes state. Any other status shows the server's "msg"
                        // and leaves the screen as it was. A missing key throws and is only
                        // printed.
                        if (response.getInt("status") == 200) {
                            JSONObject patientrecord = response.getJSONObject("object");
                            JSONObject patientinfo = patientrecord.getJSONObject("patientinfo");
                            JSONArray records = patientrecord.getJSONArray("list");

                            GsonBuilder patientinfoBuilder = new GsonBuilder();
                            patientinfoBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                            // Both parsers use the same date pattern, so date strings in the
                            // response become Date fields.
                            patientInfo = patientinfoBuilder.create().fromJson(patientinfo.toString(),
                                    new TypeToken<PatientInfo>() {
                                    }.getType());

                            GsonBuilder answersBuilder = new GsonBuilder();
                            answersBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                            answers = answersBuilder.create().fromJson(records.toString(), new TypeToken<List<Answer>>() {
                            }.getType());

                            // Reached only after both parses succeed; if either throws, the views
                            // keep their old values.
                            initHealthRecord();
                        } else {
                            Toast.makeText(HealthRecordActivity.this.getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or HTTP error, the dialog is torn down the same way and a
                    // generic failure toast is shown.
                    error.printStackTrace();

                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    Toast.makeText(HealthRecordActivity.this.getInstance(), "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            });

            // The request is only queued here; the listeners run later, when Volley delivers the
            // response.
            GlobalApp.addRequest(jsonObjectRequest);
        } catch (Exception e) {
            // Catches failures while the request is being built, such as JSON errors or a missing
            // patientInfo. No toast is shown, and only the dialog is cleaned up.
            e.printStackTrace();

            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * 初始化健康档案
     */
    public void initHealthRecord() {
        userName.setText(patientInfo.getName());
        // Concatenating with "" turns the number into a String, so setText receives text and is
        // not passed a numeric value.
        userHeight.setText(patientInfo.getHeight() + "");
        userWeight.setText(patientInfo.getWeight() + "");
        userRelation.setText(patientInfo.getRelation());
        userTel.setText(patientInfo.getTel());
        userBirth.setText(DateUtil.dateFormat.format(patientInfo.getBirthday()));
        userGender.setText(TypeAndStatusUtil.getGenderText(patientInfo.getGender()));
        userAddress.setText(patientInfo.getLive_Addr());

        // Old rows are cleared first so that fetching again does not duplicate answers.
        recordList.removeAllViews();
        if(answers != null) {
            for (Answer answer : answers) {
                // Each answer gets its own inflated row holding its question title and content,
                // added to recordList in list order.
                View view = LayoutInflater.from(HealthRecordActivity.this.getInstance()).inflate(R.layout.list_health_record, null);
                ((TextView) view.findViewById(R.id.answer_title)).setText(answer.getQuestion_Title());
                ((TextView) view.findViewById(R.id.answer_content)).setText(answer.getAnswer_Content());
                recordList.addView(view);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dispatches on resultCode, not requestCode. Both editor result codes trigger the same
        // refresh, and any other code, including a cancelled editor, leaves the screen unchanged.
        switch (resultCode) {
            case HealthRecordBasicEditActivity.HEALTH_RECORD_BASIC_EDIT_ACTIVITY:
                getHealthRecord();
                // MeFragment is reloaded only when it has a live instance, so it picks up the edit
                // as well.
                if(MeFragment.getInstance() != null) {
                    MeFragment.getInstance().getClinicPatient();
                }
                break;
            case HealthRecordExtraEditActivity.HEALTH_RECORD_EXTRA_EDIT_ACTIVITY:
                getHealthRecord();
                if(MeFragment.getInstance() != null) {
                    MeFragment.getInstance().getClinicPatient();
                }
                break;
            default:
                break;
        }
    }
}
