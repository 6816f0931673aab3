/*
 * A LinearLayout that scrolls its own content smoothly with a Scroller. smoothScrollTo turns an
 * absolute target into a delta, smoothScrollBy starts the animation, and computeScroll applies
 * each step with scrollTo until the animation finishes.
 */
package com.raltafen.yunhis_patient.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class CustomView extends LinearLayout {
    private static final String TAG = "Scroller";
    private Scroller mScroller;

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mScroller = new Scroller(context);
    }

    public void smoothScrollTo(int x, int y) {
        // The delta is taken from the scroller's final position, not the current one; e.g. final
        // (0, 100) and target (0, 300) scroll by (0, 200).
        smoothScrollBy(x - this.mScroller.getFinalX(), y - this.mScroller.getFinalY());
    }

    public void smoothScrollBy(int dx, int dy) {
        // Starting from the previous final position lets a new request chain on from the last
        // target even mid-animation.
        this.mScroller.startScroll(this.mScroller.getFinalX(), this.mScroller.getFinalY(), dx, dy);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (this.mScroller.computeScrollOffset()) {
            this.scrollTo(this.mScroller.getCurrX(), this.mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

}
