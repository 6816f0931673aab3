/*
 * Covers the doctor's inquiry form screens. These are the own-form list with its web page and
 * statistics tabs, copying an organization form into the own list, and filtering the department
 * list by a picked department. Every step moves from screen to screen through the inherited next
 * and back helpers, and the results are checked in the store and in reloaded lists.
 */
package com.raltafen.yunhis_patient.activity.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;

import org.junit.Test;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public class InquiryFormsTest extends DoctorTest {

    /**
     * Casts the found view to ViewGroup, so the row and find helpers can scan its children.
     */
    private static ViewGroup list(android.app.Activity activity, int id) {
        return (ViewGroup) activity.findViewById(id);
    }

    @Test
    public void myFormOpensInThePageWithItsStatistics() throws Exception {
        InquiryListMineActivity mine = start(InquiryListMineActivity.class);
        row(list(mine, R.id.inquiryList), "失眠问诊单").performClick();
        InquiryFormMineActivity form = next(mine, InquiryFormMineActivity.class);
        WebView page = form.findViewById(R.id.webview);
        // The form page comes from the app's assets. The sheet id s1 reaches it only through the
        // JavaScript interface registered as android.
        assertEquals("file:///android_asset/inquiry/inquiry_detail.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("s1", ((InquiryFormMineActivity.AndroidtoJs) shadowOf(page).getJavascriptInterface("android")).getSheetId());
        // Reads the bundled page whole, since the \A delimiter makes the whole stream one token.
        // The check proves the page defines getParams and calls android.getSheetId(), the same
        // name the interface is registered under.
        try (InputStream in = form.getAssets().open("inquiry/inquiry_detail.html")) {
            String html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(html.contains("function getParams(") && html.contains("android.getSheetId()"));
        }

        form.findViewById(R.id.statisticBtn).performClick();
        StatisticActivity statistic = next(form, StatisticActivity.class);
        TabLayout tabs = statistic.findViewById(R.id.mTabLayout);
        assertEquals("已填写", tabs.getTabAt(0).getText().toString());
        assertEquals("未填写", tabs.getTabAt(1).getText().toString());
        // The statistics pager loads asynchronously, so the test waits until a filled entry shows.
        Screen.until(() -> shows(statistic.findViewById(R.id.mViewPager), "clinic 1"));
    }

    @Test
    public void anOrganFormIsCopiedIntoMine() {
        InquiryListMineActivity mine = start(InquiryListMineActivity.class);
        mine.findViewById(R.id.inquiryListOrganBtn).performClick();
        InquiryListOragnActivity organ = next(mine, InquiryListOragnActivity.class);
        row(list(organ, R.id.inquiry_list), "通用初诊问诊单").performClick();
        InquiryFormOthersActivity others = next(organ, InquiryFormOthersActivity.class);
        others.findViewById(R.id.copyBtn).performClick();
        back(organ, others);

        // Scans every sheet of the doctor and keeps the last one whose title matches the copied
        // form.
        JsonObject copy = null;
        for (JsonObject sheet : server.store.where("sheets", "doc_Id", DOCTOR)) {
            copy = "通用初诊问诊单".equals(str(sheet, "title")) ? sheet : copy;
        }
        // The copy must exist and carry a new id, not the source id s3, so it is a separate sheet.
        assertTrue(copy != null && !"s3".equals(str(copy, "id")));
        // A freshly started list must load the copy from the store.
        mine = start(InquiryListMineActivity.class);
        row(list(mine, R.id.inquiryList), "通用初诊问诊单");
    }

    @Test
    public void aDepartmentIsPickedForTheDepartmentList() {
        InquiryListMineActivity mine = start(InquiryListMineActivity.class);
        mine.findViewById(R.id.inquiryListDepartmentBtn).performClick();
        InquiryListDepartmentActivity department = next(mine, InquiryListDepartmentActivity.class);
        row(list(department, R.id.bounceListView), "inquiry form 1");
        department.findViewById(R.id.selectDepartmentBtn).performClick();
        SelectDepartmentActivity select = next(department, SelectDepartmentActivity.class);

        // Each first-level department has a random number (maybe none) of second-level ones.
        ViewGroup subs = list(select, R.id.subDepartmentList);
        // Clicks first-level departments in order 0, 1, 2 and so on until one shows a second-level
        // entry numbered 0. Screen.idle(50) gives the sub list time to fill before find, which
        // does not wait.
        String chosen = null;
        for (int i = 0; chosen == null; i++) {
            row(list(select, R.id.departmentList), "一级科室 " + i).performClick();
            Screen.idle(50);
            View sub = find(subs, "二级科室 " + i + " 0");
            if (sub != null) {
                sub.performClick();
                chosen = "二级科室 " + i + " 0";
            }
        }
        // Passes the chosen sub-department back to the department list, which shows it in its
        // department text view.
        back(department, select);
        assertEquals(chosen, text(department.findViewById(R.id.departmentTextview)));
    }
}
