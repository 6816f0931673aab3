/*
 * Displays the host activity's announcements as plain text rows. The fragment loads no data
 * itself: initView borrows the announcements list from HomePageActivity by reference and binds an
 * inner adapter. That adapter reads the fragment's items field on every call, so the host must be
 * a HomePageActivity. A static instance field is set each time the view is created, and other code
 * reaches the live fragment through getInstance.
 */
package com.raltafen.yunhis_patient.fragment.doctor;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.doctor.HomePageActivity;
import com.raltafen.yunhis_patient.bo.Announcement;

import java.util.ArrayList;

public class AnnouncementFragment extends Fragment {

    ListView announcementList;
    ArrayList<Announcement> items = new ArrayList<>();
    CustomAdapter mAdapter;
    Dialog loading;
    /**
     * Holds the fragment whose view was created most recently; nothing here clears it.
     */
    static AnnouncementFragment instance;

    public static AnnouncementFragment newInstance() {
        return new AnnouncementFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        View view = inflater.inflate(R.layout.fragment_announcement, container, false);
        announcementList = (ListView) view.findViewById(R.id.announcement_list);
        View empty = view.findViewById(R.id.listview_placeholder);
        TextView hint = (TextView) empty.findViewById(R.id.listview_placeholder_text);
        hint.setText("无加载数据~");
        // The ListView shows this placeholder instead of rows while it has no adapter or an empty
        // one.
        announcementList.setEmptyView(empty);
        initView();
        return view;
    }

    public void initView() {
        // Replaces items with the activity's own list; a null list means no adapter is set, so the
        // placeholder stays visible.
        items = ((HomePageActivity) getActivity()).announcements;
        if (items != null) {
            mAdapter = new CustomAdapter();
            announcementList.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    public static AnnouncementFragment getInstance() {
        return instance;
    }


    class CustomAdapter extends BaseAdapter {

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
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A new row is inflated on each call; the recycled view passed in is not reused.
            View convertView = View.inflate(getActivity(), R.layout.list_new_announcement, null);
            TextView announcement_content = (TextView) convertView.findViewById(R.id.announcement_content);
            announcement_content.setText(items.get(position).getContent());
            return convertView;
        }
    }

}
