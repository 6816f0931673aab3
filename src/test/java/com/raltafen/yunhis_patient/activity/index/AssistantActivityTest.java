/*
 * Checks two doctor-side web screens, the assistant page and the banner "more" page, each of which
 * loads a WebView. Each test reads the URL the WebView last loaded. fetch then requests that same
 * path from the test server, confirming the page content is actually served.
 */
package com.raltafen.yunhis_patient.activity.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.work.DoctorSide;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class AssistantActivityTest extends DoctorSide {

    @Test
    public void theAssistantPageIsServed() throws IOException {
        WebView web = open(AssistantActivity.class).findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The expected URL keeps the double slash exactly as the app builds it. fetch collapses it
        // before making the request.
        assertEquals("http://www.clinic-host.example:8084//page/doc/assists", url);
        assertTrue(fetch(url).contains("医生助手"));
    }

    @Test
    public void theDoctorsOfAHomePageTabAreServed() throws IOException {
        // The title and a relative page path travel as extras, and the screen shows the title and
        // loads a URL built from that path.
        DoctorBannerMoreActivity more = open(DoctorBannerMoreActivity.class, new Intent()
                .putExtra(DoctorBannerMoreActivity.DOCTOR_TITLE, "名医推荐")
                .putExtra(DoctorBannerMoreActivity.DOCTOR_URL, "page/doc/tab/docTab1"));
        assertTrue(texts(more.findViewById(R.id.titleText)).contains("名医推荐"));
        String page = fetch(shadowOf((WebView) more.findViewById(R.id.webview)).getLastLoadedUrl());
        // The page for docTab1 must list exactly the two expected doctors and leave out the third.
        assertTrue(page.contains("李明远") && page.contains("王秀兰"));
        assertFalse(page.contains("赵志强"));
    }

    /** What the page's address answers on the backend stand-in (the placeholder host stands for it). */
    private String fetch(String url) throws IOException {
        String path = url.replaceFirst("^http://[^/]*", "").replaceAll("/{2,}", "/");
        try (InputStream in = new URL(server.url() + path).openStream()) {
            // The "\A" delimiter makes next() return the whole stream as one token. An empty
            // response would throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
