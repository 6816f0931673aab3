/*
 * Checks the waiting room's three tabs of patients, unfinished, in progress and finished, and the
 * chat opened from a patient row. patients waits until the fragment of a given class has a view,
 * then returns its patient list. page scans the fragment manager for the first instance of that
 * class. A click on a patient starts the chat with the patient's id, name and clinic id as extras.
 */
package com.raltafen.yunhis_patient.activity.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.activity.chat.ChatActivity;
import com.raltafen.yunhis_patient.activity.patient.DoctorTest;
import com.raltafen.yunhis_patient.fragment.waiting.WaitingRoomFinishedFragment;
import com.raltafen.yunhis_patient.fragment.waiting.WaitingRoomInProgressFragment;
import com.raltafen.yunhis_patient.fragment.waiting.WaitingRoomUnfinishedFragment;

import org.junit.Test;

public class WaitingRoomActivityTest extends DoctorTest {

    private static ViewGroup patients(WaitingRoomActivity room, Class<? extends Fragment> tab) {
        // A tab's fragment view may not exist yet, so page is polled until it does.
        Screen.until(() -> page(room, tab) != null);
        return page(room, tab).findViewById(R.id.patient_list);
    }

    private static View page(WaitingRoomActivity room, Class<? extends Fragment> tab) {
        for (Fragment fragment : room.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                // Returns the first matching fragment's view. This is null if there is no such
                // fragment or its view is not created.
                return fragment.getView();
            }
        }
        return null;
    }

    @Test
    public void eachTabListsItsPatientsAndOnePatientOpensTheChat() {
        WaitingRoomActivity room = start(WaitingRoomActivity.class);
        TabLayout tabs = room.findViewById(R.id.mTabLayout);
        assertEquals("未进行", tabs.getTabAt(0).getText().toString());
        assertEquals("已完成", tabs.getTabAt(2).getText().toString());

        ViewGroup waiting = patients(room, WaitingRoomUnfinishedFragment.class);
        View wang = row(waiting, "王芳");
        assertTrue(shows(wang, "39"));
        // A patient who is in progress must not appear in the unfinished tab.
        assertNull(find(waiting, "刘洋"));
        View liu = row(patients(room, WaitingRoomInProgressFragment.class), "刘洋");
        // The in-progress row shows its follow-up marker.
        assertEquals(View.VISIBLE, liu.findViewById(R.id.patient_is_further).getVisibility());
        // The finished tab is selected before its list is read.
        tabs.getTabAt(2).select();
        row(patients(room, WaitingRoomFinishedFragment.class), "陈晨");

        // The row kept from the unfinished tab is clicked, and it opens the chat with three extras
        // checked below.
        wang.performClick();
        Intent chat = shadowOf(room).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u201", chat.getStringExtra("USER_ID"));
        assertEquals("王芳", chat.getStringExtra("USER_NAME"));
        assertEquals("c301", chat.getStringExtra("CLINIC_ID"));
    }
}
