/*
 * Shows a doctor passed in through the "DOCTOR" extra, lists that doctor's teams and lets the
 * current user apply to join. onCreate reads the SearchDoctor, shows its name and calls
 * getTeamList. getTeamList posts the doctor's id to the team-list endpoint and, on status 200,
 * parses object.userteams into items, which initTeamList draws as one row per team. Tapping a row
 * opens TeamAllDetailActivity for that team. The apply button calls applyTeam, which posts the
 * current user id and the doctor id and closes the screen on success. Both requests share the
 * inherited loading field.
 */
package com.raltafen.yunhis_patient.activity.work;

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
import com.raltafen.yunhis_patient.bo.SearchDoctor;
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

public class TeamPersonalDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate to the most recently created instance; it is the Context for the dialogs,
     * toasts, inflation and intents.
     */
    private static BaseActivity instance;
    TextView doctorName;
    LinearLayout   teamList;
    TextView applyBtn;
    ArrayList<UserTeam> items = new ArrayList<>();
    /**
     * Set from the extra in onCreate. Both getTeamList and applyTeam read its id, so it must be
     * present before either runs.
     */
    SearchDoctor doctor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_personal_detail);
        this.instance = this;
       // The key "DOCTOR" is a literal here, so the launching screen must use the same string.
       doctor=(SearchDoctor) getIntent().getSerializableExtra("DOCTOR");

        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        doctorName = $(R.id.doctor_name);
        // Dereferences doctor straight away, so a missing extra throws here.
        doctorName.setText(doctor.getName());
        applyBtn = $(R.id.applyBtn);
        applyBtn.setOnClickListener(this);
        teamList = $(R.id.team_list);

        getTeamList();
    }

    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.applyBtn:
                // No confirmation dialog is shown; the request goes out on the first tap.
                applyTeam();
                break;
            case R.id.back_btn:
                finish();
                break;
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }



    public void getTeamList() {
        try {
            //显示加载
            if(loading==null){
                // loading is shared with applyTeam. If both requests are in flight, the first
                // response closes the one dialog and sets the field to null for both.
                loading=LoadingUtil.createLoadingDialog(getInstance(), null);
            }
            //获取设备信息
            Map<String, Object> map = GlobalApp.getDeviceInfo();
            Map<String, Object> map2 = new HashMap<>();
            // The id sent is the displayed doctor's, not the current user's, so the list shows
            // that doctor's teams.
            map2.put("userId", doctor.getId());
            map.put("req", map2);
            Gson gson = new Gson();
            String remote_url = "http://www.api-host.example:8084//api/doc/team/list.json";
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(remote_url, new JSONObject(gson.toJson(map)),
                    //请求回调监听
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            LoadingUtil.closeDialog(loading);
                            loading=null;
                            try {
                                //获取返回值
                                if (jsonObject.getInt("status") == 200) {
                                    // The same payload shape as TeamListActivity expects. A
                                    // missing key throws and is only logged.
                                    JSONArray rs = jsonObject.getJSONObject("object").getJSONArray("userteams");
                                    Gson gson = new GsonBuilder()
                                            .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                    // Replaces items with the parsed list; any Date fields of
                                    // UserTeam are parsed with the pattern above.
                                    items = gson
                                            .fromJson(
                                                    rs.toString(),
                                                    new TypeToken<List<UserTeam>>() {
                                                    }.getType());
                                    initTeamList();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    //请求异常监听
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            volleyError.printStackTrace();
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            // Only transport or HTTP errors reach this listener; a reply with a
                            // non-200 status goes to onResponse instead.
                            Toast.makeText(TeamPersonalDetailActivity.getInstance(), "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });

            //加入消息队列
            GlobalApp.addRequest(jsonObjectRequest);

        } catch (Exception e) {
            // Reached when building the body fails before the request is queued, so the dialog
            // opened above is closed here.
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    public void initTeamList() {

        // Rows are appended and teamList is not cleared first, so each call adds a full set of
        // rows after any existing ones.
        for (final UserTeam team : items) {
            String member_names = "";
            for (int i=0;i<team.getUserteams().size();i++) {
                UserTeam item = team.getUserteams().get(i);
                // The separator goes before every member except the first, so member ids 3 and 5
                // give "3, 5".
                if(i>0){
                    member_names+=", ";
                }
                member_names+=item.getMember_Id();
            }
            View view = LayoutInflater.from(getInstance()).inflate(R.layout.list_team_personal_detail, null);
            TextView team_name = (TextView) view.findViewById(R.id.team_name);
            team_name.setText(team.getTeam_Name());
            TextView member_name = (TextView) view.findViewById(R.id.member_names);
            member_name.setText(member_names);

            TextView team_number = (TextView) view.findViewById(R.id.team_number);
            // Adding "" makes the count a String; setText(int) would look the number up as a
            // string resource id.
            team_number.setText(team.getUserteams().size()+"");
            view.setOnClickListener(new View.OnClickListener() {  //启动团队成员
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(getInstance(), TeamAllDetailActivity.class);
                    intent.putExtra(TeamAllDetailActivity.TEAM, team);
                    // Launched with request code 0. TeamAllDetailActivity finishes itself after a
                    // successful join, which returns the user here.
                    startActivityForResult(intent, 0);
                }
            });
            teamList.addView(view);
        }
    }

    public void  applyTeam(){
        try {
            //显示加载
            if(loading==null){
                loading=LoadingUtil.createLoadingDialog(getInstance(), null);
            }
            //获取设备信息
            Map<String, Object> map = GlobalApp.getDeviceInfo();
            Map<String, Object> map2 = new HashMap<>();
            // The body is {..., "req": {"docId": <current user>, "targetDocId": <this doctor>}},
            // posted to the same join endpoint as TeamAllDetailActivity but naming a doctor
            // instead of a team.
            map2.put("docId", GlobalApp.getUserId_2());
            map2.put("targetDocId", doctor.getId());
            map.put("req", map2);
            Gson gson = new Gson();
            String remote_url = "http://www.api-host.example:8084//api/doc/team/apply/join.json";
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(remote_url, new JSONObject(gson.toJson(map)),
                    //请求回调监听
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            LoadingUtil.closeDialog(loading);
                            loading=null;
                            try {
                                //获取返回值
                                if (jsonObject.getInt("status") == 200) {
                                    Toast.makeText(TeamPersonalDetailActivity.getInstance(), "申请发送成功，请等待审核", Toast.LENGTH_SHORT).show();

                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    //请求异常监听
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            volleyError.printStackTrace();
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            // Network and HTTP errors close the dialog and leave the screen open,
                            // so the user can tap apply again.
                            Toast.makeText(TeamPersonalDetailActivity.getInstance(), "申请发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });

            //加入消息队列
            GlobalApp.addRequest(jsonObjectRequest);

        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }
}
