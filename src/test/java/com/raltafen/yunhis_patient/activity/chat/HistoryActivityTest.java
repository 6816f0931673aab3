/*
 * Logs in as the seeded patient through the login screen, then opens a consultation's history
 * screen with the extras the chat gives, checking its three parts: this visit's record, the
 * earlier records the patient allowed, and past consultations. Detail screens are built from the
 * intents the clicks start, using ChatScreens' next and start. Pages a WebView would load are
 * fetched from the test server over HTTP by path, because the shadow WebView loads nothing. A
 * consultation id the server does not know must show the server's message as a toast.
 */
package com.raltafen.yunhis_patient.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.bo.HistoryRecord;
import com.raltafen.yunhis_patient.bo.InquiryForm;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

public class HistoryActivityTest extends ChatScreens {

    /** The history of a consultation, opened with the extras the chat's historyBtn gives. */
    private static HistoryActivity history(String clinicId) {
        // Always patient 100 and doctor du1; only the consultation changes.
        return start(new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class)
                .putExtra("USER_ID", "100").putExtra("USER_NAME", "张三")
                .putExtra("CLINIC_ID", clinicId).putExtra("DOCTOR_ID", "du1"));
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** The page the server answers for the path a WebView loaded. */
    private String page(WebView webView) throws IOException {
        // Keeps just the path of the loaded URL and joins it to this test's server, dropping any
        // host and query the URL had.
        try (InputStream in = new URL(server.url() + Uri.parse(shadowOf(webView).getLastLoadedUrl()).getPath()).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void thisVisitShowsThePatientRecordDiagnosesPrescriptionsAndForms() throws Exception {
        // a record with a birthday and no age, as registering makes it
        Calendar born = Calendar.getInstance();
        // Born 30 years and six months ago, so the whole-year age is 30 whatever today's date is.
        born.add(Calendar.YEAR, -30);
        born.add(Calendar.MONTH, -6);
        // With the stored age removed, the shown age can only come from the birthday, given in
        // epoch milliseconds.
        server.store.find("patients", "pid", "p100").remove("age");
        server.store.find("patients", "pid", "p100").addProperty("birthday", born.getTimeInMillis());
        logIn();
        HistoryActivity history = history("c1");
        Screen.until(() -> "张三".equals(text(history.findViewById(R.id.patient_name))));
        assertEquals("男", text(history.findViewById(R.id.patient_gender)));
        assertEquals("30", text(history.findViewById(R.id.patient_age)));
        assertEquals("175", text(history.findViewById(R.id.patient_height)));
        LinearLayout answers = history.findViewById(R.id.answerList);
        assertEquals(2, answers.getChildCount());
        assertEquals("胃胀两周", text(answers.getChildAt(0).findViewById(R.id.answer_value)));
        LinearLayout diagnoses = history.findViewById(R.id.diagnoseList);
        assertEquals("中", text(diagnoses.getChildAt(0).findViewById(R.id.diagnose_classify)));
        assertEquals("西", text(diagnoses.getChildAt(1).findViewById(R.id.diagnose_classify)));
        LinearLayout recipes = history.findViewById(R.id.prescriptionList);
        assertEquals("香砂六君子汤", text(recipes.getChildAt(0).findViewById(R.id.recipe_name)));
        // The click goes to the whole prescription list, not a row of it.
        recipes.performClick();
        Intent prescription = next();
        assertEquals(DisplayPrescriptionActivity.class.getName(), prescription.getComponent().getClassName());
        assertEquals("c1", prescription.getStringExtra("CLINIC_ID"));

        ((LinearLayout) history.findViewById(R.id.inquiryList)).getChildAt(0).performClick();
        Intent open = next();
        assertEquals("s1", ((InquiryForm) open.getSerializableExtra("INQUIRY_FORM")).getId());
        InquiryFormMedicalRecordActivity form = start(open);
        WebView page = form.findViewById(R.id.webview);
        assertEquals("file:///android_asset/inquiry/inquiry_fill.html", shadowOf(page).getLastLoadedUrl());
        InquiryFormMedicalRecordActivity.AndroidtoJs bridge = (InquiryFormMedicalRecordActivity.AndroidtoJs) shadowOf(page).getJavascriptInterface("android");
        assertEquals("s1", bridge.getSheetId());
        // Calling the bridge's submit directly must finish the form screen.
        bridge.doSubmit();
        assertTrue(form.isFinishing());
    }

    /**
     * The ids must leave out e8 and put e1 before e0; e0's row shows its summary, and e1 opens a
     * detail page whose HTML the server answers.
     */
    @Test
    public void historyRecordsAreTheOnesThePatientAllowedAndOpenTheirPage() throws Exception {
        logIn();
        HistoryActivity history = history("c1");
        ListView records = history.findViewById(R.id.history_list);
        Screen.until(() -> records.getCount() > 0);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < records.getCount(); i++) {
            ids.add(((HistoryRecord) records.getItemAtPosition(i)).getId());
        }
        // not another doctor's record the patient did not allow (e8); newest first
        assertTrue(!ids.contains("e8") && ids.contains("e1") && ids.indexOf("e1") < ids.indexOf("e0"));
        assertEquals("失眠（心脾两虚）", text(row(records, ids.indexOf("e0")).findViewById(R.id.history_content)));

        row(records, ids.indexOf("e1")).performClick();
        Intent open = next();
        assertEquals("e1", open.getStringExtra("SHEET_ID"));
        WebView page = ((HistoryRecordDetailActivity) start(open)).findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/page/emr/e1"));
        String html = page(page);
        assertTrue(html.contains("胃痞（脾胃虚弱）") && html.contains("慢性胃炎"));
    }

    @Test
    public void pastConsultationsOpenTheirChatPage() throws Exception {
        logIn();
        HistoryActivity history = history("c1");
        ((ViewPager) history.findViewById(R.id.mViewPager)).setCurrentItem(2);
        Screen.idle(50);
        ListView clinics = history.findViewById(R.id.clinic_list);
        Screen.until(() -> clinics.getCount() > 0);
        // Three consultations, the third being c3, whose chat page the server answers with the
        // doctor's advice.
        assertEquals(3, clinics.getCount());
        assertEquals("李明远", text(row(clinics, 2).findViewById(R.id.clinic_doctor)));

        row(clinics, 2).performClick();
        Intent open = next();
        assertEquals("c3", open.getStringExtra("CLINIC_ID"));
        WebView page = ((ClinicRecordDetailActivity) start(open)).findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/page/clinicChat/c3"));
        assertTrue(page(page).contains("按时服药，两周后复诊。"));
    }

    @Test
    public void unknownConsultationShowsTheServersMessage() {
        logIn();
        // c9 is not seeded, so the server's refusal must appear as the toast.
        history("c9");
        Screen.until(() -> "问诊不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
