/*
 * Builds the pull-to-refresh header from a layout placed in a container that starts with zero
 * height. XListView calls setVisibleHeight on each pull move and on each scroll-back frame. It
 * compares getVisibleHeight with getContentHeight to choose the READY state, and it calls setState
 * and updateTime as a refresh starts and ends. setState keeps the previous state in mState, so the
 * arrow animation depends on the state it is leaving as well as the one it enters.
 */
package com.syvovex.xlistview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pull-to-refresh header of XListView. Only its bottom part shows: the list makes it taller as
 * the user pulls down, and it shows an arrow with "下拉刷新", a flipped arrow with "松开刷新数据" once
 * pulled far enough, then a spinner with "正在加载..." while refreshing.
 */
public class XListViewHeader extends LinearLayout {
    /**
     * Values XListView passes to setState.
     */
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    /**
     * Each flip of the arrow lasts this many milliseconds.
     */
    private static final int ROTATE_DURATION = 180;

    private LinearLayout mContainer;
    private View mContent;
    private ImageView mArrowImageView;
    private ProgressBar mProgressBar;
    private TextView mHintTextView;
    private TextView mTimeTextView;
    private int mState = STATE_NORMAL;
    private Animation mRotateUpAnim;
    private Animation mRotateDownAnim;

    public XListViewHeader(Context context) {
        super(context);
        // The inflated header starts with no height; XListView grows it with the pull.
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        addView(mContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Bottom gravity aligns the container to the header's lower edge.
        setGravity(Gravity.BOTTOM);

        mContent = mContainer.findViewById(R.id.xlistview_header_content);
        mArrowImageView = (ImageView) mContainer.findViewById(R.id.xlistview_header_arrow);
        mHintTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_hint_textview);
        mProgressBar = (ProgressBar) mContainer.findViewById(R.id.xlistview_header_progressbar);
        mTimeTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_time);
        // Set once at construction, so until the first refresh ends the time shown is when the
        // header was built.
        updateTime();

        // Both rotations turn about the arrow's centre; fillAfter keeps the arrow at its final
        // angle once the animation ends, so READY leaves it flipped and the down animation turns
        // it back.
        mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateUpAnim.setDuration(ROTATE_DURATION);
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnim.setDuration(ROTATE_DURATION);
        mRotateDownAnim.setFillAfter(true);
    }

    public void setState(int state) {
        // XListView calls setState on every pull move, so this early return keeps a held READY
        // from restarting the flip each frame.
        if (state == mState) return;
        if (state == STATE_REFRESHING) {
            mArrowImageView.clearAnimation();
            mArrowImageView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mArrowImageView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }
        switch (state) {
            case STATE_NORMAL:
                // The arrow animates back only when leaving READY; when leaving REFRESHING it was
                // already cleared and hidden, so clearing it again is enough.
                if (mState == STATE_READY) {
                    mArrowImageView.startAnimation(mRotateDownAnim);
                } else {
                    mArrowImageView.clearAnimation();
                }
                mHintTextView.setText(R.string.xlistview_header_hint_normal);
                break;
            case STATE_READY:
                mArrowImageView.clearAnimation();
                mArrowImageView.startAnimation(mRotateUpAnim);
                mHintTextView.setText(R.string.xlistview_header_hint_ready);
                break;
            case STATE_REFRESHING:
                mHintTextView.setText(R.string.xlistview_header_hint_loading);
                break;
            default:
                break;
        }
        // Assigned only after the switch, because the NORMAL case reads the previous state.
        mState = state;
    }

    public int getState() {
        return mState;
    }

    /** Shows the current time as the last refresh time. */
    public void updateTime() {
        // The format is built fresh on each call, so nothing is shared between calls; the pattern
        // gives a 24-hour date and time.
        mTimeTextView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
    }

    public void setVisibleHeight(int height) {
        // Negative heights clamp to 0: a visible height of 25 pushed up by 40 gives -15 and is
        // stored as 0, which XListView's zero checks rely on.
        if (height < 0) height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        // This reads the requested height from the layout params, not the measured height, so it
        // matches exactly what setVisibleHeight stored.
        return mContainer.getLayoutParams().height;
    }

    /** Height at which releasing starts a refresh: the height the layout gives the content. */
    public int getContentHeight() {
        // This also reads the layout params rather than a measurement, so it is available before
        // the first layout pass.
        return mContent.getLayoutParams().height;
    }

    public void setContentVisibility(int visibility) {
        // XListView uses INVISIBLE when refresh is disabled, so the content keeps its space and
        // the header's height logic is unchanged.
        mContent.setVisibility(visibility);
    }
}
