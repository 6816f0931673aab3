/*
 * Scrolls a ScrollView to the bottom of its content. The work is posted so that the heights are
 * read after the pending layout has run.
 */
package com.raltafen.yunhis_patient.util;

import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 软键盘弹出时把页面滚到底部，使输入框和按钮可见
 */
public class ScrollUtil {

    public static void scrollToBottom(final ScrollView scrollView, final LinearLayout inner) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // The offset is content height minus viewport height, for example 1200 - 800 =
                // 400. Content shorter than the view gives a negative offset, which is clamped to
                // 0.
                int offset = inner.getMeasuredHeight() - scrollView.getHeight();
                scrollView.smoothScrollTo(0, Math.max(offset, 0));
            }
        });
    }
}
