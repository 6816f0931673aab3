/*
 * Shows and edits an appointment setting: an on/off switch, seven day checkboxes and a start/end
 * time window, then posts them to the server. onCreate binds the views and calls
 * initClinicSetting, which copies openClinicSetting and validTime into the widgets and parses the
 * "HH:mm" strings into the startTime and endTime Date fields. The two time pickers in onClick keep
 * startTime no later than endTime and write each accepted time back into validTime.
 * updateClinicSetting reads the widgets back into the same two objects and sends them as JSON; the
 * activity closes only when the reply has status 200.
 */
package com.raltafen.yunhis_patient.activity.index;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Setting;
import com.raltafen.yunhis_patient.bo.ValidTime;
import com.raltafen.yunhis_patient.bo.ValidTimePost;
import com.google.gson.Gson;
import com.syvovex.switchbutton.SwitchButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ClinicSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the most recently created instance; getInstance() hands it out as the Context for the
     * time pickers and toasts, and each onCreate overwrites it.
     */
    private static BaseActivity instance;
    public SwitchButton switchBtn;
    CheckBox dayCheck_1;
    CheckBox dayCheck_2;
    CheckBox dayCheck_3;
    CheckBox dayCheck_4;
    CheckBox dayCheck_5;
    CheckBox dayCheck_6;
    CheckBox dayCheck_7;
    TextView startTimeText;
    TextView endTimeText;
    /**
     * Only the hour and minute of startTime and endTime are meaningful; both are built on the
     * current day with seconds set to 0, and the pickers compare against them.
     */
    Date startTime;
    Date endTime;

    /**
     * Formats in 24-hour form, so 9:05 pm becomes "21:05", the same shape initClinicSetting splits
     * on ':'.
     */
    DateFormat timeFormat = new SimpleDateFormat("HH:mm");

    ValidTime validTime;
    Setting openClinicSetting;

    TextView saveBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinic_setting);
        instance = this;
        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        saveBtn = (TextView) $(R.id.saveBtn);
        saveBtn.setOnClickListener(this);

        switchBtn = (SwitchButton) $(R.id.switchBtn);

        dayCheck_1 = (CheckBox) $(R.id.dayCheck_1);
        dayCheck_1.setOnClickListener(this);
        dayCheck_2 = (CheckBox) $(R.id.dayCheck_2);
        dayCheck_2.setOnClickListener(this);
        dayCheck_3 = (CheckBox) $(R.id.dayCheck_3);
        dayCheck_3.setOnClickListener(this);
        dayCheck_4 = (CheckBox) $(R.id.dayCheck_4);
        dayCheck_4.setOnClickListener(this);
        dayCheck_5 = (CheckBox) $(R.id.dayCheck_5);
        dayCheck_5.setOnClickListener(this);
        dayCheck_6 = (CheckBox) $(R.id.dayCheck_6);
        dayCheck_6.setOnClickListener(this);
        dayCheck_7 = (CheckBox) $(R.id.dayCheck_7);
        dayCheck_7.setOnClickListener(this);

        startTimeText = (TextView) $(R.id.startTime);
        startTimeText.setOnClickListener(this);
        endTimeText = (TextView) $(R.id.endTime);
        endTimeText.setOnClickListener(this);

        // 初始化预约设置
        initClinicSetting();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                this.finish();
                break;
            case R.id.saveBtn:
                updateClinicSetting();
                break;
            case R.id.startTime:
                // The picker opens preset to the current start time.
                int hour = startTime.getHours();
                int minute = startTime.getMinutes();
                TimePickerDialog startTimeDialog = new TimePickerDialog(getInstance(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Date date = new Date();
                        date.setHours(hourOfDay);
                        date.setMinutes(minute);
                        date.setSeconds(0);
                        // A start after endTime is rejected with a toast and nothing changes, so
                        // startTime never passes endTime through this dialog.
                        if(date.after(endTime)) {
                            Toast.makeText(ClinicSettingActivity.getInstance(), "开始时间不可晚于结束时间", Toast.LENGTH_SHORT).show();
                        } else {
                            // Date, validTime string and label are updated together; the label
                            // shows the string just stored in validTime.
                            startTime = date;
                            validTime.setStart_Time(timeFormat.format(startTime));
                            startTimeText.setText(validTime.getStart_Time());
                        }
                    }
                }, hour, minute, true);
                startTimeDialog.show();
                break;
            case R.id.endTime:
                // Reuses the hour and minute locals declared in the startTime case, since all
                // cases of a switch share one scope.
                hour = endTime.getHours();
                minute = endTime.getMinutes();
                TimePickerDialog endTimeDialog = new TimePickerDialog(getInstance(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Date date = new Date();
                        date.setHours(hourOfDay);
                        date.setMinutes(minute);
                        date.setSeconds(0);
                        // Mirror of the start check: an end before startTime is rejected with the
                        // same toast text and the old end stays.
                        if(date.before(startTime)) {
                            Toast.makeText(ClinicSettingActivity.getInstance(), "开始时间不可晚于结束时间", Toast.LENGTH_SHORT).show();
                        } else {
                            endTime = date;
                            validTime.setEnd_Time(timeFormat.format(endTime));
                            endTimeText.setText(validTime.getEnd_Time());
                        }
                    }
                }, hour, minute, true);
                endTimeDialog.show();
                break;
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }

    public void initClinicSetting(){
        // Any nonzero Range_Equal turns the switch on; updateClinicSetting writes back only 1 or
        // 0.
        switchBtn.setChecked(openClinicSetting.getRange_Equal() != 0);

        // Each day flag follows the same rule: nonzero means checked, and the save path stores 1
        // or 0.
        dayCheck_1.setChecked(validTime.getD1() != 0);
        dayCheck_2.setChecked(validTime.getD2() != 0);
        dayCheck_3.setChecked(validTime.getD3() != 0);
        dayCheck_4.setChecked(validTime.getD4() != 0);
        dayCheck_5.setChecked(validTime.getD5() != 0);
        dayCheck_6.setChecked(validTime.getD6() != 0);
        dayCheck_7.setChecked(validTime.getD7() != 0);

        startTimeText.setText(validTime.getStart_Time());
        endTimeText.setText(validTime.getEnd_Time());

        // Splits each "HH:mm" string on ':', e.g. "08:30" gives hours 8 and minutes 30; a string
        // with no ':' throws ArrayIndexOutOfBoundsException and a non-numeric part throws
        // NumberFormatException.
        startTime = new Date();
        startTime.setHours(Integer.parseInt(validTime.getStart_Time().split(":")[0]));
        startTime.setMinutes(Integer.parseInt(validTime.getStart_Time().split(":")[1]));
        startTime.setSeconds(0);
        endTime = new Date();
        endTime.setHours(Integer.parseInt(validTime.getEnd_Time().split(":")[0]));
        endTime.setMinutes(Integer.parseInt(validTime.getEnd_Time().split(":")[1]));
        endTime.setSeconds(0);

        // Rewrites the labels set above in normalised form, so a stored "8:5" is shown as "08:05".
        startTimeText.setText(timeFormat.format(startTime));
        endTimeText.setText(timeFormat.format(endTime));
    }

    /**
     * Reads every widget back into openClinicSetting and validTime before building the request, so
     * unsaved UI state is what gets sent.
     */
    public void updateClinicSetting(){
        openClinicSetting.setRange_Equal(switchBtn.isChecked()?1:0);

        validTime.setD1(dayCheck_1.isChecked()?1:0);
        validTime.setD2(dayCheck_2.isChecked()?1:0);
        validTime.setD3(dayCheck_3.isChecked()?1:0);
        validTime.setD4(dayCheck_4.isChecked()?1:0);
        validTime.setD5(dayCheck_5.isChecked()?1:0);
        validTime.setD6(dayCheck_6.isChecked()?1:0);
        validTime.setD7(dayCheck_7.isChecked()?1:0);

        // validTime is wrapped for sending, then its start and end are set to epoch milliseconds
        // taken from the Date fields, which carry the current day as well as the chosen time.
        ValidTimePost validTimePost = new ValidTimePost(validTime);
        validTimePost.setStart_Time(startTime.getTime());
        validTimePost.setEnd_Time(endTime.getTime());

        try {
            // The server expects the device info map with this setting payload nested under "req".
            Map deviceInfo = GlobalApp.getDeviceInfo();
            Map reqInfo = new HashMap();
            reqInfo.put("openClinicSettingId",openClinicSetting.getId());
            reqInfo.put("openClinicSettingValue",openClinicSetting.getRange_Equal());
            reqInfo.put("validtime",validTimePost);
            deviceInfo.put("req", reqInfo);
            // Serialised with Gson and reparsed into a JSONObject because Volley's
            // JsonObjectRequest takes an org.json body.
            JSONObject initParam = new JSONObject(new Gson().toJson(deviceInfo));

            // With a non-null body this Volley constructor sends a POST.
            JsonObjectRequest initReq = new JsonObjectRequest(
                    "http://www.clinic-service.example:8084//api/setting/update/PushToggleSetting.json",
                    initParam,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                int status = response.getInt("status");
                                // Only status 200 closes the screen; other statuses, parse errors
                                // and network errors only print a stack trace and leave the edits
                                // on screen.
                                if (status == 200) {
                                    finish();
                                }
                            }catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }
            );
            // Queued through GlobalApp; Volley delivers the listeners on the main thread.
            GlobalApp.addRequest(initReq);
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
