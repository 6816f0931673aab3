/*
 * Tests the health-record screens for the user and family members. The tests cover adding a member
 * with its field checks, showing and editing the user's own record, editing a record opened
 * without the Me tab, and saving extra answers through the web page bridge. Most tests start from
 * openMeTab and follow buttons with next. Edit results are passed back with returnResult, and
 * changes are checked both in the server store and on screen. save clicks save and waits for a
 * given refusal toast, and post sends a body straight to the test server.
 */
package com.raltafen.yunhis_patient.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.bo.PatientInfo;
import com.raltafen.yunhis_patient.fragment.index.MeFragment;
import com.raltafen.yunhis_patient.util.DateUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Scanner;

import com.google.gson.JsonObject;

import backend.Store;

public class HealthRecordActivityTest extends MeScreens {

    @Test
    public void addsAFamilyMemberWithItsChecksAndTheCardsShowIt() {
        MeFragment me = openMeTab();
        me.getView().findViewById(R.id.patient_add).performClick();
        HealthRecordBasicEditActivity add = next(me.getActivity(), HealthRecordBasicEditActivity.class);
        ((EditText) add.findViewById(R.id.userName)).setText("张小明");
        ((EditText) add.findViewById(R.id.userHeight)).setText("120");
        ((EditText) add.findViewById(R.id.userWeight)).setText("25");
        add.findViewById(R.id.userBirth).performClick();
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month index 5 is shown as 06 in the birth text.
        birth.updateDate(2015, 5, 1);
        birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.idle(0);
        assertEquals("2015-06-01", text(add, R.id.userBirth));

        // The refusals come one at a time: missing gender, then height 0, then weight 501, then a
        // relation of self when a self record already exists. Each value is corrected before the
        // next check.
        save(add, "请选择性别");
        add.findViewById(R.id.userGenderMale).performClick();
        ((EditText) add.findViewById(R.id.userHeight)).setText("0");
        save(add, "请选择输入正确的身高");
        ((EditText) add.findViewById(R.id.userHeight)).setText("120");
        ((EditText) add.findViewById(R.id.userWeight)).setText("501");
        save(add, "请选择输入正确的体重");
        ((EditText) add.findViewById(R.id.userWeight)).setText("25");
        add.findViewById(R.id.userRelation).performClick();
        choose("本人");
        save(add, "已有本人的档案");

        add.findViewById(R.id.userRelation).performClick();
        choose("家属");
        // With the relation set to family, save finishes with HEALTH_RECORD_BASIC_EDIT_ACTIVITY.
        // The stored patient belongs to user 100, and the Me tab cards pick up the new name.
        add.findViewById(R.id.saveBtn).performClick();
        Screen.until(add::isFinishing);
        assertEquals(HealthRecordBasicEditActivity.HEALTH_RECORD_BASIC_EDIT_ACTIVITY, shadowOf(add).getResultCode());
        JsonObject member = server.store.find("patients", "name", "张小明");
        assertEquals("100", Store.str(member, "user_Id"));
        assertEquals("家属", Store.str(member, "relation"));
        Screen.until(() -> cards(me).contains("张小明"));
    }

    @Test
    public void showsTheOwnRecordAndKeepsAnEdit() {
        MeFragment me = openMeTab();
        me.getView().findViewById(R.id.healthRecordBtn).performClick();
        HealthRecordActivity record = next(me.getActivity(), HealthRecordActivity.class);
        Screen.until(() -> "张三".equals(text(record, R.id.userName)));
        assertEquals("70", text(record, R.id.userWeight));
        // The birth date is compared through the app's own DateUtil format of a fixed millisecond
        // value, so the check follows whatever time zone that formatter uses.
        assertEquals(DateUtil.dateFormat.format(new Date(631152000000L)), text(record, R.id.userBirth));
        assertEquals("男", text(record, R.id.userGender));
        assertTrue(texts(record.findViewById(R.id.recordList)).contains("青霉素过敏"));

        // The edit screen starts with height 175. Changing the weight to 68 and returning the
        // result makes the record show 68, and the stored patient p100 holds 68 as well.
        record.findViewById(R.id.editBasicBtn).performClick();
        HealthRecordBasicEditActivity edit = next(record, HealthRecordBasicEditActivity.class);
        assertEquals("175", text(edit, R.id.userHeight));
        ((EditText) edit.findViewById(R.id.userWeight)).setText("68");
        edit.findViewById(R.id.saveBtn).performClick();
        Screen.until(edit::isFinishing);
        returnResult(record, edit);
        Screen.until(() -> "68".equals(text(record, R.id.userWeight)));
        assertEquals("68", Store.str(server.store.find("patients", "pid", "p100"), "weight"));
    }

