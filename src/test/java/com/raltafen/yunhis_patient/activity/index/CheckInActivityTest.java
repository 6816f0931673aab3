/*
 * Walks a doctor through handling follow applications and checks each result both on screen and in
 * the server store. An accepted application passes through three activities. The list opens the
 * application's detail, and the detail opens a group picker whose choice is handed back before
 * acceptance. Acceptance then finishes both the list and the detail and starts a chat with the
 * applicant. A denied application is removed from the list without any follow row being created.
 */
package com.raltafen.yunhis_patient.activity.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.activity.chat.ChatActivity;
import com.raltafen.yunhis_patient.activity.patient.DoctorTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CheckInActivityTest extends DoctorTest {

    @Test
    public void anApplicationIsAcceptedIntoAGroupAndOpensTheChat() {
        CheckInActivity checkIn = start(CheckInActivity.class);
        row((ViewGroup) checkIn.findViewById(R.id.bounceListView), "赵磊").findViewById(R.id.addBtn).performClick();
        CheckInDetailActivity detail = next(checkIn, CheckInDetailActivity.class);
        assertEquals("64", text(detail.findViewById(R.id.patient_age)));
        // Accepting before a group is chosen is refused with a toast, so a group is a precondition
        // of acceptance.
        detail.findViewById(R.id.acceptBtn).performClick();
        assertEquals("请选择分组", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.checkInGroupBtn).performClick();
        CheckInGroupActivity groups = next(detail, CheckInGroupActivity.class);
        row((ViewGroup) groups.findViewById(R.id.groupList), "失眠调理").performClick();
        groups.findViewById(R.id.confirmBtn).performClick();
        // The picker's choice reaches the detail only after back, so groupText is read after it.
        back(detail, groups);
        assertEquals("失眠调理", text(detail.findViewById(R.id.groupText)));
        ((EditText) detail.findViewById(R.id.remarkText)).setText("脾胃虚弱");
        detail.findViewById(R.id.acceptBtn).performClick();

        // Acceptance finishes the detail asynchronously, so the test waits for that before
        // inspecting the started chat intent.
        Screen.until(detail::isFinishing);
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u204", chat.getStringExtra("USER_ID"));
        assertTrue(checkIn.isFinishing());
        // The new follows row links applicant u204 to doc1 with the typed remark. Group g2's
        // members now list u204 after the existing u202.
        JsonObject follow = server.store.find("follows", "user_Id", "u204");
        assertEquals("doc1", str(follow, "item_Id"));
        assertEquals("脾胃虚弱", str(follow, "remark"));
        assertEquals("[\"u202\",\"u204\"]", row("groups", "g2").get("members").toString());

        // The same application was consumed by the first acceptance, so a second accept is refused
        // by the server.
        detail.findViewById(R.id.acceptBtn).performClick();
        Screen.until(() -> "该申请不存在或已处理".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aGroupIsChosenByItsCheckBoxToo() {
        CheckInActivity checkIn = start(CheckInActivity.class);
        row((ViewGroup) checkIn.findViewById(R.id.bounceListView), "赵磊").findViewById(R.id.addBtn).performClick();
        CheckInDetailActivity detail = next(checkIn, CheckInDetailActivity.class);
        detail.findViewById(R.id.checkInGroupBtn).performClick();
        CheckInGroupActivity groups = next(detail, CheckInGroupActivity.class);
        CheckBox box = row((ViewGroup) groups.findViewById(R.id.groupList), "失眠调理").findViewById(R.id.group_check);
        // Ticking the row's checkbox must select the group exactly as a click on the row does.
        box.performClick();
        assertTrue(box.isChecked());
        groups.findViewById(R.id.confirmBtn).performClick();
        back(detail, groups);
        assertEquals("失眠调理", text(detail.findViewById(R.id.groupText)));
    }

    @Test
    public void aDeniedApplicationLeavesTheList() {
        CheckInActivity checkIn = start(CheckInActivity.class);
        ViewGroup list = checkIn.findViewById(R.id.bounceListView);
        row(list, "孙悦").findViewById(R.id.denyBtn).performClick();
        Screen.until(() -> find(list, "孙悦") == null);
        // row is used where the row must exist, unlike find, so this checks the other application
        // is still listed.
        row(list, "赵磊");
        // Denial marks application a2 with status "2" and creates no follows row for u205.
        assertEquals("2", str(row("applications", "a2"), "status"));
        assertTrue(server.store.where("follows", "user_Id", "u205").isEmpty());
    }
}
