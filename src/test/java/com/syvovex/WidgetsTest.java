/*
 * Exercises three widget modules inside a bare Robolectric activity whose content is a
 * LinearLayout built fresh before each test. The helpers find (a depth-first search for a TextView
 * by text) and layout (measuring and laying out a view by hand) let the tests reach views that no
 * real layout pass has produced. The tests drive the views with clicks and synthetic touch events
 * and check the callbacks they reach.
 */
package com.syvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovex.loading.LoadingUtil;
import com.syvovex.popwindow.PopWindow;
import com.syvovex.popwindow.PopWindowItem;
import com.syvovex.xlistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The project's own widget modules: loading dialog, pop-up menu, pull-to-refresh list. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Activity activity;
    private LinearLayout content;

    @Before
    public void setUp() {
        // A new activity per test keeps dialogs, pop-ups and listeners from leaking between tests.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = new LinearLayout(activity);
        activity.setContentView(content);
    }

    /**
     * The search is depth first in child order and returns the first match, or null when no
     * TextView has exactly this text. contentEquals compares the characters of any CharSequence,
     * so styled text still matches.
     */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The width is exact and the height is capped, and the view is then laid out at its measured
     * height. Without this pass a ListView creates no rows, and find would see none of its items.
     */
    private void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, width, view.getMeasuredHeight());
    }

    @Test
    public void loadingDialogShowsItsTipAndCloses() {
        Dialog dialog = LoadingUtil.createLoadingDialog(activity, "正在登录");
        assertTrue(dialog.isShowing());
        // The tip text is searched in the dialog's window, not in the activity's content.
        assertNotNull(find(dialog.getWindow().getDecorView(), "正在登录"));
        LoadingUtil.closeDialog(dialog);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void popWindowListsItsItemsAndAClickReachesTheItem() {
        final List<String> clicked = new ArrayList<>();
        List<PopWindowItem> items = new ArrayList<>();
        items.add(new PopWindowItem("拍照上传", null, v -> clicked.add("拍照上传")));
        items.add(new PopWindowItem("选择图片", null, v -> clicked.add("选择图片")));
        PopWindow popWindow = new PopWindow(activity, null, items);
        // The content view is laid out by hand below because the pop-up's content gets no layout
        // pass here.
        popWindow.showAtLocation(content, 0, 0, 0);
        View menu = popWindow.getContentView();
        layout(menu, 400, 800);
        assertEquals(2, ((ListView) menu.findViewById(com.syvovex.popwindow.R.id.pop_list)).getCount());
        ((View) find(menu, "选择图片").getParent()).performClick();
        assertEquals(Arrays.asList("选择图片"), clicked);
    }

    @Test
    public void xListViewPullRefreshesAndFooterLoadsMoreOnceUntilStopped() {
        XListView list = new XListView(activity);
        // Width -1 is MATCH_PARENT, and the height is a fixed 1000 px.
        content.addView(list, new LinearLayout.LayoutParams(-1, 1000));
        // calls[0] counts refreshes and calls[1] counts load-more calls. An array lets the
        // anonymous listener change them.
        final int[] calls = {0, 0};
        list.setPullRefreshEnable(true);
        list.setPullLoadEnable(true);
        list.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() {
                calls[0]++;
            }

            public void onLoadMore() {
                calls[1]++;
            }
        });
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        layout(content, 480, 1000);

        long t = SystemClock.uptimeMillis();
        // The touch goes down at y=10, then ten moves in 60 px steps reach y=600 over 600 ms, and
        // the finger lifts there: a drag of 590 px.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 60; y <= 600; y += 60) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 10, 600, 0));
        // Work posted by the release of the drag runs before the refresh count is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, calls[0]);

        // The footer's text view is found first, then the walk climbs to the list's direct child,
        // the view whose click loads more.
        View footer = find(list, "查看更多");
        while (footer.getParent() != list) {
            footer = (View) footer.getParent();
        }
        footer.performClick();
        // The second click comes while loading is still running and must be ignored, so the count
        // stays 1.
        footer.performClick();
        assertEquals(1, calls[1]);
        // stopLoadMore ends the load, after which one more click loads again and the count reaches
        // 2.
        list.stopLoadMore();
        footer.performClick();
        assertEquals(2, calls[1]);
    }
}
