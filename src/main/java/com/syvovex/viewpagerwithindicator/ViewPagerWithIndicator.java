/*
 * Wraps a ViewPager, or a vertical pager when the vertical attribute is set, together with a row
 * of indicator views that shows which page is selected. XML attributes are read first and decide
 * which layout is inflated and how the indicators look. setAdapter builds one indicator per real
 * item and attaches a page listener that moves the highlight. In infinite mode, that listener
 * jumps without animation from the edge positions back into the middle once scrolling stops.
 * Auto-play runs a background thread that posts to a Handler, which advances the pager one page
 * each time.
 */
package com.syvovex.viewpagerwithindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;

import me.kaelaela.verticalviewpager.transforms.DefaultTransformer;

public class ViewPagerWithIndicator extends RelativeLayout {
    ViewPager mViewPager;
    VerticalViewPager mVerticalViewPager;
    LinearLayout mLinearLayout;
    Context mContext;
    /**
     * Set by onPageSelected when the selection actually moved and cleared once the idle wrap check
     * has run, so an idle state with no new page does nothing.
     */
    boolean mPageChange = false;
    InfiniteAdapter mAdapter;
    /**
     * Holds a pager position, not an indicator index; in infinite mode, changeIndicatorStatus
     * converts it to an indicator index.
     */
    int mCurrentPage;
    int IndicatorBackground = R.drawable.selector_point_solid;
    int IndicatorSize = 50;
    int IndicatorGravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    int IndicatorChosenColor = R.color.defaultChosenColor;
    int IndicatorUnchooseColor = R.color.defaultUnchooseColor;
    /**
     * Turned on by either colour attribute; the indicators are then painted with solid colours
     * instead of relying on the selector drawable's enabled state.
     */
    boolean useColor = false;
    int mDuration = 900;//动画时长
    boolean isInfinite = true;//是否无限轮播
    boolean above = true;//指示器是否在page上方
    boolean vertical = false;//是否纵向翻页
    boolean IndicatorShow = true;//指示器显示隐藏
    /**
     * The auto-play thread; it is replaced by setAutoPlay and interrupted and cleared by
     * stopAutoPlay.
     */
    Thread loop;

    public ViewPagerWithIndicator(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ViewPagerWithIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Attributes must be read before initView, because initView chooses its layout, gravity
        // and visibility from vertical, above, IndicatorGravity and IndicatorShow.
        initCustomAttrs(attrs);
        initView();
    }

