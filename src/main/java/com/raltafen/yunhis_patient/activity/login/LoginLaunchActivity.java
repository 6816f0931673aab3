/*
 * Runs the patient login screen. A shared text watcher enables the login button only while the
 * login name is a valid phone number and the password is non-empty. On login the password is
 * MD5-hashed and passed to LaunchUtil.login. The remember choice is stored under patient.REMEMBER
 * and, when TRUE, restores only the saved login name. The register screen is opened for a result
 * and a successful registration logs in at once. A guest path opens the index with the login flag
 * cleared.
 */
package com.raltafen.yunhis_patient.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.activity.index.IndexActivity;
import com.raltafen.yunhis_patient.activity.me.ChangePasswordActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.util.LaunchUtil;
import com.raltafen.yunhis_patient.util.MD5Util;
import com.raltafen.yunhis_patient.util.ScrollUtil;
import com.raltafen.yunhis_patient.util.VerifyUtil;
import com.githang.statusbar.StatusBarCompat;

public class LoginLaunchActivity extends BaseActivity implements View.OnClickListener{
    EditText loginNameText, passwordText;
    TextWatcher textWatcher;
    TextView registerBtn, changePasswordBtn, goIndexBtn;
    Button loginBtn, clearBtn;
    LinearLayout rememberBtn;
    CheckBox rememberCheck;

    ScrollView mScrollView;
    LinearLayout mLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_launch);
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white));
        instance = this;

        // One watcher serves both fields and re-reads both texts on every change, so it does not
        // matter which field was edited. A disabled button gets the grey background and an enabled
        // one the normal background.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!VerifyUtil.verifyPhoneNumber(getInstance(),loginNameText.getText().toString())||
                        passwordText.getText().toString().equals("")){
                    loginBtn.setEnabled(false);
                    loginBtn.setBackgroundResource(R.drawable.btn_bg_grey_full);
                }else {
                    loginBtn.setEnabled(true);
                    loginBtn.setBackgroundResource(R.drawable.btn_bg_full);
                }
            }
        };

        loginNameText = (EditText) $(R.id.username);
        passwordText = (EditText) $(R.id.password);

        loginNameText.addTextChangedListener(textWatcher);
        passwordText.addTextChangedListener(textWatcher);

        rememberCheck = (CheckBox) $(R.id.rememberCheck);
        rememberBtn = (LinearLayout) $(R.id.rememberBtn);
        registerBtn = (TextView) $(R.id.registerBtn);
        changePasswordBtn = (TextView) $(R.id.changePasswordBtn);
        goIndexBtn = (TextView) $(R.id.goIndexBtn);
        loginBtn = (Button) $(R.id.loginBtn);
        clearBtn = (Button) $(R.id.clearBtn);

        rememberBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        changePasswordBtn.setOnClickListener(this);
        goIndexBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);

        mScrollView = (ScrollView) $(R.id.mScrollView);
        mLinearLayout = (LinearLayout) $(R.id.mLinearLayout);

        //判断是否记住密码
        if(GlobalApp.getSP("patient.REMEMBER")!=null&&GlobalApp.getSP("patient.REMEMBER").equals("TRUE")){
            // setText fires the watcher, which by now has loginBtn assigned. The button state is
            // therefore re-evaluated for the prefilled name.
            loginNameText.setText(GlobalApp.getSP("patient.LOGIN_NAME"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rememberBtn:{
                // Tapping anywhere on the row toggles the checkbox.
                rememberCheck.setChecked(!rememberCheck.isChecked());
            }break;
            case R.id.registerBtn:{
                Intent intent = new Intent(getInstance(), RegisterLaunchActivity.class);
                // The request code is 0. onActivityResult tells results apart by result code only.
                startActivityForResult(intent, 0);
            }break;
            case R.id.changePasswordBtn:{
                Intent intent = new Intent(getInstance(), ChangePasswordActivity.class);
                intent.putExtra("FORGET_OR_CHANGE","FORGET");
                startActivity(intent);
            }break;
            case R.id.goIndexBtn:{
                // Guest entry: the login flag is cleared before the index opens.
                GlobalApp.setIsLogin(false);
                Intent intent = new Intent(getInstance(), IndexActivity.class);
                startActivityForResult(intent,0);
            }break;
            case R.id.loginBtn:{
                final String loginName = loginNameText.getText().toString();
                final String password = passwordText.getText().toString();

                // The preference is saved on every tap of the login button, including when empty
                // fields stop the login attempt.
                GlobalApp.setSP("patient.REMEMBER",rememberCheck.isChecked()?"TRUE":"FALSE");
                if(loginName.equals("")||password.equals("")){
                    Toast.makeText(getInstance(),"请输入用户名和密码",Toast.LENGTH_SHORT).show();
                }else{
                    // Any open index screen, for example one opened through the guest path, is
                    // finished before logging in.
                    if(IndexActivity.getInstance()!=null)
                        IndexActivity.getInstance().finish();
                    // Only the MD5 hash of the typed password is handed on.
                    LaunchUtil.login(getInstance(), loginName, MD5Util.md5(password));
                }
            }break;
            case R.id.clearBtn:{
                loginNameText.setText("");
                passwordText.setText("");
            }break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked; the request code is ignored. The register screen
        // returns a password that is already MD5-hashed, so it goes to login without hashing
        // again. The password field then shows that hash.
        if(resultCode == RegisterLaunchActivity.REGISTER_LAUNCH_ACTIVITY){
            String loginName = data.getStringExtra(RegisterLaunchActivity.LOGIN_NAME);
            String password = data.getStringExtra(RegisterLaunchActivity.PASSWORD);

            loginNameText.setText(loginName);
            passwordText.setText(password);

            LaunchUtil.login(getInstance(), loginName, password);
        }
    }

    /**
     * Set in onCreate and used as the Context for the watcher, toasts and intents.
     */
    private static BaseActivity instance;
    public static BaseActivity getInstance() {
        return instance;
    }


    @Override
    public void OnKeyBoardUp() {
        super.OnKeyBoardUp();
        try {
            ScrollUtil.scrollToBottom(mScrollView, mLinearLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
