/*
 * Fetches a list of prescription combos from the server and shows their names in a single-load
 * list whose rows open BlankActivity. onCreateView reads the ITEM_TYPE argument, sets up the
 * XListView and its adapter, then calls getPrescriptionList. That method builds a JSON body from
 * the device-info map plus a nested "req" filter map and hands a Volley request to
 * GlobalApp.addRequest. On a 200 status the response's comboList replaces items and the adapter is
 * notified. A loading dialog stored on the PrescriptionListActivity instance is shared across
 * calls: it is created only if absent, and cleared on response, on error and on request-building
 * failure.
 */
package com.raltafen.yunhis_patient.fragment.prescription;

import android.content.Intent;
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
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.activity.BlankActivity;
import com.raltafen.yunhis_patient.activity.work.PrescriptionListActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Combo;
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

public class PrescriptionListFragment extends Fragment implements XListView.IXListViewListener {
    public static final String DOCTOR = "doctor";
    public static final String DEPT = "dept";
    public static final String ORGAN = "organ";
    public static final String TEAM = "team";
    XListView bounceListView;
    PrescriptionListAdapter mAdapter;
    /**
     * Starts empty, so the list shows no rows until a successful response; it is then replaced
     * wholesale rather than filled in place.
     */
    ArrayList<Combo> items = new ArrayList<>();
    /**
     * Expected to hold one of the four constants above; it comes from the "ITEM_TYPE" fragment
     * argument and also decides itemId in getPrescriptionList.
     */
    public String itemType;

    public PrescriptionListFragment() {
    }

    public static PrescriptionListFragment newInstance() {
        PrescriptionListFragment fragment = new PrescriptionListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Callers are expected to supply ITEM_TYPE, because getPrescriptionList switches on this
        // value.
        if (getArguments() != null) {
            itemType = getArguments().getString("ITEM_TYPE");
        }

        View rootView = inflater.inflate(R.layout.fragment_prescription_list, container, false);
        bounceListView = (XListView) rootView.findViewById(R.id.bounceListView);
        mAdapter = new PrescriptionListAdapter();
        bounceListView.setAdapter(mAdapter);
        // With both pull gestures off, the list is loaded only by the call below.
        bounceListView.setPullRefreshEnable(false);
        bounceListView.setPullLoadEnable(false);
        bounceListView.setXListViewListener(this);

        // Runs on every view creation, so a recreated view fetches again and replaces items.
        getPrescriptionList(itemType);
        return rootView;
    }

    public void getPrescriptionList(String itemType) {
        // Stays "" unless the type is DOCTOR or TEAM; DEPT, ORGAN and any unmatched value send an
        // empty itemId.
        String itemId = "";
        switch (itemType) {
            //0:医生处方集，1:科室处方集，2:机构处方集，3:组织结构处方集
            case DOCTOR:
                itemId = GlobalApp.getUserId_2();
                break;
            case DEPT:
                break;
            case ORGAN:
                break;
            case TEAM:
                itemId = GlobalApp.getUserId_2();
                break;
        }

        // The dialog lives on the activity and is shared, so overlapping calls reuse one. Every
        // exit path below closes it and sets it to null so the next call makes a fresh one.
        if (((BaseActivity) PrescriptionListActivity.getInstance()).loading == null) {
            ((BaseActivity) PrescriptionListActivity.getInstance()).loading = LoadingUtil.createLoadingDialog(getActivity(), null);
        }

        try {
            // The device-info map becomes the outer request body, and the filter map is nested
            // under "req" with a fixed empty "spell" and a "classify" of -1.
            Map<String, Object> map1 = GlobalApp.getDeviceInfo();
            Map map2 = new HashMap();
            map2.put("spell", "");
            map2.put("classify", -1);
            map2.put("itemType", itemType);
            map2.put("itemId", itemId);
            map1.put("req", map2);

            // Gson turns the map into a JSON string, which is parsed back because
            // JsonObjectRequest needs a JSONObject body; with a non-null body Volley sends a POST.
            JSONObject jsonObject = new JSONObject(new Gson().toJson(map1));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://www.clinic-server.example:8084/api/drug/combo/get.json", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The dialog is dismissed before parsing, so it goes away even if the
                            // parsing below throws.
                            LoadingUtil.closeDialog(((BaseActivity) PrescriptionListActivity.getInstance()).loading);
                            ((BaseActivity) PrescriptionListActivity.getInstance()).loading = null;
                            try {
                                int status = response.getInt("status");
                                // Success is judged by the "status" field in the body, not by the
                                // HTTP code. Any other value shows the server's "msg" in a toast.
                                // A missing key throws JSONException, which is only logged.
                                if (status == 200) {
                                    JSONObject object = response.getJSONObject("object");
                                    JSONArray comboList = object.getJSONArray("comboList");

                                    // The date pattern lets Gson parse date fields in Combo that
                                    // arrive as "yyyy-MM-dd HH:mm:ss" strings.
                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                    items = gson.fromJson(comboList.toString(), new TypeToken<List<Combo>>() {
                                    }.getType());
                                    // The adapter reads the items field on each call, so it sees
                                    // the new list after this notification.
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network or HTTP failure the list keeps its previous contents
                            // and no message is shown.
                            LoadingUtil.closeDialog(((BaseActivity) PrescriptionListActivity.getInstance()).loading);
                            ((BaseActivity) PrescriptionListActivity.getInstance()).loading = null;
                            error.printStackTrace();
                        }
                    });
            GlobalApp.addRequest(jsonObjectRequest);
        } catch (Exception e) {
            // No listener will run if building or queueing the request failed, so the dialog must
            // be closed here or it would stay up.
            e.printStackTrace();
            LoadingUtil.closeDialog(((BaseActivity) PrescriptionListActivity.getInstance()).loading);
            ((BaseActivity) PrescriptionListActivity.getInstance()).loading = null;
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Reads the outer items field on each call rather than holding its own copy, which is why
     * reassigning items is enough.
     */
    private class PrescriptionListAdapter extends BaseAdapter {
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
            // Inflates a new row on every call and does not reuse the passed-in view.
            view = LayoutInflater.from(getActivity()).inflate(R.layout.list_prescription_list, null);
            TextView prescription_name = (TextView) view.findViewById(R.id.prescription_name);
            prescription_name.setText(items.get(i).getCombo_Name());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The intent carries no extras, so the tapped position i is not passed to the
                    // opened activity.
                    Intent intent = new Intent(getActivity(), BlankActivity.class);
                    startActivity(intent);
                }
            });
            return view;
        }
    }
}
