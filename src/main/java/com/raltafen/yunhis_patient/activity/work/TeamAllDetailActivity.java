/*
 * Shows one team passed in through the TEAM extra and lets the current user ask to join it.
 * onCreate reads the UserTeam, binds the views and calls initTeamDetail, which draws the team
 * name, a "name: id" line and one row per member. The join button opens a confirmation dialog, and
 * its OK button calls applyTeam. applyTeam posts a join request and closes the screen when the
 * server answers with status 200. The static instance field holds the most recently created
 * activity and serves as the Context for dialogs, inflation and toasts.
 */
package com.raltafen.yunhis_patient.activity.work;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.syvovex.loading.LoadingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TeamAllDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate, so it points at the most recently created TeamAllDetailActivity;
     * getInstance returns it.
     */
    private static BaseActivity instance;
    TextView teamName;
    TextView teamIntroduce;
    LinearLayout   memberList;
    TextView joinBtn;
    ArrayList<String> items = new ArrayList<>();
    /**
     * Intent extra key; the launching screen puts a UserTeam under it, and onCreate casts it back
     * from getSerializableExtra.
     */
    public static final String TEAM = "TEAM";
    UserTeam team;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_all_detail);
        this.instance = this;
        // team must be set before initTeamDetail runs below, since that method dereferences it; a
        // missing extra leaves it null.
        team=(UserTeam)getIntent().getSerializableExtra(TEAM);

        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        teamName = $(R.id.team_name);
        teamIntroduce = $(R.id.team_introduce);
        joinBtn = $(R.id.joinBtn);
        joinBtn.setOnClickListener(this);
        memberList = $(R.id.member_list);
        initTeamDetail();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.joinBtn:
                // Only the OK button sends the request; cancel closes the dialog and changes
                // nothing.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getInstance());
                builder.setTitle("提示");
                builder.setMessage("确认加入团队吗?");

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        applyTeam();
                    }
                });

                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
                break;
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }


    public void initTeamDetail() {
        // Clearing first keeps rows from piling up if this method is called again.
        memberList.removeAllViews();
        teamName.setText(team.getTeam_Name());
        // For a team named Alpha with id 7 this shows "Alpha: 7".
        teamIntroduce.setText(team.getTeam_Name()+": "+team.getTeam_Id());

        // Each entry of getUserteams is a member record; only its member id is shown, in one
        // inflated row per member.
        for (int i=0;i<team.getUserteams().size();i++) {
            UserTeam item=team.getUserteams().get(i);
            View view = LayoutInflater.from(getInstance()).inflate(R.layout.list_team_all_detaill, null);
            TextView name = (TextView) view.findViewById(R.id.doctor_name);
            name.setText(item.getMember_Id());

            memberList.addView(view);
        }
    }

    public void  applyTeam(){
        try {
            //显示加载
            if(loading==null){
                // An already open loading dialog is reused; every callback path below closes it
                // and sets loading back to null, so the next call creates a fresh one.
                loading=LoadingUtil.createLoadingDialog(getInstance(), null);
            }
            //获取设备信息
            Map<String, Object> map = GlobalApp.getDeviceInfo();
            Map<String, Object> map2 = new HashMap<>();
            map2.put("docId", GlobalApp.getUserId_2());
            map2.put("teamId", team.getTeam_Id());
            // The body is the device-info map with the payload nested under "req", e.g. {...,
            // "req": {"docId": <current user>, "teamId": <this team>}}.
            map.put("req", map2);
            Gson gson = new Gson();
            String remote_url = "http://www.api-host.example:8084//api/doc/team/apply/join.json";
            // Volley sends this as a POST because a JSON body is supplied. The body is built by
            // passing the map through Gson into a JSONObject, and a failure there lands in the
            // outer catch.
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
                                    Toast.makeText(TeamAllDetailActivity.getInstance(), "申请加入成功", Toast.LENGTH_SHORT).show();

                                    // Finishing on success returns the user to the screen that
                                    // launched this one.
                                    finish();
                                } else {
                                    Toast.makeText(TeamAllDetailActivity.getInstance(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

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
                            loading=null;
                            Toast.makeText(TeamAllDetailActivity.getInstance(), "申请加入失败，请稍后重试", Toast.LENGTH_SHORT).show();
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


}
