/*
 * Lists the signed-in user's own ratings. onCreate wires the list to an adapter that reads the
 * items field, and sets the placeholder as the empty view. getRateList then hands a request with
 * the user id and device info to GlobalApp.addRequest. A status-200 reply replaces items with the
 * parsed ratings and refreshes the adapter; any other status shows the server message. Each row
 * draws five stars, lit up to the rating, followed by the rating's word and an anonymous mark when
 * set.
 */
package com.raltafen.yunhis_patient.activity.clinic;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.raltafen.yunhis_patient.bo.Rate;
import com.raltafen.yunhis_patient.util.DensityUtil;
import com.syvovex.loading.LoadingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的评价：当前用户给出的评价（星级 1-5、内容、时间、是否匿名）
 */
public class RateActivity extends BaseActivity implements View.OnClickListener {

    private static BaseActivity instance;

    /** 评价等级 1 很差 2差 3一般 4好 5很好 **/
    public static final String[] RATE_TEXT = {"", "很差", "差", "一般", "好", "很好"};

    /**
     * Replaced whole on each successful reply. The adapter reads this field on every call, so it
     * sees the new list after notifyDataSetChanged.
     */
    ArrayList<Rate> items = new ArrayList<>();

    ListView rateList;

    CustomAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);

        instance = this;

        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        rateList = (ListView) $(R.id.rateList);
        mAdapter = new CustomAdapter();
        rateList.setAdapter(mAdapter);

        initListView();

        getRateList();
    }

    /**
     * 加载没有数据的空白试图
     */
    public void initListView() {
        View view = $(R.id.listview_placeholder);
        TextView text = (TextView) view.findViewById(R.id.listview_placeholder_text);
        text.setText("暂无评价");
        // The placeholder stays visible while items is empty, both before the reply arrives and
        // when the request fails.
        rateList.setEmptyView(view);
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
     * 查询我的评价
     */
    public void getRateList() {
        try {
            // Reuses an existing dialog instead of creating a second one. Every path below closes
            // it and clears the field, so the next call can create one again.
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }

            Map<String, Object> reqMap = GlobalApp.getDeviceInfo();

            Map<String, Object> req = new HashMap<>();
            // The body holds the device info entries, with the user id nested under "req",
            // converted to JSON through Gson.
            req.put("id", GlobalApp.getUserId_2());
            reqMap.put("req", req);

            JSONObject params = new JSONObject(new Gson().toJson(reqMap));
            GlobalApp.addRequest(new JsonObjectRequest("http://www.clinic-server.example:8084//api/pat/rate/list.json", params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            try {
                                if (response.getInt("status") == 200) {
                                    JSONArray rates = response.getJSONObject("object").getJSONArray("rates");
                                    // Dates in the reply are parsed from yyyy-MM-dd HH:mm:ss text.
                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                    items = gson.fromJson(rates.toString(), new TypeToken<List<Rate>>() {}.getType());
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    // Any status other than 200 shows the server's msg text; a
                                    // malformed reply only logs the exception.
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
            // A fresh row is inflated on every call rather than reusing convertView, so the star
            // loop always starts from an empty container.
            View view = View.inflate(getInstance(), R.layout.list_rate, null);

            Rate item = items.get(position);
            if (item != null) {
                int rate = item.getRate();
                // 星级
                LinearLayout rateCount = (LinearLayout) view.findViewById(R.id.rate_count);
                for (int i = 0; i < 5; i++) {
                    ImageView star = new ImageView(getInstance());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(getInstance(), 12), DensityUtil.dip2px(getInstance(), 12));
                    lp.setMargins(0, 0, DensityUtil.dip2px(getInstance(), 3), 0);
                    star.setLayoutParams(lp);
                    // The first rate stars are lit. A rating of 3 lights three and leaves two dim;
                    // 0 or less lights none, and 5 or more lights all five.
                    star.setImageResource(i < rate ? R.drawable.im_xingxingdianliangzhuangtai : R.drawable.im_xingxingweidianliangzhuangtai);
                    rateCount.addView(star);
                }
                // Ratings outside 1 to 5 get no word, which keeps the index inside RATE_TEXT.
                String name = rate >= 1 && rate <= 5 ? RATE_TEXT[rate] : "";
                // Only a value of exactly 1 marks the rating as anonymous.
                if (item.getIs_Anonymous() == 1) {
                    name += "（匿名）";
                }
                ((TextView) view.findViewById(R.id.rate_name)).setText(name);
                ((TextView) view.findViewById(R.id.rate_time)).setText(item.getCreate_Time());
                ((TextView) view.findViewById(R.id.rate_content)).setText(item.getComment());
            }

            return view;
        }
    }
}
