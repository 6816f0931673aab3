/*
 * Both ways to the change-password screen, from the login screen and from MeInfoActivity, run
 * through one helper. It checks the header shown for that entry, sets a new password with the code
 * the server sent, and proves that the old password is refused and the new one accepted.
 */
package com.raltafen.yunhis_patient.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.login.AccountTestBase;
import com.raltafen.yunhis_patient.activity.login.LoginLaunchActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChangePasswordActivityTest extends AccountTestBase {

    /** Opens the screen from the caller's intent, sets a new password with the code the server sent, and checks both passwords. */
    private void changePassword(Intent intent, String header) {
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        assertEquals(header, ((TextView) screen.findViewById(R.id.headerText)).getText().toString());
        // On this screen the phone goes into the field with the id register_name.
        type(screen, R.id.register_name, PHONE);
        type(screen, R.id.verify_code, getCode(screen, R.id.getVerifyBtn, PHONE));
        type(screen, R.id.register_password, "newpass9");
        type(screen, R.id.register_password_check, "newpass9");
        tap(screen, R.id.saveChangeBtn);
        untilToast("修改密码成功，请重新登录");
        // A successful save logs the user out and starts the login screen.
        assertFalse(GlobalApp.getIsLogin());
        assertEquals(LoginLaunchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        LoginLaunchActivity login = Robolectric.buildActivity(LoginLaunchActivity.class).setup().get();
        type(login, R.id.username, PHONE);
        type(login, R.id.password, PASSWORD);
        tap(login, R.id.loginBtn);
        // PASSWORD is the password before the change, so this refusal shows the server replaced
        // it.
        untilToast("用户名或密码错误");
        // Logging in with the new password must then succeed.
        logIn(PHONE, "newpass9");
    }

    @Test
    public void forgottenPasswordIsReplacedFromTheLoginScreen() {
        LoginLaunchActivity login = Robolectric.buildActivity(LoginLaunchActivity.class).setup().get();
        // There is no logIn() here, because this path starts without a session.
        tap(login, R.id.changePasswordBtn);
        changePassword(shadowOf(login).getNextStartedActivity(), "忘记密码");
    }

    @Test
    public void changedPasswordFromMeInfoLogsIn() {
        logIn();
        MeInfoActivity meInfo = Robolectric.buildActivity(MeInfoActivity.class).setup().get();
        tap(meInfo, R.id.changePasswordBtn);
        changePassword(shadowOf(meInfo).getNextStartedActivity(), "修改密码");
        // By the end, MeInfoActivity is finishing as well.
        assertTrue("me info closes", meInfo.isFinishing());
    }
}
