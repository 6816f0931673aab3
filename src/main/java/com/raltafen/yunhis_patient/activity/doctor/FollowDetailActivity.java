/*
 * Shows the doctor passed in by the caller and submits a follow application for that doctor. It
 * carries the user's comment, a 1/0 flag from the checkbox and the channel "APP". onCreate reads
 * the doctor extra and binds the views, then initView fills the doctor details. onClick sends
 * back, the flag row and save to their handlers. On a 200 status, save returns the new follow id
 * under FOLLOW_ID with result code FOLLOW_DETAIL_ACTIVITY and closes the screen. Any other outcome
 * leaves the screen open.
 */
package com.raltafen.yunhis_patient.activity.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.SearchDoctor;
import com.raltafen.yunhis_patient.util.NetworkUtil;
import com.raltafen.yunhis_patient.view.RoundImageView;
import com.google.gson.Gson;
import com.syvovex.loading.LoadingUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FollowDetailActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Used as the result code, so the caller must check for 10 rather than RESULT_OK.
     */
    public static final int FOLLOW_DETAIL_ACTIVITY = 10;
    // 参数
    public static final String DOCTOR_ITEM = "DOCTOR_ITEM";
    /**
     * Result extra key for the id of the created application, stored as a String.
     */
    public static final String FOLLOW_ID = "FOLLOW_ID";

    // 声明一个本Activity对象
    private static BaseActivity instance;

    TextView saveBtn;

    //是否病复
    CheckBox isFurtherCheck;
    //备注
    TextView commentText;

    /**
     * Must be supplied through DOCTOR_ITEM: initView and save both dereference it without a null
     * check.
     */
    SearchDoctor doctor;

    TextView doctorName,jobTitle, organName;

    RoundImageView doctorPost;

    TextView deptName;

    LinearLayout isFurther;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_detail);

        // 初始化实例
        instance = this;

        doctor = (SearchDoctor) getIntent().getSerializableExtra(DOCTOR_ITEM);

        backBtn = (LinearLayout) $(R.id.back_btn);
        saveBtn = (TextView) $(R.id.saveBtn);

        isFurtherCheck = (CheckBox) $(R.id.isFurtherCheck);
        commentText = (TextView) $(R.id.commentText);

        doctorName = (TextView) $(R.id.doctorName);
        jobTitle = (TextView) $(R.id.jobTitle);
        organName = (TextView) $(R.id.organName);
        deptName = (TextView) $(R.id.deptName);

        doctorPost = (RoundImageView) $(R.id.doctorPost);

        isFurther = (LinearLayout) $(R.id.isFurther);

        backBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        // The whole flag row is clickable and flips the checkbox, so the user need not hit the
        // small box.
        isFurther.setOnClickListener(this);

        initView();
    }

    public void initView(){
        doctorName.setText(doctor.getName());
        deptName.setText(doctor.getDept_Info());
        jobTitle.setText(doctor.getJob_Title());
        organName.setText(doctor.getHosp_Info());

        // The picture loads only when NetworkUtil accepts the URL; otherwise the view keeps its
        // layout image, and failed loads fall back to the same default drawable.
        if(NetworkUtil.isImagesTrue(doctor.getPic_Url())){
            Glide.with(getInstance()).load(doctor.getPic_Url()).apply(new RequestOptions().placeholder(R.drawable.yishen_moren).error(R.drawable.yishen_moren)).into(doctorPost);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.isFurther:
                isFurtherCheck.setChecked(!isFurtherCheck.isChecked());
                break;
            case R.id.saveBtn:
                save();
                break;
        }
    }

    /**
     * 保存随访申请
     */
    public void save(){
        try {
            // Reuses a dialog that is already showing instead of stacking a second one.
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }

            // The device-info map is the envelope; the application, user id and doctor id go under
            // "req".
            Map<String, Object> reqMap = GlobalApp.getDeviceInfo();

            Map params = new HashMap();

            //application
            Map<String, Object> application = new HashMap<>();
            application.put("comment", commentText.getText().toString());
            // The server receives the checkbox as an integer, 1 when checked and 0 otherwise.
            application.put("isFurther", isFurtherCheck.isChecked()?1:0);
            application.put("channel", "APP");

            params.put("application", application);
            params.put("user_Id", GlobalApp.getUserId_2());
            // The doctor's id identifies which doctor the application targets.
            params.put("item_Id", doctor.getId());
            reqMap.put("req", params);

            // Gson serialises the nested maps to a string, which becomes the JSONObject body
            // Volley posts.
            JSONObject req = new JSONObject(new Gson().toJson(reqMap));
            GlobalApp.addRequest(new JsonObjectRequest("http://www.clinic-server.example:8084//api/v2/pat/follow/doctor/apply.json", req, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject data) {
                    // The dialog is closed before the status is read, so a malformed response
                    // still clears it.
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try {
                        // Success is judged by "status" in the body; for any other value the
                        // server's "msg" is toasted and the screen stays open.
                        if (data.getInt("status") == 200) {
                            JSONObject object = data.getJSONObject("object");
                            Intent intent = new Intent();
                            // The id is read with getString, so the caller must read the extra as
                            // a String.
                            intent.putExtra(FOLLOW_ID, object.getString("id"));
                            setResult(FOLLOW_DETAIL_ACTIVITY, intent);
                            finish();
                        } else {
                            Toast.makeText(getInstance(), data.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors only log and close the dialog; nothing is shown and the form
                    // stays filled, so the user can tap save again.
                    error.printStackTrace();
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                }
            }));

        }catch (Exception e){
            // Catches failures while building the request so the dialog does not remain on screen.
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * 获取本Activity实例
     * @return
     */
    public static BaseActivity getInstance(){
        // Returns the most recently created instance, which serves as the Context for the dialog,
        // toasts and Glide.
        return instance;
    }
}
