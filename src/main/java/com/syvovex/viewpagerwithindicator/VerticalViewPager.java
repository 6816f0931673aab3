package com.syvovex.viewpagerwithindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

import java.lang.reflect.Field;

import me.kaelaela.verticalviewpager.transforms.DefaultTransformer;

/**
 * ViewPager that pages up and down: touches reach ViewPager with x and y swapped (scaled to the
 * view's size), and DefaultTransformer moves each page from its horizontal slot to the vertical one.
 */
public class VerticalViewPager extends ViewPager {
    // ViewPagerWithIndicator.setmDuration sets this field by reflection on this class (ViewPager's
    // own mScroller is private to ViewPager); applyScroller hands it to ViewPager before a scroll.
    private Scroller mScroller;
    private Scroller mAppliedScroller;

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(false, new DefaultTransformer());
        // The edge glow is drawn for horizontal drags and would show at the wrong sides.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private void applyScroller() {
        // Swaps only when a new scroller has been set, so reflection runs once per scroller rather
        // than on every touch.
        if (mScroller == null || mScroller == mAppliedScroller) return;
        mAppliedScroller = mScroller;
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, mScroller);
        } catch (Exception e) {
            // If the field cannot be set, ViewPager keeps its own scroller and its default paging
            // speed.
            e.printStackTrace();
        }
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Before the first layout the size is 0 and the event passes through unchanged, which
        // avoids NaN coordinates.
        if (width > 0 && height > 0) {
            // Scaling keeps the point inside the view: on a 1080x1920 view, y 960 becomes x 540.
            float newX = ev.getY() / height * width;
            float newY = ev.getX() / width * height;
            ev.setLocation(newX, newY);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        applyScroller();
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapped back so the children get the event as it was.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        applyScroller();
        return super.onTouchEvent(swapXY(ev));
    }

    @Override
    public void setCurrentItem(int item) {
        // Also applied before a page change from code, so that change uses the set duration
        // without waiting for a touch.
        applyScroller();
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        applyScroller();
        super.setCurrentItem(item, smoothScroll);
    }
}
