/*
 * Lists the current user's orders awaiting receipt, each row showing title, fee, content, order
 * time and logistics. getUncheckList sends the user id under req together with the device fields.
 * On status 200 it replaces items with the object.list array and redraws; other statuses show the
 * server's msg. A row whose order has no logistics record gets a fixed no-logistics line and a
 * hidden address.
 */
package com.raltafen.yunhis_patient.activity.me;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Logistics;
import com.raltafen.yunhis_patient.bo.Uncheck;
import com.syvovex.loading.LoadingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 待收货：已支付、还未收货的订单，带物流公司、单号、当前位置和收货地址
 */
public class UnCheckedActivity extends BaseActivity implements View.OnClickListener {

    private static BaseActivity instance;

    /**
     * Empty until the first reply, so the placeholder shows. Each reply replaces the list as a
     * whole.
     */
    ArrayList<Uncheck> items = new ArrayList<>();

    ListView uncheckList;

    CustomAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_checked);

        instance = this;

        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        uncheckList = (ListView) $(R.id.uncheckList);
        mAdapter = new CustomAdapter();
        uncheckList.setAdapter(mAdapter);

        initListView();

        getUncheckList();
    }

    /**
     * 加载没有数据的空白试图
     */
    public void initListView() {
        // ListView shows this placeholder whenever the adapter count is 0; only its text is set
        // here.
        View view = $(R.id.listview_placeholder);
        TextView text = (TextView) view.findViewById(R.id.listview_placeholder_text);
        text.setText("暂无待收货订单");
        uncheckList.setEmptyView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }

    /**
     * 查询待收货订单
     */
    public void getUncheckList() {
        try {
            // Reuses an open dialog. The success, error and exception paths below each close it
            // and reset it to null.
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }

            Map<String, Object> reqMap = GlobalApp.getDeviceInfo();

            Map<String, Object> req = new HashMap<>();
            // The id is null when no user is logged in, per GlobalApp.getUserId_2.
            req.put("id", GlobalApp.getUserId_2());
            reqMap.put("req", req);

            JSONObject params = new JSONObject(new Gson().toJson(reqMap));
            GlobalApp.addRequest(new JsonObjectRequest("http://www.clinic-server.example:8084//api/pat/order/unchecked/list.json", params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The dialog closes before parsing, so a failure caught below cannot
                            // leave it open.
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            try {
                                if (response.getInt("status") == 200) {
                                    // If object or list is missing, this throws, the exception is
                                    // only printed, and the old list stays.
                                    JSONArray orders = response.getJSONObject("object").getJSONArray("list");
                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                    items = gson.fromJson(orders.toString(), new TypeToken<List<Uncheck>>() {}.getType());
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            error.printStackTrace();
                        }
                    }
            ));
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * Turns null into an empty string so labels like 下单时间： are never followed by the word null;
     * text(null) gives "".
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    public class CustomAdapter extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated each time, so the address visibility set to GONE below never
            // carries over to another order.
            View view = View.inflate(getInstance(), R.layout.list_un_checked, null);

            Uncheck item = items.get(position);
            if (item != null) {
                ((TextView) view.findViewById(R.id.order_title)).setText(item.getOrder_Title());
                ((TextView) view.findViewById(R.id.order_fee)).setText(item.getOrder_Fee() == null ? "" : "￥" + item.getOrder_Fee());
                ((TextView) view.findViewById(R.id.order_content)).setText(item.getOrder_Content());
                ((TextView) view.findViewById(R.id.order_time)).setText("下单时间：" + text(item.getCr_Time()));

                TextView logisticsText = (TextView) view.findViewById(R.id.order_logistics);
                TextView addressText = (TextView) view.findViewById(R.id.order_address);
                Logistics logistics = item.getLogistics();
                // No logistics record: one fixed line is shown and the address is hidden.
                if (logistics == null) {
                    logisticsText.setText("暂无物流信息");
                    addressText.setVisibility(View.GONE);
                } else {
                    // Example: company A with a null number gives 物流：A with a trailing space,
                    // because text turns the null into an empty string.
                    String info = "物流：" + text(logistics.getCompany_Name()) + " " + text(logistics.getCompany_No());
                    // The current place is appended only when it is non-null and non-empty, for
                    // example 物流：A 123，当前：B.
                    if (logistics.getNow_Place() != null && !logistics.getNow_Place().equals("")) {
                        info += "，当前：" + logistics.getNow_Place();
                    }
                    logisticsText.setText(info);
                    addressText.setText("收货地址：" + text(logistics.getAddress()));
                }
            }

            return view;
        }
    }
}
