/*
 * Robolectric tests for the home tab of IndexActivity, filled from the ServerTest server. Some
 * tests first edit server.store, and they call home() only afterwards, so the first load already
 * reflects the change. home() builds the activity and waits for the department tiles. page()
 * clicks a view and then builds the activity that click started, returning the address its WebView
 * loaded. texts and clickable search the visible view tree, which collect walks depth first.
 */
package com.raltafen.yunhis_patient.fragment.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.ServerTest;
import com.raltafen.yunhis_patient.activity.doctor.HomePageActivity;
import com.raltafen.yunhis_patient.activity.index.IndexActivity;
import com.raltafen.yunhis_patient.activity.index.MyMessageActivity;
import com.raltafen.yunhis_patient.activity.login.LoginLaunchActivity;
import com.raltafen.yunhis_patient.bo.SearchDoctor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store;

public class IndexFragmentTest extends ServerTest {

    private IndexActivity home;

    @Test
    public void homeTabShowsTheServersData() {
        // Edits the stored doctor before home() runs, so the home tab's first request already sees
        // it in docTab1.
        server.store.find("doctors", "id", "doc5").addProperty("tab", "docTab1");
        List<String> shown = texts(home().findViewById(R.id.mViewPager));
        for (String text : Arrays.asList("春季养生讲座报名开启", "中药代煎配送到家", "春季如何调理脾胃",
                "国医大师", "名中医", "热门专家", "参苓白术丸", "养心安神丸", "八段锦入门", "高血压的日常管理")) {
            assertTrue(text, shown.contains(text));
        }
        // Takes the texts between the department heading and the disease heading, skipping the
        // heading and the one text after it; this relies on texts keeping depth-first order.
        String depts = String.join(",", shown.subList(shown.indexOf("科室导航") + 2, shown.indexOf("常见疾病")));
        assertEquals("中医内科,针灸科,妇科,心内科,儿科,皮肤科", depts);
        assertEquals("脾胃病", ((TextView) home.findViewById(R.id.disease_text_0)).getText().toString());
        // the first doctor tab holds the doctors the server files under it
        List<String> tab1 = texts(((ViewGroup) home.findViewById(R.id.mViewPager_3)).getChildAt(0));
        assertTrue(tab1.containsAll(Arrays.asList("李明远", "王秀兰", "周国华", "心内科", "城西人民医院")));
        assertFalse(tab1.contains("赵志强"));
        // the news ticker shows its titles without the pager's dots
        assertEquals(View.GONE, home.findViewById(R.id.mViewPager_4).findViewById(R.id.ViewPagerWithIndicator_LinearLayout).getVisibility());
    }

    @Test
    public void aHomeWithoutTopBannersStillShowsTheRest() {
        // Deletes every banner placed at the top, so the banner area has nothing to show while the
        // other sections still load.
        for (JsonObject banner : server.store.where("banners", "place", "top")) {
            server.store.delete("banners", Store.str(banner, "id"));
        }
        assertEquals("脾胃病", ((TextView) home().findViewById(R.id.disease_text_0)).getText().toString());
    }

