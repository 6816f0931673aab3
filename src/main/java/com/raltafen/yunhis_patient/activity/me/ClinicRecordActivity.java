/*
 * Shows one patient's consultation records, with that patient's profile in a header, and lets the
 * user switch to another patient linked to the account. onCreate wires the views, starts with the
 * logged-in user's id in currentPatient and fires two requests: getClinicList fills items and the
 * header, and getClinicPatient fills patientInfos for the picker. Picking a name in the action
 * sheet replaces currentPatient and runs getClinicList again. Both requests share the inherited
 * loading dialog, and the adapter reads items live, so each reload has to end with
 * notifyDataSetChanged.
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
import com.raltafen.yunhis_patient.activity.chat.ClinicRecordDetailActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Clinic;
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

public class ClinicRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate and returned by getInstance as the Context for dialogs, toasts, row
     * inflation and intents; it refers to the most recently created instance of this screen.
     */
    private static BaseActivity instance = null;

    LinearLayout clinicPatientBtn;

    ListView clinicList;
    CustomAdapter mAdapter;
    /**
     * Each successful getClinicList response replaces this list rather than appending to it;
     * CustomAdapter reads it on every call.
     */
    ArrayList<Clinic> items = new ArrayList<Clinic>();
    /**
     * Empty until the linked-patient request succeeds; item indexes in the action sheet map
     * straight onto positions in this list.
     */
    ArrayList<PatientInfo> patientInfos = new ArrayList<PatientInfo>();

    /**
     * Supplies patId for getClinicList; only its pid is set until a patient is picked from the
     * sheet.
     */
    PatientInfo currentPatient;
    TextView patientName;
    TextView patientGender,patientAge,patientDistrict,patientHeight,patientWeight;

    RoundImageView postImage;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinic_record);

        instance = this;

        patientName = $(R.id.patient_name);
        patientGender = $(R.id.patient_gender);
        patientAge = $(R.id.patient_age);
        patientDistrict = $(R.id.patient_district);
        patientHeight = $(R.id.patient_height);
        patientWeight = $(R.id.patient_weight);

        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        clinicPatientBtn = $(R.id.clinicPatientBtn);
        clinicPatientBtn.setOnClickListener(this);

        clinicList = $(R.id.clinic_list);
        clinicList.setAdapter(mAdapter = new CustomAdapter());

        postImage = $(R.id.postImage);
        postImage.setImageBitmap(FileCacheUtil.loadBitmap(GlobalApp.postLocalPath));

        currentPatient = new PatientInfo();
        // Before the linked patients arrive, records are requested for the user's own id.
        currentPatient.setPid(GlobalApp.getUserId_2());

        // The empty view is attached before any request returns, so an empty result shows the
        // placeholder text instead of a blank list.
        initListView();
        // The two requests start back to back; the first creates the loading dialog and the second
        // finds it non-null and reuses it, so whichever response arrives first closes the dialog
        // for both.
        getClinicList();
        getClinicPatient();
    }

    public void initListView() {
        // 设置一个View对像作为listview的空对象显示作用
        View emptyView = $(R.id.listview_placeholder);
        // 设置listview的空对象显示元素
        ((TextView)emptyView.findViewById(R.id.listview_placeholder_text)).setText("暂无问诊记录");
        clinicList.setEmptyView(emptyView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.clinicPatientBtn:
                showClinicPatientActionSheet();
                break;
        }
    }

    public  static BaseActivity getInstance(){
        return instance;
    }

    public void getClinicPatient() {
        try{
            // Reuses a dialog already opened by the other request instead of stacking a second
            // one.
            if(loading == null){
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }

            // Body has the shape {device fields..., "req": {"id": userId}}; it is serialized with
            // Gson and rebuilt as a JSONObject for Volley.
            Map<String, Object> content = GlobalApp.getDeviceInfo();

            Map<String, Object> message =  new HashMap<String, Object>();
            message.put("id", GlobalApp.getUserId_2());

            content.put("req", message);

            JSONObject jsonObject = new JSONObject(new Gson().toJson(content));

            JsonObjectRequest jsonObjectRequest= new JsonObjectRequest(
                    "http://www.clinic-server.example:8084//api/pat/relation/pat/list.json",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The dialog is closed before parsing, so a malformed body cannot
                            // leave it on screen.
                            LoadingUtil.closeDialog(loading);loading = null;
                            try {
                                int responseCode = response.getInt("status");
                                // 200 is the server's success code; any other status carries a
                                // user-facing reason in "msg".
                                if(responseCode == 200){
                                    JSONArray array = response.getJSONObject("object").getJSONArray("list");

                                    // Gson builds an ArrayList for a List target type, so the cast
                                    // holds; any Date fields are read with the given pattern. The
                                    // previous list is dropped.
                                    patientInfos = (ArrayList<PatientInfo>) new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(array.toString(), new TypeToken<List<PatientInfo>>(){}.getType());
                                } else {
                                    Toast.makeText(getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // A missing key or wrong value type in the body ends here, and
                                // patientInfos keeps its previous contents.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Network or HTTP failures only log and close the dialog; no message
                            // is shown.
                            volleyError.printStackTrace();
                            LoadingUtil.closeDialog(loading);loading = null;
                        }
                    }
            );
            GlobalApp.addRequest(jsonObjectRequest);
        }catch(Exception e) {
            e.printStackTrace();
            // Reached if building the request body throws; the dialog opened above is closed.
            LoadingUtil.closeDialog(loading);loading = null;
        }
    }

    public void showClinicPatientActionSheet() {
        // A zero-length array lets toArray allocate one of the right size.
        String[] menu = new String[0];
        ArrayList<String> menuIsList = new ArrayList<>();
        // Names are added in list order so the index given to onItemClick matches patientInfos; if
        // the linked-patient request has not succeeded yet, the sheet shows only the cancel
        // button.
        for(int i=0;i < patientInfos.size(); i++) {
            menuIsList.add(patientInfos.get(i).getName());
        }

        ActionSheet dialog = new ActionSheet(ClinicRecordActivity.this);
        dialog.setCancelButtonTitle("取消");
        dialog.addItems(menuIsList.toArray(menu));
        dialog.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // Switching patients reloads the records and the header for the chosen pid;
                // patientInfos itself is not fetched again.
                currentPatient = patientInfos.get(i);
                getClinicList();
            }
        });
        dialog.setCancelableOnTouchMenuOutside(true);
        dialog.showMenu();
    }

    public void getClinicList() {
        try{
            if(loading == null){
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }

            Map<String, Object> content = GlobalApp.getDeviceInfo();

            Map<String, Object> message =  new HashMap<String, Object>();
            // Sent under "req" as {"patId": pid, "type": 0, "status": 0}.
            message.put("patId", currentPatient.getPid());
            message.put("type", 0);
            message.put("status", 0);

            content.put("req", message);

            JSONObject jsonObject = new JSONObject(new Gson().toJson(content));

            JsonObjectRequest jsonObjectRequest= new JsonObjectRequest(
                    "http://www.clinic-server.example:8084//api/pat/clinic/list.json",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LoadingUtil.closeDialog(loading);loading = null;
                            try {
                                int responseCode = response.getInt("status");
                                if(responseCode == 200){
                                    // The response object carries both the record list
                                    // ("clinicInfos") and the patient's profile ("patientinfo").
                                    JSONObject object = response.getJSONObject("object");
                                    JSONArray array = object.getJSONArray("clinicInfos");

                                    items = (ArrayList<Clinic>) new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(array.toString(), new TypeToken<List<Clinic>>(){}.getType());

                                    // getJSONObject throws if "patientinfo" is absent; items has
                                    // already been replaced by then, but the header update and
                                    // notifyDataSetChanged below are skipped.
                                    JSONObject objectPat = object.getJSONObject("patientinfo");
                                    PatientInfo patientInfo = (PatientInfo) new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(objectPat.toString(), new TypeToken<PatientInfo>(){}.getType());
                                    initPatient(patientInfo);

                                    // Needed because items now refers to a new list object; the
                                    // ListView only re-reads the adapter after this call.
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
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
     * Fills the header from the profile returned with the record list; age, height and weight are
     * turned into strings with + "" because setText(int) would be taken as a resource id.
     */
    public void initPatient(PatientInfo patientInfo){
        patientName.setText(patientInfo.getName());
        // TypeAndStatusUtil maps the gender code to display text.
        patientGender.setText(TypeAndStatusUtil.getGenderText(patientInfo.getGender()));
        patientAge.setText(patientInfo.getAge() + "");
        patientDistrict.setText(patientInfo.getLive_Addr());
        patientHeight.setText(patientInfo.getHeight() + "");
        patientWeight.setText(patientInfo.getWeight() + "");
    }

    /**
     * Adapter over the outer items field, using each row's position as its item id.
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

            // A new row is inflated on every call, so fields left unset below keep the layout's
            // defaults rather than values from another record.
            View view = View.inflate(getInstance(), R.layout.list_clinic_record, null);

            // Records without doctor info leave the doctor text at the layout default.
            if(items.get(pos).getDoctorinfo()!=null) {
                TextView clinic_doctor = (TextView) view.findViewById(R.id.clinic_doctor);
                clinic_doctor.setText(items.get(pos).getDoctorinfo().getName());
            }

            TextView clinic_patient = (TextView) view.findViewById(R.id.clinic_patient);
            clinic_patient.setText(items.get(pos).getUser_Name());

            TextView clinic_time = (TextView) view.findViewById(R.id.clinic_time);
            clinic_time.setText(items.get(pos).getClinic_Date());

            TextView clinic_content = (TextView) view.findViewById(R.id.clinic_content);
            clinic_content.setText(items.get(pos).getLastContent());

            // pos is captured as final; the record is looked up in items at tap time, and its
            // clinic, registration and doctor ids are passed to the detail screen.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getInstance(), ClinicRecordDetailActivity.class);
                    intent.putExtra("CLINIC_ID", items.get(pos).getClinic_Id());
                    intent.putExtra("REGISTER_ID", items.get(pos).getRegister_Id());
                    intent.putExtra("DOCTOR_ID", items.get(pos).getDoctor_Id());
                    startActivityForResult(intent, 0);
                }
            });

            return view;
        }
    }
}
