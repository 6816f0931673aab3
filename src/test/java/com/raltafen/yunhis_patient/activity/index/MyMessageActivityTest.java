/*
 * Checks the message screen's five tabs, the platform notices tab, and the doctor notices tab's
 * paging and pull-to-refresh against notices inserted into the store. list finds a tab's XListView
 * through the fragment whose ITEM_TYPE argument matches. contents renders each message row through
 * the wrapped adapter and reads its text. doctorNotices is public so other tests can read the
 * doctor tab for the logged-in user.
 */
package com.raltafen.yunhis_patient.activity.index;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.google.gson.JsonObject;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.activity.me.MeScreens;
import com.syvovex.xlistview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class MyMessageActivityTest extends MeScreens {

    @Test
    public void tabsListNoticesByTypeAndPageAndRefresh() {
        logIn();
        // Inserts 105 type-1 notices for user 100. Their times rise with i, so i=104 gives minute
        // 01, second 44 and is the newest.
        for (int i = 0; i < 105; i++) {
            JsonObject notice = new JsonObject();
            notice.addProperty("user_Id", "100");
            notice.addProperty("type", 1);
            notice.addProperty("content_Txt", "复诊提醒" + i);
            notice.addProperty("create_Time", String.format("2026-12-10 10:%02d:%02d", i / 60, i % 60));
            server.store.insert("notices", notice);
        }
        MyMessageActivity messages = start(MyMessageActivity.class, new Intent());
        TabLayout tabs = messages.findViewById(R.id.mTabLayout);
        assertEquals(5, tabs.getTabCount());
        assertEquals("平台公告", tabs.getTabAt(2).getText().toString());

        tabs.getTabAt(2).select();
        XListView platform = list(messages, 2);
        // The platform tab holds exactly one seeded notice.
        Screen.until(() -> contents(platform).size() == 1);
        assertEquals("平台将于本周六凌晨进行系统维护，届时暂停问诊服务。", contents(platform).get(0));

        tabs.getTabAt(1).select();
        XListView doctor = list(messages, 1);
        // The first page holds 100 rows, newest first.
        Screen.until(() -> contents(doctor).size() == 100);
        assertEquals("复诊提醒104", contents(doctor).get(0));
        // load more: a tap on the footer
        ListAdapter adapter = doctor.getAdapter();
        // The last adapter position is the load-more footer, because contents excludes it. The
        // second page brings 105 inserted plus 1 seeded notice, 106 in all, and the seeded one is
        // the oldest, at index 105.
        adapter.getView(adapter.getCount() - 1, null, doctor).performClick();
        Screen.until(() -> contents(doctor).size() == 106);
        assertEquals("李明远医生提醒您：按时服药，一周后复诊。", contents(doctor).get(105));
        // pull to refresh: page 1 again
        long t = SystemClock.uptimeMillis();
        // A finger pressed at y=10, dragged to y=400 and released pulls the list down far enough
        // to refresh. That reloads page 1, so the count drops back to 100.
        doctor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        doctor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
        doctor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
        doctor.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 400, 0));
        Screen.until(() -> contents(doctor).size() == 100);
    }

    /** What the logged-in user's 医生通知 tab shows, once it has loaded. */
    public static List<String> doctorNotices() {
        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class, new Intent()).setup().get();
        ((TabLayout) messages.findViewById(R.id.mTabLayout)).getTabAt(1).select();
        XListView doctor = list(messages, 1);
        // Returns once anything has loaded, which means the first page only.
        Screen.until(() -> !contents(doctor).isEmpty());
        return contents(doctor);
    }

    /** The list of the tab whose fragment has this ITEM_TYPE. */
    private static XListView list(MyMessageActivity messages, int type) {
        // A one-element array lets the lambda hand back the view it finds.
        XListView[] found = new XListView[1];
        Screen.until(() -> {
            for (Fragment fragment : messages.getSupportFragmentManager().getFragments()) {
                // Fragments whose view is not yet created are skipped. Every fragment in the
                // manager must carry arguments, or getArguments() throws.
                if (fragment.getArguments().getInt("ITEM_TYPE") == type && fragment.getView() != null) {
                    found[0] = fragment.getView().findViewById(R.id.bounceListView);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static List<String> contents(XListView list) {
        // XListView wraps the adapter with a header and footer. Unwrapping it counts only the
        // message rows.
        ListAdapter messages = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> contents = new ArrayList<>();
        for (int i = 0; i < messages.getCount(); i++) {
            contents.add(text(messages.getView(i, null, list), R.id.message_content));
        }
        return contents;
    }
}
