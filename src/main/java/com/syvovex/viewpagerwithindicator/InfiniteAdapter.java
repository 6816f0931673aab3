package com.syvovex.viewpagerwithindicator;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * PagerAdapter over a list for ViewPagerWithIndicator. In infinite mode the pager holds a copy of
 * the last item before the first and a copy of the first after the last, so with items A B C the
 * pages are C A B C A; ViewPagerWithIndicator jumps from a copy to the real page without animation.
 * Subclasses build each page in getView and read its item with getmItem(position), which maps the
 * pager position to the list.
 */
public abstract class InfiniteAdapter extends PagerAdapter {
    protected ArrayList<?> mList;
    private boolean isInfinite = true;

    public InfiniteAdapter(ArrayList<?> mList) {
        this.mList = mList == null ? new ArrayList<Object>() : mList;
    }

    /** Builds the page at a pager position (including the edge copies). */
    public abstract View getView(int position, View convertView, ViewGroup container);

    public void setInfinite(boolean infinite) {
        isInfinite = infinite;
        // Both the page count and the position mapping change, so the pager has to read the
        // adapter again.
        notifyDataSetChanged();
    }

    /** Number of items in the list, without the edge copies. */
    public int getRealCount() {
        return mList.size();
    }

    /** The list position shown at a pager position. */
    public int getRealPosition(int position) {
        int realCount = getRealCount();
        // In finite mode, or with an empty list, there are no copies and pager positions are list
        // positions.
        if (!isInfinite || realCount == 0) return position;
        // Shifts past the leading copy and wraps around: with 3 items, pager positions 0..4 map to
        // 2 0 1 2 0.
        return (position - 1 + realCount) % realCount;
    }

    public Object getmItem(int position) {
        return mList.get(getRealPosition(position));
    }

    @Override
    public int getCount() {
        int realCount = getRealCount();
        // Copies are added only when there is something to copy, so an empty list gives 0 pages,
        // not 2.
        if (isInfinite && realCount > 0) return realCount + 2;
        return realCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // convertView is always null: each page is built new and removed again in destroyItem.
        View view = getView(position, null, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
