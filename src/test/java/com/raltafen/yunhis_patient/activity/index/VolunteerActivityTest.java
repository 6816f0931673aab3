/*
 * Checks the volunteer-clinic list opened from the home screen. It shows three seeded doctors with
 * remaining and total places. A click on a row passes that doctor to the home page as a
 * SearchDoctor extra. When no doctor has any services, the list is empty and a placeholder is
 * shown. row reads a TextView from a laid-out list child.
 */
package com.raltafen.yunhis_patient.activity.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.ServerTest;
import com.raltafen.yunhis_patient.activity.doctor.HomePageActivity;
import com.raltafen.yunhis_patient.bo.SearchDoctor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class VolunteerActivityTest extends ServerTest {

    @Test
    public void listsTheVolunteerDoctorsWithTheirPlaces() {
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        home.findViewById(R.id.volunteerBtn).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        VolunteerActivity volunteer = Robolectric.buildActivity(VolunteerActivity.class, intent).setup().get();
        ListView list = volunteer.findViewById(R.id.volunteerList);
        // Waits until three rows are laid out. remainNumber shows remaining places over the limit,
        // e.g. "4/10".
        Screen.until(() -> list.getChildCount() == 3);
        assertEquals("李明远", row(list, 0, R.id.doctorName));
        assertEquals("4/10", row(list, 0, R.id.remainNumber));
        assertEquals("赵志强", row(list, 1, R.id.doctorName));
        assertEquals("0/5", row(list, 2, R.id.remainNumber));

        list.getChildAt(1).performClick();
        // The click passes the doctor under HomePageActivity.DOCTOR_ITEM, the key the home page
        // reads, with the remaining count 8 already set.
        SearchDoctor doctor = (SearchDoctor) shadowOf(volunteer).getNextStartedActivity()
                .getSerializableExtra(HomePageActivity.DOCTOR_ITEM);
        assertEquals("doc3", doctor.getId());
        assertEquals(8, doctor.getVolunteerRemain());
    }

    @Test
    public void noVolunteerClinicShowsTheEmptyText() {
        // Removing srvs from every doctor row leaves no volunteer service to list.
        for (JsonObject doctor : server.store.all("doctors")) {
            doctor.remove("srvs");
        }
        VolunteerActivity volunteer = Robolectric.buildActivity(VolunteerActivity.class).setup().get();
        // The loading dialog must have been shown. Once it closes, the empty state can be checked.
        Screen.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        View empty = volunteer.findViewById(R.id.listview_placeholder);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("暂无义诊医生", ((TextView) empty.findViewById(R.id.listview_placeholder_text)).getText().toString());
        assertTrue(((ListView) volunteer.findViewById(R.id.volunteerList)).getAdapter().isEmpty());
    }

    private static String row(ListView list, int position, int id) {
        // getChildAt indexes laid-out children, so only rows currently on screen can be read.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }
}
