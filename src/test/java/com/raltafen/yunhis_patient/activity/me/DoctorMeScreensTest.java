/*
 * Opens the doctor list, the clinic patient list and the comment screen. It checks only that the
 * list is empty, that the add button leads to an edit screen whose back button finishes it, and
 * that the comment button asks for confirmation.
 */
package com.raltafen.yunhis_patient.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.patient.DoctorTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The doctor's own "me" screens that the first commit left as stubs: they do no more than this. */
public class DoctorMeScreensTest extends DoctorTest {

    @Test
    public void theStubScreensOpenAndLeadOn() {
        DoctorActivity doctors = start(DoctorActivity.class);
        assertEquals(0, ((ListView) doctors.findViewById(R.id.doctor_list)).getAdapter().getCount());

        ClinicPatientActivity patients = start(ClinicPatientActivity.class);
        patients.findViewById(R.id.addBtn).performClick();
        // next() also asserts that the add button started ClinicPatientEditActivity.
        ClinicPatientEditActivity edit = next(patients, ClinicPatientEditActivity.class);
        edit.findViewById(R.id.back_btn).performClick();
        assertTrue(edit.isFinishing());

        DoCommentActivity comment = start(DoCommentActivity.class);
        comment.findViewById(R.id.commentBtn).performClick();
        // Only the dialog's message is checked; neither of its buttons is pressed.
        assertEquals("确认评价?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
