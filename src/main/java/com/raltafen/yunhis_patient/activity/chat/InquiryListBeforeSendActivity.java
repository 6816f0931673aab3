/*
 * Lists the inquiry form templates available to the current user and returns the one the patient
 * confirms. onCreate starts getInquiryList, which posts a Volley request, parses the sheets array
 * of a status-200 reply into items, and has initInquiryList add one tappable row per form. Tapping
 * a row remembers that form and opens InquiryFormBeforeSendActivity. When that screen ends with
 * INQUIRY_FORM_BEFORE_SEND_CONFIRM, onActivityResult returns the remembered form under
 * INQUIRY_FORM with result code INQUIRY_FORM_BEFORE_SEND and finishes.
 */
package com.raltafen.yunhis_patient.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InquiryListBeforeSendActivity extends BaseActivity implements View.OnClickListener {
    /**
     * getInstance serves as the Context for the loading dialog, toasts, the row inflater and the
     * detail Intent; it is reset on every onCreate.
     */
    private static BaseActivity instance;

    //页面传参
    public static final String INQUIRY_FORM = "INQUIRY_FORM";
    //返回码
    public static final int INQUIRY_FORM_BEFORE_SEND = 10;

    LinearLayout inquiryList;
    ArrayList<InquiryForm> items = new ArrayList<InquiryForm>();
    /**
     * The form of the last tapped row; onActivityResult returns this one, so it is set just before
     * the detail screen starts.
     */
    InquiryForm inquiryForm;

    /**
     * Same value, 10, as INQUIRY_FORM_BEFORE_SEND; here it is both the request code for the detail
     * screen and the result code that screen sends on send.
     */
    public static final int INQUIRY_FORM_BEFORE_SEND_CONFIRM = 10;
    public static final int INQUIRY_FORM_BEFORE_SEND_CANCEL = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry_list_before_send);
        instance = this;
        inquiryList = (LinearLayout)$(R.id.inquiryList);

        backBtn = (LinearLayout)$(R.id.back_btn);
        backBtn.setOnClickListener(this);

        getInquiryList();

    }

    public void getInquiryList() {

        try {

            // A dialog already showing is reused rather than stacked; every exit path below closes
            // it and sets the field back to null.
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }

            Map<String, Object> req_body = GlobalApp.getDeviceInfo();
            Map<String, Object> req_info = new HashMap<String, Object>();

            req_info.put("userId", GlobalApp.getUserId_2());
            req_info.put("blocId", "123");
            req_info.put("deptId", "123");
            req_info.put("storeId", "123");
            req_body.put("req", req_info);

            Gson gson = new Gson();
            String str = gson.toJson(req_body);
            // Going through Gson and then JSONObject turns the device-info map, with the query
            // under req, into the JSONObject body Volley needs.
            JSONObject jsonObject = new JSONObject(str);

            // A non-null body makes this JsonObjectRequest a POST.
            JsonObjectRequest jsonRequest = new JsonObjectRequest("http://clinic.example:8084/api/temp/sheet/list.json", jsonObject,
                    new com.android.volley.Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject arg0) {
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            try {
                                // Only status 200 counts as success; any other status shows the
                                // server's msg as a toast, and a reply missing these keys lands in
                                // the catch with no message shown.
                                if (arg0.getInt("status") == 200) {
                                    JSONArray sheets = arg0.getJSONObject("object").getJSONArray("sheets");

                                    GsonBuilder gsonb = new GsonBuilder();
                                    // Date fields in each sheet must be text in the pattern
                                    // yyyy-MM-dd HH:mm:ss for Gson to parse them.
                                    Gson gson = gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss").create();

                                    Type listType = new TypeToken<List<InquiryForm>>() {
                                    }.getType();
                                    items = gson.fromJson(sheets.toString(), listType);

                                    //渲染界面
                                    initInquiryList();
                                } else {
                                    Toast.makeText(getInstance(), arg0.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }

                        }
                    }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    arg0.printStackTrace();
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                }
            });

            GlobalApp.addRequest(jsonRequest);
        } catch (Exception e2) {
            // Reached when building or queuing the request throws; neither listener will run then,
            // so the dialog is closed here.
            e2.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn){
            finish();
        }

    }

    public static BaseActivity getInstance(){
        return instance;
    }

    public void initInquiryList(){

        // Rows are appended to inquiryList and earlier rows are not removed, so each item appears
        // once only if the container started empty.
        for(int i=0;i<items.size();i++){
            View inquiryItem = LayoutInflater.from(getInstance()).inflate(R.layout.list_inquiry_list,null);
            TextView inquiry_name = (TextView)inquiryItem.findViewById(R.id.inquiry_name);
            inquiry_name.setText(items.get(i).getTitle());
            inquiryList.addView(inquiryItem);
            // The loop index is copied into a final local so the listener can capture it; the
            // third row gets pos 2 and opens items.get(2).
            final int pos = i;
            inquiryItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(InquiryListBeforeSendActivity.getInstance(), InquiryFormBeforeSendActivity.class);
                    inquiryForm = items.get(pos);
                    intent.putExtra(INQUIRY_FORM,inquiryForm);
                    startActivityForResult(intent,INQUIRY_FORM_BEFORE_SEND_CONFIRM);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked; the detail screen sends 10 on send, while its back button
        // yields RESULT_CANCELED and leaves this list open.
        if (resultCode==INQUIRY_FORM_BEFORE_SEND_CONFIRM){
            Intent retIntent = new Intent();
            retIntent.putExtra(INQUIRY_FORM,inquiryForm);
            setResult(INQUIRY_FORM_BEFORE_SEND,retIntent);
            finish();
        }
    }


}
