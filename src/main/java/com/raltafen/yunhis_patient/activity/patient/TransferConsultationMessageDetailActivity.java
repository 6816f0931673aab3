/*
 * Shows a transfer-consultation message handed in through the "MESSAGE" extra and lets the user
 * accept or deny it. Each button posts the same JSON body through GlobalApp's Volley queue to its
 * own endpoint and shows a loading dialog while the request runs. The shared loading field is
 * created if null and cleared on every completion path: success, error response, or an exception
 * while building the request. A response whose status is 200 closes the screen; any other outcome
 * leaves it open.
 */
package com.raltafen.yunhis_patient.activity.patient;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Message;
import com.google.gson.Gson;
import com.syvovex.loading.LoadingUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TransferConsultationMessageDetailActivity extends BaseActivity implements View.OnClickListener{

    Message message;

    Button acceptBtn;
    Button denyBtn;

    private static BaseActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_consultation_message_detail);
        instance = this;

        message = (Message)getIntent().getSerializableExtra("MESSAGE");
        backBtn = (LinearLayout)$(R.id.back_btn);
        backBtn.setOnClickListener(this);

        acceptBtn = (Button)$(R.id.acceptBtn);
        acceptBtn.setOnClickListener(this);

        denyBtn = (Button)$(R.id.denyBtn);
        denyBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from views other than the three buttons fall through the switch with no effect.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.acceptBtn:
                accept();
                break;
            case R.id.denyBtn:
                deny();
                break;
        }
    }

    public static BaseActivity getInstance () {
        return instance;
    }

    public void accept () {
        // A dialog is created only when none exists; every exit path below sets loading back to
        // null so the next tap makes a fresh one.
        if (loading == null) {
            loading = LoadingUtil.createLoadingDialog(getInstance(), null);
        }
        try {
            // The body is the device-info map with a nested "req" object holding loginName, e.g.
            // {..., "req": {"loginName": ...}}.
            Map<String, Object> map = GlobalApp.getDeviceInfo();
            Map<String, Object> map1 = new HashMap<>();
            map1.put("loginName", "13800000000");

            map.put("req", map1);

            Gson gson = new Gson();
            String json = gson.toJson(map);

            // Gson output is re-parsed into a JSONObject because JsonObjectRequest takes its body
            // in that form.
            JSONObject jsonObject = new JSONObject(json);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://api.example:8084//api/notice/clinic/transfer/accept.json", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The dialog is dismissed before parsing, so it closes even if the response
                    // lacks a usable status.
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try{
                        Toast.makeText(getInstance(), response.toString(), Toast.LENGTH_SHORT).show();
                        // getInt throws when "status" is missing or not numeric; the catch logs
                        // it, and the screen stays open after the toast of the raw response.
                        if (response.getInt("status") == 200) {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                }
            });

            // Volley runs the request later and delivers callbacks on the main thread, so the
            // outer catch only covers failures while building the body; network and HTTP errors
            // arrive in onErrorResponse.
            GlobalApp.addRequest(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * Same steps as accept, differing only in the endpoint, so both must be changed together when
     * the body format changes.
     */
    public void deny () {
        if (loading == null) {
            loading = LoadingUtil.createLoadingDialog(getInstance(), null);
        }
        try {
            Map<String, Object> map = GlobalApp.getDeviceInfo();
            Map<String, Object> map1 = new HashMap<>();
            map1.put("loginName", "13800000000");

            map.put("req", map1);

            Gson gson = new Gson();
            String json = gson.toJson(map);

            JSONObject jsonObject = new JSONObject(json);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://api.example:8084//api/notice/clinic/transfer/deny.json", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try{
                        Toast.makeText(getInstance(), response.toString(), Toast.LENGTH_SHORT).show();
                        if (response.getInt("status") == 200) {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                }
            });

            GlobalApp.addRequest(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }
}