    @Test
    public void linksOpenTheirPages() throws IOException {
        home();
        String base = server.url() + "/page/index/";
        // The banner's first child is its pager, and that pager's first child is the view for the
        // first banner.
        ViewGroup bgaPager = (ViewGroup) ((ViewGroup) home.findViewById(R.id.bgaBanner_1)).getChildAt(0);
        assertEquals(base + "banners/b1.html", page(bgaPager.getChildAt(0)));
        assertEquals(base + "articles/a1.html", page(clickable(home.findViewById(R.id.mViewPager_4), "春季如何调理脾胃")));
        assertEquals(base + "drugs/g2.html", page(home.findViewById(R.id.drug_1)));
        assertEquals(base + "lessons/l4.html", page(home.findViewById(R.id.course_3)));
        // the 更多 lists are pages of the setting's server (a WebView drops the address's trailing spaces)
        String more = server.url() + "/web-base-support-tkt/webhis/appmanage/app_patientindex_more_list.do?type=";
        String drugs = page(home.findViewById(R.id.drugBtn)).trim();
        assertEquals(more + "hosptialPreparation", drugs);
        // Downloads the listing page over HTTP and checks that it links each preparation to its
        // own item page under the index base.
        assertTrue(fetch(drugs).contains("<a href=\"" + base + "drugs/g4.html\">养心安神丸</a>"));
        String lessons = page(home.findViewById(R.id.lessonBtn)).trim();
        assertEquals(more + "microClass", lessons);
        assertTrue(fetch(lessons).contains("<a href=\"" + base + "lessons/l1.html\">八段锦入门</a>"));
        assertTrue(page(home.findViewById(R.id.recruitBtn)).endsWith("/page/pat/recruit.html"));
        assertTrue(page(home.findViewById(R.id.specialBtn)).endsWith("/page/pat/special.html"));

        // The tap on a doctor's name reaches the row that carries the click listener.
        clickable(home.findViewById(R.id.mViewPager_3), "王秀兰").performClick();
        Intent doctor = shadowOf(home).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), doctor.getComponent().getClassName());
        assertEquals("doc2", ((SearchDoctor) doctor.getSerializableExtra(HomePageActivity.DOCTOR_ITEM)).getId());
    }

    @Test
    public void departmentAndDiseaseOpenFindADoctor() {
        home();
        ViewPager tabs = home.findViewById(R.id.mViewPager);
        // A department tile switches the index pager to item 2, the doctor tab, and passes its
        // department to the DoctorFragment singleton.
        home.findViewById(R.id.dept_1).performClick();
        assertEquals(2, tabs.getCurrentItem());
        assertTrue(texts(DoctorFragment.getInstance().getView()).contains("针灸科"));

        // A disease tile opens the same tab with the disease name typed into the search bar.
        home.findViewById(R.id.disease_0).performClick();
        assertEquals("脾胃病", ((EditText) DoctorFragment.getInstance().getView().findViewById(R.id.searchBarText)).getText().toString());
    }

    @Test
    public void messagesAskToLogInWhenNoOneIs() {
        home().findViewById(R.id.messageBtn).performClick();
        // With no one logged in, the message button shows a dialog, and its positive button leads
        // to login; the short idle lets that start happen before it is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.idle(50);
        assertEquals(LoginLaunchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        logIn();
        // After logIn the same button opens the message list directly.
        home().findViewById(R.id.messageBtn).performClick();
        assertEquals(MyMessageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a new activity on each call and stores it in the field that page() and the shadowOf
     * calls read. It waits until the first department tile has text, which means the server's home
     * data has arrived, and then idles so the remaining sections can fill.
     */
    private IndexActivity home() {
        home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        TextView dept = home.findViewById(R.id.dept_text_0);
        Screen.until(() -> dept.getText().length() > 0);
        Screen.idle(100);
        return home;
    }

    /** Clicks the view and returns what the opened screen's WebView loads. */
    @SuppressWarnings("unchecked")
    private String page(View view) {
        view.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        try {
            // Loads the started screen's class by the name in the intent and builds it with that
            // intent; an unknown class fails the test as an AssertionError.
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the whole response body as UTF-8 text; InputStream.readAllBytes needs Java 9 or later.
     */
    private static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The view that answers a tap on this text. */
    static View clickable(View root, String text) {
        // Finds the first visible TextView with exactly this text, in depth-first order, then
        // climbs its parents to the nearest view with a click listener. If no view matches, it
        // throws an AssertionError naming the text.
        List<View> found = new ArrayList<>();
        collect(root, found);
        for (View view : found) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                while (!view.hasOnClickListeners()) {
                    view = (View) view.getParent();
                }
                return view;
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * Collects the non-empty texts of the visible views in depth-first order, so callers may slice
     * the list by position.
     */
    static List<String> texts(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        List<String> texts = new ArrayList<>();
        for (View view : views) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree, so hidden or gone
     * text is never found.
     */
    private static void collect(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
