/*
 * Covers the register screen reached from the login screen's button in three tests. One is a full
 * registration whose result the login screen turns into a logged-in session. One runs the form
 * checks that refuse before the server is reached. One covers the server's refusals of a wrong
 * code and of a phone that is already taken.
 */
package com.raltafen.yunhis_patient.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.activity.index.IndexActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.util.DateUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

public class RegisterLaunchActivityTest extends AccountTestBase {
    private static final String NEW_PHONE = "13900000002";

    private LoginLaunchActivity login;
    private Intent registerIntent;

    /** Opens the register screen from the login screen's button, as the user does. */
    private RegisterLaunchActivity open() {
        login = Robolectric.buildActivity(LoginLaunchActivity.class).setup().get();
        login.findViewById(R.id.registerBtn).performClick();
        // This is kept in a field because receiveResult later needs this exact request intent.
        registerIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(RegisterLaunchActivity.class, registerIntent).setup().get();
    }

    /** Fills the form; null leaves a field (gender, birthday) unset. */
    private void fill(RegisterLaunchActivity screen, String phone, String code, String password, String again,
                      String name, Integer gender, int[] birthday) {
        type(screen, R.id.register_login_name, phone);
        type(screen, R.id.verify_code, code);
        type(screen, R.id.register_password, password);
        type(screen, R.id.register_password_check, again);
        type(screen, R.id.register_name, name);
        if (gender != null) {
            screen.findViewById(gender).performClick();
        }
        if (birthday != null) {
            screen.findViewById(R.id.register_birthday).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months count from 0, so BIRTHDAY's {1990, 4, 1} means 1 May 1990, which
            // the first test reads back as 1990-05-01.
            picker.updateDate(birthday[0], birthday[1], birthday[2]);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Screen.idle(0);
        }
    }

    private static final int[] BIRTHDAY = {1990, 4, 1};

    @Test
    public void registeredAccountLogsInAndOpensIndex() {
        RegisterLaunchActivity screen = open();
        type(screen, R.id.register_login_name, NEW_PHONE);
        // The phone is typed before the get-code tap so that the code is sent for it; fill types
        // it again along with the rest of the form.
        String code = getCode(screen, R.id.getVerifyBtn, NEW_PHONE);
        fill(screen, NEW_PHONE, code, "pass1234", "pass1234", "王五", R.id.userGenderFemale, BIRTHDAY);
        tap(screen, R.id.registerBtn);
        Screen.until(screen::isFinishing);

        // The finished register screen's result is handed by hand to the login screen, which then
        // logs the new account in and opens the index.
        shadowOf(login).receiveResult(registerIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Screen.until(GlobalApp::getIsLogin);
        assertEquals(IndexActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("王五", GlobalApp.getUser_2().getName());
        // Choosing the female button gives gender 2.
        assertEquals(2, GlobalApp.getUser_2().getGender());
        JsonObject self = server.store.find("patients", "user_Id", GlobalApp.getUserId_2());
        // The server keeps the birthday as epoch milliseconds in the patient record found by the
        // new user's id.
        assertEquals("1990-05-01", DateUtil.dateFormat.format(new Date(self.get("birthday").getAsLong())));
    }

    @Test
    public void checksRefuseTheFormBeforeTheServer() {
        RegisterLaunchActivity screen = open();
        fill(screen, "1380000", "123456", "pass1234", "pass1234", "王五", R.id.userGenderMale, BIRTHDAY);
        // "1380000" has only 7 digits, so the register button stays disabled. The get-code button
        // can still be tapped, and it refuses with a toast.
        assertFalse("an invalid phone keeps register off", screen.findViewById(R.id.registerBtn).isEnabled());
        tap(screen, R.id.getVerifyBtn);
        assertEquals("无效手机号", ShadowToast.getTextOfLatestToast());

        // Each row differs from a valid form in one field, so its toast names the check that
        // refused it. The code "123456" is never checked, because the refusal comes first.
        String[][] cases = {
                // password, again, name, gender set, birthday set, the refusal
                {"pass1234", "pass4321", "王五", "y", "y", "两次输入的密码不一致"},
                {"pass1234", "pass1234", "", "y", "y", "请输入姓名"},
                {"pass1234", "pass1234", "王五", "", "y", "请选择性别"},
                {"pass1234", "pass1234", "王五", "y", "", "请选择出生日期"},
                {"pass_12", "pass_12", "王五", "y", "y", "密码不符合要求"},
        };
        for (String[] c : cases) {
            // Each case gets a fresh screen so that no field from the previous case carries over.
            screen = open();
            fill(screen, NEW_PHONE, "123456", c[0], c[1], c[2], c[3].isEmpty() ? null : R.id.userGenderMale,
                    c[4].isEmpty() ? null : BIRTHDAY);
            // Without this reset, a toast left from an earlier case could pass the assertion.
            ShadowToast.reset();
            tap(screen, R.id.registerBtn);
            Screen.idle(100);
            assertEquals(c[0] + "/" + c[2], c[5], ShadowToast.getTextOfLatestToast());
        }
        // No user row exists for NEW_PHONE, so none of the refused forms reached the server.
        assertEquals(null, server.store.find("users", "loginName", NEW_PHONE));
    }

    @Test
    public void serverRefusesAWrongCodeAndATakenPhone() {
        RegisterLaunchActivity screen = open();
        type(screen, R.id.register_login_name, NEW_PHONE);
        String code = getCode(screen, R.id.getVerifyBtn, NEW_PHONE);
        // This picks a code that cannot match the one sent: "111111" if the server sent "000000",
        // otherwise "000000".
        fill(screen, NEW_PHONE, code.equals("000000") ? "111111" : "000000", "pass1234", "pass1234", "王五",
                R.id.userGenderMale, BIRTHDAY);
        tap(screen, R.id.registerBtn);
        untilToast("验证码错误");

        screen = open();
        type(screen, R.id.register_login_name, PHONE);
        code = getCode(screen, R.id.getVerifyBtn, PHONE);
        fill(screen, PHONE, code, "pass1234", "pass1234", "王五", R.id.userGenderMale, BIRTHDAY);
        tap(screen, R.id.registerBtn);
        untilToast("该手机号已注册");
        // PHONE is already registered, and after the refused attempt there is still exactly one
        // user row for it.
        assertEquals(1, server.store.where("users", "loginName", PHONE).size());
    }
}
