// Stand-in for com.syvovex.sidesliplistview.SideslipListView (the widget library's module; the first
// commit holds no file of it): a ListView whose rows slide left under a horizontal swipe to show a
// menu (e.g. a delete button) kept past the row's right edge. A row is a ViewGroup whose content
// fills its width and whose last child is the menu laid out after it; the part of the row beyond its
// right edge is how far it slides. turnNormal() slides the open row back.
package com.syvovex.sidesliplistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

public class SideslipListView extends ListView {
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private View mTouchView;
    private int mTouchStartScroll;
    private boolean mSliding;
    private View mOpenView;

    public SideslipListView(Context context) {
        this(context, null);
    }

    public SideslipListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Slides the open row (if any) back to its normal place. */
    public void turnNormal() {
        if (mOpenView != null) {
            mOpenView.scrollTo(0, 0);
            mOpenView = null;
        }
    }

    /** How far a row can slide: the width of what lies past its right edge. */
    private int menuWidth(View row) {
        if (!(row instanceof ViewGroup)) return 0;
        ViewGroup group = (ViewGroup) row;
        if (group.getChildCount() < 2) return 0;
        View menu = group.getChildAt(group.getChildCount() - 1);
        return Math.max(0, menu.getRight() - group.getWidth());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSlide(ev)) {
            // Take the swipe from the row's own views.
            mSliding = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mSliding && isHorizontalSlide(ev)) {
                    mSliding = true;
                }
                if (mSliding) {
                    int max = menuWidth(mTouchView);
                    int scroll = mTouchStartScroll + (int) (mDownX - ev.getX());
                    mTouchView.scrollTo(Math.max(0, Math.min(max, scroll)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSliding) {
                    mSliding = false;
                    // Past half the menu it opens fully, else it goes back.
                    int max = menuWidth(mTouchView);
                    if (max > 0 && mTouchView.getScrollX() > max / 2) {
                        mTouchView.scrollTo(max, 0);
                        mOpenView = mTouchView;
                    } else {
                        mTouchView.scrollTo(0, 0);
                        if (mOpenView == mTouchView) mOpenView = null;
                    }
                    // The swipe is not a click on the row.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSliding = false;
        int position = pointToPosition((int) mDownX, (int) mDownY);
        mTouchView = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        // A touch anywhere but on the open row closes it first.
        if (mOpenView != null && mOpenView != mTouchView) {
            turnNormal();
        }
        mTouchStartScroll = mTouchView == null ? 0 : mTouchView.getScrollX();
    }

    private boolean isHorizontalSlide(MotionEvent ev) {
        if (mTouchView == null || menuWidth(mTouchView) == 0) return false;
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        return dx > mTouchSlop && dx > dy;
    }
}
