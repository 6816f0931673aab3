/*
 * Tests the consultations tab of the patient's main screen, using inherited helpers that log in,
 * switch tabs and read started screens. A logged-in patient sees one row per open consultation,
 * with the doctor's name, the status and the last message. A message arriving from a doctor lights
 * that row's unread dot. Opening the row passes the unread messages to the chat and clears the
 * dot. The header icons each start their own screen, an empty store shows a placeholder text, and
 * a guest is asked to log in.
 */
package com.raltafen.yunhis_patient.fragment.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.activity.BlankActivity;
import com.raltafen.yunhis_patient.activity.chat.ChatActivity;
import com.raltafen.yunhis_patient.activity.chat.ChatScreens;
import com.raltafen.yunhis_patient.activity.clinic.ClinicActivity;
import com.raltafen.yunhis_patient.activity.clinic.FollowActivity;
import com.raltafen.yunhis_patient.activity.clinic.OrderActivity;
import com.raltafen.yunhis_patient.activity.login.LoginLaunchActivity;
import com.raltafen.yunhis_patient.bo.Clinic;
import com.yuntongxun.ecsdk.ECMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class ClinicFragmentTest extends ChatScreens {

    /**
     * Returns the consultation list once its first row exists, because rows arrive only after a
     * server reply.
     */
    private ListView list() {
        ListView list = ClinicFragment.getInstance().getView().findViewById(R.id.clinic_list);
        Screen.until(() -> list.getChildCount() > 0);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsOpenConsultationsWithUnreadDotsAndOpensTheChat() {
        logIn();
        index(1);
        ListView list = list();
        // There are two seeded open consultations. The first row's last message is an image, so it
        // is shown as the image placeholder text.
        assertEquals(2, list.getCount());
        View first = list.getChildAt(0);
        assertEquals("李明远", text(first, R.id.doctor_name));
        assertEquals("问诊中", text(first, R.id.doctor_status));
        assertEquals("[图片]", text(first, R.id.doctor_last_content));
        assertEquals("王秀兰", text(list.getChildAt(1), R.id.doctor_name));

        // A new message from doctor du1 must mark only that doctor's row as unread.
        doctorSays("du1", "检查结果出来了吗？");
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.red_dot).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.red_dot).getVisibility());

        // Clicking the row starts the chat with the consultation id, the doctor id, the
        // consultation itself and the one unread message, and clears the dot.
        list.getChildAt(0).performClick();
        Intent chat = started(ChatActivity.class);
        assertEquals("c1", chat.getStringExtra("CLINIC_ID"));
        assertEquals("du1", chat.getStringExtra("DOCTOR_ID"));
        assertEquals("c1", ((Clinic) chat.getSerializableExtra("DOCTOR_ITEM")).getClinic_Id());
        @SuppressWarnings("unchecked")
        List<ECMessage> unread = (List<ECMessage>) chat.getSerializableExtra("OFFLINE_MESSAGE");
        assertEquals(1, unread.size());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.red_dot).getVisibility());
        // the reply that came while the chat was closed is in its log, after the ten before it
        ListView log = ((ChatActivity) start(chat)).findViewById(R.id.chatList);
        // Ten earlier messages plus the new one make eleven rows, so index 10 is the newest.
        Screen.until(() -> log.getAdapter().getCount() == 11);
        assertEquals("检查结果出来了吗？", text(row(log, 10), R.id.message_text));
    }

    @Test
    public void iconsOpenTheirScreens() {
        logIn();
        index(1);
        // Icons and expected screens are paired by index, and each click must start the matching
        // screen.
        int[] icons = {R.id.icon_follow, R.id.icon_clinic, R.id.icon_order, R.id.icon_choose};
        Class<?>[] screens = {FollowActivity.class, ClinicActivity.class, OrderActivity.class, BlankActivity.class};
        for (int i = 0; i < icons.length; i++) {
            ClinicFragment.getInstance().getView().findViewById(icons[i]).performClick();
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
    }

    @Test
    public void noConsultationsShowsTheEmptyText() {
        // Emptying the clinics table before logging in leaves the list with nothing to show.
        server.store.all("clinics").clear();
        logIn();
        index(1);
        View empty = ClinicFragment.getInstance().getView().findViewById(R.id.listview_placeholder);
        // There are no rows to wait for, so the test gives the empty reply a fixed time to arrive
        // before checking.
        Screen.idle(300);
        assertEquals("暂无问诊记录", text(empty, R.id.listview_placeholder_text));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void guestIsAskedToLogIn() {
        // Without logIn, the tab is opened as a guest.
        index(1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's work run before the started screen is read.
        Screen.idle(50);
        assertEquals(LoginLaunchActivity.class.getName(), next().getComponent().getClassName());
    }
}
