/*
 * Handles patient self-registration with a phone number, SMS code, password and its confirmation,
 * name, gender and birthday. getVerify posts the phone number to request a code, and the click
 * handler runs a 60-second countdown on the code button. doRegister checks the fields in a fixed
 * order, then builds a JSON body from the device info map plus a nested req map and posts it
 * through Volley. On status 200 it returns the login name and the hashed password to the caller
 * with result code REGISTER_LAUNCH_ACTIVITY. The inherited loading field holds the dialog shown
 * during registration and is cleared on every exit path.
 */
package com.raltafen.yunhis_patient.activity.login;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.util.DateUtil;
import com.raltafen.yunhis_patient.util.MD5Util;
import com.raltafen.yunhis_patient.util.NetworkUtil;
import com.raltafen.yunhis_patient.util.TypeAndStatusUtil;
import com.raltafen.yunhis_patient.util.VerifyUtil;
import com.google.gson.Gson;
import com.syvovex.loading.LoadingUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterLaunchActivity extends BaseActivity implements View.OnClickListener{
    //处理标志位
    public static final int REGISTER_LAUNCH_ACTIVITY = 10;

    //发送信息
    public static final String LOGIN_NAME = "LOGIN_NAME";
    public static final String PASSWORD = "PASSWORD";

    //错误处理
    public static final String NAME_ERROR = "请输入姓名";
    public static final String GERNDER_ERROR = "请选择性别";
    public static final String BIRTHDAY_ERROR = "请选择出生日期";
    public static final String TEL_ERROR = "请填写正确的手机号";
    public static final String MEDDAGE_SEND = "已发送验证码到手机";

    Button registerBtn, getVerifyBtn;
    EditText registerLoginName, verifyCode, registerPassword, registerPasswordCheck, registerName;
    TextView registerBirthday;
    RadioGroup userGender;
    RadioButton userGenderMale;
    RadioButton userGenderFemale;

    TextWatcher textWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_launch);
        instance = this;

        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        registerBtn = (Button) $(R.id.registerBtn);
        registerBtn.setOnClickListener(this);
        getVerifyBtn = (Button) $(R.id.getVerifyBtn);
        getVerifyBtn.setOnClickListener(this);

        registerLoginName = (EditText) $(R.id.register_login_name);
        verifyCode = (EditText) $(R.id.verify_code);
        registerPassword = (EditText) $(R.id.register_password);
        registerPasswordCheck = (EditText) $(R.id.register_password_check);
        registerName = (EditText) $(R.id.register_name);
        registerBirthday = (TextView) $(R.id.register_birthday);
        registerBirthday.setOnClickListener(this);

        userGender = (RadioGroup) $(R.id.userGender);
        userGenderMale = (RadioButton) $(R.id.userGenderMale);
        userGenderFemale = (RadioButton) $(R.id.userGenderFemale);

        // Watches only the phone, code, password and confirmation fields. Name, gender and
        // birthday are checked in doRegister instead.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only when the phone number passes VerifyUtil and the code,
                // password and confirmation are all non-empty.
                boolean pass = VerifyUtil.verifyPhoneNumber(getInstance(),registerLoginName.getText().toString()) &&
                        !verifyCode.getText().toString().equals("") &&
                        !registerPassword.getText().toString().equals("") &&
                        !registerPasswordCheck.getText().toString().equals("");

                if(pass) {
                    registerBtn.setEnabled(true);
                    registerBtn.setBackgroundResource(R.color.colorPrimary);
                }else {
                    registerBtn.setEnabled(false);
                    registerBtn.setBackgroundResource(R.color.grey);
                }
            }
        };

        registerLoginName.addTextChangedListener(textWatcher);
        verifyCode.addTextChangedListener(textWatcher);
        registerPassword.addTextChangedListener(textWatcher);
        registerPasswordCheck.addTextChangedListener(textWatcher);
    }

    /**
     * Checks run in this order: phone, password match, name, gender, birthday, password format.
     * The first failure shows a toast and sends nothing. Any exception, such as a birthday parse
     * error or a JSON build error, is printed and the loading dialog is closed.
     */
    public void doRegister() {
        try{
            if(!VerifyUtil.verifyPhoneNumber(getInstance(),registerLoginName.getText().toString())){
                Toast.makeText(getInstance(),"无效手机号",Toast.LENGTH_SHORT).show();
            }else {
                if(!registerPassword.getText().toString().equals(registerPasswordCheck.getText().toString())){
                    Toast.makeText(getInstance(),"两次输入的密码不一致",Toast.LENGTH_SHORT).show();
                }else {
                    if (registerName.getText().toString().equals("")) {
                        Toast.makeText(getInstance(), NAME_ERROR, Toast.LENGTH_SHORT).show();
                    } else if (userGender.getCheckedRadioButtonId() == R.id.userGenderOther) {
                        Toast.makeText(getInstance(), GERNDER_ERROR, Toast.LENGTH_SHORT).show();
                    } else if (registerBirthday.getText().toString().equals("")) {
                        Toast.makeText(getInstance(), BIRTHDAY_ERROR, Toast.LENGTH_SHORT).show();
                    } else {
                        // Accepts 6 to 16 ASCII letters or digits and nothing else. For example,
                        // abc123 passes, while abc12 (too short) and abc_123 (underscore) fail.
                        // Because the pattern is anchored at both ends, find behaves as a
                        // whole-string match.
                        Pattern pattern = Pattern.compile("^^[A-Za-z\\d]{6,16}$");    //密码格式验证参数
                        Matcher matcher = pattern.matcher(registerPassword.getText().toString());
                        boolean passwordFormat = matcher.find();
                        if (!passwordFormat) {
                            Toast.makeText(getInstance(), "密码不符合要求", Toast.LENGTH_SHORT).show();
                        } else {
                            // A dialog is created only if none is open. Each callback closes it
                            // and nulls the field, so the next attempt creates a fresh one.
                            if (loading == null) {
                                loading = LoadingUtil.createLoadingDialog(RegisterLaunchActivity.getInstance(), null);
                            }

                            // The password is hashed once here, and the same hash is both sent and
                            // returned to the caller on success.
                            final String password = MD5Util.md5(registerPassword.getText().toString());
                            // The top-level body starts from the device info map. Account fields
                            // go under req, and the SMS code and phone go at the top level.
                            Map<String, Object> requestMap = GlobalApp.getDeviceInfo();
                            Map<String, Object> reqMap = new HashMap<>();

                            reqMap.put("loginName", registerLoginName.getText().toString());
                            reqMap.put("password", password);
                            reqMap.put("token", "");

                            reqMap.put("mac", NetworkUtil.getLocalMacAddressFromIp());
                            reqMap.put("ip", NetworkUtil.getLocalInetAddress());
                            reqMap.put("name", registerName.getText().toString());

                            // The checked button is looked up by its id. Its label text is what
                            // getGenderInt converts, so the gender value depends on that text.
                            RadioButton radioButton = (RadioButton) $(userGender.getCheckedRadioButtonId());
                            String gender = radioButton.getText().toString();
                            // The birthday text is parsed with the same DateUtil.dateFormat that
                            // onDateSet used to write it, and is sent as epoch milliseconds.
                            Date date = DateUtil.dateFormat.parse(registerBirthday.getText().toString());
                            reqMap.put("birthday", date.getTime());
                            reqMap.put("gender", TypeAndStatusUtil.getGenderInt(gender));

                            requestMap.put("req", reqMap);
                            requestMap.put("security", verifyCode.getText().toString());
                            requestMap.put("tel", registerLoginName.getText().toString());

                            // The map goes through Gson to a string and then to a JSONObject
                            // because JsonObjectRequest takes a JSONObject. Nested maps become
                            // nested objects.
                            Gson gson = new Gson();
                            String requestString = gson.toJson(requestMap);
                            JSONObject requestJson = new JSONObject(requestString);

                            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                                    "http://www.clinic-portal.example:8084//api/pat/account/register.json",
                                    requestJson,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            LoadingUtil.closeDialog(loading);
                                            loading = null;
                                            int responseStatus = 0;
                                            try {
                                                responseStatus = response.getInt("status");
                                                // Success is read from the body's status field. Any
                                                // other value shows the server's msg text.
                                                if (responseStatus == 200) {
                                                    Intent intent = new Intent();
                                                    intent.putExtra(LOGIN_NAME, registerLoginName.getText().toString());
                                                    intent.putExtra(PASSWORD, password);
                                                    // setResult must come before finish for
                                                    // LoginLaunchActivity to receive the credentials.
                                                    setResult(REGISTER_LAUNCH_ACTIVITY, intent);
                                                    finish();
                                                } else {
                                                    Toast.makeText(getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // On a network error the dialog is closed and the
                                            // error printed; the user sees no toast.
                                            LoadingUtil.closeDialog(loading);
                                            loading = null;
                                            error.printStackTrace();
                                        }
                                    });
                            GlobalApp.addRequest(jsonObjectRequest);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * Sends the device info body with req.phoneNumber. Success shows MEDDAGE_SEND and a non-200
     * status shows the server's msg. Network errors are only printed. No loading dialog is opened
     * here.
     */
    public void getVerify(){
        if(!VerifyUtil.verifyPhoneNumber(getInstance(),registerLoginName.getText().toString())){
            Toast.makeText(getInstance(),"无效手机号",Toast.LENGTH_SHORT).show();
        }else {
            try {
                Map<String, Object> requestMap = GlobalApp.getDeviceInfo();
                Map<String, Object> reqMap = new HashMap<>();
                reqMap.put("phoneNumber", registerLoginName.getText().toString());
                requestMap.put("req", reqMap);
                Gson gson = new Gson();
                String requestString = gson.toJson(requestMap);
                JSONObject requestJson = new JSONObject(requestString);

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://www.clinic-portal.example:8084//api/pat/account/validate.json", requestJson,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    int responseStatus = response.getInt("status");
                                    if (responseStatus == 200) {
                                        Toast.makeText(getInstance(), MEDDAGE_SEND, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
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
                            }
                        });
                GlobalApp.addRequest(jsonObjectRequest);
            } catch (Exception e) {
                e.printStackTrace();
                LoadingUtil.closeDialog(loading);
                loading = null;
            }
        }
    }

    final String VERIFY_BUTTON_TEXT = "获取验证码";
    /**
     * COUNT is the countdown length in seconds. count is 0 when idle and otherwise holds the
     * seconds left; it is shared with the countdown thread.
     */
    final int COUNT = 60;
    int count = 0;

    /**
     * Created with the activity on the main thread, so messages from the countdown thread update
     * the button on the UI thread. what 0 shows the current count and what 1 restores the label.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    getVerifyBtn.setText(count+"");
                    break;
                case 1:
                    getVerifyBtn.setText(VERIFY_BUTTON_TEXT);
                    break;
                default:
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:{
                finish();
            }break;
            case R.id.registerBtn:{
                doRegister();
            }break;
            case R.id.getVerifyBtn:{
                // Taps are ignored while a countdown runs. The countdown starts even when
                // getVerify rejects the phone number and sends nothing.
                if(count == 0){
                    getVerify();
                    count = COUNT;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: count starts at 60. Each pass posts message 0, decrements
                            // and sleeps one second, so after 60 passes, about 60 seconds, the
                            // loop ends and message 1 restores the text.
                            while(count > 0){
                                try {
                                    mHandler.sendEmptyMessage(0);
                                    count--;
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            mHandler.sendEmptyMessage(1);
                        }
                    }).start();
                }
            }break;
            case R.id.register_birthday:{
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(getInstance(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                try {
                                    // DatePicker months start at zero, hence the +1. Picking 5
                                    // March 2000 gives month 2, so the text 2000-3-5 is parsed and
                                    // reformatted into DateUtil's format.
                                    Date date = DateUtil.dateFormat.parse(year+"-"+(month+1)+"-"+dayOfMonth);
                                    registerBirthday.setText(DateUtil.dateFormat.format(date));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                // Capping the picker at now rules out future birthdays.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
            }break;
        }
    }

    /**
     * Set in onCreate and used as the Context for toasts, the loading dialog and the date picker.
     */
    private static BaseActivity instance;
    public static BaseActivity getInstance() {
        return instance;
    }
}
