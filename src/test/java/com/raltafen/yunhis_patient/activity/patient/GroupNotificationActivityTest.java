/*
 * Sends a group notice as the doctor and follows it to the patient side. An empty text is refused,
 * and a filled one is stored only for the ticked patient. The notice then shows in that patient's
 * doctor notices and in no other account's.
 */
package com.raltafen.yunhis_patient.activity.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.activity.index.MyMessageActivityTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

public class GroupNotificationActivityTest extends DoctorTest {

    @Test
    public void aNoticeGoesToTheTickedPatientsOnceItHasAText() {
        GroupNotificationActivity notice = start(GroupNotificationActivity.class);
        ViewGroup group = (ViewGroup) row((ViewGroup) notice.findViewById(R.id.group_list), "失眠调理");
        // Ticks a single patient in one group; the store checks below show this is user u202.
        row((ViewGroup) group.findViewById(R.id.patientList), "刘洋").performClick();

        notice.findViewById(R.id.sendBtn).performClick();
        // Sending without text gives a toast and keeps the screen open.
        Screen.until(() -> "通知内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(notice.isFinishing());

        ((EditText) notice.findViewById(R.id.messageText)).setText("下周一停诊一天");
        notice.findViewById(R.id.sendBtn).performClick();
        Screen.until(notice::isFinishing);
        assertEquals("群发通知成功", ShadowToast.getTextOfLatestToast());
        // Notices are looked up by user_Id: exactly one stored for u202 and none for u201, who was
        // not ticked.
        List<JsonObject> sent = server.store.where("notices", "user_Id", "u202");
        assertEquals(1, sent.size());
        assertEquals("下周一停诊一天", str(sent.get(0), "content_Txt"));
        assertTrue(server.store.where("notices", "user_Id", "u201").isEmpty());

        // it shows in that patient's 医生通知, and in no other account's
        row("users", "u202").addProperty("password", "e9a5b934db6905019371cfe0d9a9ede8");
        logIn("13800000202", PASSWORD);
        assertEquals(Collections.singletonList("下周一停诊一天"), MyMessageActivityTest.doctorNotices());
        // logIn with no arguments goes back to the default account, which must not see the notice.
        logIn();
        assertFalse(MyMessageActivityTest.doctorNotices().contains("下周一停诊一天"));
    }
}
