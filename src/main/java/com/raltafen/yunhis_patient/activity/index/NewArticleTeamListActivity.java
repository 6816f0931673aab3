/*
 * Lets the user pick teams and returns the picked list to the caller. onCreate takes the current
 * selection from the TEAM_LIST extra, then getTeamList posts the device info plus the user id to
 * the team list endpoint. On a status 200 reply the userteams array becomes items. initTeamList
 * then adds one checkbox row per team, checked when its Team_Id is already in teams. Row taps add
 * teams to or remove them from teams, and the confirm button sends teams back with the
 * NEW_ARTICLE_TEAM_LIST_ACTIVITY result code.
 */
package com.raltafen.yunhis_patient.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class NewArticleTeamListActivity extends BaseActivity implements View.OnClickListener {
    public static final String TEAM_LIST = "TEAM_LIST";
    static BaseActivity instance;
    TextView confirmBtn;

    // 声明要展示的数据源
    ArrayList<UserTeam> items = new ArrayList<>();
    LinearLayout teamList;
    /**
     * Current selection: replaced by the caller's list in onCreate, changed by row taps, and
     * returned on confirm.
     */
    ArrayList<UserTeam> teams = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_article_team_list);
        instance = this;

        teams = (ArrayList<UserTeam>) getIntent().getSerializableExtra(TEAM_LIST);

        this.backBtn = $(R.id.back_btn);
        this.backBtn.setOnClickListener(this);

        this.confirmBtn = $(R.id.confirmBtn);
        this.confirmBtn.setOnClickListener(this);

        // The team rows go into the view this layout names dept_list.
        this.teamList = (LinearLayout) $(R.id.dept_list);

        this.getTeamList();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;

            case R.id.confirmBtn:
                Intent intent = new Intent();
                intent.putExtra(TEAM_LIST, teams);
                // The caller has to match on this constant rather than on RESULT_OK.
                setResult(NewArticleActivity.NEW_ARTICLE_TEAM_LIST_ACTIVITY, intent);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Here the loading dialog is created inside the try. A failed request only closes the dialog
     * and shows no message, so the list stays empty.
     */
    public void getTeamList() {
        try {
            if (null == loading) {
                loading = LoadingUtil.createLoadingDialog(this.getInstance(), null);
            }

            Map<String, Object> data = GlobalApp.getDeviceInfo();
            // The user id is nested under a req key next to the device info fields, giving
            // {...deviceInfo, req: {userId: ...}}.
            Map<String, Object> req = new HashMap<String, Object>();
            req.put("userId", GlobalApp.getUserId_2());
            data.put("req", req);

            JSONObject params = new JSONObject(new Gson().toJson(data));

            JsonObjectRequest jorequest = new JsonObjectRequest(
                    "http://www.hospital.example:8084//api/doc/team/list.json", params,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // Dismissed before parsing, so a non-200 status or a bad body still
                            // clears the dialog.
                            LoadingUtil.closeDialog(loading);
                            loading = null;

                            try {
                                int status = response.getInt("status");
                                if (status == 200) {
                                    // Expects {status, object: {userteams: [...]}}; a missing key
                                    // throws into the catch, and the rows are not rebuilt.
                                    JSONArray results = response.getJSONObject("object").getJSONArray("userteams");

                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

                                    items = gson.fromJson(results.toString(),
                                            new TypeToken<List<UserTeam>>() {}.getType());

                                    initTeamList();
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

            GlobalApp.addRequest(jorequest);
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    public void initTeamList() {
        // Cleared first so that repeated calls do not stack duplicate team rows.
        teamList.removeAllViews();

        for(final UserTeam team: items) {
            View deptView = LayoutInflater.from(this.getInstance()).inflate(R.layout.list_new_article_team, null);
            ((TextView) deptView.findViewById(R.id.team_name)).setText(team.getTeam_Name());

            final CheckBox checkBox = (CheckBox) deptView.findViewById(R.id.team_check);

            // The match is on Team_Id values rather than object identity. For example, a passed-in
            // team with Team_Id 3 checks the server row whose Team_Id is 3.
            for(UserTeam droptaem: teams) {
                if(droptaem.getTeam_Id().equals(team.getTeam_Id())) {
                    checkBox.setChecked(true);
                    break;
                }
            }

            deptView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list changes based on the box state before the toggle: a checked team is
                    // removed and then unchecked, and an unchecked team is added and then checked.
                    if(checkBox.isChecked()) {
                        teams.remove(team);
                    } else {
                        teams.add(team);
                    }

                    checkBox.setChecked(!checkBox.isChecked());
                }
            });

            teamList.addView(deptView);
        }
    }


    /**
     * Returns the newest instance, or null if onCreate has not run yet.
     */
    public static BaseActivity getInstance() {
        return instance;
    }

}
