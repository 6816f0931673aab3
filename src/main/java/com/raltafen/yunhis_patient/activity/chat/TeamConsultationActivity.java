/*
 * Lets a patient pick a team and send a team consultation request for it. Tapping the team row
 * opens TeamConsultationListActivity for a result. When that screen returns with result code
 * TEAM_CONSULTATION_LIST_ACTIVITY and a UserTeam extra, initTeamDetail shows the team name, lists
 * its members and fills attenders. The submit button posts the current user id, the team id and
 * the attenders list; status 200 closes the screen, and any other status shows the server's
 * message. The team and attenders fields carry the selection between these steps.
 */
package com.raltafen.yunhis_patient.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Attender;
import com.raltafen.yunhis_patient.bo.UserTeam;
import com.google.gson.Gson;
import com.syvovex.loading.LoadingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发起团队会诊（患者发起）  发起团队会诊
 */
public class TeamConsultationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The list screen sets this as its result code when a team is tapped; onActivityResult matches
     * on the result code, not on the request code.
     */
    public static final int TEAM_CONSULTATION_LIST_ACTIVITY = 10;
    public static final String NO_TEAM_MESSAGE = "请选择团队";
    public static final String TEAM_CONSULTATION_SUCCESS_MESSAGE = "发起会诊成功";

    Button teamConsultationBtn;
    LinearLayout memberList;
    LinearLayout teamBtn;
    TextView teamName;


    /**
     * Stays null until a team comes back; doTeamConsultation sends nothing while it is null.
     */
    UserTeam team = null;
    /**
     * Members to send as attenders; initTeamDetail rebuilds it for each chosen team.
     */
    ArrayList<Attender> attenders = new ArrayList<>();

    private static BaseActivity instance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_consultation);
        instance = this;
        backBtn=(LinearLayout)$(R.id.back_btn);
        backBtn.setOnClickListener(this);
        teamBtn=(LinearLayout)$(R.id.teamBtn);
        teamBtn.setOnClickListener(this);
        teamConsultationBtn = (Button)$(R.id.teamConsultationBtn);
        teamConsultationBtn.setOnClickListener(this);
        memberList = (LinearLayout)$(R.id.member_list);
        teamName = (TextView)$(R.id.teamName);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.teamBtn:
                Intent intent = new Intent(getInstance(), TeamConsultationListActivity.class);
                // Request code 0 is not checked when the result returns.
                startActivityForResult(intent, 0);
                break;
            case R.id.teamConsultationBtn:
                doTeamConsultation();
                break;
        }
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as RESULT_CANCELED after a back press, leaves the current
        // team and members unchanged.
        switch (resultCode) {
            case TEAM_CONSULTATION_LIST_ACTIVITY:
                team = (UserTeam)data.getSerializableExtra(TeamConsultationListActivity.TEAM);
                initTeamDetail();
                break;

            default:
                break;
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }




    /**
     * Clears the rows and the attenders list before rebuilding, so choosing a second team replaces
     * the first team's members instead of adding to them.
     */
    public void initTeamDetail() {
        teamName.setText(team.getTeam_Name());
        memberList.removeAllViews();
        attenders.clear();
        List<UserTeam> userTeams = team.getUserteams();
        for(final UserTeam userTeam : userTeams){
            final Attender attender = new Attender();
            // Both the attender id and the attender name are set to the member id.
            attender.setIsa_Attender_Id(userTeam.getMember_Id());
            attender.setIsa_Attender_Name( userTeam.getMember_Id());
            View view = View.inflate(getInstance(), R.layout.list_team_consultation,null);
            ((TextView)view.findViewById(R.id.team_member_name)).setText( userTeam.getMember_Id());
            // Toggles the row: a checked box removes the attender, an unchecked one adds it, and
            // then the box flips.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox)v.findViewById(R.id.team_member_check);
                    if(checkBox.isChecked()){
                       attenders.remove(attender);
                    }else{
                        attenders.add(attender);
                    }
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
            // The simulated click runs the toggle once, so a row whose box starts unchecked
            // becomes checked and its attender is added. Removing the listener afterwards means
            // later taps cannot change that selection.
            view.performClick();
            view.setOnClickListener(null);
            memberList.addView(view);
        }
    }


    /**
     * 发起会诊
     */
    public void doTeamConsultation() {
        try {

            // Without a chosen team, only a prompt is shown.
            if(team==null){
                Toast.makeText(getInstance(),NO_TEAM_MESSAGE,Toast.LENGTH_SHORT).show();
                return;
            }
            // An open dialog is reused; every outcome below closes it and sets the field to null
            // so the next call creates a new one.
            if(loading == null){
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }
            // The body is the device info map plus "req", which holds {"consultation":
            // {cic_Inviter_Id, cic_Team_Id}, "attenders": [...]}.
            Map<String, Object> info = GlobalApp.getDeviceInfo();
            Map<String,Object> req = new HashMap<>();
            Map<String, Object> consultation = new HashMap<>();
            consultation.put("cic_Inviter_Id", GlobalApp.getUserId_2());
            consultation.put("cic_Team_Id",team.getTeam_Id()); // 团队Id
            req.put("consultation",consultation);
            req.put("attenders",attenders);
            info.put("req",req);

            Gson gson = new Gson();
            // Gson turns the maps and Attender objects into JSON text, which is parsed into the
            // JSONObject that the Volley request takes.
            JSONObject jsonObject = new JSONObject(gson.toJson(info));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://api.clinic.example:8084//api/clinic/consultation/apply.json",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Volley delivers this on the main thread; the dialog is closed before
                            // the status is read so it closes on every reply.
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            try {
                                int status  = response.getInt("status");
                                // Only status 200 counts as success and closes the screen; any
                                // other status shows the server's "msg" text.
                                if(status == 200){
                                    Toast.makeText(getInstance(),TEAM_CONSULTATION_SUCCESS_MESSAGE,Toast.LENGTH_SHORT).show();
                                    finish();
                                }else{
                                    Toast.makeText(getInstance(),response.getString("msg"),Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {

                                // A reply that lacks status or msg is only logged.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure is only logged with no message to the user; team
                            // and attenders stay set, so tapping submit again resends the request.
                            error.printStackTrace();
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                        }
                    });

            // The request is queued and this method returns before any reply arrives.
            GlobalApp.addRequest(jsonObjectRequest);
        }catch (Exception e){
            // A failure while building the body closes the dialog so it does not stay open.
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }
}
