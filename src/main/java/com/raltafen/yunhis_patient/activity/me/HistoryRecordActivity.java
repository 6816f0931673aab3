/*
 * Shows a patient's profile header above a list of medical record summaries fetched from the
 * server, and lets the user switch to another related patient. onCreate binds the views, seeds
 * currentPatient with only the logged-in user's id, and then fires two asynchronous Volley
 * requests. getHistoryList fetches the records and the profile for currentPatient and replaces
 * items. getClinicPatient fills patientInfos, which the action sheet lists, and picking an entry
 * sets currentPatient and calls getHistoryList again. Both requests share the inherited loading
 * dialog field, and whichever response arrives first closes it and nulls it.
 */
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
import com.raltafen.yunhis_patient.activity.chat.HistoryRecordDetailActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.HistoryRecord;
import com.raltafen.yunhis_patient.bo.PatientInfo;
import com.raltafen.yunhis_patient.util.FileCacheUtil;
import com.raltafen.yunhis_patient.util.TypeAndStatusUtil;
import com.raltafen.yunhis_patient.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.actionsheet.ActionSheet;
import com.syvovex.loading.LoadingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate and returned by getInstance, which serves as the Context for inflating rows,
     * building intents, toasts and the loading dialog.
     */
    private static BaseActivity instance;

    RoundImageView postImage;

    ListView historyList;
    CustomAdapter mAdapter;
    /**
     * Replaced with a new list on each successful record response rather than mutated; the adapter
     * reads this field on every call, so reassigning it and then calling notifyDataSetChanged is
     * enough to refresh the rows.
     */
    ArrayList<HistoryRecord> items = new ArrayList<HistoryRecord>();
    TextView patientName;
    TextView patientGender;
    TextView patientAge;
    TextView patientDistrict;
    TextView patientHeight;
    TextView patientWeight;
    LinearLayout clinicPatientBtn;
    /**
     * Stays empty until getClinicPatient succeeds, so an action sheet opened before that shows no
     * patient entries.
     */
    ArrayList<PatientInfo> patientInfos = new ArrayList<PatientInfo>();
    /**
     * Determines whose records getHistoryList requests; at first only its pid is set, and the
     * profile shown in the header always comes from the server response.
     */
    PatientInfo currentPatient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_record);
        instance = this;
        patientName = (TextView) $(R.id.patient_name);
        patientGender = (TextView) $(R.id.patient_gender);
        patientAge = (TextView) $(R.id.patient_age);
        patientDistrict = (TextView) $(R.id.patient_district);
        patientHeight = (TextView) $(R.id.patient_height);
        patientWeight = (TextView) $(R.id.patient_weight);
        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        clinicPatientBtn = (LinearLayout) $(R.id.clinicPatientBtn);
        clinicPatientBtn.setOnClickListener(this);
        historyList = (ListView) $(R.id.history_list);
        mAdapter = new CustomAdapter();
        historyList.setAdapter(mAdapter);
        postImage = (RoundImageView) $(R.id.postImage);
        postImage.setImageBitmap(FileCacheUtil.loadBitmap(GlobalApp.postLocalPath));
        currentPatient = new PatientInfo();
        // The same user id is sent as the request id in getClinicPatient.
        currentPatient.setPid(GlobalApp.getUserId_2());
        // The empty view is registered before any data arrives, so the placeholder shows until
        // records load and stays if the list comes back empty.
        initListView();
        // Both requests are queued without waiting, so they can complete in either order.
        getHistoryList();
        getClinicPatient();
    }

    public void initListView(){
        View view = $(R.id.listview_placeholder);
        TextView placeholder=(TextView)view.findViewById(R.id.listview_placeholder_text);
        placeholder.setText("暂无历史数据");
        // The ListView hides itself and shows this view whenever the adapter's getCount returns 0.
        historyList.setEmptyView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.clinicPatientBtn:
                showClinicPatientActionSheet();
                break;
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
            // 获取每一列的布局
            View v = View.inflate(getInstance(), R.layout.list_history_record, null);
            // 设置该记录的时间和摘要
            TextView textHistoryTime = (TextView) v.findViewById(R.id.history_time);
            textHistoryTime.setText(items.get(position).getCreate_Time());

            TextView textHistoryContent = (TextView) v.findViewById(R.id.history_content);
            textHistoryContent.setText(items.get(position).getSummary());

            // 设置详情点击事件
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from items at click time, and the record's patient id
                    // is sent under the REGISTER_ID key.
                    Intent intent = new Intent(getInstance(), HistoryRecordDetailActivity.class);
                    intent.putExtra("SHEET_ID", items.get(position).getId());
                    intent.putExtra("REGISTER_ID", items.get(position).getPatient_Id());
                    intent.putExtra("DOCTOR_ID", items.get(position).getDoc_Id());
                    startActivityForResult(intent, 0);
                }
            });

            return v;
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }

    public void getClinicPatient(){
        try {
            // Reuses a dialog already created by getHistoryList, so the two startup requests share
            // one dialog.
            if(loading==null) {
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }

            Map<String,Object> dataMap = GlobalApp.getDeviceInfo();
            Map<String,Object> req = new HashMap<String,Object>();

            req.put("id", GlobalApp.getUserId_2());

            dataMap.put("req", req);
            Gson gson = new Gson();
            // The map is serialised with Gson and reparsed into a JSONObject because
            // JsonObjectRequest takes its body as a JSONObject.
            JSONObject jsonObject = new JSONObject(gson.toJson(dataMap));

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://www.clinic-service.example:8084//api/pat/relation/pat/list.json", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The dialog is closed before parsing so that it also closes when the body
                    // turns out to be malformed.
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try{
                        int status = response.getInt("status");
                        // A status of 200 means success, and any other status shows the server's
                        // msg text in a toast.
                        if(status==200) {
                            JSONObject object = response.getJSONObject("object");
                            JSONArray list = object.getJSONArray("list");

                            // Replaces patientInfos wholesale; Date fields are parsed using the
                            // given pattern.
                            patientInfos = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                    .create()
                                    .fromJson(list.toString(), new TypeToken<List<PatientInfo>>() {
                                    }.getType());

                        } else {
                            Toast.makeText(getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        // On a parsing failure only the stack trace is logged and patientInfos
                        // keeps its previous contents.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure here is not reported to the user, unlike in
                    // getHistoryList, which shows a toast.
                    error.printStackTrace();
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                }
            });

            GlobalApp.addRequest(jsonObjectRequest);
        }catch (Exception e){
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    public void showClinicPatientActionSheet(){
        // The empty array passed to toArray only fixes the element type, so toArray returns a new
        // String array sized to the list, for example a String[3] for three patients.
        String[] items = new String[]{};
        ArrayList<String> itemsArr = new ArrayList<String>();
        // Names are added in patientInfos order, so an item's index maps straight back to the same
        // patient.
        for(int i=0; i<patientInfos.size(); i++){
            itemsArr.add(patientInfos.get(i).getName());
        }

        ActionSheet clinicPatientActionSheet = new ActionSheet(this);
        clinicPatientActionSheet.setCancelButtonTitle("取消");
        clinicPatientActionSheet.addItems(itemsArr.toArray(items));
        clinicPatientActionSheet.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                // The clicked item's index is used directly, so tapping the second name selects
                // patientInfos.get(1), whose pid is sent by the next getHistoryList call.
                currentPatient = patientInfos.get(itemPosition);
                getHistoryList();
            }
        });
        clinicPatientActionSheet.setCancelableOnTouchMenuOutside(true);
        clinicPatientActionSheet.showMenu();
    }

    public void getHistoryList() {
        try{
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }

            Map<String,Object> dataMap = GlobalApp.getDeviceInfo();
            Map<String,Object> req = new HashMap<String,Object>();
            // Uses the pid of whichever patient is currently selected: the logged-in user at
            // start, or the entry picked from the action sheet.
            req.put("id", currentPatient.getPid());
            dataMap.put("req",req);

            //提交json格式的参数
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(gson.toJson(dataMap));

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://www.clinic-service.example:8084//api/pat/emr/list.json", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try{
                        int status = response.getInt("status");
                        if(status == 200) {
                            JSONObject object = response.getJSONObject("object");
                            // A successful response carries an emrsheets array for the list and a
                            // patientinfo object for the header.
                            JSONArray emrsheets = object.getJSONArray("emrsheets");
                            items = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                    .create()
                                    .fromJson(emrsheets.toString(), new TypeToken<List<HistoryRecord>>() {
                                    }.getType());

                            JSONObject patientinfo = object.getJSONObject("patientinfo");
                            PatientInfo tempPatient = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                    .create()
                                    .fromJson(patientinfo.toString(), new TypeToken<PatientInfo>() {
                                    }.getType());
                            // The header is filled from the response's own profile rather than
                            // from the patientInfos entry.
                            initPatient(tempPatient);

                            //刷新历史记录列表
                            mAdapter.notifyDataSetChanged();

                        } else {
                            Toast.makeText(getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    // Unlike getClinicPatient, a failed record request is reported to the user.
                    Toast.makeText(getInstance(), "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            });

            GlobalApp.addRequest(jsonObjectRequest);
        }catch (Exception e){
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * Gender is turned into display text by TypeAndStatusUtil, and age, height and weight are
     * appended to an empty string so that setText receives text; a plain int would select
     * setText(int), which looks up a string resource.
     */
    public void initPatient(PatientInfo tempPatient){
        patientName.setText(tempPatient.getName());
        patientGender.setText(TypeAndStatusUtil.getGenderText(tempPatient.getGender()));
        patientAge.setText(tempPatient.getAge() + "");
        patientDistrict.setText(tempPatient.getLive_Addr());
        patientHeight.setText(tempPatient.getHeight()+"");
        patientWeight.setText(tempPatient.getWeight()+"");
    }
}
