/*
 * Checks both ways out of a logged-in session: the Me tab's log-out button, which sits behind a
 * confirm dialog, and MeInfoActivity's log-out button, which shows no dialog. Both tests end in
 * the state that assertLoggedOutTo checks: the login flag is off, there is no user and no IM
 * account, the login screen is the next screen started, and the screen left behind is finishing.
 */
package com.raltafen.yunhis_patient.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.activity.index.IndexActivity;
import com.raltafen.yunhis_patient.activity.me.MeInfoActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.fragment.index.MeFragment;
import com.raltafen.yunhis_patient.util.IMUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LogOutTest extends AccountTestBase {

    private void assertLoggedOutTo(Activity from) {
        assertFalse(GlobalApp.getIsLogin());
        assertNull(GlobalApp.getUser_2());
        assertNull("the IM account", IMUtil.account);
        assertEquals(LoginLaunchActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, from.isFinishing());
    }

    @Test
    public void logOutFromMeTabAfterConfirming() {
        logIn();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The TabLayout is taken as the second child of the pager's parent. Clicking the parent of
        // tab 3's custom view is what a finger on that tab would hit.
        TabLayout tabs = (TabLayout) ((ViewGroup) index.findViewById(R.id.mViewPager).getParent()).getChildAt(1);
        ((View) tabs.getTabAt(3).getCustomView().getParent()).performClick();
        Screen.idle(100);
        // The idle before this line lets the tab switch run before the fragment's view is read.
        MeFragment.getInstance().getView().findViewById(R.id.logoutBtn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认要退出吗?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.idle(0);
        assertLoggedOutTo(index);
    }

    @Test
    public void logOutFromMeInfo() {
        logIn();
        MeInfoActivity meInfo = Robolectric.buildActivity(MeInfoActivity.class).setup().get();
        tap(meInfo, R.id.logoutBtn);
        // There is no idle and no dialog step here, so the logged-out state must already hold
        // right after the tap.
        assertLoggedOutTo(meInfo);
    }
}
