/*
 * A LinearLayout that wraps an inflated header layout and exposes the height of its inner content
 * view as the amount the list header is stretched. The list sets that height while the user drags
 * and during the spring-back animation, and reads it back as the starting point for that
 * animation. Top-margin accessors read and write the same content view's layout parameters.
 */
package com.raltafen.yunhis_patient.plugin;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.raltafen.yunhis_patient.R;

public class BounceListViewHeader extends LinearLayout {
    private Context mContext;
    private View mContainer;

    public BounceListViewHeader(Context context) {
        super(context);
        init(context);
    }

    public BounceListViewHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // -1 is MATCH_PARENT, so the inflated layout spans the full width and starts with zero
        // height.
        LayoutParams layoutParams = new LayoutParams(-1, 0);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.bounce_list_header, null);
        this.addView(layout, layoutParams);
        this.mContainer = layout.findViewById(R.id.headner_content);
        // 80 is Gravity.BOTTOM, so the content stays anchored to the bottom edge as its height
        // changes.
        this.setGravity(80);
    }

    public void setTopMargin(int topMargin) {
        LayoutParams layoutParams = (LayoutParams) this.mContainer.getLayoutParams();
        layoutParams.topMargin = topMargin;
        this.mContainer.setLayoutParams(layoutParams);
    }

    public int getTopMargin() {
        return ((LayoutParams) this.mContainer.getLayoutParams()).topMargin;
    }

    /**
     * Negative heights are clamped to 0 and fractions truncated; e.g. 12.9 becomes 12 and -5
     * becomes 0.
     */
    public void setVisibleHeight(double height) {
        double d = height;
        if (height < 0.0D)
            d = 0.0D;
        LayoutParams layoutParams = (LayoutParams) this.mContainer.getLayoutParams();
        layoutParams.height = (int) d;
        this.mContainer.setLayoutParams(layoutParams);
    }

    /**
     * Returns the content view's layout height, which is the value setVisibleHeight last stored.
     */
    public int getVisiableHeight() {
        return this.mContainer.getLayoutParams().height;
    }
}
