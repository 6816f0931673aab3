/*
 * Drives the login screen under Robolectric with one shared helper that fills in both fields,
 * clicks the button and lets simulated time pass. The tests then read the outcome from whether the
 * activity is finishing and from the latest toast.
 */
package com.raltafen.yunhis_patient.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.raltafen.yunhis_patient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * setup() runs the activity through create, start and resume, so its views can be found and
     * filled before the click.
     */
    private LoginActivity loginWith(String name, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(name);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        // This advances the paused main looper by two seconds of simulated time, so work the click
        // posts with a delay runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    @Test
    public void demoAccountLogsIn() {
        // A correct pair makes the activity finish itself, which is seen through isFinishing.
        assertTrue(loginWith("15012345678", "1").isFinishing());
    }

    @Test
    public void wrongPairShowsTheError() {
        LoginActivity activity = loginWith("15012345678", "2");
        // A wrong password must leave the screen open and show the error toast text.
        assertFalse(activity.isFinishing());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
