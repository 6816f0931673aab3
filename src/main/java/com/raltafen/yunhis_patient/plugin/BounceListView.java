/*
 * A ListView that lets the user drag the top of the list downward to stretch a header, then
 * animates the header back to zero height on release. onTouchEvent compares raw Y between events
 * and grows the header only while position 0 is visible and the finger moves down. On any action
 * other than down or move, a Scroller runs from the current header height to zero, and
 * computeScroll applies each interpolated value to the header until the animation ends.
 */
package com.raltafen.yunhis_patient.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;

import com.raltafen.yunhis_patient.R;

public class BounceListView extends ListView implements AbsListView.OnScrollListener {
    private static final float OFFSET_RADIO = 1.8F;
    static int SCROLL_DURATION = 400;
    private AbsListView.LayoutParams lpFooter;
    private LinearLayout mFooterView;
    private BounceListViewHeader mHeaderView;
    private float mLastY = -1F;
    private Scroller mScroller;


    public BounceListView(Context context) {
        super(context);
        init();
    }

    public BounceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BounceListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.mScroller = new Scroller(this.getContext(), new DecelerateInterpolator());
        super.setOnScrollListener(this);
        mHeaderView = new BounceListViewHeader(this.getContext());
        mFooterView = (LinearLayout) LayoutInflater.from(this.getContext()).inflate(R.layout.bounce_list_footer, null);
        // Header and footer are added as non-selectable, so the header sits at position 0, which
        // is what the first-visible-position checks rely on.
        addHeaderView(mHeaderView, null, false);
        addFooterView(mFooterView, null, false);
    }

    public boolean onTouchEvent(MotionEvent event) {
        Log.v("data...", "event: " + event.getAction());
        // -1 means no drag is being tracked; seeding it from the first event seen makes the first
        // move delta zero instead of a jump.
        if (this.mLastY == -1.0F) {
            this.mLastY = event.getRawY();
        }
        int action = event.getAction();
        switch (action) {
            case 0:
                mLastY = event.getRawY();
                break;
            default:
            case 1:
                // any other action ends the drag and springs the header back
                mLastY = -1.0f;
                if (this.getFirstVisiblePosition() == 0) {
                    // Starts at the current height and moves by its negative, so it always ends at
                    // zero; e.g. a header at 120 animates from 120 to 0 over 400 ms.
                    mScroller.startScroll(0, mHeaderView.getVisiableHeight(), 0, -mHeaderView.getVisiableHeight(), SCROLL_DURATION);
                    invalidate();
                }
                break;
            case 2:
                // Delta since the previous event; e.g. a 36-pixel downward move grows the header
                // by 20 pixels (36 / 1.8), giving a damped pull.
                float f1 = event.getRawY() - this.mLastY;
                this.mLastY = event.getRawY();
                // Upward moves and moves made while the list is scrolled past the header leave the
                // header unchanged.
                if ((this.getFirstVisiblePosition() == 0) && (f1 > 0))
                    this.mHeaderView.setVisibleHeight(this.mHeaderView.getVisiableHeight() + f1 / 1.8F);

                break;
        }
        // The event is always passed on, so normal list scrolling still happens alongside the
        // stretch.
        return super.onTouchEvent(event);
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.v("data...", firstVisibleItem + "");
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void computeScroll() {
        // While the animation runs, its current Y becomes the header height and another frame is
        // requested; once it finishes, the header keeps the last value.
        if (mScroller.computeScrollOffset()) {
            this.mHeaderView.setVisibleHeight(this.mScroller.getCurrY());
            this.postInvalidate();
        }
        super.computeScroll();
    }
}
