/*
 * Fetches the user's inquiry forms and lets the user choose one through a detail screen.
 * getInquiryList posts the device info with a req map holding the user id and fixed id values,
 * then parses object.sheets into items. initInquiryList adds one row per form. Tapping a row
 * remembers that form in inquiryForm and opens FollowUpChooseInquiryDetailActivity with it. When
 * that screen returns result 10, onActivityResult passes the remembered form back to the caller
 * under INQUIRY_FORM and finishes.
 */
package com.raltafen.yunhis_patient.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.InquiryForm;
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

// 随访计划选择问诊单界面
public class FollowUpChooseInquiryActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout inquiryList;

    private static BaseActivity instance;

    /**
     * Each successful fetch replaces this list; the row handlers index into it by position.
     */
    ArrayList<InquiryForm> items = new ArrayList<>();
    /**
     * The form from the last tapped row, held so it can be returned once the detail screen
     * confirms.
     */
    InquiryForm inquiryForm;
    /**
     * Result code expected from the detail screen on confirmation.
     */
    public static final int INQUIRY_FORM_BEFORE_SEND_CONFIRM = 10;
    public static final String INQUIRY_FORM = "INQUIRY_FORM";
    /**
     * Result code returned to the caller. It has the same value as
     * INQUIRY_FORM_BEFORE_SEND_CONFIRM, which is the label FollowUpActivity matches on.
     */
    public static final int FOLLOW_UP_CHOOSE_INQUIRY_FORM = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up_choose_inquiry);
        instance = this;

        inquiryList = $(R.id.inquiryList);

        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        getInquiryList();
    }

    // 从服务器获取问诊单队列
    public void getInquiryList(){
        if (loading == null)
        {
            loading = LoadingUtil.createLoadingDialog(getInstance(), null);
        }

        // 构建请求参数
        Map<String, Object> info = GlobalApp.getDeviceInfo();
        // The body maps are built outside the try, so the catch below guards only the JSON
        // conversion and the creation of the request.
        Map<String, Object> req = new HashMap<>();
        req.put("userId", GlobalApp.getUserId_2());
        req.put("blocId", "123");
        req.put("deptId", "123");
        req.put("storeId", "123");
        info.put("req", req);

        try {
            String json = new Gson().toJson(info);
            JSONObject allInfo = new JSONObject(json);
            JsonObjectRequest request = new JsonObjectRequest(
                    "http://api.service.example:8084/api/temp/sheet/list.json",
                    allInfo,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse (JSONObject response){
                            LoadingUtil.closeDialog(loading);
                            loading = null;

                            try {
                                int status = response.getInt("status");

                                // A non-200 status leaves the list as it is, and the error
                                // listener below only closes the dialog, so failures show the user
                                // no message.
                                if (status == 200) {
                                    // Forms are read from object.sheets; a missing key throws and
                                    // is caught after the dialog has closed.
                                    JSONArray objects = response.getJSONObject("object").getJSONArray("sheets");

                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                    items = gson.fromJson(objects.toString(), new TypeToken<List<InquiryForm>>() {}.getType());

                                    initInquiryList();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse (VolleyError error){
                            error.printStackTrace();
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                        }
                    }
            );

            GlobalApp.addRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            default:
                break;

        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }

    public void initInquiryList(){
        // Adds one row per form to inquiryList, in the order of items.
        for (int i = 0; i < items.size(); i++){
            final View view = LayoutInflater.from(getInstance()).inflate(R.layout.list_inquiry_list, null);
            TextView textView = view.findViewById(R.id.inquiry_name);
            textView.setText(items.get(i).getTitle());
            inquiryList.addView(view);

            // 设置列表单击事件
            final int pos = i;
            // pos is a final copy of the index, so each handler opens its own form; for example,
            // the first row always uses items.get(0).
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 进入选择指定问诊单界面
                    Intent intent = new Intent(getInstance(), FollowUpChooseInquiryDetailActivity.class);
                    // Assigned at tap time so the later result refers to the form opened last.
                    inquiryForm = items.get(pos);
                    intent.putExtra(INQUIRY_FORM, inquiryForm);
                    startActivityForResult(intent, 0);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the confirmation code is handled. Leaving the detail screen with any other code
        // keeps this screen open.
        switch (resultCode) {
            case INQUIRY_FORM_BEFORE_SEND_CONFIRM:
                Intent intent = new Intent();
                intent.putExtra(INQUIRY_FORM, inquiryForm);
                setResult(FOLLOW_UP_CHOOSE_INQUIRY_FORM, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
