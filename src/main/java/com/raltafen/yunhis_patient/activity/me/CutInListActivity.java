package com.raltafen.yunhis_patient.activity.me;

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
import com.raltafen.yunhis_patient.activity.chat.DisplayCutInActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.CutIn;
import com.raltafen.yunhis_patient.util.TypeAndStatusUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CutInListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate; getInstance returns it as the Context for the dialog, toasts, inflation and
     * intents.
     */
    private static BaseActivity instance = null;

    ListView cutInList;
    CustomAdapter mAdapter;
    /**
     * Each successful response replaces this list; nothing is appended.
     */
    ArrayList<CutIn> items = new ArrayList<CutIn>();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_in_list);

        instance = this;

        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        cutInList = $(R.id.cutin_list);
        cutInList.setAdapter(mAdapter = new CustomAdapter());

        // The placeholder is attached before the request, so an empty or failed load shows the
        // no-data text.
        initListView();
        getClinicList();
    }

    public void initListView() {
        // 设置一个View对像作为listview的空对象显示作用
        View emptyView = $(R.id.listview_placeholder);
        // 设置listview的空对象显示元素
        ((TextView)emptyView.findViewById(R.id.listview_placeholder_text)).setText("暂无数据");
        cutInList.setEmptyView(emptyView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                finish();
                break;
        }
    }

    public  static BaseActivity getInstance(){
        return instance;
    }

    public void getClinicList() {
        try{
            // A dialog is created only if none is open yet.
            if(loading == null){
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }

            // Body shape: device fields plus "req": {"id": userId}.
            Map<String, Object> content = GlobalApp.getDeviceInfo();

            Map<String, Object> message =  new HashMap<String, Object>();
            message.put("id", GlobalApp.getUserId_2());

            content.put("req", message);

            JSONObject jsonObject = new JSONObject(new Gson().toJson(content));

            JsonObjectRequest jsonObjectRequest= new JsonObjectRequest(
                    "http://www.clinic-server.example:8084//api/pat/clinic/registerE/list.json",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Closed first, so a parse error below still leaves the screen usable.
                            LoadingUtil.closeDialog(loading);loading = null;
                            try {
                                int responseCode = response.getInt("status");
                                // 200 means success; otherwise the server's "msg" is shown as a
                                // toast.
                                if(responseCode == 200){
                                    JSONObject object = response.getJSONObject("object");
                                    JSONArray array = object.getJSONArray("list");

                                    // Gson yields an ArrayList for a List type, so the cast holds;
                                    // the new list replaces the old one, which is why the adapter
                                    // is notified next.
                                    items = (ArrayList<CutIn>) new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(array.toString(), new TypeToken<List<CutIn>>(){}.getType());
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // A missing "object" or "list" key ends here, and items is left
                                // unchanged.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Failures only log; no toast is shown.
                            LoadingUtil.closeDialog(loading);loading = null;
                            volleyError.printStackTrace();
                        }
                    }
            );
            GlobalApp.addRequest(jsonObjectRequest);
        }catch(Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);loading = null;
        }
    }

    /**
     * Adapter over the outer items field, with position as item id.
     */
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
        public View getView(final int pos, View convertView, ViewGroup parent) {

            // A fresh row is inflated on each call; convertView is not reused.
            View view = View.inflate(getInstance(), R.layout.list_cut_in_list, null);

            // Builds "请于" + date + "，" + half-day label + start + " - " + end + "之间来院看诊"; for date
            // D, label A, start S and end E the text reads 请于D，AS - E之间来院看诊, with no space between
            // the label and the start time.
            String info = "请于" + items.get(pos).getClinic_Date();
            info += "，";
            info += TypeAndStatusUtil.getAMPM(items.get(pos).getAmpm());
            info += items.get(pos).getClinic_Start_Time();
            info += " - ";
            info += items.get(pos).getClinic_End_Time();
            info += "之间来院看诊";

            TextView cutInText = (TextView) view.findViewById(R.id.cut_in_text);
            cutInText.setText(info);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent viewIntent = new Intent(getInstance(), DisplayCutInActivity.class);
                    String cutInUrl = "cutting://" + items.get(pos).getId();
                    viewIntent.putExtra("URL", cutInUrl);
                    startActivityForResult(viewIntent, 0);
                }
            });

            return view;
        }
    }
}
