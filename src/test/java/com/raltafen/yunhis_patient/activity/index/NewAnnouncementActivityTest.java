/*
 * Publishes an announcement from the doctor side, then deletes one through its confirm dialog. The
 * test checks the list, the cleared input and the doctor's stored announcements array.
 */
package com.raltafen.yunhis_patient.activity.index;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.activity.work.DoctorSide;

import org.junit.Test;

public class NewAnnouncementActivityTest extends DoctorSide {

    @Test
    public void publishAndDeleteAnnouncements() {
        NewAnnouncementActivity notices = open(NewAnnouncementActivity.class);
        untilShows(notices, "李明远医生本周二、周四下午出诊。");
        EditText input = notices.findViewById(R.id.newAnnouncementEditText);
        input.setText("下周一停诊。");
        click(notices, R.id.publishBtn);
        untilToast("发布成功，请等待审核");
        untilShows(notices, "下周一停诊。");
        // The input is emptied after a successful publish.
        assertEquals("", input.getText().toString());

        // findViewById returns the first deleteBtn in traversal order, so the row that is deleted
        // depends on list order.
        notices.findViewById(R.id.announcement_list).findViewById(R.id.deleteBtn).performClick();
        confirm();
        Screen.until(() -> !texts(notices.findViewById(R.id.announcement_list)).contains("周四下午出诊"));
        assertEquals(0, server.store.find("doctors", "user_Id", DOCTOR).getAsJsonArray("announcements").size());
    }
}
