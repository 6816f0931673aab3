package com.raltafen.yunhis_patient.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.ServerTest;
import com.raltafen.yunhis_patient.activity.index.IndexActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginLaunchActivityTest extends ServerTest {

    @Test
    public void logInOpensIndexAndKeepsTheUser() {
        logIn();
        assertEquals("张三", GlobalApp.getUser_2().getName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginLaunchActivity login = Robolectric.buildActivity(LoginLaunchActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(PHONE);
        ((EditText) login.findViewById(R.id.password)).setText("wrong1");
        login.findViewById(R.id.loginBtn).performClick();
        Screen.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(GlobalApp.getIsLogin());
    }
}
