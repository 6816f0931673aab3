/*
 * Shows a team the user belongs to, read from the TEAM extra: its name, a "name: id" line and one
 * row per member id. The quit button opens a confirmation dialog. Its OK button only closes this
 * screen, and cancel leaves it open. No network request is made here.
 */
package com.raltafen.yunhis_patient.activity.work;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.bo.UserTeam;

import java.util.ArrayList;

public class TeamDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the most recently created instance; getInstance returns it as the Context for dialogs
     * and inflation.
     */
    private static BaseActivity instance;
    TextView teamName;
    TextView teamIntroduce;
    LinearLayout   memberList;
    TextView quitBtn;
    public static final String TEAM = "TEAM";
    ArrayList<String> items = new ArrayList<>();
    UserTeam team;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_detail);
        this.instance = this;
        // Read before initTeamDetail, which needs team to be non-null.
        team=(UserTeam)getIntent().getSerializableExtra(TEAM);
        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        teamName = $(R.id.team_name);
        teamIntroduce = $(R.id.team_introduce);
        quitBtn = $(R.id.quitBtn);
        quitBtn.setOnClickListener(this);
        memberList = $(R.id.member_list);
        initTeamDetail();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.quitBtn:
                final AlertDialog.Builder builder = new AlertDialog.Builder(getInstance());
                builder.setTitle("提示");
                builder.setMessage("确认退出团队吗?");

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming only finishes this activity.
                        finish();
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
        // Removes earlier rows so that repeated calls redraw the list rather than append to it.
        memberList.removeAllViews();
        teamName.setText(team.getTeam_Name());
        teamIntroduce.setText(team.getTeam_Name()+": "+team.getTeam_Id());

        for (int i=0;i<team.getUserteams().size();i++) {
            UserTeam item=team.getUserteams().get(i);
            // Reuses the member row layout of TeamAllDetailActivity; each row shows one member id.
            View view = LayoutInflater.from(getInstance()).inflate(R.layout.list_team_all_detaill, null);
            TextView name = (TextView) view.findViewById(R.id.doctor_name);
            name.setText(item.getMember_Id() );

            memberList.addView(view);
        }
    }
}
