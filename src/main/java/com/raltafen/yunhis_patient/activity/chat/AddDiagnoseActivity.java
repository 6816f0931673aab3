/*
 * Lets the user search diagnoses and attach one to a clinic record. Typing in searchText is
 * delayed through mHandler, which then calls handlerSearch. handlerSearch posts the query text and
 * a classify value built from the two CheckedTextView toggles, and the reply list replaces items
 * so the private adapter redraws. Tapping a row calls addDiagenose, which posts a Diagnose built
 * from that row and from the EmrSheet in the intent, then returns result code
 * ADD_DIAGNOSE_ACTIVITY and closes. Both requests share the loading dialog field and set it back
 * to null when they end.
 */
package com.raltafen.yunhis_patient.activity.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Diagnose;
import com.raltafen.yunhis_patient.bo.DiagnoseSearch;
import com.raltafen.yunhis_patient.bo.EmrSheet;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;
import com.syvovex.xlistview.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddDiagnoseActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
    /**
     * Set to the latest created instance in onCreate and returned by getInstance, which the
     * dialog, toast and inflater calls use as their Context.
     */
    private static BaseActivity instance;

    XListView bounceListView;
    CheckedTextView chinese, western;
    AddDiagnoseAdapter mAdapter;

    EditText searchText;
    /**
     * Results of the latest successful search; handlerSearch replaces the whole list rather than
     * appending to it, and the adapter reads it directly.
     */
    ArrayList<DiagnoseSearch> items = new ArrayList<DiagnoseSearch>();

    EmrSheet emrSheet;
    /**
     * Result code 10 handed to setResult after a diagnosis is saved.
     */
    public static final int ADD_DIAGNOSE_ACTIVITY = 0x0a;
    public static final String NEW_DIAGNOSE = "NEW_DIAGNOSE";
    private final int RC_SEARCH = 1;
    private final int INTERVAL = 300;//sendEmptyMessageDelayed的毫秒数
    /**
     * Created while the activity's fields are initialised on the main thread, so handleMessage
     * runs there and may touch views.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case RC_SEARCH:
                    // An empty box sends no request, so the list keeps whatever the previous
                    // search returned.
                    if (!searchText.getText().toString().equals("")) {
                        handlerSearch();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_diagnose);
        instance = this;
        // The intent must carry an EmrSheet under "EMRSHEET"; addDiagenose reads its clinic id for
        // both the request body and the URL.
        emrSheet = (EmrSheet) getIntent().getSerializableExtra("EMRSHEET");
        bounceListView = $(R.id.bounceListView);
        bounceListView.setPullRefreshEnable(false);
        bounceListView.setPullLoadEnable(false);
        bounceListView.setXListViewListener(this);
        mAdapter = new AddDiagnoseAdapter();

        // Posting with zero delay still queues the runnable, so the adapter is attached only after
        // onCreate returns and the current message finishes.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                bounceListView.setAdapter(mAdapter);
            }
        }, 0);

        //返回按钮
        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        searchText = $(R.id.searchText);
        searchText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each edit drops any pending search and schedules a new one 300 ms later, so only a
            // pause in typing triggers a request; typing "abc" quickly yields a single search for
            // "abc".
            public void afterTextChanged(Editable s) {
                if (mHandler.hasMessages(RC_SEARCH)) {
                    mHandler.removeMessages(RC_SEARCH);
                }
                mHandler.sendEmptyMessageDelayed(RC_SEARCH, INTERVAL);
            }
        });
        chinese = $(R.id.chinese);
        chinese.setOnClickListener(this);
        western = $(R.id.western);
        western.setOnClickListener(this);
        // Starts with Chinese checked and Western unchecked, so the first search sends classify 0.
        setSelectTextState(chinese, true);
        setSelectTextState(western, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.chinese:
                changeSelectTextState(chinese);
                break;
            case R.id.western:
                changeSelectTextState(western);
                break;
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }

    /**
     * Pull refresh and load more are disabled in onCreate, so these callbacks never fire work.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }


    //获取诊断
    public void handlerSearch() {
        try {
            // Chinese only gives 0 and Western only gives 10; both checked or neither checked
            // leave -1.
            int classify = -1;
            if (chinese.isChecked() && western.isChecked()) {
                classify = -1;
            } else if (chinese.isChecked() && !western.isChecked()) {
                classify = 0;
            } else if (!chinese.isChecked() && western.isChecked()) {
                classify = 10;
            }
            // Reuses a dialog still open from an earlier request instead of creating a second one.
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }

            // The device info map forms the top level of the body, with the query nested under
            // "req"; Gson writes the map to a string that JSONObject then parses.
            Map<String, Object> params = GlobalApp.getDeviceInfo();
            HashMap req = new HashMap();
            req.put("match", searchText.getText().toString());
            req.put("classify", classify);
            params.put("req", req);
            JSONObject jsonParams = new JSONObject(new Gson().toJson(params));
            JsonObjectRequest myRequest = new JsonObjectRequest("http://clinic-server.example:8084//api/dic/diagnosis.json", jsonParams, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The dialog is closed before parsing, so a malformed reply cannot leave it
                    // open.
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try {
                        int status = response.getInt("status");
                        // Any status other than 200 shows the server's "msg" text and leaves items
                        // unchanged; a missing key lands in the catch and is only logged.
                        if (status == 200) {
                            JSONObject objectObj = response.getJSONObject("object");
                            JSONArray list = objectObj.getJSONArray("list");
                            GsonBuilder gsonb = new GsonBuilder();
                            gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss");
                            Gson gson = gsonb.create();
                            // TypeToken keeps the generic element type, so Gson builds
                            // DiagnoseSearch objects rather than maps, reading dates in the
                            // yyyy-MM-dd HH:mm:ss pattern.
                            Type type = new TypeToken<List<DiagnoseSearch>>() {

                            }.getType();
                            items = gson.fromJson(list.toString(), type);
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
                    // Shows a network error message asking the user to retry later.
                    Toast.makeText(getInstance(), "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });
            GlobalApp.addRequest(myRequest);
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    public void addDiagenose(DiagnoseSearch diagnoseSearch) {
        try {
            // Doctor and user ids both come from GlobalApp.getUserId_2, while code, name, classify
            // and status are copied from the tapped search row.
            Diagnose diagnose = new Diagnose();
            diagnose.setId("");//id不用传
            diagnose.setClinic_Id(emrSheet.getClinic_Id());
            diagnose.setDoc_Id(GlobalApp.getUserId_2());
            diagnose.setUser_Id(GlobalApp.getUserId_2());
            diagnose.setDiagnosis_Code(diagnoseSearch.getIcd());
            diagnose.setDiagnosis_Name(diagnoseSearch.getName());
            diagnose.setClassify(diagnoseSearch.getClassify());
            diagnose.setStatus(diagnoseSearch.getStatus());

            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }

            Map<String, Object> params = GlobalApp.getDeviceInfo();
            params.put("req", diagnose);
            JSONObject jsonParams = new JSONObject(new Gson().toJson(params));
            // The clinic id from emrSheet appears in the path as well as in the body.
            JsonObjectRequest myRequest = new JsonObjectRequest("http://clinic-server.example:8084//api/clinic/" + emrSheet.getClinic_Id() + "/diagnosis/post.json", jsonParams, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try {
                        int status = response.getInt("status");
                        if (status == 200) {
                            // getJSONObject throws if "object" is missing, which skips setResult
                            // and finish and only logs; otherwise the result code is set before
                            // finish so the caller receives it.
                            response.getJSONObject("object");
                            setResult(ADD_DIAGNOSE_ACTIVITY);
                            finish();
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
                    // Shows a save-failed message; the activity stays open so the user can tap a
                    // row again.
                    Toast.makeText(getInstance(), "诊断保存失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });
            GlobalApp.addRequest(myRequest);
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * Flips the checked state and colours the text primary when checked, grey otherwise; no
     * request is sent, so the new state applies from the next search.
     */
    public void changeSelectTextState(CheckedTextView checkedText) {
        checkedText.setChecked(!checkedText.isChecked());
        if (checkedText.isChecked()) {
            checkedText.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            checkedText.setTextColor(getResources().getColor(R.color.borderGrey));
        }
    }

    /**
     * Uses the same colouring as changeSelectTextState but sets an explicit state instead of
     * toggling.
     */
    public void setSelectTextState(CheckedTextView checkedText, boolean isEnabled) {
        checkedText.setChecked(isEnabled);
        if (checkedText.isChecked()) {
            checkedText.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            checkedText.setTextColor(getResources().getColor(R.color.borderGrey));
        }
    }

    private class AddDiagnoseAdapter extends BaseAdapter {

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
            // Every row reports id 0; rows are identified by their position in items.
            return 0;
        }

        /**
         * Inflates a new row on each call; the final local lets the click listener capture this
         * row's DiagnoseSearch for addDiagenose.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DiagnoseSearch diagnose;
            diagnose = items.get(position);
            LayoutInflater inflater = LayoutInflater.from(getInstance());
            convertView = inflater.inflate(R.layout.list_add_diagnose, null);
            TextView diagnoseText = convertView.findViewById(R.id.diagnose_name);
            diagnoseText.setText(diagnose.getName());
            TextView diagnoseTypeText = convertView.findViewById(R.id.diagnose_type);
            // Classify 0 shows the Chinese mark; any other value, including 10, shows the Western
            // mark.
            if (diagnose.getClassify() == 0) {
                diagnoseTypeText.setText("中");
            } else {
                diagnoseTypeText.setText("西");
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addDiagenose(diagnose);
                }
            });
            return convertView;
        }

    }
}
