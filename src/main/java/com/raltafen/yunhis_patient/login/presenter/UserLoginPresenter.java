/*
 * Connects a login view to the user business layer. login shows a loading indicator, passes the
 * view's username and password to the business object, and on the listener's success or failure
 * callback hides the indicator and then either opens the main screen or shows an error. clear
 * empties both input fields on the view.
 */
package com.raltafen.yunhis_patient.login.presenter;

import android.os.Handler;

import com.raltafen.yunhis_patient.login.bussiness.IUserBussiness;
import com.raltafen.yunhis_patient.login.bussiness.OnLoginListener;
import com.raltafen.yunhis_patient.login.bussiness.UserBussiness;
import com.raltafen.yunhis_patient.login.view.IUserLoginView;

public class UserLoginPresenter {
    private IUserLoginView userLoginView;
    private IUserBussiness userBussiness;
    private Handler handler = new Handler();

    public UserLoginPresenter(IUserLoginView userLoginView) {
        this.userLoginView = userLoginView;
        // The business object is built here rather than passed in, so each presenter owns its own
        // instance.
        this.userBussiness = new UserBussiness();
    }

    public void login() {
        userLoginView.showLoading();
        // Credentials are read from the view at the moment login is called, not earlier.
        userBussiness.login(userLoginView.getUsername(), userLoginView.getPassword(), new OnLoginListener() {
            @Override
            public void loginSuccess() {
                userLoginView.hideLoading();
                userLoginView.goMain();
            }

            @Override
            public void loginFail() {
                userLoginView.hideLoading();
                userLoginView.showError();
            }
        });
    }

    public void clear() {
        userLoginView.clearUsername();
        userLoginView.clearPassword();
    }
}
