package com.raltafen.yunhis_patient.activity.login;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.ServerTest;

import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** What the app's screen tests here share: typing, tapping as a user can, the code the server sent, the toast. */
public abstract class AccountTestBase extends ServerTest {

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Taps a view as a user can: only when it is enabled. */
    protected static void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        // The message names the view's resource entry, so a failure shows which control was
        // disabled.
        assertTrue("enabled: " + view.getResources().getResourceEntryName(id), view.isEnabled());
        view.performClick();
    }

    /** Taps the get-code button and answers the code the server keeps for the phone (an SMS would carry it). */
    protected String getCode(Activity screen, int getCodeBtn, String phone) {
        tap(screen, getCodeBtn);
        Screen.until(() -> "已发送验证码到手机".equals(ShadowToast.getTextOfLatestToast()));
        // The code is read from the server's store, in the row keyed by the phone number.
        return Store.str(server.store.find("codes", "tel", phone), "code");
    }

    protected static void untilToast(String text) {
        // Only the latest toast counts; an earlier toast with the same text does not match.
        Screen.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
