/*
 * Shared helpers for tests that book, pay for and cancel consultations and prescription orders
 * against the server inherited from ServerTest. The api method posts to that server the way the
 * app wraps its requests and unwraps the answer, so tests can create orders without driving
 * screens; book is built on it. The other helpers wait for the asynchronous UI: next builds the
 * activity that another one launched, rowOf lays out a ListView so that a row exists as a child
 * view, and find and chooseInSheet look a view up by its text.
 */
package com.raltafen.yunhis_patient.activity.clinic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.ServerTest;
import com.raltafen.yunhis_patient.bo.Order;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Helpers of the booking, payment and prescription tests. */
public abstract class BookingTest extends ServerTest {

    /** Calls a path of the server as the app does ({"req": req}) and answers its "object". */
    protected JsonObject api(String path, JsonObject req) throws Exception {
        // The path is appended to the server's base URL as given, so it has to begin with "/".
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        // setDoOutput makes the request carry a body, which HttpURLConnection sends as a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        JsonObject body = new JsonObject();
        body.add("req", req);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error code, so only successful responses reach the
        // parse; failures at the application level arrive in the "status" field instead.
        try (InputStream in = c.getInputStream()) {
            JsonObject answer = new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Any status other than 200 fails the test with the server's "msg". On 200, only the
            // "object" member is returned, which is null if the answer has none.
            if (answer.get("status").getAsInt() != 200) {
                throw new AssertionError(answer.get("msg").getAsString());
            }
            return answer.getAsJsonObject("object");
        }
    }

    /**
     * Books a consultation with 赵志强 (du3, whom no seed has seen the patient, so the first-visit price), as
     * MedicalRecordActivity posts it.
     */
    protected JsonObject book(String type, String couponId) throws Exception {
        // The lenient Gson parser accepts the unquoted keys and single quotes. The request names
        // register "100", patient "p100" and doctor "du3", with empty answers, charging item and
        // coupon.
        JsonObject req = new JsonParser().parse("{clinicInfo:{register_Id:'100',doctor_Id:'du3'},"
                + "patientinfo:{pid:'p100'},answers:[],chargingitem:{},coupon:{}}").getAsJsonObject();
        // The type picks the kind of consultation; the tests pass "clinic" and "volunteer".
        req.addProperty("type", type);
        // With a null couponId the coupon object stays empty.
        if (couponId != null) {
            req.getAsJsonObject("coupon").addProperty("id", couponId);
        }
        return api("/api/clinic/post.json", req);
    }

    protected static Order order(JsonObject row) {
        // The date pattern has to match the timestamps in the server's rows, such as ch_Time, or
        // Gson cannot parse them.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(row, Order.class);
    }

    protected JsonObject row(String table, String id) {
        // Reads a row straight from the server's store by its "id" column, without going through
        // the API.
        return server.store.find(table, "id", id);
    }

    /** Starts the activity that the given one starts (forResult or not), once it has. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Peeking leaves the intent queued, so getNextStartedActivity below takes the very intent
        // the wait matched.
        Screen.until(() -> shadowOf(from).peekNextStartedActivity() != null
                && type.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        Intent intent = shadowOf(from).getNextStartedActivity();
        // setup runs create, start and resume. Any result this activity sets is not sent back to
        // the one that launched it; tests pass it on themselves with receiveResult.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Chooses an item of the ActionSheet on the screen. */
    protected static void chooseInSheet(String item) {
        // Only the latest dialog is searched, so the sheet has to be the last dialog shown.
        Dialog sheet = ShadowDialog.getLatestDialog();
        View view = find(sheet.getWindow().getDecorView(), item);
        if (view == null) {
            throw new AssertionError("no " + item + " in the sheet");
        }
        view.performClick();
    }

    protected static View find(View view, String text) {
        // A depth-first search that returns the first view in child order whose text equals the
        // given string exactly.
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

    /** The i-th row of a list once the server's answer has filled it. */
    protected static View rowOf(ListView list, int i) {
        // Waits until the adapter holds at least i+1 items, then measures and lays the list out at
        // 1080x1920 so that its rows become child views.
        Screen.until(() -> list.getAdapter().getCount() > i);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // ListView children are numbered from the first visible position, so the index is shifted
        // by it; a row outside the laid-out area yields null.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
