/*
 * Serves both the forgot-password and the change-password screen; the FORGET_OR_CHANGE extra only
 * sets the header text. A single TextWatcher on the four inputs enables the save button once the
 * phone number passes VerifyUtil and the code and both password fields are non-empty. getVerify
 * asks the server to text a code, then starts a COUNT-second countdown on a background thread that
 * posts to mHandler to relabel the button; while count is above zero further taps are ignored.
 * doChangePassword checks the inputs again, hashes the password with MD5Util and posts it with the
 * code; on success it closes MeInfoActivity and logs the user out.
 */
package com.raltafen.yunhis_patient.activity.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.util.LaunchUtil;
import com.raltafen.yunhis_patient.util.MD5Util;
import com.raltafen.yunhis_patient.util.ScrollUtil;
import com.raltafen.yunhis_patient.util.VerifyUtil;
import com.google.gson.Gson;
import com.syvovex.loading.LoadingUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
  LinearLayout mLinearLayout;
  ScrollView mScrollView;
  private static BaseActivity instance;

  Button saveChangeBtn, getVerifyBtn;
  EditText registerName, registerPassword, registerPasswordCheck, verifyCode;
  TextWatcher textWatcher;
  TextView header;

  /**
   * Overwritten in onCreate by the intent extra; a missing extra gives null, and switching on a
   * null String throws, so callers must always pass FORGET_OR_CHANGE.
   */
  String forgetOrChange = CHANGE;
  public static final String FORGET_OR_CHANGE = "FORGET_OR_CHANGE";
  public static final String FORGET = "FORGET";
  public static final String CHANGE = "CHANGE";
  public static final String FORGET_TEXT = "忘记密码";
  public static final String CHANGE_TEXT = "修改密码";
  public static final String MEDDAGE_SEND = "已发送验证码到手机";
  final String VERIFY_BUTTON_TEXT = "获取验证码";
  /**
   * Countdown length in seconds; count holds the seconds remaining, and 0 means no countdown is
   * running and a new code may be requested.
   */
  final int COUNT = 60;
  int count = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_change_password);
    instance = this;
    forgetOrChange = getIntent().getStringExtra(FORGET_OR_CHANGE);
    backBtn = (LinearLayout) $(R.id.back_btn);
    backBtn.setOnClickListener(this);

    mScrollView = (ScrollView) $(R.id.mScrollView);
    saveChangeBtn = (Button) $(R.id.saveChangeBtn);
    saveChangeBtn.setOnClickListener(this);
    getVerifyBtn = (Button) $(R.id.getVerifyBtn);
    getVerifyBtn.setOnClickListener(this);

    registerName = (EditText) $(R.id.register_name);
    verifyCode = (EditText) $(R.id.verify_code);
    registerPassword = (EditText) $(R.id.register_password);
    registerPasswordCheck = (EditText) $(R.id.register_password_check);

    header = (TextView) $(R.id.headerText);

    // Any value other than FORGET or CHANGE leaves the header as set in the layout.
    switch (forgetOrChange) {
      case FORGET:
        header.setText(FORGET_TEXT);
        break;
      case CHANGE:
        header.setText(CHANGE_TEXT);
        break;
    }

    // Shared by all four inputs, so an edit in any one of them re-evaluates all four. Matching
    // passwords and the password pattern are checked only in doChangePassword.
    textWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        if (VerifyUtil.verifyPhoneNumber(getInstance(), registerName.getText().toString())
            && !verifyCode.getText().toString().equals("")
            && !registerPassword.getText().toString().equals("")
            && !registerPasswordCheck.getText().toString().equals("")
            ) {
          saveChangeBtn.setEnabled(true);
          saveChangeBtn.setBackgroundResource(R.color.colorPrimary);
        } else {
          saveChangeBtn.setEnabled(false);
          saveChangeBtn.setBackgroundResource(R.color.grey);
        }
      }
    };
    registerName.addTextChangedListener(textWatcher);
    verifyCode.addTextChangedListener(textWatcher);
    registerPassword.addTextChangedListener(textWatcher);
    registerPasswordCheck.addTextChangedListener(textWatcher);

  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.back_btn:
        finish();
        break;
      case R.id.getVerifyBtn:
        // Taps during a running countdown (count above zero) do nothing.
        if (count == 0) {
          if (!VerifyUtil.verifyPhoneNumber(getInstance(), registerName.getText().toString())) {
            Toast.makeText(getInstance(), "无效手机号", Toast.LENGTH_SHORT).show();
          } else {
            getVerify();
          }
        }
        break;
      case R.id.saveChangeBtn:
        doChangePassword();
        break;

    }
  }

  /**
   * Body is the device info map with {"phoneNumber": typed number} under "req". No loading dialog
   * is shown for this request, and a network failure is only logged.
   */
  public void getVerify() {
    try {
      Map<String, Object> reqMap = GlobalApp.getDeviceInfo();
      Map subMap = new HashMap();
      subMap.put("phoneNumber", registerName.getText().toString());
      reqMap.put("req",  subMap);
      Gson gson = new Gson();
      JSONObject param = new JSONObject(gson.toJson(reqMap));

      GlobalApp.addRequest(new JsonObjectRequest("http://www.his-server.example:8084//api/pat/account/update/validate.json", param, new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject ret) {
          try {
            if (ret.getInt("status") == 200) {
              Toast.makeText(getInstance(), MEDDAGE_SEND, Toast.LENGTH_SHORT).show();
              // count is set before the thread starts so the first tick has a value to show.
              count = COUNT;
              // count down once per second on a background thread
              new Thread(new Runnable() {
                @Override
                public void run() {
                  // Each pass posts message 0, decrements count and sleeps one second, so the loop
                  // runs COUNT times. The handler reads count when it runs on the main thread, not
                  // when the message was sent, so the label can already show the decremented
                  // value, roughly 59 down to 0. Message 1 then restores the button text.
                  while (count > 0) {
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

            } else {
              Toast.makeText(getInstance(), ret.getString("msg"), Toast.LENGTH_SHORT).show();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          error.printStackTrace();
        }
      }));

    } catch (Exception e) {
      e.printStackTrace();
      LoadingUtil.closeDialog(loading);
      loading = null;
    }
  }

  // 0 shows the remaining seconds, 1 restores the button text
  Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          getVerifyBtn.setText(VERIFY_BUTTON_TEXT);
          break;
        case 0:
          getVerifyBtn.setText(count + "");
          break;
        case -1:
          break;
      }
    }

  };

  /**
   * Checks run in this order: phone number, both passwords equal, password pattern. The code field
   * is not checked here; the watcher keeps the button disabled while it is empty.
   */
  public void doChangePassword() {
    try {
      if (!VerifyUtil.verifyPhoneNumber(getInstance(), registerName.getText().toString())) {
        Toast.makeText(getInstance(), "无效手机号", Toast.LENGTH_SHORT).show();
      } else if (!registerPassword.getText().toString().equals(registerPasswordCheck.getText().toString())) {
        Toast.makeText(getInstance(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
      } else if (!Pattern.compile("^[A-Za-z\\d]{6,16}$").matcher(registerPassword.getText().toString()).find()) {
        Toast.makeText(getInstance(), "密码不符合要求", Toast.LENGTH_SHORT).show();
      }  else {
        if (loading == null) {
          loading = LoadingUtil.createLoadingDialog(getInstance(), null);
        }

        // The output of MD5Util.md5 for the typed password is sent, never the typed text itself.
        String pass = MD5Util.md5(registerPassword.getText().toString());

        Map<String, Object> reqMap = GlobalApp.getDeviceInfo();
        Map subMap = new HashMap();
        subMap.put("tel", registerName.getText().toString());
        subMap.put("password", pass);
        reqMap.put("req",  subMap);
        // The code goes at the top level as "security", and the phone number appears both there as
        // "tel" and inside "req".
        reqMap.put("security", verifyCode.getText().toString());
        reqMap.put("tel", registerName.getText().toString());

        Gson gson = new Gson();
        JSONObject param = new JSONObject(gson.toJson(reqMap));

        GlobalApp.addRequest(new JsonObjectRequest("http://www.his-server.example:8084//api/pat/account/update.json", param, new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject ret) {
            LoadingUtil.closeDialog(loading);
            loading = null;
            try {
              // On success the profile screen is finished if it still exists, and
              // LaunchUtil.logout runs so the user must sign in again with the new password.
              if (ret.getInt("status") == 200) {
                Toast.makeText(getInstance(), "修改密码成功，请重新登录", Toast.LENGTH_SHORT).show();
                if (MeInfoActivity.getInstance() != null) MeInfoActivity.getInstance().finish();
                LaunchUtil.logout(getInstance());
              } else {
                Toast.makeText(getInstance(), ret.getString("msg"), Toast.LENGTH_SHORT).show();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            LoadingUtil.closeDialog(loading);
            loading = null;
            error.printStackTrace();
          }
        }));

      }
    } catch (Exception e) {
      e.printStackTrace();
      LoadingUtil.closeDialog(loading);
      loading = null;
    }
  }

  public static BaseActivity getInstance() {
    return instance;
  }

  /**
   * When the keyboard comes up, ScrollUtil scrolls mScrollView; any exception it throws is caught
   * and only logged.
   */
  @Override
  public void OnKeyBoardUp() {
    super.OnKeyBoardUp();
    try{
      ScrollUtil.scrollToBottom(mScrollView, mLinearLayout);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
