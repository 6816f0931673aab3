package com.raltafen.yunhis_patient.activity.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.ServerTest;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.LoginUser;

import org.junit.Before;
import org.robolectric.Robolectric;

import backend.Store;

/**
 * Base of the doctor-side tests: the seeded doctor 李明远 (account "du1") is the logged-in user, as
 * those screens expect; helpers start the screen a caller started and hand a result back.
 */
public abstract class DoctorTest extends ServerTest {
    protected static final String DOCTOR = "du1";

    /**
     * Runs before every test, so each screen started later finds the doctor logged in.
     */
    @Before
    public void logInDoctor() {
        LoginUser doctor = new LoginUser();
        doctor.setId(DOCTOR);
        doctor.setName("李明远");
        GlobalApp.setUser_2(doctor);
        GlobalApp.setIsLogin(true);
    }

    /**
     * setup() takes the screen through create to resume and makes it visible, so views and
     * listeners exist before clicks.
     */
    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the screen the caller just started, checking it is of the given type. */
    protected static <T extends Activity> T next(Activity caller, Class<T> type) {
        // Taking the next started intent consumes it, so calling next twice after one click fails
        // with "nothing started".
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Reusing the caller's intent keeps the extras and lets back() match it to the caller's
        // request.
        return start(type, intent);
    }

    /** Gives the caller the result the finished screen set, as the system would. */
    protected static void back(Activity caller, Activity finished) {
        // Waits for finish so the result code and result intent are final before they are read.
        Screen.until(finished::isFinishing);
        // The finished screen's own intent identifies the caller's request, so it must be the
        // intent next() started it with.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** The child of a list that shows the text, waiting for it to appear. */
    protected static View row(final ViewGroup list, final String text) {
        // Waits until the text appears, then looks it up again to return the view.
        Screen.until(() -> find(list, text) != null);
        return find(list, text);
    }

    /** The child of a list that shows the text, or null. */
    protected static View find(ViewGroup list, String text) {
        // Only direct children are rows; for adapter lists only rows that are laid out count. Each
        // row is searched in depth.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    protected static boolean shows(View view, String text) {
        return view(view, text) != null;
    }

    /** The view under root that shows the text, or null. */
    protected static View view(View root, String text) {
        // Matches the whole text exactly, not a substring.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Depth first: the first match in child order wins.
                View found = view(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected JsonObject row(String table, String id) {
        return server.store.find(table, "id", id);
    }

    protected static String str(JsonObject row, String field) {
        return Store.str(row, field);
    }
}
