package com.syvovex.viewpagerwithindicator;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that runs every scroll for the same time (mDuration ms), whatever the distance; put
 * into a ViewPager's mScroller field it sets the speed of page changes.
 */
public class FixedSpeedScroller extends Scroller {
    private int mDuration = 900;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * Takes effect from the next scroll; a scroll already running keeps the duration it started
     * with.
     */
    public void setmDuration(int duration) {
        mDuration = duration;
    }

    public int getmDuration() {
        return mDuration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration is ignored, so every scroll takes mDuration ms however far it
        // goes.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
