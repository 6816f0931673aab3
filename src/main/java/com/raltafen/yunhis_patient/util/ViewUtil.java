/*
 * Sets a GridView's layout height to the total height of its rows and clears its margins.
 */
package com.raltafen.yunhis_patient.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class ViewUtil {
    /**
     * Measures the first item of each row, every colum-th item, with unspecified sizing, and sums
     * their heights; spacing and padding are not added. With 7 items and 3 columns, items 0, 3 and
     * 6 are measured. colum must be positive, because 0 never advances the loop.
     */
    public static void setListViewHeightBasedOnChildren(GridView listView, int colum) {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // 固定列宽，有多少行
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i += colum) { // listAdapter.getCount()返回数据项的数目

            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        // params.height最后得到整个ListView完整显示需要的高度
        ((ViewGroup.MarginLayoutParams) params).setMargins(0,0,0,0);
        listView.setLayoutParams(params);
    }

}
