/*
 * Shows a list of price options passed in by the caller and returns the one tapped. onCreate picks
 * the ChargingPrepares list that matches REQUEST_CODE (first-visit, follow-up or volunteer-service
 * pricing), and initNumberList turns each entry into a row. Tapping a row returns that price along
 * with the original request code, then closes the screen. The back button closes it without
 * setting a result.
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
import com.raltafen.yunhis_patient.bo.ChargingPrepares;

import java.util.ArrayList;

public class ChangeSettingDoubleActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout optionList;

    /**
     * Set in onCreate before initNumberList runs, because getInstance feeds it to the inflater as
     * its context.
     */
    private static BaseActivity instance;
    ArrayList<ChargingPrepares> items = new ArrayList<>();
    public static final String FIRST_CHARGING_PREPARES = "FIRST_CHARGING_PREPARES";
    public static final String FURTHER_CHARGING_PREPARES = "FURTHER_CHARGING_PREPARES";
    public static final String VOLUNTEER_CHARGING_PREPARES = "VOLUNTEER_CHARGING_PREPARES";
    public static final String OPTION_TEXT = "OPTION_TEXT";
    public static final String REQUEST_CODE = "REQUEST_CODE";
    public static final int CHARGE_SETTING_DOUBLE_ACTIVITY = 20;
    int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_setting_option);
        instance = this;
        // A missing code defaults to 0. That matches no case and leaves items as the empty list,
        // so no options appear. For codes 4 to 6 the caller must also supply the matching extra. A
        // missing extra yields null, and initNumberList would then throw on items.size().
        requestCode = getIntent().getIntExtra(REQUEST_CODE, 0);
        switch (requestCode) {
            case 4://首诊定价
                items = (ArrayList<ChargingPrepares>) getIntent().getSerializableExtra(FIRST_CHARGING_PREPARES);
                break;
            case 5://复诊定价
                items = (ArrayList<ChargingPrepares>) getIntent().getSerializableExtra(FURTHER_CHARGING_PREPARES);
                break;
            case 6://志愿服务定价
                items = (ArrayList<ChargingPrepares>) getIntent().getSerializableExtra(VOLUNTEER_CHARGING_PREPARES);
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
        optionList.removeAllViews();

        for (int i=0; i< items.size(); i++) {
            // Copied into a final local so each listener keeps its own index. With three prices,
            // the second row returns items.get(1).
            final int pos = i;
            LayoutInflater inflater = LayoutInflater.from(getInstance());
            final View optionLayoutView = inflater.inflate(R.layout.option, null);
            TextView optionText = (TextView) optionLayoutView.findViewById(R.id.option_text);
            optionText.setText(items.get(i).getPrice() + "");
            optionLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra(OPTION_TEXT, items.get(pos).getPrice());
                    // Echoing the request code lets the caller tell which of the three price
                    // settings the value belongs to.
                    intent.putExtra(REQUEST_CODE, requestCode);
                    // The result code is CHARGE_SETTING_DOUBLE_ACTIVITY rather than RESULT_OK, so
                    // the caller must test for that value.
                    setResult(CHARGE_SETTING_DOUBLE_ACTIVITY, intent);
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
