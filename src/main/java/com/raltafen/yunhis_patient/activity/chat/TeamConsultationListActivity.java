/*
 * Fetches the current user's teams and returns the one the user taps to the caller. onCreate
 * starts getTeamList. That method posts the user id, and on status 200 it parses object.userteams
 * into items with Gson and calls initTeamList, which builds one row per team. Tapping a row puts
 * that UserTeam under the TEAM extra, sets result code
 * TeamConsultationActivity.TEAM_CONSULTATION_LIST_ACTIVITY and finishes. That value is the code
 * TeamConsultationActivity checks before reading the extra.
 */
package com.raltafen.yunhis_patient.activity.chat;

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
import com.raltafen.yunhis_patient.bo.UserTeam;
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
 * 发起团队会诊（患者发起）  发起团队会诊  点击团队按钮之后转到 TeamConsultationListActivity 选择具体的团队
 */
public class TeamConsultationListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key shared with TeamConsultationActivity, which reads the chosen team back under it.
     */
    public static final String TEAM = "TEAM";
    LinearLayout teamList;
    /**
     * Replaced as a whole on each successful fetch.
     */
    ArrayList<UserTeam> items = new ArrayList<>();
    private static BaseActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_consultation_list);
        instance = this;
        backBtn=(LinearLayout)$(R.id.back_btn);
        backBtn.setOnClickListener(this);
        teamList = (LinearLayout)$(R.id.team_list);

        getTeamList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
        }
    }


    public static BaseActivity getInstance() {
        return instance;
    }

    /**
     * 获取团队列表
     */
    public void getTeamList() {
        try {
            // An open dialog is reused; each outcome closes it and clears the field.
            if(loading == null){
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }
            // The body is the device info map plus "req" holding {"userId": current user id}.
            Map<String, Object> info = GlobalApp.getDeviceInfo();
            Map<String,Object> req = new HashMap<>();
            req.put("userId", GlobalApp.getUserId_2());
            info.put("req",req);

            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(gson.toJson(info));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://api.clinic.example:8084//api/doc/team/list.json",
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
                                    JSONArray docList = object.getJSONArray("userteams");
                                    // The date format lets Gson parse date fields written as
                                    // year-month-day hour:minute:second. A missing object or
                                    // userteams key throws here, is only logged, and leaves the
                                    // list empty.
                                    items =  new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(docList.toString(), new TypeToken<List<UserTeam>>(){}.getType());

                                    initTeamList();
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
                            // A network failure is only logged; the screen stays with no rows.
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

    public void initTeamList() {
        // Old rows are removed first so a repeated fetch does not show teams twice.
        teamList.removeAllViews();
        for(final UserTeam team:items){
            View view = LayoutInflater.from(getInstance()).inflate(R.layout.list_team_consultation_list, null);
            ((TextView) view.findViewById(R.id.team_name)).setText(team.getTeam_Name());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra(TEAM,team);
                    // Uses a custom result code instead of RESULT_OK, because the caller's switch
                    // on the result code relies on this exact value.
                    setResult(TeamConsultationActivity.TEAM_CONSULTATION_LIST_ACTIVITY, intent);
                    finish();
                }
            });

            teamList.addView(view);

        }
    }
}
