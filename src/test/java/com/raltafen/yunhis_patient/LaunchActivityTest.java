/*
 * Checks the app's screen flow by building each activity with Robolectric and reading the intent
 * it starts through shadowOf, rather than letting the intent launch. The guide helper's returned
 * intent seeds the login screen; the login screen's guest button gives the index intent; and the
 * index screen's tab titles are checked in order. Account setup comes from AccountTestBase.
 */
package com.raltafen.yunhis_patient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltafen.yunhis_patient.activity.index.IndexActivity;
import com.raltafen.yunhis_patient.activity.login.AccountTestBase;
import com.raltafen.yunhis_patient.activity.login.LoginLaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchActivityTest extends AccountTestBase {

    /** Starts the manifest's launcher, taps through its guide pages and answers the screen it opens. */
    private Intent tapThroughGuide(int pages) {
        // Asserts that the manifest's launcher is LaunchActivity and that the guide has the
        // expected page count. It then moves to the last page, idles so the page fragments attach,
        // and clicks the image on that page; the result is null if nothing was started.
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        ViewPager pager = launcher.findViewById(R.id.mViewPager);
        assertEquals(pages, pager.getAdapter().getCount());
        pager.setCurrentItem(pages - 1);
        Screen.idle(100);
        for (Fragment page : launcher.getSupportFragmentManager().getFragments()) {
            // Pages are matched by their INDEX argument, not by their place in the fragment list.
            if (page.getArguments().getInt("INDEX") == pages - 1) {
                page.getView().findViewById(R.id.mImageView).performClick();
            }
        }
        // getNextStartedActivity consumes the intent, so each build of the launcher is checked
        // only against its own start.
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void launcherGuideLeadsToLoginAndGuestBrowsingToTheFourTabs() {
        // The first launch expects three guide pages and the second expects one; both lead to the
        // login screen.
        Intent login = tapThroughGuide(3);
        assertEquals(LoginLaunchActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginLaunchActivity.class.getName(), tapThroughGuide(1).getComponent().getClassName());

        // The login screen is built from the captured intent, so any extras the guide added reach
        // it.
        Activity loginScreen = Robolectric.buildActivity(LoginLaunchActivity.class, login).setup().get();
        loginScreen.findViewById(R.id.goIndexBtn).performClick();
        Intent index = shadowOf(loginScreen).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), index.getComponent().getClassName());

        IndexActivity indexScreen = Robolectric.buildActivity(IndexActivity.class, index).setup().get();
        // the tab bar follows the pager (the home page holds a TabLayout of the same id)
        TabLayout tabs = (TabLayout) ((ViewGroup) indexScreen.findViewById(R.id.mViewPager).getParent()).getChildAt(1);
        // Each title is followed by a space, so the expected string lists four tabs in order and
        // ends with a space.
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_text)).getText()).append(' ');
        }
        assertEquals("首页 我的问诊 找专家 我 ", titles.toString());
    }
}
