package com.raltafen.yunhis_patient.activity.login;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.ServerTest;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** What the app's screen tests here share: typing, tapping as a user can, the code the server sent, the toast, no dialog left behind. */
public abstract class AccountTestBase extends ServerTest {

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Taps a view as a user can: only when it is enabled. */
    protected static void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertTrue("enabled: " + view.getResources().getResourceEntryName(id), view.isEnabled());
        view.performClick();
    }

    /** Taps the get-code button and answers the code the server keeps for the phone (an SMS would carry it). */
    protected String getCode(Activity screen, int getCodeBtn, String phone) {
        tap(screen, getCodeBtn);
        Screen.until(() -> "已发送验证码到手机".equals(ShadowToast.getTextOfLatestToast()));
        return Store.str(server.store.find("codes", "tel", phone), "code");
    }

    /**
     * Closes the dialogs left open. A loading dialog that a refusal leaves open closes itself 10 s later from a
     * background thread (LoadingUtil), which, fired into a later test, trips that test's main looper.
     */
    @After
    public void closeDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        Screen.idle(0);
    }

    protected static void untilToast(String text) {
        Screen.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
