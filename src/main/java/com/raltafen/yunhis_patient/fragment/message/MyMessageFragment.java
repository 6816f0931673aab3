/*
 * Loads the user's notices of one category from the server, page by page, into a list with
 * pull-to-refresh and load-more. onCreateView reads the category, wires the list and adapter, and
 * starts the first request. Both onRefresh and onLoadMore go through getMessage; only onRefresh
 * first resets the page counter. The success callback replaces the list on page 1 or appends to
 * it, then advances current. The page counter and the items list are therefore the state shared by
 * refresh, load-more and the adapter.
 */
package com.raltafen.yunhis_patient.fragment.message;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Article;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;
import com.syvovex.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyMessageFragment extends Fragment implements XListView.IXListViewListener {

    /**
     * Category codes sent as "type" in the request. This fragment's category comes from the
     * "ITEM_TYPE" argument and defaults to LATEST.
     */
    public static final int LATEST = 0;
    public static final int DOCTOR = 1;
    public static final int ORDER = 2;
    public static final int ORGAN = 3;
    public static final int OTHERS = 4;
    ArrayList<Article> items = new ArrayList<Article>();
    CustomAdapter mAdapter;
    XListView bounceListView;
    /**
     * One-based number of the next page to fetch. It advances only after a successful response.
     */
    int current = 1;
    /**
     * Page size sent to the server; each request asks for up to 100 notices.
     */
    public final int pageLen = 100;
    public int itemType = LATEST;
    Dialog loading;

    public MyMessageFragment() {
        // Required empty public constructor
    }

    public static MyMessageFragment newInstance() {
        MyMessageFragment fragment = new MyMessageFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (this.getArguments() != null) {
            itemType = this.getArguments().getInt("ITEM_TYPE", LATEST);
        }
        View layout = inflater.inflate(R.layout.fragment_my_message, container, false);
        bounceListView = (XListView) layout.findViewById(R.id.bounceListView);
        bounceListView.setPullRefreshEnable(true);
        bounceListView.setPullLoadEnable(true);
        bounceListView.setXListViewListener(this);
        mAdapter = new CustomAdapter();
        bounceListView.setAdapter(mAdapter);
        getMessage();
        return layout;
    }

    public void getMessage() {
        // A loading dialog is created only when none is held. The success, error and exception
        // paths all close it and set the field back to null, so the next call creates a fresh one.
        if (loading == null) {
            loading = LoadingUtil.createLoadingDialog(getActivity(), null);
        }
        try {
            // The body is the device info map with a nested "req" map holding the user id, page,
            // page size and category. Gson serializes it into the JSONObject sent with the
            // request.
            Map<String, Object> content = GlobalApp.getDeviceInfo();
            Map<String, Object> req = new HashMap<>();
            req.put("registerId", GlobalApp.getUserId_2());
            req.put("current", current);
            req.put("pageLen", pageLen);
            req.put("type", itemType);
            content.put("req", req);
            JSONObject json = new JSONObject(new Gson().toJson(content));
            JsonObjectRequest jsonRequest = new JsonObjectRequest("http://www.clinic-api.example:8084//api/notice/patients/mine/list.json",
                    json, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try {
                        int status = jsonObject.getInt("status");
                        // Any status other than 200 shows the server's "msg" in a toast. It leaves
                        // current, items and the list's refresh indicators unchanged.
                        if (status == 200) {
                            JSONArray array = jsonObject.getJSONObject("object").getJSONArray("notices");
                            // Notice dates in the "notices" array are parsed with this pattern. A
                            // date in another format makes fromJson throw, and the catch below
                            // only logs it.
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            ArrayList<Article> items_ = gson.fromJson(array.toString(), new TypeToken<List<Article>>(){}.getType());
                            // Page 1 replaces the list object, which works because the adapter
                            // reads the items field on every call; later pages append. Example:
                            // after a refresh current is 1, so the response replaces items and
                            // current becomes 2. A load-more then requests page 2 and appends its
                            // notices.
                            if (current == 1) {
                                items = items_;
                            } else {
                                items.addAll(items_);
                            }
                            current++;
                            mAdapter.notifyDataSetChanged();
                            // Both indicators are stopped because the same callback serves refresh
                            // and load-more.
                            bounceListView.stopRefresh();
                            bounceListView.stopLoadMore();
                        } else {
                            Toast.makeText(MyMessageFragment.this.getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A network failure keeps current as it was, so the next load-more asks for
                    // the same page again.
                    volleyError.printStackTrace();
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    bounceListView.stopRefresh();
                    bounceListView.stopLoadMore();
                }
            }
            );
            GlobalApp.addRequest(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the next successful response replace items instead of appending to
        // them.
        current = 1;
        getMessage();
    }

    @Override
    public void onLoadMore() {
        getMessage();
    }

    private class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call. The row shows the notice's creation time and text
            // for that position.
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.list_my_message, null);
            ((TextView) itemView.findViewById(R.id.message_time)).setText(items.get(position).getCreate_Time());
            ((TextView) itemView.findViewById(R.id.message_content)).setText(items.get(position).getContent_Txt());
            return itemView;
        }
    }

}
