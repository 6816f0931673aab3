/*
 * Drives the doctor home page under Robolectric against the test server and checks four things:
 * what it shows for seeded doctor doc1, which activities its tabs and buttons start, that a doctor
 * who is not accepting patients has inert service buttons, and the refusal toast for an unknown
 * id. The static helpers are package-visible so other tests can reuse them. open builds the page
 * the way the doctor list does. text reads a TextView. fans derives the expected fan count. follow
 * turns the next started intent into a live activity. Counts are read from server.store rather
 * than fixed, so the expectations follow whatever the store holds.
 */
package com.raltafen.yunhis_patient.activity.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.ServerTest;
import com.raltafen.yunhis_patient.activity.index.ArticleDetailActivity;
import com.raltafen.yunhis_patient.activity.me.InstructionActivity;
import com.raltafen.yunhis_patient.bo.Article;
import com.raltafen.yunhis_patient.bo.SearchDoctor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class HomePageActivityTest extends ServerTest {

    /** Opens a doctor's home page as the doctor list does (the row's SearchDoctor) and waits for it. */
    static HomePageActivity open(String doctorId) {
        // Only the id is set. The page has to fetch the name, hospital and fan count itself, which
        // is why open waits for docInfo to be filled before returning.
        SearchDoctor doctor = new SearchDoctor();
        doctor.setId(doctorId);
        HomePageActivity page = Robolectric.buildActivity(HomePageActivity.class,
                new Intent().putExtra(HomePageActivity.DOCTOR_ITEM, doctor)).setup().get();
        // docInfo becomes non-null once the doctor's details have loaded. The short idle
        // afterwards lets work queued behind that load run before any test reads the views.
        Screen.until(() -> page.docInfo != null);
        Screen.idle(50);
        // Later getNextStartedActivity calls then see only what the test's own clicks start, not
        // something opened while the page was being set up.
        shadowOf(page).clearNextStartedActivities(); // e.g. the index page a log-in opened
        return page;
    }

    /**
     * Searches from the window's decor view, so an id anywhere in the activity's window is found.
     */
    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * The cast means the id must name a TextView. A wrong view type throws ClassCastException, and
     * an id that is absent throws NullPointerException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** 李明远's fans: the seeded number and the users who follow him. */
    static String fans(BackendServer server) {
        // The seeded base of 320 plus one for each follows row whose item_Id is doc1. For example,
        // two such rows mean the page must show "322".
        return String.valueOf(320 + server.store.where("follows", "item_Id", "doc1").size());
    }

    /** Starts the activity that this one asked for, with the intent it gave. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so successive follow calls take
        // started activities in order. Checking the class name first gives a clear failure before
        // the wrong activity is built.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void showsTheDoctorHisServicesRatingsAndAnnouncements() {
        HomePageActivity page = open("doc1");
        assertEquals("李明远", text(page, R.id.doctorName));
        assertEquals("城东中医医院", text(page, R.id.organName));
        assertEquals(fans(server), text(page, R.id.fanNum));
        assertEquals(View.VISIBLE, page.findViewById(R.id.unfollow).getVisibility());

        assertEquals("50元 / 次", text(page, R.id.clinicBtn_clinic_price));
        assertEquals("30元 / 次", text(page, R.id.clinicBtn_clinicFurther_price));
        assertEquals("问诊名额共10名，现剩余4名", text(page, R.id.clinicBtn_volunteer_limit));
        // The comment count must equal the number of rates rows for doc1. The rate list's child
        // order is checked by its first two names.
        assertEquals(String.valueOf(server.store.where("rates", "item_Id", "doc1").size()),
                text(page, R.id.comment_count));
        ViewGroup rates = page.findViewById(R.id.rateList);
        assertEquals("刘女士", text(rates.getChildAt(0), R.id.rate_name));
        assertEquals("匿名用户", text(rates.getChildAt(1), R.id.rate_name));

        ListView announcements = page.findViewById(R.id.announcement_list);
        // The row is built straight from the adapter, so the check does not depend on the ListView
        // having laid out any children.
        View row = announcements.getAdapter().getView(0, null, announcements);
        assertEquals("李明远医生本周二、周四下午出诊。", text(row, R.id.announcement_content));
    }

    @Test
    public void articlesProfileAndInstructionsOpenTheirPages() {
        HomePageActivity page = open("doc1");
        ((TabLayout) page.findViewById(R.id.mTabLayout)).getTabAt(2).select();
        // Articles are keyed by creator id du1, not by doctor id doc1. The expected count comes
        // from the store.
        int count = server.store.where("articles", "create_Id", "du1").size();
        // The article list view exists only after the tab is selected and fills later. The wait
        // needs both the view and the full adapter count.
        Screen.until(() -> page.findViewById(R.id.article_list_view) != null
                && ((ListView) page.findViewById(R.id.article_list_view)).getAdapter().getCount() == count);
        ListView articles = page.findViewById(R.id.article_list_view);
        // newest first
        assertEquals("失眠患者的睡前习惯", ((Article) articles.getAdapter().getItem(0)).getTitle_Txt());
        assertEquals("秋季养胃小知识", ((Article) articles.getAdapter().getItem(count - 1)).getTitle_Txt());
        // The click goes to the detached row view itself, so only a listener the adapter set on
        // that row can open the detail page.
        articles.getAdapter().getView(0, null, articles).performClick();
        ArticleDetailActivity detail = follow(page, ArticleDetailActivity.class);
        String url = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl();
        // The newest article is ar2, so its detail page loads the article URL ending in that id.
        assertTrue(url, url.endsWith("/page/article/detail/ar2"));

        // Each click is followed at once by follow, which keeps the consumed intents paired with
        // the click that started them.
        page.findViewById(R.id.personalBtn).performClick();
        PersonalPageActivity personal = follow(page, PersonalPageActivity.class);
        assertEquals("脾胃病、失眠", text(personal, R.id.goodAt));
        assertEquals("中医内科", text(personal, R.id.doctorDeptName));

        page.findViewById(R.id.instructionBtn).performClick();
        InstructionActivity instruction = follow(page, InstructionActivity.class);
        url = shadowOf((WebView) instruction.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/page/pat/serv"));
    }

    @Test
    public void aDoctorWhoDoesNotAcceptShowsItAndHisServicesDoNothing() {
        logIn();
        HomePageActivity page = open("doc6");
        assertEquals("暂不接诊", text(page, R.id.clinicBtn_clinic_price));
        assertEquals("暂不接诊", text(page, R.id.clinicBtn_clinicFurther_price));
        page.findViewById(R.id.clinicBtn_clinic).performClick();
        // open cleared earlier starts, so null here means the click on the clinic service started
        // nothing.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void anUnknownDoctorShowsTheServersRefusal() {
        SearchDoctor gone = new SearchDoctor();
        gone.setId("doc99");
        // open is not used because it waits for docInfo, which is never filled for an id the
        // server refuses.
        Robolectric.buildActivity(HomePageActivity.class, new Intent().putExtra(HomePageActivity.DOCTOR_ITEM, gone)).setup();
        Screen.until(() -> "医生不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
