/*
 * Lists the signed-in user's coupons fetched from the server and, when opened in choose mode, lets
 * the user pick one to return to the caller. onCreate reads the extras, binds the list to
 * CustomAdapter, installs the empty placeholder and then calls getCoupon. getCoupon sends the user
 * id inside the device-info envelope, and on success replaces items with the parsed coupons and
 * refreshes the adapter, which reads that field on every call. The inherited loading dialog field
 * is created only when null and is closed and nulled on every outcome, so the next request starts
 * a fresh dialog.
 */
package com.raltafen.yunhis_patient.activity.doctor;

import android.content.Intent;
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
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Coupon;
import com.raltafen.yunhis_patient.util.DateUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponActivity extends BaseActivity implements View.OnClickListener{

    /*
      请求码
     */
    public static final int COUPON_ACTIVITY = 10;
    /**
     * Extra key under which the picked Coupon is handed back in the result Intent.
     */
    public static final String COUPON_ITEM = "COUPON_ITEM";
    /**
     * Extra key for the order amount as a BigDecimal; in choose mode it is checked against each
     * coupon's minimum spend.
     */
    public static final String CURRENT_PRICE = "CURRENT_PRICE";
    /**
     * Extra key for the choose-mode flag; if it is absent, the screen only displays coupons.
     */
    public static final String IS_CHOOSE = "IS_CHOOSE";

    // 声明一个本Activity对象
    private static BaseActivity instance;

    /**
     * Starts empty, so the placeholder shows until the response arrives; getCoupon swaps in a new
     * list rather than filling this one.
     */
    ArrayList<Coupon> items = new ArrayList<>();

    ListView couponList;

    CustomAdapter mAdapter;

    boolean isChoose = false;

    BigDecimal currentPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        // 初始化实例
        instance = this;

        // Both extras are read once here; the price is only used inside the choose-mode click
        // handler.
        isChoose = getIntent().getBooleanExtra(IS_CHOOSE, false);
        currentPrice = (BigDecimal) getIntent().getSerializableExtra(CURRENT_PRICE);

        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        couponList = (ListView) $(R.id.couponList);
        mAdapter = new CustomAdapter();
        couponList.setAdapter(mAdapter);

        // Runs before getCoupon so the empty view is in place while items is still empty.
        initListView();

        // 获取优惠券列表
        getCoupon();
    }

    /**
     * 加载没有数据的空白试图
     */
    public void initListView(){
        View view = $(R.id.listview_placeholder);
        TextView text = (TextView) view.findViewById(R.id.listview_placeholder_text);
        text.setText("暂无数据");
        couponList.setEmptyView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
        }
    }
    /**
     * 获取本Activity实例
     * @return
     */
    public static BaseActivity getInstance(){
        return instance;
    }

    /**
     * 查询优惠券列表
     */
    public void getCoupon(){
        try {
            if(loading == null){
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }

            // The device-info map is the request envelope; the query itself is nested under "req".
            Map<String,Object> reqMap = GlobalApp.getDeviceInfo();

            Map req = new HashMap();
            req.put("id", GlobalApp.getUserId_2());
            reqMap.put("req", req);

            // Gson turns the maps into a JSON string that is parsed into the JSONObject Volley
            // needs; because a body is given, JsonObjectRequest sends it as a POST.
            JSONObject params = new JSONObject(new Gson().toJson(reqMap));
            GlobalApp.addRequest(new JsonObjectRequest("http://www.clinic-server.example:8084//api/pat/coupon/list.json", params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The dialog is closed before the status is checked, so it goes away
                            // even when parsing fails below.
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            try {
                                // Success is signalled by "status" in the body, not by the HTTP
                                // code; any other value shows the server's "msg".
                                if (response.getInt("status") == 200) {
                                    JSONArray coupons = response.getJSONObject("object").getJSONArray("couponUsers");
                                    // The pattern must match the date strings in the payload, or
                                    // Gson fails and the catch below only logs it.
                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                    // Reassigning the field is enough for the adapter, because
                                    // getCount, getItem and getView all read items directly.
                                    items = gson.fromJson(coupons.toString(), new TypeToken<List<Coupon>>() {}.getType());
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
                            error.printStackTrace();
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            // Network failures get a generic toast, while server-side failures
                            // show the server's own message.
                            Toast.makeText(getInstance(), "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }
            ));
        }catch (Exception e){
            // Covers failures while building the request, such as JSON conversion, so the dialog
            // does not stay open.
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
            // The position doubles as the id, because coupons here have no stable key.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated for each position; convertView is ignored.
            View view = View.inflate(getInstance(), R.layout.list_coupon, null);

            Coupon item = items.get(position);
            if(item != null){
                // 标题
                TextView title = (TextView)view.findViewById(R.id.coupon_title);
                title.setText(item.getCoupon_Name());
                // 价格
                TextView price = (TextView)view.findViewById(R.id.coupon_price);
                price.setText(item.getPrice() + "");
                // 消费满额
                TextView min_cost =(TextView) view.findViewById(R.id.coupon_min_cost);
                min_cost.setText(item.getRule_Min_Cost() +"");
                // 过期时间
                TextView expire = (TextView)view.findViewById(R.id.coupon_expire);
                // The valid time is taken as epoch milliseconds and formatted with the shared
                // DateUtil format.
                expire.setText(DateUtil.dateFormat.format(new Date(item.getRule_Valid_Time())));
            }

            // Rows get a click handler only in choose mode; otherwise tapping does nothing.
            if(isChoose){
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The price must reach the coupon's minimum spend: with a price of 80 and
                        // a minimum of 100 a toast is shown, while 120 returns the coupon.
                        if(currentPrice.doubleValue() < items.get(position).getRule_Min_Cost()){
                            Toast.makeText(getInstance(), "该优惠券不可用", Toast.LENGTH_SHORT).show();
                        }else{
                            Intent intent = new Intent();
                            intent.putExtra(COUPON_ITEM, items.get(position));
                            // The result code is COUPON_ACTIVITY (10), not RESULT_OK, so the
                            // caller must test for 10.
                            setResult(COUPON_ACTIVITY, intent);
                            finish();
                        }
                    }
                });
            }

            return view;
        }
    }
}
