/*
 * Checks that the hospital picker on the advisory screen and on the department screen reloads the
 * department list for the chosen hospital. The shared helper waits for the first hospital name to
 * load, picks the second hospital from the dialog, and expects that hospital's departments to
 * replace the old ones.
 */
package com.raltafen.yunhis_patient.activity.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.activity.clinic.FollowActivity;
import com.raltafen.yunhis_patient.activity.patient.DoctorTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The hospital and department pickers (AdvisoryActivity, DepartmentActivity). */
public class OrganPickersTest extends DoctorTest {

    private static void pickSecondHospital(BaseActivity picker) {
        ViewGroup depts = picker.findViewById(R.id.deptList);
        // The organ name starts as the all-hospitals text. Waiting until it changes means the
        // default hospital has loaded before the dialog is opened.
        Screen.until(() -> !text(picker.findViewById(R.id.organName)).equals("全部机构"));
        picker.findViewById(R.id.organBtn).performClick();
        view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "城西人民医院").performClick();
        // The new hospital's department row is found first, to confirm that the list reloaded.
        // After a short idle, a department of the earlier hospital must be gone.
        row(depts, "儿科");
        assertEquals("城西人民医院", text(picker.findViewById(R.id.organName)));
        Screen.idle(50);
        assertNull(find(depts, "中医内科"));
    }

    @Test
    public void advisoryShowsAHospitalsDepartmentsAndOpensTheFollowedDoctors() {
        AdvisoryActivity advisory = start(AdvisoryActivity.class);
        pickSecondHospital(advisory);
        // Beyond the picker, the advisory screen's follow button opens the followed-doctors
        // screen.
        advisory.findViewById(R.id.followBtn).performClick();
        assertEquals(FollowActivity.class.getName(),
                shadowOf(advisory).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void departmentShowsTheChosenHospitalsDepartments() {
        pickSecondHospital(start(DepartmentActivity.class));
    }
}
