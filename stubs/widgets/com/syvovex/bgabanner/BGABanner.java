// Stand-in for com.syvovex.bgabanner.BGABanner (the widget library's module; the first commit holds no
// file of it): a banner of swipeable image pages with a caption line for the current page. The
// caller's Adapter fills each page's ImageView from its model. Its views are built in code.
package com.syvovex.bgabanner;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BGABanner extends RelativeLayout {

    /** Fills the view of one page (V is the page view, ImageView here) from its model M. */
    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    private ViewPager mViewPager;
    private TextView mTipTextView;
    private Adapter mAdapter;
    private List<? extends Object> mModels = new ArrayList<Object>();
    private List<String> mTips = new ArrayList<String>();
    private final List<ImageView> mViews = new ArrayList<ImageView>();

    public BGABanner(Context context) {
        super(context);
        init(context);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mTipTextView = new TextView(context);
        mTipTextView.setTextColor(Color.WHITE);
        mTipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTipTextView.setBackgroundColor(0x44000000);
        mTipTextView.setSingleLine(true);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics());
        mTipTextView.setPadding(padding * 2, padding, padding * 2, padding);
        LayoutParams tipLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tipLp.addRule(ALIGN_PARENT_BOTTOM);
        addView(mTipTextView, tipLp);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTip(position);
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
    }

    /** One page per model; tips (may be null) gives each page's caption. */
    public void setData(List<? extends Object> models, List<String> tips) {
        mModels = models == null ? new ArrayList<Object>() : models;
        mTips = tips == null ? new ArrayList<String>() : tips;
        mViews.clear();
        for (int i = 0; i < mModels.size(); i++) {
            ImageView view = new ImageView(getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mViews.add(view);
        }
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView view = mViews.get(position);
                if (mAdapter != null) {
                    mAdapter.fillBannerItem(BGABanner.this, view, mModels.get(position), position);
                }
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        showTip(0);
    }

    private void showTip(int position) {
        if (position < mTips.size() && mTips.get(position) != null) {
            mTipTextView.setText(mTips.get(position));
            mTipTextView.setVisibility(View.VISIBLE);
        } else {
            mTipTextView.setVisibility(View.GONE);
        }
    }
}
