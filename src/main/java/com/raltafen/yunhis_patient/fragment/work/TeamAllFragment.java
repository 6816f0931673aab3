/*
 * Loads the list of doctor teams from the server and shows each team as a tappable row.
 * onCreateView keeps the row container and starts getTeamList, which posts the device info as a
 * JSON body. The success callback replaces items and calls initTeamList to rebuild the rows.
 * Tapping a row opens TeamAllDetailActivity with that team. The loading dialog field is shared by
 * the request code and both callbacks.
 */
package com.raltafen.yunhis_patient.fragment.work;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.work.TeamAllDetailActivity;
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

public class TeamAllFragment extends Fragment {
    LinearLayout teamList;

    /**
     * Created lazily by getTeamList and set back to null by either callback, so each new request
     * builds a fresh dialog.
     */
    private Dialog loading;

    //方法：获取fragment实例
    public static TeamAllFragment newInstance() {
        return new TeamAllFragment();
    }

    //方法：创建fragment内容视图
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_team_all, container, false);
        teamList = (LinearLayout) rootView.findViewById(R.id.team_list);
        // The request is asynchronous, so the view is returned empty and the rows appear only once
        // the response arrives.
        getTeamList();
        return rootView;
    }

    /**
     * Holds the last loaded teams; each successful response replaces the whole list rather than
     * appending to it.
     */
    ArrayList<UserTeam> items = new ArrayList<>();
    public void getTeamList(){
        if(loading == null){
            loading = LoadingUtil.createLoadingDialog(getActivity(), null);
        }
        try {
            Map<String, Object> params = GlobalApp.getDeviceInfo();
            Map<String, String> req = new HashMap<>();
            // The body is the device info map plus an empty "req" object, for example {...device
            // fields..., "req":{}}.
            params.put("req", req);
            // Gson turns the map into a string and org.json parses it back, because
            // JsonObjectRequest takes a JSONObject body; a body that is not null makes Volley send
            // a POST.
            JSONObject data = new JSONObject(new Gson().toJson(params));
            JsonObjectRequest request = new JsonObjectRequest("http://his.example:8084//api/doc/team/list.json", data,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Closed before parsing, so the dialog also goes away when the status
                            // is not 200 or parsing throws.
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            try {
                                // Any other status leaves items and the rows unchanged and shows
                                // nothing to the user.
                                if (response.getInt("status") == 200) {
                                    JSONArray items = response.getJSONObject("object").getJSONArray("userteams");
                                    // The local items shadows the field, hence the qualified name;
                                    // the date format lets Gson fill Date fields written in that
                                    // pattern.
                                    TeamAllFragment.this.items = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(items.toString(), new TypeToken<List<UserTeam>>() {}.getType());
                                    initTeamList();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            // The fragment may be detached by the time the error arrives, so the
                            // toast is skipped when there is no activity.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            );
            GlobalApp.addRequest(request);
        }catch (Exception e){
            // Only building the body can throw here; in that case no request is sent and neither
            // callback runs.
            e.printStackTrace();
        }
    }

    public void initTeamList(){
        // Clearing first stops repeated loads from stacking duplicate rows.
        teamList.removeAllViews();
        for(UserTeam team : items){
            // Joins the member ids of the team's nested userteams with ", "; for example, ids 3
            // and 7 give "3, 7", and no members give an empty string.
            String memberIds = "";
            for(int i=0; i<team.getUserteams().size(); i++){
                UserTeam t = team.getUserteams().get(i);
                if(i > 0){
                    memberIds += ", ";
                }
                memberIds += t.getMember_Id();
            }
            View teamItem = LayoutInflater.from(getActivity()).inflate(R.layout.list_team_all, null);
            TextView teamName = (TextView) teamItem.findViewById(R.id.team_name);
            teamName.setText(team.getTeam_Name());
            TextView memberNames = (TextView) teamItem.findViewById(R.id.member_names);
            memberNames.setText(memberIds);
            teamItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), TeamAllDetailActivity.class);
                    // The whole UserTeam goes along under the key "TEAM"; because this is the
                    // fragment's own startActivityForResult, any result comes back to this
                    // fragment with request code 0.
                    intent.putExtra("TEAM", team);
                    startActivityForResult(intent, 0);
                }
            });
            teamList.addView(teamItem);
        }
    }
}
