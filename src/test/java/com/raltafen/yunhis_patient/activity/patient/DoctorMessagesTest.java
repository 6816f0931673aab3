/*
 * Drives the doctor-side message screens and checks both what they show and what lands in
 * server.store. It covers the referral list and its detail screen, the ratings list with its block
 * action, and the platform notices screen. The inherited @Before logs in the seeded doctor. open
 * is the shared route from the referral list to one referral's detail screen; it keeps that list
 * in a field so a later step can look at it again.
 */
package com.raltafen.yunhis_patient.activity.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.activity.index.InstationMessageActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Referral messages, the ratings received and the platform's notices. */
public class DoctorMessagesTest extends DoctorTest {

    /**
     * Message list of the most recent open call; each call replaces it with the list of a new
     * screen.
     */
    private ViewGroup list;

    /**
     * Checks the tab order first, then waits for the row showing the doctor's name, clicks it and
     * returns the detail screen that click started.
     */
    private TransferConsultationMessageDetailActivity open(String doctor) {
        ConsultationMessageActivity messages = start(ConsultationMessageActivity.class);
        TabLayout tabs = messages.findViewById(R.id.mTabLayout);
        assertEquals("转诊", tabs.getTabAt(0).getText().toString());
        assertEquals("会诊", tabs.getTabAt(1).getText().toString());
        list = messages.findViewById(R.id.message_list);
        row(list, doctor).performClick();
        return next(messages, TransferConsultationMessageDetailActivity.class);
    }

    @Test
    public void aReferralIsAcceptedAndTheNextOneDenied() {
        TransferConsultationMessageDetailActivity detail = open("王秀兰");
        detail.findViewById(R.id.acceptBtn).performClick();
        // Accepting closes the detail screen, and referral t1 is stored with status 1.
        Screen.until(detail::isFinishing);
        assertEquals("1", str(row("transfers", "t1"), "status"));

        detail = open("赵志强");
        // The list has just been reloaded by a fresh open, and the accepted referral no longer
        // appears in it.
        assertNull(find(list, "王秀兰"));
        detail.findViewById(R.id.denyBtn).performClick();
        Screen.until(detail::isFinishing);
        // Denying stores status 2 for t2, which keeps it apart from the accepted status 1.
        assertEquals("2", str(row("transfers", "t2"), "status"));

        // This Intent names only the class and carries no referral, so accepting here finds
        // nothing to act on.
        detail = start(TransferConsultationMessageDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TransferConsultationMessageDetailActivity.class));
        detail.findViewById(R.id.acceptBtn).performClick();
        // String.valueOf turns a null toast into the text null, so contains does not throw before
        // any toast is shown.
        Screen.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("没有待处理的转诊"));
        // With no referral, the screen shows a toast and stays open instead of closing.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void blockingARaterIsAskedFirst() {
        CommentActivity comments = start(CommentActivity.class);
        row((ViewGroup) comments.findViewById(R.id.slideListView), "comment 1").findViewById(R.id.txtv_block).performClick();
        // Blocking a rater first asks for confirmation in an alert dialog, and the dialog is left
        // unanswered.
        assertEquals("确认要屏蔽该患者吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Once the screen's loading field is cleared, no toast has appeared, so nothing was
        // reported while the dialog is unanswered.
        Screen.until(() -> comments.loading == null);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUserWhoIsNoDoctorIsRefusedRatingsAndPlatformNotices() {
        InstationMessageActivity notices = start(InstationMessageActivity.class);
        Screen.until(() -> notices.loading == null);
        assertNull(ShadowToast.getTextOfLatestToast());

        // Switching the logged-in id to 100, an id that is not a doctor, makes both screens report
        // that the doctor does not exist.
        GlobalApp.getUser_2().setId("100");
        start(InstationMessageActivity.class);
        Screen.until(() -> "医生不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the earlier toast, so the second wait can only match a toast raised by the
        // ratings screen.
        ShadowToast.reset();
        start(CommentActivity.class);
        Screen.until(() -> "医生不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
