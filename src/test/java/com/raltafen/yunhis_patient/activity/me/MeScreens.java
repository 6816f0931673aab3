package com.raltafen.yunhis_patient.activity.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.ServerTest;
import com.raltafen.yunhis_patient.activity.index.IndexActivity;
import com.raltafen.yunhis_patient.fragment.index.MeFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Base of the Me tab's tests: the way in (log in, the 我 tab) and a few ways to read and act on screens. */
public abstract class MeScreens extends ServerTest {

    /** Logs in, opens the 我 tab of IndexActivity as a user does, and waits for the cards and the coupon count. */
    protected MeFragment openMeTab() {
        // Clearing the static instance stops the wait below from passing on a fragment left by an
        // earlier test.
        MeFragment.instance = null;
        logIn();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The label 我 is a text inside the tab. The click listener is on its TabView ancestor.
        View tab = find(index.getWindow().getDecorView(), "我");
        while (!tab.getClass().getName().endsWith("TabView")) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        // Non-empty cards and a numeric coupon count mean both loads from the server have landed.
        Screen.until(() -> MeFragment.getInstance() != null && !cards(MeFragment.getInstance()).isEmpty()
                && text(MeFragment.getInstance().getView(), R.id.couponBtn_number).matches("\\d+"));
        return MeFragment.getInstance();
    }

    /** The names on the family-member cards (the pager's edge copies counted once). */
    protected static Set<String> cards(MeFragment me) {
        // The pager repeats edge cards. A LinkedHashSet counts each name once and keeps the order
        // of first appearance.
        Set<String> names = new LinkedHashSet<>();
        collect(me.getView(), R.id.patient_name, names);
        return names;
    }

    private static void collect(View view, int id, Set<String> into) {
        // The fragment's view is null before it is created or after it is destroyed; that gives no
        // names.
        if (view == null) {
            return;
        }
        if (view.getId() == id) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, into);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts, with the intent it was given, the screen that `from` opened last; checks it is `type`. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next queued start off the caller. If it is not `type`, the assert fails before
        // anything is built.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Hands the result `child` finished with to the screen that started it. */
    protected static void returnResult(Activity caller, Activity child) {
        // The child's own intent stands for the request the caller made.
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Every text shown under a view, in order. */
    protected static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    private static View find(View view, String text) {
        // This returns the first match, depth first, or null if none is found. A label that also
        // appears elsewhere must come first.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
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

    /** Picks an item of the dialog shown last (an ActionSheet, the city picker's 确定...). */
    protected static void choose(String text) {
        // If the text is not in the dialog, find returns null and the click throws.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    /** The rows of a list as its adapter builds them. */
    protected static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView builds fresh rows on every call. Re-read rows after each change
            // instead of keeping them.
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /** A page of the backend stand-in, as a WebView would fetch it. */
    protected String page(String path) throws IOException {
        try (InputStream in = new URL(server.url() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static void untilToast(String text) {
        // Only the latest toast counts. An earlier match followed by another toast does not
        // satisfy the wait.
        Screen.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
