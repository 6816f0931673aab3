/*
 * Checks the doctor's prescription set list and the editor page it opens. Each tab page fills from
 * its own server request, so the test waits until three tab fragments show their seeded sets. It
 * then checks that the first tab lists the doctor's own sets but leaves out two other seeded
 * names. The new-set button opens an editor that loads a bundled HTML page in a WebView. Once the
 * page finishes loading, the editor calls the page's getParams function with the doctor's id.
 */
package com.raltafen.yunhis_patient.activity.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.adapter.PrescriptionListFragmentAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.Scanner;

public class PrescriptionListActivityTest extends DoctorSide {

    @Test
    public void eachTabListsItsPrescriptionSets() {
        PrescriptionListActivity sets = open(PrescriptionListActivity.class);
        assertEquals("团队", ((TabLayout) sets.findViewById(R.id.mTabLayout)).getTabAt(3).getText().toString());
        ((ViewPager) sets.findViewById(R.id.mViewPager)).setCurrentItem(3);
        PrescriptionListFragmentAdapter tabs = (PrescriptionListFragmentAdapter) ((ViewPager) sets.findViewById(R.id.mViewPager)).getAdapter();
        // each tab asks for its own sets: wait for all the answers
        Screen.until(() -> texts(tabs.fragmentList.get(3).getView()).contains("脾胃病团队协定方")
                && texts(tabs.fragmentList.get(2).getView()).contains("全院感冒协定方")
                && texts(tabs.fragmentList.get(0).getView()).contains("归脾汤"));
        String mine = texts(tabs.fragmentList.get(0).getView());
        assertTrue(mine.contains("香砂六君子汤加减"));
        // Two seeded names must be absent from the first tab, which shows that it is not listing
        // every set.
        assertFalse(mine.contains("逍遥散") || mine.contains("中医内科常用方"));
    }

    @Test
    public void aNewSetIsComposedInTheEditorPage() throws Exception {
        PrescriptionListActivity sets = open(PrescriptionListActivity.class);
        click(sets, R.id.newPrescriptionBtn);
        NewPrescriptionActivity editor = open(NewPrescriptionActivity.class, started(sets, NewPrescriptionActivity.class));
        WebView web = editor.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(web);
        assertEquals("file:///android_asset/inquiry/recipe_edit.html", page.getLastLoadedUrl());
        // The shadow WebView does not load pages or fire their callbacks, so the finish callback
        // is called by hand to trigger the parameter hand-off.
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        // Both ids in the JSON are the logged-in doctor's account, du1.
        assertEquals("javascript:getParams('{\"userId\":\"du1\",\"doctorId\":\"du1\"}')", page.getLastEvaluatedJavascript());
        try (InputStream html = editor.getAssets().open("inquiry/recipe_edit.html")) {
            // The \A delimiter matches only at the start of the input, so next() reads the whole
            // asset, which must define the function the activity calls.
            assertTrue(new Scanner(html, "UTF-8").useDelimiter("\\A").next().contains("function getParams(json)"));
        }
    }
}
