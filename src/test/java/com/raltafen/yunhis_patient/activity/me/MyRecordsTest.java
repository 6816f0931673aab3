/*
 * Checks the patient-side record screens: consultation records, medical records and extra
 * appointments. Each screen lists records per family member and opens a record into its detail
 * screen. The @Before step logs in and adds a second patient under user 100, so each screen's
 * patient picker holds two entries. Tests put their own rows into the shared server.store before
 * starting a screen, so those rows are there when the screen first loads. Lists fill
 * asynchronously, so every wait goes through Screen.until rather than a direct assertion.
 */
package com.raltafen.yunhis_patient.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.activity.chat.ClinicRecordDetailActivity;
import com.raltafen.yunhis_patient.activity.chat.DisplayCutInActivity;
import com.raltafen.yunhis_patient.activity.chat.HistoryRecordDetailActivity;

import org.junit.Before;
import org.junit.Test;

public class MyRecordsTest extends MeScreens {

    @Before
    public void familyMember() {
        logIn();
        // Patient p200 hangs off user_Id 100, the same user_Id the consultation rows below use.
        // This row is the second entry the tests wait for in patientInfos.
        server.store.insert("patients", row("pid", "p200", "user_Id", "100", "name", "张小明", "relation", "家属"));
    }

    @Test
    public void consultationRecordsPerMemberOpenTheirChat() {
        // cl1 has no patient_Id and cl2 carries patient_Id p200. The filter assertions and the
        // per-member list below depend on that one difference.
        server.store.insert("clinics", row("clinic_Id", "cl1", "register_Id", "100", "user_Id", "100", "doctor_Id", "du1",
                "user_Name", "张三", "clinic_Date", "2026-03-01 10:00:00", "lastContent", "按时服药"));
        server.store.insert("clinics", row("clinic_Id", "cl2", "register_Id", "100", "user_Id", "100", "doctor_Id", "du4",
                "patient_Id", "p200", "user_Name", "张小明", "clinic_Date", "2026-05-01 10:00:00", "lastContent", "多喝水"));
        // The screen is started with an empty Intent, so it must pick the account holder by
        // itself.
        ClinicRecordActivity records = start(ClinicRecordActivity.class, new Intent());
        ListView list = records.findViewById(R.id.clinic_list);
        // All three conditions are awaited together. If the test waited on the list count alone,
        // the picker could be opened before patientInfos has both patients and the choice below
        // would not be found.
        Screen.until(() -> list.getAdapter().getCount() > 0 && "张三".equals(text(records, R.id.patient_name))
                && records.patientInfos.size() == 2);
        // the account holder's own consultations, not the family member's
        assertTrue(records.items.stream().anyMatch(c -> "cl1".equals(c.getClinic_Id())));
        assertTrue(records.items.stream().noneMatch(c -> "cl2".equals(c.getClinic_Id())));

        // Choosing the family member in the picker reloads the list for that patient only, so just
        // cl2 remains.
        records.findViewById(R.id.clinicPatientBtn).performClick();
        choose("张小明");
        Screen.until(() -> "张小明".equals(text(records, R.id.patient_name)));
        assertEquals(1, list.getAdapter().getCount());
        // The inserted row has no doctor name field, so the name shown here must come from
        // resolving doctor_Id du4.
        assertEquals("陈静", text(rows(list).get(0), R.id.clinic_doctor));
        assertEquals("多喝水", text(rows(list).get(0), R.id.clinic_content));
        // Clicking the row starts the detail screen, with the clinic id of that row carried as the
        // CLINIC_ID extra.
        rows(list).get(0).performClick();
        ClinicRecordDetailActivity detail = next(records, ClinicRecordDetailActivity.class);
        assertEquals("cl2", detail.getIntent().getStringExtra("CLINIC_ID"));
    }

    @Test
    public void medicalRecordsOpenTheirPageAndAMemberWithoutAnySaysSo() throws Exception {
        // No history rows are inserted here, so the list shows records the server already holds
        // for the account holder.
        HistoryRecordActivity records = start(HistoryRecordActivity.class, new Intent());
        ListView list = records.findViewById(R.id.history_list);
        Screen.until(() -> list.getAdapter().getCount() > 0 && records.patientInfos.size() == 2);
        // newest first
        assertEquals("颈肩部酸痛", text(rows(list).get(0), R.id.history_content));
        rows(list).get(0).performClick();
        HistoryRecordDetailActivity detail = next(records, HistoryRecordDetailActivity.class);
        // The detail screen renders the record in a WebView; the shadow reports the last URL it
        // loaded without any network access.
        String url = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url.endsWith("/page/emr/emr2"));
        // page reads what the test server returns for that path; the check shows the record
        // content is served there.
        assertTrue(page("/page/emr/emr2").contains("项痹病"));

        records.findViewById(R.id.clinicPatientBtn).performClick();
        choose("张小明");
        // The family member has no history rows, so an empty adapter is the sign the reload for
        // that member is done.
        Screen.until(() -> list.getAdapter().getCount() == 0);
        View empty = records.findViewById(R.id.listview_placeholder);
        // On an empty list the placeholder view becomes visible and carries the no-history text.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("暂无历史数据", text(empty, R.id.listview_placeholder_text));
    }

    @Test
    public void extraAppointmentsOpenTheirSheet() throws Exception {
        // One afternoon extra appointment for the family member. Together with the one already
        // held by the server, the list is expected to hold two.
        server.store.insert("cutins", row("id", "ci2", "pat_Id", "p200", "doc_Id", "du4", "ampm", "pm",
                "clinic_Date", "2026-12-22", "clinic_Start_Time", "14:00", "clinic_End_Time", "15:00"));
        CutInListActivity cutIns = start(CutInListActivity.class, new Intent());
        ListView list = cutIns.findViewById(R.id.cutin_list);
        // The test waits for exactly two rows so both the held appointment and the inserted one
        // are listed.
        Screen.until(() -> list.getAdapter().getCount() == 2);
        // Row 1 is the inserted appointment: its text joins clinic_Date, the ampm value pm shown
        // as 下午, and the start and end times.
        assertEquals("请于2026-12-22，下午14:00 - 15:00之间来院看诊", text(rows(list).get(1), R.id.cut_in_text));
        // Row 0 is the appointment ci1 the server already held.
        rows(list).get(0).performClick();
        DisplayCutInActivity sheet = next(cutIns, DisplayCutInActivity.class);
        // The URL extra uses a custom scheme form; the next assertion shows the sheet screen turns
        // it into a page path on the server.
        assertEquals("cutting://ci1", sheet.getIntent().getStringExtra("URL"));
        assertTrue(shadowOf((WebView) sheet.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/page/cutting/ci1"));
        assertTrue(page("/page/cutting/ci1").contains("李明远"));
    }

    /**
     * Builds a row from alternating name and value arguments, so every value is stored as a JSON
     * string. With an odd count the last name has no value, and fields[i + 1] throws
     * ArrayIndexOutOfBoundsException.
     */
    private static JsonObject row(String... fields) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < fields.length; i += 2) {
            row.addProperty(fields[i], fields[i + 1]);
        }
        return row;
    }
}
