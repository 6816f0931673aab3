/*
 * Lets the user pick one of a list of time settings supplied by the caller and returns the choice.
 * onCreate selects the SettingPrepares list for REQUEST_CODE (volunteer-service time or follow-up
 * time), and initNumberList adds one row per entry showing getRange_Equal. A tap returns that
 * value and the request code as the result, then closes the screen. Back closes it with no result.
 */
package com.raltafen.yunhis_patient.activity.work;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.bo.SettingPrepares;

import java.util.ArrayList;

public class ChangeSettingIntActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout optionList;

    /**
     * Assigned in onCreate ahead of initNumberList, which inflates its rows through getInstance.
     */
    private static BaseActivity instance;
    ArrayList<SettingPrepares> items = new ArrayList<>();
    public static final String VOLUNTEER_TIME_SETTING_PREPARES = "VOLUNTEER_TIME_SETTING_PREPARES";
    public static final String FOLLOWUP_TIME_SETTING_PREPARES = "FOLLOWUP_TIME_SETTING_PREPARES";
    public static final String OPTION_TEXT = "OPTION_TEXT";
    public static final String REQUEST_CODE = "REQUEST_CODE";
    public static final int CHARGE_SETTING_INT_ACTIVITY = 10;
    int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_setting_option);
        instance = this;
        // With no code the default 0 matches no case, so items stays empty and nothing is listed.
        // Codes 2 and 3 need their matching extra, since a missing one leaves items null and the
        // loop would throw.
        requestCode = getIntent().getIntExtra(REQUEST_CODE, 0);
        switch (requestCode) {
            case 2://志愿服务时间
                items = (ArrayList<SettingPrepares>) getIntent().getSerializableExtra(VOLUNTEER_TIME_SETTING_PREPARES);
                break;
            case 3://复诊时间
                items = (ArrayList<SettingPrepares>) getIntent().getSerializableExtra(FOLLOWUP_TIME_SETTING_PREPARES);
                break;
            default:
                break;
        }

        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        optionList = (LinearLayout) $(R.id.option_list);
        initNumberList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    public void initNumberList() {
        // Clears existing rows so a second call does not duplicate them.
        optionList.removeAllViews();

        for (int i=0; i< items.size(); i++) {
            // Each listener captures its own final index, so row i always returns items.get(i).
            final int pos = i;
            LayoutInflater inflater = LayoutInflater.from(getInstance());
            final View optionLayoutView = inflater.inflate(R.layout.option, null);
            TextView optionText = (TextView) optionLayoutView.findViewById(R.id.option_text);
            optionText.setText(items.get(i).getRange_Equal() + "");
            optionLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra(OPTION_TEXT, items.get(pos).getRange_Equal());
                    intent.putExtra(REQUEST_CODE, requestCode);
                    // Returned with result code CHARGE_SETTING_INT_ACTIVITY, not RESULT_OK,
                    // together with the request code so the caller knows which setting changed.
                    setResult(CHARGE_SETTING_INT_ACTIVITY, intent);
                    finish();
                }
            });
            optionList.addView(optionLayoutView);
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }
}