    @Test
    public void anEditOfTheRecordAChatOpensNeedsNoMeTab() {
        logIn();
        // MeFragment.instance is cleared so that the edit round trip has to work for a record
        // opened from a chat. That record is given a PatientInfo carrying only pid p100.
        MeFragment.instance = null;
        PatientInfo patient = new PatientInfo();
        patient.setPid("p100");
        HealthRecordActivity record = start(HealthRecordActivity.class, new Intent().putExtra(HealthRecordActivity.PATIENT_INFO, patient));
        Screen.until(() -> "张三".equals(text(record, R.id.userName)));
        record.findViewById(R.id.editBasicBtn).performClick();
        HealthRecordBasicEditActivity edit = next(record, HealthRecordBasicEditActivity.class);
        ((EditText) edit.findViewById(R.id.userWeight)).setText("68");
        edit.findViewById(R.id.saveBtn).performClick();
        Screen.until(edit::isFinishing);
        returnResult(record, edit);
        Screen.until(() -> "68".equals(text(record, R.id.userWeight)));
    }

    @Test
    public void extraAnswersAreSavedThroughThePageBridge() throws Exception {
        MeFragment me = openMeTab();
        me.getView().findViewById(R.id.patient_edit).performClick();
        HealthRecordActivity record = next(me.getActivity(), HealthRecordActivity.class);
        record.findViewById(R.id.editExtraBtn).performClick();
        HealthRecordExtraEditActivity extra = next(record, HealthRecordExtraEditActivity.class);

        WebView web = extra.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(web);
        assertEquals("file:///android_asset/inquiry/basic_info.html", page.getLastLoadedUrl());
        String html;
        try (InputStream in = extra.getAssets().open("inquiry/basic_info.html")) {
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // The asset must define getParams and save and must call android.doSubmit, because the
        // activity's injected script and the bridge depend on those names.
        assertTrue(html.contains("function getParams(") && html.contains("function save(") && html.contains("android.doSubmit()"));
        // Calling onPageFinished by hand makes the activity inject a getParams call that carries
        // p100. The save button then evaluates javascript:save().
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        assertTrue(page.getLastEvaluatedJavascript().contains("getParams") && page.getLastEvaluatedJavascript().contains("p100"));
        extra.findViewById(R.id.saveBtn).performClick();
        assertEquals("javascript:save()", page.getLastEvaluatedJavascript());

        // Robolectric runs no JavaScript: what the page's save() does, its post and then the bridge call
        post("/api/pat/relation/pat/extra/update.json", "{\"req\":{\"patientId\":\"p100\",\"answers\":["
                + "{\"question_Id\":\"h1\",\"question_Title\":\"过敏史\",\"answer_Content\":\"\"},"
                + "{\"question_Id\":\"h3\",\"question_Title\":\"家族病史\",\"answer_Content\":\"父亲高血压\"}]}}");
        ((HealthRecordExtraEditActivity.AndroidtoJs) page.getJavascriptInterface("android")).doSubmit();
        // doSubmit finishes the extra screen. After the result is returned, the list shows the new
        // family history and no longer the allergy, whose h1 answer was posted empty.
        assertTrue(extra.isFinishing());
        returnResult(record, extra);
        Screen.until(() -> texts(record.findViewById(R.id.recordList)).contains("父亲高血压"));
        assertTrue(!texts(record.findViewById(R.id.recordList)).contains("青霉素过敏"));
    }

    /**
     * Clicks save and waits until the given refusal text appears as a toast.
     */
    private static void save(HealthRecordBasicEditActivity edit, String refusal) {
        edit.findViewById(R.id.saveBtn).performClick();
        untilToast(refusal);
    }

    /**
     * Posts the body as text/plain to the test server. It asserts an HTTP 200 and a status of 200
     * inside the JSON response, which is read whole with readAllBytes.
     */
    private void post(String path, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "text/plain");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, http.getResponseCode());
        assertTrue(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"status\":200"));
    }
}
