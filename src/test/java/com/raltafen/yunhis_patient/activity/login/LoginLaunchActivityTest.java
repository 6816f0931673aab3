/*
 * Drives LoginLaunchActivity through a successful log in, a wrong password, the remember-me box
 * and guest browsing, reading the app's global login state and the intents each screen started.
 * Guest browsing goes on into IndexActivity, where tabs 1 and 3 ask a guest to log in and tab 2
 * opens freely.
 */
package com.raltafen.yunhis_patient.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.activity.index.IndexActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.util.IMUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginLaunchActivityTest extends AccountTestBase {

    @Test
    public void logInOpensIndexAndKeepsTheUser() {
        logIn();
        assertEquals("张三", GlobalApp.getUser_2().getName());
        assertEquals("100", GlobalApp.getUserId_2());
        // The IM account is set to the same value as the user id.
        assertEquals("the IM account", "100", IMUtil.account);
        assertEquals(IndexActivity.class.getName(),
                shadowOf(LoginLaunchActivity.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginLaunchActivity login = Robolectric.buildActivity(LoginLaunchActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(PHONE);
        ((EditText) login.findViewById(R.id.password)).setText("wrong1");
        // Unlike tap(), this click does not first assert that the button is enabled.
        login.findViewById(R.id.loginBtn).performClick();
        // The message comes back from the server's refusal, so the test waits for the toast
        // instead of reading it at once.
        Screen.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(GlobalApp.getIsLogin());
    }

    /** Logs in with remember-me ticked or not, and answers the login name the next login screen shows. */
    private String nameShownAfterLogIn(boolean remember) {
        LoginLaunchActivity login = Robolectric.buildActivity(LoginLaunchActivity.class).setup().get();
        type(login, R.id.username, PHONE);
        type(login, R.id.password, PASSWORD);
        if (remember) {
            tap(login, R.id.rememberBtn);
        }
        tap(login, R.id.loginBtn);
        Screen.until(GlobalApp::getIsLogin);
        // Clearing the flag lets the second login screen start as it would after a log out, so the
        // name it shows comes only from what remember-me stored.
        GlobalApp.setIsLogin(false);
        LoginLaunchActivity next = Robolectric.buildActivity(LoginLaunchActivity.class).setup().get();
        return ((EditText) next.findViewById(R.id.username)).getText().toString();
    }

    @Test
    public void rememberMeKeepsTheLoginName() {
        assertEquals(PHONE, nameShownAfterLogIn(true));
        // The order matters. The first call stores the name, so the empty result of the second
        // call shows that logging in with the box unticked clears a name kept before, not merely
        // that none was saved.
        assertEquals("", nameShownAfterLogIn(false));
    }

    @Test
    public void guestBrowsingOpensIndexWhoseTabs1And3AskToLogIn() {
        LoginLaunchActivity login = Robolectric.buildActivity(LoginLaunchActivity.class).setup().get();
        tap(login, R.id.goIndexBtn);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class,
                shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
        ViewPager pager = index.findViewById(R.id.mViewPager);
        TabLayout tabs = (TabLayout) ((ViewGroup) pager.getParent()).getChildAt(1);

        for (int tab : new int[]{1, 3}) {
            ((View) tabs.getTabAt(tab).getCustomView().getParent()).performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(index.getString(R.string.no_account), shadowOf(ask).getMessage().toString());
            // The dialog leaves the pager on tab 0. Its positive button then starts the login
            // screen.
            assertEquals(0, pager.getCurrentItem());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Screen.idle(0);
            assertEquals(LoginLaunchActivity.class.getName(),
                    shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        }
        // Resetting keeps the dialogs from tabs 1 and 3 from being read as the latest, so a null
        // below means tab 2 showed none.
        ShadowAlertDialog.reset();
        ((View) tabs.getTabAt(2).getCustomView().getParent()).performClick();
        assertNull("find experts is open to guests", ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, pager.getCurrentItem());
    }
}
