/*
 * Robolectric test that starts BackendServer and points GlobalApp.serverUrl and the IM report URL
 * at it before building any activity, so the app's first requests already go to the server. It
 * then resolves the launcher intent, builds that activity, and walks its view tree printing
 * visible text and image resource names. The server is stopped in a finally block, including on
 * the early return when no launcher exists.
 */
package com.raltafen.yunhis_patient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltafen.yunhis_patient.app.GlobalApp;
import com.yuntongxun.ecsdk.ECCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import backend.BackendServer;

/**
 * The app's host for `mvn -Pstart test`: starts the backend stand-in (port -Dbackend.port, else the one
 * the shipped setting names), then the manifest's MAIN/LAUNCHER activity, and prints what the screen shows.
 * Its name is outside Surefire's default includes, so only the start profile runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        // Integer.getInteger returns null when the property is missing or not an integer; the port
        // then comes from the URL already in GlobalApp.serverUrl.
        Integer port = Integer.getInteger("backend.port");
        BackendServer server = new BackendServer().start(port != null ? port : java.net.URI.create(GlobalApp.serverUrl).getPort());
        // Both URLs are rewritten before the activity is built, because the app reads them when it
        // makes its requests.
        GlobalApp.serverUrl = server.url();
        ECCloud.setReportUrl(server.url() + "/api/IM/report.json");
        System.out.println("backend stand-in on " + server.url());
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) {
                System.out.println("The manifest names no MAIN/LAUNCHER activity.");
                return;
            }
            // asSubclass throws ClassCastException if the named class is not an Activity, which
            // ends the run.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start and resume; the 500 ms idle lets
            // posted main-looper work and responses settle before printing.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            Screen.idle(500);
            System.out.println("== " + launcher.getSimpleName() + " shows:");
            print(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        // The walk is depth-first and stops at any view that is not shown or has no visible
        // rectangle, so children of hidden parents are never printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // A drawable not created from a resource has an id of 0, which prints as empty
            // brackets.
            int resId = Shadows.shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println("  [image " + (resId > 0 ? view.getResources().getResourceEntryName(resId) : "") + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
