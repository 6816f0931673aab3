/*
 * Shows an XListView with pull-to-refresh and load-more, starting from 20 placeholder strings, and
 * registers itself as the listener. After 2 seconds, a refresh rebuilds the list and adapter with
 * the same 20 items. After 2 seconds, a load-more appends another 20 to the shared items list and
 * notifies the adapter. Because ArrayAdapter wraps the list it is given, items and mAdapter must
 * stay paired for notifyDataSetChanged to show appended rows.
 */
package com.raltafen.yunhis_patient.activity.demo;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ArrayAdapter;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.syvovex.xlistview.XListView;

import java.util.ArrayList;

public class ListActivity extends BaseActivity implements XListView.IXListViewListener{

    // item内容
    ArrayList<String> items = new ArrayList<String>();
    ArrayAdapter<String> mAdapter;
    XListView bounceListView;
    /**
     * Lets the runnables pass this activity as the ArrayAdapter Context, since inside them "this"
     * is the Runnable.
     */
    public ListActivity activity = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        bounceListView = $(R.id.bounceListView);
        bounceListView.setPullRefreshEnable(true);
        bounceListView.setPullLoadEnable(true);

        // 设置监听器
        bounceListView.setXListViewListener(this);
        // i runs from 1 to 20 inclusive, giving "text 1" through "text 20".
        for (int i = 1; i < 21; ++i) {
            items.add("text " + i);
        }
        mAdapter = new ArrayAdapter<String>(this, R.layout.list_item,
                items);

        Handler mHandler = new Handler();
        // Even with a delay of 0, setAdapter runs on a later pass of the main looper, after
        // onCreate returns.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bounceListView.setAdapter(mAdapter);
            }
        }, 0);
    }

    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Replaces items and mAdapter together, so later load-mores append to the list the
                // current adapter shows.
                items = new ArrayList<String>();
                for (int i = 1; i < 21; ++i) {
                    items.add("text " + i);
                }
                mAdapter = new ArrayAdapter<String>(activity, R.layout.list_item,
                        items);
                bounceListView.setAdapter(mAdapter);
                // Called after the new adapter is set, to end the refresh indicator.
                bounceListView.stopRefresh();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Appends repeats of "text 1" to "text 20"; one load-more after start gives 40
                // rows, two give 60.
                for (int i = 1; i < 21; ++i) {
                    items.add("text " + i);
                }
                mAdapter.notifyDataSetChanged();
                bounceListView.stopLoadMore();
            }
        }, 2000);
    }


}
