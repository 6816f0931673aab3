package com.raltafen.yunhis_patient;

import android.app.Dialog;
import android.widget.EditText;

import com.raltafen.yunhis_patient.activity.login.LoginLaunchActivity;
import com.bumptech.glide.Glide;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.util.IMUtil;
import com.yuntongxun.ecsdk.ECCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import backend.BackendServer;

/**
 * Base of the tests that run the app against the backend stand-in: a fresh server on a free port of this
 * machine for each test, GlobalApp pointed at it, and no user or IM state left from another test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    /** The seeded patient account. */
    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "abc123";

    protected BackendServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, so tests never contend for a fixed one. Every
        // URL below comes from url(), because the port changes with each test.
        server = new BackendServer().start(0);
        // The port changes with each server, so the app's base URL is reset before every test.
        GlobalApp.serverUrl = server.url();
        // Login and IM state are static and would otherwise leak in from whichever test ran
        // before.
        GlobalApp.setIsLogin(false);
        GlobalApp.setUser_2(null);
        IMUtil.logout();
        ECCloud.reset();
        // This is set after the reset and on every test, since the URL carries this test's port.
        ECCloud.setReportUrl(server.url() + "/api/IM/report.json");
    }

    @After
    public void stopServer() {
        // nothing of this test may reach the next one: neither a late answer nor a loading dialog left showing,
        // which LoadingUtil's 10 s timer thread would dismiss
        GlobalApp.mQueue.cancelAll(request -> true);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // Glide's loads run on its own threads and post to the main looper: stop them within this test (what they
        // already posted goes with this test's looper)
        Glide.tearDown();
        // The server is stopped last, after the queue is cancelled and the dialogs are gone.
        server.stop();
    }

    /** Logs in through the login screen as a user would (the one before logged out), and waits for the answer. */
    protected void logIn(String phone, String password) {
        // The flag is cleared first, or the wait below would end at once when already logged in.
        GlobalApp.setIsLogin(false);
        LoginLaunchActivity login = Robolectric.buildActivity(LoginLaunchActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        Screen.until(GlobalApp::getIsLogin);
    }

    protected void logIn() {
        logIn(PHONE, PASSWORD);
    }
}
