/*
 * Tests the doctor list reached from the Me tab. It covers the doctors the patient has consulted,
 * resuming the latest chat with one of them, and the empty state when the patient has no
 * consultations. The list is filled from the clinics seeded on the test server.
 */
package com.raltafen.yunhis_patient.activity.clinic;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.activity.chat.ChatActivity;
import com.raltafen.yunhis_patient.activity.chat.ChatScreens;
import com.raltafen.yunhis_patient.fragment.index.MeFragment;

import org.junit.Test;

public class DoctorActivityTest extends ChatScreens {

    /** "我的医生" on the Me tab. */
    private DoctorActivity myDoctors() {
        logIn();
        // Switches to tab 3, the one that holds MeFragment, so that getInstance has a view before
        // the click.
        index(3);
        MeFragment.getInstance().getView().findViewById(R.id.icon_doctor).performClick();
        return start(next());
    }

    @Test
    public void doctorsConsultedBeforeResumeTheirLatestChat() {
        DoctorActivity doctors = myDoctors();
        ListView list = doctors.findViewById(R.id.doctor_list);
        // Waits for the asynchronous load before counting; the two seeded doctors are expected in
        // this order.
        Screen.until(() -> list.getCount() > 0);
        assertEquals(2, list.getCount());
        assertEquals("李明远", ((TextView) row(list, 0).findViewById(R.id.doctorName)).getText().toString());
        assertEquals("王秀兰", ((TextView) row(list, 1).findViewById(R.id.doctorName)).getText().toString());

        row(list, 0).performClick();
        Intent chat = started(ChatActivity.class);
        // Tapping a doctor starts ChatActivity with the clinic and doctor ids of that
        // consultation, c1 and du1.
        assertEquals("c1", chat.getStringExtra("CLINIC_ID"));
        assertEquals("du1", chat.getStringExtra("DOCTOR_ID"));
    }

    @Test
    public void noConsultationsShowsNoData() {
        // The clinics are cleared before myDoctors loads the list, so the server has no
        // consultation to return.
        server.store.all("clinics").clear();
        DoctorActivity doctors = myDoctors();
        // Idles for a fixed 300 ms, since an empty list has no count to wait for.
        Screen.idle(300);
        View empty = doctors.findViewById(R.id.listview_placeholder);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("暂无数据", ((TextView) empty.findViewById(R.id.listview_placeholder_text)).getText().toString());
    }
}