    public ViewPagerWithIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initCustomAttrs(attrs);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ViewPagerWithIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initCustomAttrs(attrs);
        initView();
    }

    public void initCustomAttrs(AttributeSet attributeSet) {
        TypedArray typedArray = mContext.obtainStyledAttributes(attributeSet, R.styleable.ViewPagerWithIndicator);
        // getIndexCount covers only the attributes present in the XML, so any attribute left unset
        // keeps its field default.
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int index = typedArray.getIndex(i);
            if (index == R.styleable.ViewPagerWithIndicator_IndicatorBackground) {
                IndicatorBackground = typedArray.getResourceId(index, R.styleable.ViewPagerWithIndicator_IndicatorBackground);
            } else if (index == R.styleable.ViewPagerWithIndicator_IndicatorSize) {
                IndicatorSize = typedArray.getDimensionPixelSize(index, R.styleable.ViewPagerWithIndicator_IndicatorSize);
            } else if (index == R.styleable.ViewPagerWithIndicator_IndicatorGravity) {
                IndicatorGravity = typedArray.getInt(index, R.styleable.ViewPagerWithIndicator_IndicatorGravity);
            } else if (index == R.styleable.ViewPagerWithIndicator_IndicatorChosenColor) {
                IndicatorChosenColor = typedArray.getResourceId(index, IndicatorChosenColor);
                useColor = true;
            } else if (index == R.styleable.ViewPagerWithIndicator_IndicatorUnChooseColor) {
                IndicatorUnchooseColor = typedArray.getResourceId(index, IndicatorUnchooseColor);
                useColor = true;
            } else if (index == R.styleable.ViewPagerWithIndicator_isInfinite) {
                isInfinite = typedArray.getBoolean(R.styleable.ViewPagerWithIndicator_isInfinite, true);
            } else if (index == R.styleable.ViewPagerWithIndicator_above) {
                above = typedArray.getBoolean(R.styleable.ViewPagerWithIndicator_above, true);
            } else if (index == R.styleable.ViewPagerWithIndicator_vertical) {
                vertical = typedArray.getBoolean(R.styleable.ViewPagerWithIndicator_vertical, false);
            } else if (index == R.styleable.ViewPagerWithIndicator_IndicatorShow) {
                IndicatorShow = typedArray.getBoolean(R.styleable.ViewPagerWithIndicator_IndicatorShow, true);
            }
        }
        // The TypedArray is returned to the system pool once every value has been copied into a
        // field.
        typedArray.recycle();
    }

    public void initView() {
        if (vertical) {
            if (above) {
                LayoutInflater.from(mContext).inflate(R.layout.viewpager_with_indicator_vertical, this, true);
            } else {
                LayoutInflater.from(mContext).inflate(R.layout.viewpager_with_indicator_separate_vertical, this, true);
            }
            // Both layouts use the same pager id, so only one of mViewPager and mVerticalViewPager
            // is ever assigned, and every later method branches on vertical to pick it.
            mVerticalViewPager = (VerticalViewPager) findViewById(R.id.ViewPagerWithIndicator_ViewPager);
            mVerticalViewPager.setPageTransformer(false, new DefaultTransformer());
        } else {
            if (above) {
                LayoutInflater.from(mContext).inflate(R.layout.viewpager_with_indicator, this, true);
            } else {
                LayoutInflater.from(mContext).inflate(R.layout.viewpager_with_indicator_separate, this, true);
            }
            mViewPager = (ViewPager) findViewById(R.id.ViewPagerWithIndicator_ViewPager);
        }
        mLinearLayout = (LinearLayout) findViewById(R.id.ViewPagerWithIndicator_LinearLayout);
        mLinearLayout.setGravity(IndicatorGravity);
        if (!IndicatorShow) mLinearLayout.setVisibility(View.GONE);
        // Swaps in the fixed-speed scroller as soon as the pager exists, so page animations take
        // 900 ms from the start.
        setmDuration(900);
    }

    public void setAdapter(InfiniteAdapter adapter) {
        mAdapter = adapter;
        mAdapter.setInfinite(isInfinite);
        if (vertical) {
            mVerticalViewPager.setAdapter(adapter);
        } else {
            mViewPager.setAdapter(adapter);
        }
        // A limit equal to the full adapter count keeps every page attached instead of rebuilding
        // pages during swipes.
        setOffscreenPageLimit(mAdapter.getCount());
        // With zero or one real item there is nothing to switch between, so the indicator row is
        // hidden.
        if (mAdapter.getRealCount() < 2) {
            mLinearLayout.setVisibility(View.GONE);
        }
        // Clearing the row first stops a second setAdapter call from leaving indicators behind
        // from the previous adapter.
        mLinearLayout.removeAllViews();
        for (int i = 0; i < adapter.getRealCount(); i++) {
            View v = new View(mContext);
            // Every indicator starts disabled; in drawable mode, the selected one is switched to
            // enabled, which lets the selector drawable show its chosen state.
            v.setEnabled(false);
            if (!useColor) {
                v.setBackgroundResource(IndicatorBackground);
            } else {
                v.setBackgroundColor(getResources().getColor(IndicatorUnchooseColor));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(IndicatorSize, IndicatorSize);
            // Each indicator after the first gets a left gap of half its size; for example, a size
            // of 50 gives a 25 px gap.
            if (i != 0) {
                params.leftMargin = IndicatorSize / 2;
            }
            mLinearLayout.addView(v, params);
        }
        if (isInfinite) {
            // Infinite mode starts at position 1, which changeIndicatorStatus maps to indicator 0.
            mCurrentPage = 1;
        } else {
            mCurrentPage = 0;
        }
        if (vertical) {
            mVerticalViewPager.setCurrentItem(mCurrentPage, false);
        } else {
            mViewPager.setCurrentItem(mCurrentPage, false);
        }
        // This is skipped for an empty adapter because the index mapping would divide by zero and
        // there is no child to highlight.
        if (mAdapter.getRealCount() > 0) changeIndicatorStatus(mCurrentPage, true);
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The old highlight is cleared before the new one is set, so only one indicator is
                // ever highlighted, even when the position repeats.
                changeIndicatorStatus(mCurrentPage, false);
                changeIndicatorStatus(position, true);
                if (mCurrentPage != position) {
                    mPageChange = true;
                } else {
                    mPageChange = false;
                }
                mCurrentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // After a settled swipe onto position 0 or getCount() - 1 in infinite mode, the
                // pager jumps without animation to getCount() - 2 or 1 so scrolling can keep
                // going.
                if (state == ViewPager.SCROLL_STATE_IDLE && mPageChange && isInfinite) {
                    if (mCurrentPage == 0) {
                        if (vertical) {
                            mVerticalViewPager.setCurrentItem(mAdapter.getCount() - 2, false);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mViewPager.setCurrentItem(mAdapter.getCount() - 2, false);
                        }
                    } else if (mCurrentPage == mAdapter.getCount() - 1) {
                        if (vertical) {
                            mVerticalViewPager.setCurrentItem(1, false);
                        } else {
                            mViewPager.setCurrentItem(1, false);
                        }
                    }
                    // Resetting here stops later idle states from repeating the jump until another
                    // page is selected.
                    mPageChange = false;
                }
            }
        };
        if (vertical) {
            mVerticalViewPager.setOnPageChangeListener(onPageChangeListener);
        } else {
            mViewPager.setOnPageChangeListener(onPageChangeListener);
        }

    }

    public void changeIndicatorStatus(int index, boolean status) {
        // The mapping shifts positions down by one and wraps them. With 3 real items, position 1
        // becomes 0, position 3 becomes 2, position 0 becomes 2, and position 4 becomes 0.
        if (isInfinite) index = (index + mAdapter.getRealCount() - 1) % mAdapter.getRealCount();
        if (!useColor) {
            mLinearLayout.getChildAt(index).setEnabled(status);
        } else {
            if (status) {
                // In colour mode the selected state is shown by replacing the background colour,
                // not by the enabled flag.
                mLinearLayout.getChildAt(index).setBackgroundColor(getResources().getColor(IndicatorChosenColor));
            } else {
                mLinearLayout.getChildAt(index).setBackgroundColor(getResources().getColor(IndicatorUnchooseColor));
            }
        }
    }

    /**
     * A Handler built with no Looper uses the Looper of the thread that creates this view, so page
     * changes run there and not on the auto-play thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (vertical) {
                mVerticalViewPager.setCurrentItem(mCurrentPage + 1, true);
            } else {
                mViewPager.setCurrentItem(mCurrentPage + 1, true);
            }
        }
    };

    /**
     * step is in seconds; each call starts a new thread and ends the one started earlier.
     */
    public void setAutoPlay(final int step) {
        // Interrupting the earlier thread means only one auto-play loop keeps running after each
        // call.
        if (loop != null) loop.interrupt();
        loop = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // An interrupt ends the loop, so interrupting the thread ends auto-play.
                        Thread.sleep(step * 1000);
                        // Message code 0 is the same code that stopAutoPlay removes, so stopping
                        // also drops a page change that was already queued.
                        mHandler.sendEmptyMessage(0);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        });
        loop.start();
    }

    public void stopAutoPlay() {
        if (loop != null) {
            loop.interrupt();
            loop = null;
        }
        // Without this, a message sent just before the interrupt could still advance the page
        // after auto-play was stopped.
        mHandler.removeMessages(0);
    }

    public void setCurrentItem(int index, boolean smooth) {
        // index is a pager position, using the same numbering as mCurrentPage; calling it with the
        // current position does nothing.
        if (index != mCurrentPage) {
            changeIndicatorStatus(mCurrentPage, false);
            changeIndicatorStatus(index, true);
            if (vertical) {
                mVerticalViewPager.setCurrentItem(index, smooth);
            } else {
                mViewPager.setCurrentItem(index, smooth);
            }
        }
    }

    public void setmDuration(int mDuration) {
        this.mDuration = mDuration;
        try {
            // Reflection swaps the pager's private mScroller for a FixedSpeedScroller, which lets
            // the page animation use mDuration and a LinearOutSlowIn curve.
            Class<?> aClass = Class.forName("android.support.v4.view.ViewPager");
            if (vertical) {
                aClass = Class.forName("com.syvovex.viewpagerwithindicator.VerticalViewPager");
            }
            // getDeclaredField finds only fields declared by that exact class, not inherited ones.
            Field field = aClass.getDeclaredField("mScroller");
            FixedSpeedScroller scroller = new FixedSpeedScroller(mContext, new LinearOutSlowInInterpolator());
            scroller.setmDuration(this.mDuration);
            field.setAccessible(true);
            if (vertical) {
                field.set(mVerticalViewPager, scroller);
            } else {
                field.set(mViewPager, scroller);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the limit to whichever pager the vertical flag selected.
     */
    public void setOffscreenPageLimit(int limit) {
        if (vertical) {
            mVerticalViewPager.setOffscreenPageLimit(limit);
        } else {
            mViewPager.setOffscreenPageLimit(limit);
        }
    }
}
