/*
 * Builds the load-more footer from the xlistview_footer layout and keeps handles to its content
 * view, spinner and hint text. XListView drives it in three ways: setState picks the text or the
 * spinner, setBottomMargin and getBottomMargin track how far the footer is pulled up, and hide and
 * show switch load more off or on. The margin and the height both live in the content view's
 * LinearLayout params, so the layout must give that view a LinearLayout parent.
 */
package com.syvovex.xlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Load-more footer of XListView: "查看更多", "松开载入更多" while pulled up past the end, a spinner
 * while loading. Pulling up past the end lifts it by a bottom margin.
 */
public class XListViewFooter extends LinearLayout {
    /**
     * Values XListView passes to setState; any value other than READY or LOADING shows the normal
     * hint.
     */
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;

    private View mContentView;
    private ProgressBar mProgressBar;
    private TextView mHintView;
    private int mState = STATE_NORMAL;

    public XListViewFooter(Context context) {
        super(context);
        // The layout is inflated without a parent, then added with explicit params so it spans the
        // full width and wraps its content.
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        addView(moreView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mContentView = moreView.findViewById(R.id.xlistview_footer_content);
        mProgressBar = (ProgressBar) moreView.findViewById(R.id.xlistview_footer_progressbar);
        mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
    }

    /**
     * Unlike the header, this reapplies the views even when the state has not changed, so repeated
     * calls during a pull are harmless.
     */
    public void setState(int state) {
        mState = state;
        if (state == STATE_LOADING) {
            mHintView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.INVISIBLE);
            mHintView.setVisibility(View.VISIBLE);
            mHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
                    : R.string.xlistview_footer_hint_normal);
        }
    }

    public int getState() {
        return mState;
    }

    public void setBottomMargin(int height) {
        // Negative heights clamp to 0: a margin of 30 pushed back by 45 gives -15 and is stored as
        // 0, so getBottomMargin never returns a negative value after this call.
        if (height < 0) height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        lp.bottomMargin = height;
        mContentView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        return ((LinearLayout.LayoutParams) mContentView.getLayoutParams()).bottomMargin;
    }

    /** Hides the footer's content and takes its height away (load more disabled). */
    public void hide() {
        // Hiding sets the height to 0 and the visibility to GONE; the bottom margin is left as it
        // was.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        lp.height = 0;
        mContentView.setLayoutParams(lp);
        mContentView.setVisibility(View.GONE);
    }

    public void show() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        // Restores the wrap-content height that hide took away, so the footer takes up space
        // again.
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        mContentView.setLayoutParams(lp);
        mContentView.setVisibility(View.VISIBLE);
    }
}
