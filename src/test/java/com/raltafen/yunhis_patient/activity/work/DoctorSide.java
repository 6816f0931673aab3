package com.raltafen.yunhis_patient.activity.work;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.ServerTest;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.LoginUser;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the workbench tests: the seeded doctor 李明远 (account du1) is the logged-in user, as the doctor-side
 * screens read it (this build has no doctor log-in screen).
 */
public abstract class DoctorSide extends ServerTest {
    protected static final String DOCTOR = "du1";

    @Before
    public void logInDoctor() {
        LoginUser doctor = new LoginUser();
        doctor.setId(DOCTOR);
        doctor.setName("李明远");
        GlobalApp.setUser_2(doctor);
        GlobalApp.setIsLogin(true);
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the screen through create, start and resume before it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The Intent the screen started last, checked to open the given screen. */
    protected static Intent started(Activity from, Class<? extends Activity> screen) {
        // getNextStartedActivity takes the Intent off the queue, so a second call returns the one
        // after. If nothing was started it is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Hands what the callee set as its result back to the caller that started it with request. */
    protected static void giveBack(Activity caller, Intent request, Activity callee) {
        // receiveResult finds the request code from request and calls the caller's
        // onActivityResult.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Presses OK on the dialog shown last. */
    protected static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The texts of the views under root, one a line. */
    protected static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // EditText and Button are TextViews too, so their texts are collected. The walk is
        // depth-first in child order.
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Clicks the row (the nearest clickable view) that shows text under root. */
    protected static void clickRow(View root, String text) {
        View view = find(root, text);
        // Climbs to the first ancestor with a click listener. It fails with an exception if the
        // text is absent or no ancestor has a listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // Whole-text match, unlike untilShows, which takes a substring. The first match
        // depth-first wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void untilShows(Activity activity, String text) {
        // Covers only the activity's own window, not dialogs.
        Screen.until(() -> texts(activity.getWindow().getDecorView()).contains(text));
    }

    protected static void untilToast(String text) {
        // Only the latest toast counts; a matching toast that is then replaced by another is
        // missed.
        Screen.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
