/*
 * Tests the doctor's quick replies screen in two roles. First, it manages the list against the
 * server's replies table. Second, when opened with a request code, it returns a chosen reply to
 * its caller. New replies are added through a detail screen that refuses empty text. The list
 * shows a new reply only after the activity goes through stop and restart.
 */
package com.raltafen.yunhis_patient.activity.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class QuickReplyActivityTest extends DoctorSide {

    @Test
    public void listAddAndDeleteReplies() {
        ActivityController<QuickReplyActivity> screen = Robolectric.buildActivity(QuickReplyActivity.class).setup();
        QuickReplyActivity replies = screen.get();
        untilShows(replies, "请按时服药，注意休息。");
        click(replies, R.id.addBtn);
        QuickReplyDetailActivity detail = open(QuickReplyDetailActivity.class, started(replies, QuickReplyDetailActivity.class));
        // Saving with an empty field shows a toast and leaves the screen open.
        click(detail, R.id.saveBtn);
        untilToast("回复内容不能为空");
        ((EditText) detail.findViewById(R.id.newReplyEditText)).setText("明天上午复诊。");
        click(detail, R.id.saveBtn);
        Screen.until(detail::isFinishing);
        assertNotNull(server.store.find("replies", "content", "明天上午复诊。"));

        // The stop and restart is what makes the list load again and show the new reply.
        screen.pause().stop().restart().resume();
        untilShows(replies, "明天上午复诊。");
        ListView list = replies.findViewById(R.id.slideListView);
        // Row 2 is the new reply, after the two seeded ones. Once it is deleted, the doctor is
        // back to the two seeded replies.
        list.getChildAt(2).findViewById(R.id.txtv_delete).performClick();
        confirm();
        Screen.until(() -> !texts(list).contains("明天上午复诊。"));
        assertEquals(2, server.store.where("replies", "docId", DOCTOR).size());
    }

    @Test
    public void aReplyIsHandedBackToTheChatThatAskedForOne() {
        QuickReplyActivity replies = open(QuickReplyActivity.class, new Intent().putExtra(QuickReplyActivity.REQUEST_CODE, 10));
        untilShows(replies, "请按时服药，注意休息。");
        ListView list = replies.findViewById(R.id.slideListView);
        // Tapping row 1's text while a request code is present sets result code 30 and puts the
        // reply text in the result Intent.
        list.getChildAt(1).findViewById(R.id.reply_text).performClick();
        assertEquals(30, shadowOf(replies).getResultCode());
        assertEquals("请按时服药，注意休息。", shadowOf(replies).getResultIntent().getStringExtra(QuickReplyActivity.REPLY_TEXT));
    }
}
