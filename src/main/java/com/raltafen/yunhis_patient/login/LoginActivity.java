/*
 * Login screen that acts as the view half of a presenter pair. The two buttons hand their clicks
 * to UserLoginPresenter. The IUserLoginView methods below are what that presenter can call to read
 * the typed text, show or hide the progress bar, report an error, clear a field or close the
 * screen.
 */
package com.raltafen.yunhis_patient.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.login.presenter.UserLoginPresenter;
import com.raltafen.yunhis_patient.login.view.IUserLoginView;

public class LoginActivity extends BaseActivity implements IUserLoginView{
    /**
     * Built with this during construction, before onCreate has set any of the view fields below.
     */
    UserLoginPresenter mUserLoginPresenter = new UserLoginPresenter(this);
    EditText username, password;
    ProgressBar loading;
    Button loginBtn, clearBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loading = $(R.id.loading);
        loginBtn = $(R.id.login_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserLoginPresenter.login();
            }
        });
        clearBtn = $(R.id.clear_btn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserLoginPresenter.clear();
            }
        });
        username = $(R.id.username);
        password = $(R.id.password);
    }

    @Override
    public String getUsername() {
        // EditText.getText() is not null, so an empty field yields "" rather than null.
        return username.getText().toString();
    }

    @Override
    public String getPassword() {
        return password.getText().toString();
    }

    @Override
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // GONE rather than INVISIBLE, so the progress bar also gives up its space in the layout.
        loading.setVisibility(View.GONE);
    }

    @Override
    public void goMain() {
        // Only finishes this activity, which returns to whatever screen is beneath it.
        finish();
    }

    @Override
    public void showError() {
        Toast.makeText(getApplicationContext(), "用户名或密码错误", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void clearUsername() {
        username.setText("");
    }

    @Override
    public void clearPassword() {
        password.setText("");
    }
}
