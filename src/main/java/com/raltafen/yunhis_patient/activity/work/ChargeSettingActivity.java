/*
 * Shows a doctor's consultation prices and related settings, lets the user change them, and saves
 * each change to the server. onCreate binds the views and calls getChargeSetting, which fetches
 * one JSON document, parses it into the Charge, Setting and option-list fields, and fills the
 * views through initChargeSetting. Tapping a value opens ChangeSettingIntActivity or
 * ChangeSettingDoubleActivity with a REQUEST_CODE and its option list; onActivityResult routes the
 * returned value into saveSetting or saveCharge. The two date pickers edit the validity range of
 * the default-volunteer setting. Each save changes the loaded object in place, so values must be
 * loaded before any edit, and each successful save reloads everything through getChargeSetting.
 */
package com.raltafen.yunhis_patient.activity.work;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Charge;
import com.raltafen.yunhis_patient.bo.ChargingPrepares;
import com.raltafen.yunhis_patient.bo.Setting;
import com.raltafen.yunhis_patient.bo.SettingPrepares;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargeSettingActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Set in onCreate and returned by getInstance. It serves as the Context for dialogs, toasts
     * and intents throughout the class, including inside the network callbacks.
     */
    private static BaseActivity instance = null;

    Setting freeAskItem;
    /**
     * Parsed from key "30" of the "setting" object in the server response. Its range value is
     * shown in freeFollowUpText.
     */
    Setting freeFollowUpItem;

    /**
     * Parsed from key "40" of the "setting" object. It holds the count shown in
     * defaultVolunteerText and the valid start and end times in epoch milliseconds, which the date
     * pickers edit.
     */
    Setting defaultVolunteerItem;

    /**
     * Parsed from keys "100", "101" and "102" of the "charging" object, the same numbers as the
     * TYPE_CHARGING_* constants sent back when saving.
     */
    Charge firstItem;
    Charge furtherItem;
    Charge volunteerItem;

    /**
     * Option lists from the response, handed to ChangeSettingDoubleActivity as intent extras. Each
     * is null until the first load succeeds.
     */
    ArrayList<ChargingPrepares> firstChargingPrepares;
    ArrayList<ChargingPrepares> furtherChargingPrepares;
    ArrayList<ChargingPrepares> volunteerChargingPrepares;

    /**
     * Option lists handed to ChangeSettingIntActivity for the two count settings.
     */
    ArrayList<SettingPrepares> volunteerTimesSettingPrepares;
    ArrayList<SettingPrepares> followupTimesSettingPrepares;


    TextView freeAskText;

    TextView defaultVolunteerText;

    TextView freeFollowUpText;

    TextView firstText;
    TextView furtherText;
    TextView volunteerText;

    /**
     * Clickable date views that open the pickers; startDateText and endDateText show the same
     * formatted date.
     */
    TextView startDate;
    TextView endDate;
    /**
     * Only exactly two 'y' letters truncate the year, so three letters still print the full year.
     * Month and day are zero-padded, so month 3, day 5 shows as ".../03/05".
     */
    private DateFormat formatter = new SimpleDateFormat("yyy/MM/dd");

    /**
     * Compared in both pickers to keep start no later than end. Filled from the server in
     * initChargeSetting and replaced only by an accepted pick.
     */
    Date startTime;            //开始时间
    Date endTime;              //结束时间

    TextView startDateText;
    TextView endDateText;


    //自定义类继承TextWatcher接口，实现编辑框文本改变时的监听
    private class CustomTextWatch implements TextWatcher {
        private EditText mEditText;
        /**
         * Keeps the edited field so afterTextChanged can pick a message code from its view id.
         */
        CustomTextWatch(EditText et){
            this.mEditText = et;
        }
        /**
         * 编辑框内容改变之前调用
         * */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }
        /**
         * 编辑框内容改变的时候会执行该方法
         * */
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }
        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.equals("")) {
                return;
            }
            // Stays 0 if the id matches no case. A message with code 0 is then queued, and the
            // handler has no case for it, so nothing is saved.
            int what = 0;
            switch (mEditText.getId()) {
                case R.id.freeAskText:
                    what = FREE_ASK;
                    break;
                case R.id.defaultVolunteerText:
                    what = DEFAULT_VOLUNTEER;
                    break;
                case R.id.firstText:
                    what = FIRST;
                    break;
                case R.id.furtherText:
                    what = FURTHER;
                    break;
                case R.id.volunteerText:
                    what = VOLUNTEER;
                    break;
                case R.id.freeFollowUpText:
                    what = FREE_FOLLOW_UP;
                    break;
            }
            // For example, typing "1", "12", "120" with gaps under INTERVAL leaves only the last
            // message queued. The handler then runs once, 500 ms after the final key, and reads
            // "120".
            if (mHandler.hasMessages(what)) {          //有未发送的消息就清除
                mHandler.removeMessages(what);
            }
            //延迟 INTERVAL 毫秒再保存，避免连续输入时频繁提交
            mHandler.sendEmptyMessageDelayed(what, INTERVAL);
        }
    }



    /**
     * Sent as "type" in save requests. The two lowest codes are also compared against resultCode
     * in onActivityResult: 10 means an int came back and 20 means a double came back.
     */
    public static final int TYPE_SETTING_FREE_ASK = 10;
    public static final int TYPE_SETTING_CLINIC_ASK = 20;
    public static final int TYPE_SETTING_FREE_FOLLOW_UP = 30;
    public static final int TYPE_SETTING_DEFAULT_VOLUNTEER = 40;
    public static final int TYPE_CHARGING_FIRST = 100;
    public static final int TYPE_CHARGING_FURTHER = 101;
    public static final int TYPE_CHARGING_VOLUNTEER = 102;
    public static final int TYPE_CHARGING_HEAT_DRUG = 200;

    /**
     * Delay in milliseconds passed to sendEmptyMessageDelayed.
     */
    private final int INTERVAL = 500;//两次编辑框的调用的时间间隔
    /**
     * Message codes shared by the text watcher, the handler and onActivityResult. The REQUEST_CODE
     * extras 2 to 6 sent in onClick use the same numbers, so a returned REQUEST_CODE selects the
     * matching case.
     */
    public static final int FREE_ASK = 1;
    public static final int DEFAULT_VOLUNTEER = 2;
    public static final int FREE_FOLLOW_UP = 3;
    public static final int FIRST = 4;
    public static final int FURTHER = 5;
    public static final int VOLUNTEER = 6;

    /**
     * Built with no Looper, so it runs on the thread that constructs the activity, the main
     * thread. Each message reads the current text of its view, writes it into the loaded item and
     * saves it. The first switch covers the int settings and the second covers the double charges;
     * any code matches at most one case.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Setting setting = new Setting();
            switch (msg.what) {
                case FREE_ASK:
                    break;
                case DEFAULT_VOLUNTEER:
                    // Points at the loaded object, not a copy, so the new value is in memory
                    // before the server answers. The object is null if no load has succeeded yet.
                    setting = defaultVolunteerItem;
                    // Integer.parseInt throws NumberFormatException for text such as "" or "2.5",
                    // and nothing here catches it.
                    setting.setRange_Equal(Integer.parseInt(defaultVolunteerText.getText().toString()));
                    saveSetting(ChargeSettingActivity.TYPE_SETTING_DEFAULT_VOLUNTEER, setting);
                    break;
                case FREE_FOLLOW_UP:
                    setting = freeFollowUpItem;
                    setting.setRange_Equal(Integer.parseInt(freeFollowUpText.getText().toString()));
                    saveSetting(ChargeSettingActivity.TYPE_SETTING_FREE_FOLLOW_UP, setting);
                    break;
                case FIRST:
                    break;
                case FURTHER:
                    break;
                case VOLUNTEER:
                    break;
            }

            Charge charge = new Charge();
            switch (msg.what) {
                case FIRST:
                    charge = firstItem;
                    // The text set by initChargeSetting comes from a double, for example "30.0",
                    // which Double.parseDouble reads back unchanged.
                    charge.setValue(Double.parseDouble(firstText.getText().toString()));
                    saveCharge(ChargeSettingActivity.TYPE_CHARGING_FIRST, charge);
                    break;
                case FURTHER:
                    charge = furtherItem;
                    charge.setValue(Double.parseDouble(furtherText.getText().toString()));
                    saveCharge(ChargeSettingActivity.TYPE_CHARGING_FURTHER, charge);
                    break;
                case VOLUNTEER:
                    charge = volunteerItem;
                    charge.setValue(Double.parseDouble(volunteerText.getText().toString()));
                    saveCharge(ChargeSettingActivity.TYPE_CHARGING_VOLUNTEER, charge);
                    break;
            }

        };
    };

    public ChargeSettingActivity(){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_setting);
        // Must run before getChargeSetting, because that call and its dialog use getInstance() as
        // their Context.
        instance = this;

        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        defaultVolunteerText = (TextView) $(R.id.defaultVolunteerText);
        defaultVolunteerText.setOnClickListener(this);

        freeFollowUpText = (TextView) $(R.id.freeFollowUpText);
        freeFollowUpText.setOnClickListener(this);

        firstText = (TextView) $(R.id.firstText);
        firstText.setOnClickListener(this);

        furtherText = (TextView) $(R.id.furtherText);
        furtherText.setOnClickListener(this);

        volunteerText = (TextView) $(R.id.volunteerText);
        volunteerText.setOnClickListener(this);

        startDate = (TextView) $(R.id.startDate);
        startDate.setOnClickListener(this);

        endDate = (TextView) $(R.id.endDate);
        endDate.setOnClickListener(this);

        startDateText = (TextView) $(R.id.startDateText);
        endDateText = (TextView) $(R.id.endDateText);

        // The views keep their layout text until the response arrives and initChargeSetting fills
        // them.
        getChargeSetting();

    }

    /**
     * View点击事件.
     *
     * @param view :View
     */
    @Override
    public void onClick(View view) {
        // Supplies today's date as each picker's starting selection.
        Calendar calendar = Calendar.getInstance();
        switch (view.getId()) {
            case R.id.back_btn:
                this.finish();
                break;
            case R.id.startDate:
                DatePickerDialog pickStartDate = new DatePickerDialog(getInstance(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                        // DatePicker months start at 0, so 1 is added. The string "year/month/day"
                        // then parses to local midnight; for example, monthOfYear 0 and day 9
                        // becomes ".../1/9".
                        Date picked=new Date(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
                        // A start date is refused while no end date is known, and also when the
                        // end date is earlier than the pick. Equal dates pass because before is
                        // strict.
                        if (endTime==null || endTime.before(picked)) {
                            Toast.makeText(ChargeSettingActivity.getInstance(), "开始日期不能晚于结束日期",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        startTime=picked;

                        startDate.setText(formatter.format(startTime));
                        startDateText.setText(formatter.format(startTime));
                        // Changes the loaded setting in place. Its count and end time are
                        // unchanged, so the save sends them together with the new start time.
                        Setting defaultVolunteer = defaultVolunteerItem;
                        defaultVolunteer.setValid_Time_Start(startTime.getTime());
                        saveSetting(ChargeSettingActivity.TYPE_SETTING_DEFAULT_VOLUNTEER, defaultVolunteer);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                pickStartDate.show();
                break;
            case R.id.endDate:
                DatePickerDialog pickEndDate = new DatePickerDialog(getInstance(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                        Date picked=new Date(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
                        // Accepted only when a start date exists and is not after the pick, so
                        // equal dates are allowed. Every other case falls through to the toast.
                        if (startTime!=null && !startTime.after(picked)) {
                            endTime=picked;
                            endDate.setText(formatter.format(endTime));
                            endDateText.setText(formatter.format(endTime));
                            Setting defaultVolunteer = defaultVolunteerItem;
                            defaultVolunteer.setValid_Time_End(endTime.getTime());
                            saveSetting(ChargeSettingActivity.TYPE_SETTING_DEFAULT_VOLUNTEER, defaultVolunteer);
                            return;
                        }
                        Toast.makeText(ChargeSettingActivity.getInstance(), "结束日期不能早于开始日期",
                                Toast.LENGTH_SHORT).show();

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                pickEndDate.show();
                break;
            // Every launch uses request code 0. Results are told apart by the REQUEST_CODE extra
            // that comes back in the result data.
            case R.id.defaultVolunteerText:
                Intent intentDV = new Intent(getInstance(), ChangeSettingIntActivity.class);
                intentDV.putExtra("REQUEST_CODE", 2);
                // The list is null if the screen is tapped before the first load finishes.
                intentDV.putExtra("VOLUNTEER_TIME_SETTING_PREPARES",volunteerTimesSettingPrepares);
                startActivityForResult(intentDV,0);
                break;
            case R.id.firstText:
                Intent intentF = new Intent(getInstance(), ChangeSettingDoubleActivity.class);
                intentF.putExtra("REQUEST_CODE", 4);
                intentF.putExtra("FIRST_CHARGING_PREPARES",firstChargingPrepares);
                startActivityForResult(intentF,0);
                break;
            case R.id.furtherText:
                Intent intentFR = new Intent(getInstance(), ChangeSettingDoubleActivity.class);
                intentFR.putExtra("REQUEST_CODE", 5);
                intentFR.putExtra("FURTHER_CHARGING_PREPARES",furtherChargingPrepares);
                startActivityForResult(intentFR,0);
                break;
            case R.id.volunteerText:
                Intent intentV = new Intent(getInstance(), ChangeSettingDoubleActivity.class);
                intentV.putExtra("REQUEST_CODE", 6);
                intentV.putExtra("VOLUNTEER_CHARGING_PREPARES",volunteerChargingPrepares);
                startActivityForResult(intentV,0);
                break;
            case R.id.freeFollowUpText:
                Intent intentFFU = new Intent(getInstance(), ChangeSettingIntActivity.class);
                intentFFU.putExtra("REQUEST_CODE", 3);
                intentFFU.putExtra("FOLLOWUP_TIME_SETTING_PREPARES",followupTimesSettingPrepares);
                startActivityForResult(intentFFU,0);
                break;

        }
    }

    /**
     * 获取实例
     *
     * @return 获取实例
     */
    public static BaseActivity getInstance() {
        // Returns the most recently created instance, or null before any onCreate has run.
        return instance;
    }

    /**
     * 显示日期对话框
     *
     * @param vStart 要填写的开始日期内容 .
     * @param vEnd   要填写的结束日期内容 .
     */
    private void showDatePickerDialog(final TextView vStart, final TextView vEnd) {
        // Writes the same unpadded "year/month/day" text into both views, with no ordering check
        // and no save.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog pick = new DatePickerDialog(getInstance(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                vStart.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
                vEnd.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        pick.show();
    }

    /**
     * 获取价格信息.
     */
    public void getChargeSetting() {
        try {
            // One dialog reference is shared with both save methods. A dialog that is already
            // showing is reused instead of stacking a second one.
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }
            // The request body is the device-info map plus an empty "req" map, turned into JSON
            // with Gson and then into a JSONObject for Volley.
            Map<String, Object> param = GlobalApp.getDeviceInfo();
            Map<String, Object> req = new HashMap<>();
            param.put("req", req);
            JSONObject jsonObject = new JSONObject(new Gson().toJson(param));
            // Volley sends a POST because a JSON body is given. The path ends with the current
            // user id.
            JsonObjectRequest request = new JsonObjectRequest(
                    "http://www.clinic-api.example:8084//api/setting/get/doc/" + GlobalApp.getUserId_2() + ".json", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            // The dialog is closed and cleared in both the success and error
                            // listeners, so the next request creates a fresh one.
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            try {
                                // Success is read from the "status" field of the body, not from
                                // the HTTP code. Any other status shows the server's "msg" text.
                                if (response.getInt("status") == 200) {
                                    JSONObject bodyData = response.getJSONObject("object");
                                    JSONObject chargingData = bodyData.getJSONObject("charging");
                                    // Each getJSONObject throws JSONException if its key is
                                    // missing. The catch below then stops parsing, leaving the
                                    // earlier fields updated and initChargeSetting not called.
                                    firstItem = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(chargingData.getJSONObject("100").toString(),new TypeToken<Charge>(){}.getType());
                                    furtherItem = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(chargingData.getJSONObject("101").toString(),new TypeToken<Charge>(){}.getType());
                                    volunteerItem = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(chargingData.getJSONObject("102").toString(),new TypeToken<Charge>(){}.getType());
                                    JSONObject settingData = bodyData.getJSONObject("setting");
                                    defaultVolunteerItem = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(settingData.getJSONObject("40").toString(),new TypeToken<Setting>(){}.getType());
                                    freeFollowUpItem = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(settingData.getJSONObject("30").toString(),new TypeToken<Setting>(){}.getType());

                                    JSONArray fCPArray = bodyData.getJSONArray("firstChargingPrepares");
                                    firstChargingPrepares = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(fCPArray.toString(),new TypeToken<ArrayList<ChargingPrepares>>(){}.getType());
                                    JSONArray frCPArray = bodyData.getJSONArray("furtherChargingPrepares");
                                    furtherChargingPrepares = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(frCPArray.toString(),new TypeToken<ArrayList<ChargingPrepares>>(){}.getType());
                                    JSONArray vCPArray = bodyData.getJSONArray("volunteerChargingPrepares");
                                    volunteerChargingPrepares = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(vCPArray.toString(),new TypeToken<ArrayList<ChargingPrepares>>(){}.getType());

                                    JSONArray vSPArray = bodyData.getJSONArray("volunteerTimesSettingPrepares");
                                    volunteerTimesSettingPrepares = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(vSPArray.toString(),new TypeToken<ArrayList<SettingPrepares>>(){}.getType());
                                    JSONArray fSPArray = bodyData.getJSONArray("followupTimesSettingPrepares");
                                    followupTimesSettingPrepares= new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(fSPArray.toString(),new TypeToken<ArrayList<SettingPrepares>>(){}.getType());
                                    // Runs only after all eleven fields are assigned, since it
                                    // reads the Setting and Charge fields.
                                    initChargeSetting();
                                } else {
                                    Toast.makeText(getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            // Network failures are only logged; the screen keeps its previous
                            // values.
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            error.printStackTrace();
                        }
                    }
            );
            GlobalApp.addRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * 显示价格设置.
     */
    private void initChargeSetting(){
        // "" + int gives plain digits, for example 3 becomes "3", which the handler's
        // Integer.parseInt reads back.
        defaultVolunteerText.setText("" + defaultVolunteerItem.getRange_Equal());

        freeFollowUpText.setText("" + freeFollowUpItem.getRange_Equal());

        // Valid times are epoch milliseconds. A stored 0 is shown as the epoch date.
        startTime = new Date(defaultVolunteerItem.getValid_Time_Start());
        startDate.setText(formatter.format(startTime));
        startDateText.setText(formatter.format(startTime));

        endTime = new Date(defaultVolunteerItem.getValid_Time_End());
        endDate.setText(formatter.format(endTime));
        endDateText.setText(formatter.format(endTime));



        firstText.setText(""+firstItem.getValue());

        furtherText.setText(""+furtherItem.getValue());

        volunteerText.setText(""+volunteerItem.getValue());



        // setOnClickListener replaces the listener set in onCreate, so repeating it after every
        // reload does not stack calls.
        defaultVolunteerText.setOnClickListener(this);

        freeFollowUpText.setOnClickListener(this);

        firstText.setOnClickListener(this);

        furtherText.setOnClickListener(this);

        volunteerText.setOnClickListener(this);



    }

    /**
     * 保存价格.
     */
    private void saveCharge(int type,Charge item){
        try {
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }
            Map<String, Object> param = GlobalApp.getDeviceInfo();
            Map<String, Object> req =new HashMap<>();
            // The body carries the charge type, the item's key as "chargingId" and the new value
            // as "val".
            req.put("type",type);
            req.put("chargingId",item.getKey());
            req.put("val",item.getValue());
            param.put("req",req);
            JSONObject jsonObject = new JSONObject(new Gson().toJson(param));
            JsonObjectRequest request = new JsonObjectRequest(
                    "http://www.clinic-api.example:8084//api/setting/update/charging.json", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            try {
                                if (response.getInt("status") == 200) {
                                    // On success everything is reloaded, so the views show what
                                    // the server stored. If the save fails there is no reload, so
                                    // the in-memory item keeps the new value while its view keeps
                                    // the old text.
                                    getChargeSetting();
                                } else {
                                    Toast.makeText(getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            error.printStackTrace();
                        }
                    }
            );
            GlobalApp.addRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改普通设置.
     */
    private void saveSetting(int type,Setting item){
        try {
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }
            Map<String, Object> param = GlobalApp.getDeviceInfo();
            Map<String, Object> req =new HashMap<>();
            req.put("type",type);
            // The body carries the setting type, the item's id and its range value as "val".
            req.put("settingId",item.getId());
            req.put("val",item.getRange_Equal());
            // A zero time is left out of the request. A setting with no validity range therefore
            // sends only type, settingId and val, and the date-picker saves send both times once
            // both are set.
            if(item.getValid_Time_Start()!=0){ req.put("startTime",item.getValid_Time_Start()); };
            if(item.getValid_Time_End()!=0){ req.put("endTime",item.getValid_Time_End());}
            param.put("req",req);
            JSONObject jsonObject = new JSONObject(new Gson().toJson(param));
            JsonObjectRequest request = new JsonObjectRequest(
                    "http://www.clinic-api.example:8084//api/setting/update/setting.json", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            try {
                                if (response.getInt("status") == 200) {
                                    // Reloads on success. A new loading dialog is created, because
                                    // the old one was just cleared.
                                    getChargeSetting();

                                } else {
                                    Toast.makeText(getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            error.printStackTrace();
                        }
                    }
            );
            GlobalApp.addRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 活动返回.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Result code 10 carries an int under "OPTION_TEXT" and 20 carries a double. Any other
        // code, including a cancelled result of 0, is ignored.
        if(resultCode== TYPE_SETTING_FREE_ASK ){
            // A missing REQUEST_CODE defaults to 0, which matches no case, so nothing is saved.
            int rc = data.getIntExtra("REQUEST_CODE",0);
            int val = data.getIntExtra("OPTION_TEXT",0);
            Setting setting = new Setting();
            switch (rc){
                case FREE_ASK:
                    break;
                case DEFAULT_VOLUNTEER:
                    // Stores the chosen count in the loaded setting before saving, the same way
                    // the handler does for typed text.
                    setting = defaultVolunteerItem;
                    setting.setRange_Equal(val);
                    saveSetting(ChargeSettingActivity.TYPE_SETTING_DEFAULT_VOLUNTEER, setting);
                    break;
                case FREE_FOLLOW_UP:
                    setting = freeFollowUpItem;
                    setting.setRange_Equal(val);
                    saveSetting(ChargeSettingActivity.TYPE_SETTING_FREE_FOLLOW_UP, setting);
                    break;
            }
        }else if(resultCode== TYPE_SETTING_CLINIC_ASK){
            int rc = data.getIntExtra("REQUEST_CODE",0);
            // A missing value defaults to 0.0, which would then be saved as the new charge.
            double val = data.getDoubleExtra("OPTION_TEXT",0.0);
            Charge charge = new Charge();
            switch (rc){
                case FIRST:
                    // Puts the chosen price into the loaded charge object and sends it with the
                    // matching TYPE_CHARGING_* code.
                    charge = firstItem;
                    charge.setValue(val);
                    saveCharge(ChargeSettingActivity.TYPE_CHARGING_FIRST,charge);
                    break;
                case FURTHER:
                    charge = furtherItem;
                    charge.setValue(val);
                    saveCharge(ChargeSettingActivity.TYPE_CHARGING_FURTHER,charge);
                    break;
                case VOLUNTEER:
                    charge = volunteerItem;
                    charge.setValue(val);
                    saveCharge(ChargeSettingActivity.TYPE_CHARGING_VOLUNTEER,charge);
                    break;
            }
        }
    }

}
