/*
 * Exercises the doctor's follow-up plans against the test server's plans table: listing, creating,
 * deleting, and the input checks on the create and edit screens. The create screen is started from
 * the list. saveDietPlan fills in a title, a day count after the consultation and a text, then
 * saves and waits for the screen to finish. A plan that has both a chosen article and a text is
 * stored as two rows, one per send action. The list shows a new plan only after the list activity
 * is paused and resumed.
 */
package com.raltafen.yunhis_patient.activity.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.activity.patient.FollowUpChooseArticleActivity;
import com.raltafen.yunhis_patient.bo.Article;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

public class PlanActivityTest extends DoctorSide {

    /** Saves 饮食提醒, three days after the consultation, with its text, and waits for the screen to close. */
    private static void saveDietPlan(PlanCreateActivity create) {
        ((EditText) create.findViewById(R.id.titleText)).setText("饮食提醒");
        // The after-consultation timing is chosen before its day field is filled; without a timing
        // choice, saving fails with a toast.
        click(create, R.id.afterClinic);
        ((EditText) create.findViewById(R.id.afterClinicText)).setText("3");
        ((EditText) create.findViewById(R.id.textText)).setText("少食生冷。");
        click(create, R.id.saveBtn);
        // Saving completes asynchronously, so the test polls for the screen to finish.
        Screen.until(create::isFinishing);
    }

    @Test
    public void listCreateAndDeleteAPlan() {
        ActivityController<PlanActivity> screen = Robolectric.buildActivity(PlanActivity.class).setup();
        PlanActivity plans = screen.get();
        // The seeded plan, sent seven days after the consultation, must be listed before a new one
        // is added.
        untilShows(plans, "问诊完成后7天");
        click(plans, R.id.addBtn);
        PlanCreateActivity create = open(PlanCreateActivity.class, started(plans, PlanCreateActivity.class));
        saveDietPlan(create);
        // A text-only plan is stored with the SEND_TEXT action and the logged-in doctor as its
        // owner.
        JsonObject plan = server.store.find("plans", "title", "饮食提醒");
        assertEquals("SEND_TEXT", Store.str(plan, "plan_Action"));
        assertEquals(DOCTOR, Store.str(plan, "user_Id"));

        // The list is expected to fetch again on resume, which is how the new plan appears.
        screen.pause().resume();
        untilShows(plans, "问诊完成后3天");
        ListView list = plans.findViewById(R.id.slideListView);
        // Row 1 is the new plan, after the seeded one at row 0. Its delete action asks for
        // confirmation first.
        list.getChildAt(1).findViewById(R.id.txtv_delete).performClick();
        confirm();
        // Both the server row and the visible text must disappear.
        Screen.until(() -> server.store.find("plans", "title", "饮食提醒") == null);
        Screen.until(() -> !texts(list).contains("饮食提醒"));
    }

    @Test
    public void anArticleAndATextAreSavedAsTwoPlans() {
        PlanCreateActivity create = open(PlanCreateActivity.class);
        click(create, R.id.articleBtn);
        Intent request = started(create, FollowUpChooseArticleActivity.class);
        // The first seeded article is handed back as if it had been chosen on the article screen,
        // so that screen is never opened.
        Article article = new Gson().fromJson(server.store.all("articles").get(0), Article.class);
        shadowOf(create).receiveResult(request, FollowUpChooseArticleActivity.FOLLOW_UP_CHOOSE_ARTICLE,
                new Intent().putExtra(PlanCreateActivity.ARTICLE_ITEM, article));
        saveDietPlan(create);
        List<String> sent = new ArrayList<>();
        // Each send action becomes its own row under the shared title. The expected order is the
        // article row, then the text row.
        for (JsonObject plan : server.store.where("plans", "title", "饮食提醒")) {
            sent.add(Store.str(plan, "plan_Action") + " " + Store.str(plan, "content"));
        }
        assertEquals("[SEND_ARTICLE " + article.getTitle_Txt() + ", SEND_TEXT 少食生冷。]", sent.toString());
    }

    @Test
    public void createChecksTimeContentAndTitle() {
        PlanCreateActivity create = open(PlanCreateActivity.class);
        // Each save press fails on the first missing item, in this order: timing type, content,
        // title, then the day count.
        click(create, R.id.saveBtn);
        assertEquals("请选择发送时间", ShadowToast.getTextOfLatestToast());
        // Choosing "before prescription" sets a timing type but leaves its day count empty, which
        // is the last item checked.
        click(create, R.id.beforeRecipe);
        click(create, R.id.saveBtn);
        assertEquals("请选择发送内容", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.textText)).setText("该复诊了");
        click(create, R.id.saveBtn);
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.titleText)).setText("复诊");
        click(create, R.id.saveBtn);
        assertEquals("请填写发送时间", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        // Only the one seeded plan exists, so none of the refused saves stored anything.
        assertEquals(1, server.store.where("plans", "user_Id", DOCTOR).size());
    }

    @Test
    public void editScreenSavesAPlanBeforeThePrescriptionEnds() {
        // An Intent without extras opens the edit screen for a new plan.
        PlanEditActivity edit = open(PlanEditActivity.class, new Intent());
        ((EditText) edit.findViewById(R.id.titleText)).setText("续方提醒");
        click(edit, R.id.beforeRecipe);
        ((EditText) edit.findViewById(R.id.beforeRecipeText)).setText("2");
        ((EditText) edit.findViewById(R.id.textText)).setText("药快吃完了");
        click(edit, R.id.saveBtn);
        Screen.until(edit::isFinishing);
        JsonObject plan = server.store.find("plans", "title", "续方提醒");
        // The row holds the timing type (prescription days), the direction (before) and the count
        // 2, joined here into one string.
        assertEquals("处方天数前2", Store.str(plan, "day_Type") + Store.str(plan, "day_Before_After") + Store.str(plan, "days"));
    }
}
