/*
 * Fills a list with twenty placeholder entries, "clinic 1" to "clinic 20", and gives each row an
 * update time and an earlier creation time, both drawn at random each time the row is built. The
 * adapter is attached through a Handler post after the view is returned. Pull gestures are
 * enabled, but onRefresh and onLoadMore are empty.
 */
package com.raltafen.yunhis_patient.fragment.statistic;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.syvovex.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UnfilledFragment extends Fragment implements XListView.IXListViewListener {
    XListView bounceListView;
    /**
     * The inner adapter class is also named FilledAdapter, but it inflates the list_unfilled row
     * layout.
     */
    FilledAdapter mAdapter;
    ArrayList<String> items = new ArrayList<String>();
    /**
     * Shared by both time columns; the pattern matches the one in FilledFragment.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public UnfilledFragment() {
    }

    public static UnfilledFragment newInstance() {
        UnfilledFragment fragment = new UnfilledFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_unfilled, container, false);
        bounceListView = (XListView) rootView.findViewById(R.id.bounceListView);
        bounceListView.setPullRefreshEnable(true);
        bounceListView.setPullLoadEnable(true);
        bounceListView.setXListViewListener(this);

        // Appends to a field, so a second onCreateView on the same fragment leaves forty entries.
        for (int i = 1; i < 21; i++)
            items.add("clinic " + i);

        mAdapter = new FilledAdapter();
        Handler handler = new Handler();
        // Posting with zero delay queues setAdapter on the current looper instead of running it
        // inline.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bounceListView.setAdapter(mAdapter);
            }
        }, 0);
        return rootView;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    private class FilledAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Random placeholder times up to 99 hours apart
            long t1 = System.currentTimeMillis() - (int) (Math.random() * 100) * 60 * 60 * 1000;
            // Each term subtracts 0 to 99 hours. With random values 0.10 and 0.55, the update time
            // is 10 hours ago and the creation time is 55 hours earlier than that.
            long t2 = t1 - (int) (Math.random() * 100) * 60 * 60 * 1000;
            // A fresh row is inflated each time, so the random times differ on every redraw.
            view = LayoutInflater.from(getActivity()).inflate(R.layout.list_unfilled,null);
            TextView patient_name = (TextView) view.findViewById(R.id.patient_name);
            patient_name.setText(items.get(i));
            TextView update_time = (TextView) view.findViewById(R.id.update_time);
            update_time.setText(simpleDateFormat.format(new Date(t1)));
            TextView create_time = (TextView) view.findViewById(R.id.create_time);
            create_time.setText(simpleDateFormat.format(new Date(t2)));
            return view;
        }
    }
}
