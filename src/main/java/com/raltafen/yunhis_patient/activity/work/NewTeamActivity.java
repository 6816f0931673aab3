/*
 * Shows a grid of team members, five per row. onCreate wires the back and save buttons, which both
 * just close the screen, then fills items with sixteen labels. It then calls initMenberList, which
 * inflates one column view per item, gives each the same computed width, and groups the columns
 * into row views added to teamMemberTable.
 */
package com.raltafen.yunhis_patient.activity.work;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.util.DensityUtil;

import java.util.ArrayList;

public class NewTeamActivity extends BaseActivity implements View.OnClickListener{
    TextView saveBtn;
    LinearLayout teamMemberTable;
    LinearLayout teamMemberAdd;
    LinearLayout teamMemberRemove;

    private static BaseActivity instance;
    ArrayList<String> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_team);
        instance = this;

        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        saveBtn = (TextView) $(R.id.saveBtn);
        saveBtn.setOnClickListener(this);

        teamMemberTable = (LinearLayout) $(R.id.team_member_table);
        teamMemberAdd = (LinearLayout) $(R.id.team_member_add);
        teamMemberRemove = (LinearLayout) $(R.id.team_member_remove);


        for (int i=1; i < 17; i++) {
            items.add("userTeam member " + i);
        }

        initMenberList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.saveBtn:
                finish();
                break;
            default:
                break;
        }
    }

    public void initMenberList() {
        // Only a starting value. When items is non-empty it is replaced at index 0, before any
        // column is added to it.
        LinearLayout rowLayoutView = (LinearLayout) LayoutInflater.from(getInstance()).inflate(R.layout.team_member_column, null).findViewById(R.id.team_member_column);

        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Splits the screen width, less 15 dp of margin on each side, into five equal columns. For
        // example, a 1080 px screen where dip2px returns 45 gives (1080 - 90) / 5 = 198 px per
        // column.
        int width = (screenWidth - (DensityUtil.dip2px(this, 15)*2)) / 5 ;
        // This one LayoutParams object is shared by every column, so changing it later resizes
        // them all.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = width;

        // five members per row
        for (int i=0; i< items.size(); i++) {
            if (i%5 == 0) {
                LayoutInflater inflater = LayoutInflater.from(getInstance());
                rowLayoutView = (LinearLayout) inflater.inflate(R.layout.team_member_row, null).findViewById(R.id.team_member_row);
            }

            LayoutInflater inflater = LayoutInflater.from(getInstance());
            LinearLayout columnLayoutView = (LinearLayout) inflater.inflate(R.layout.team_member_column, null).findViewById(R.id.team_member_column);
            columnLayoutView.setLayoutParams(layoutParams);

            rowLayoutView.addView(columnLayoutView);

            // A row is added once it holds five columns, or at the last item. The sixteen items
            // give rows of 5, 5, 5 and 1.
            if (i%5 == 4 || i == items.size()-1) {
                teamMemberTable.addView(rowLayoutView);
            }
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }
}
