/*
 * Shows a screen where the user picks a hospital from an action sheet and sees that hospital's
 * departments in a list. onCreate wires the buttons and both list adapters, then calls getFilter,
 * which posts the device info to the server's dictionary endpoint. A response with status 200 is
 * parsed with Gson into organItems, and the hospital names are copied into organNames in the same
 * order; the first hospital is then selected. chooseOrgan shows the chosen name, and getDeptList
 * swaps deptItems for that hospital's departments and refreshes the adapter. The shared loading
 * dialog is created if absent and is closed and nulled on success, on error and on a setup
 * exception.
 */
package com.raltafen.yunhis_patient.activity.index;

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
import com.raltafen.yunhis_patient.activity.clinic.FollowActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Dept;
import com.raltafen.yunhis_patient.bo.Organ;
import com.raltafen.yunhis_patient.util.LaunchUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.actionsheet.ActionSheet;
import com.syvovex.loading.LoadingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvisoryActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Holds the most recently created instance; getInstance hands it to callbacks and adapters as
     * their Context. It is assigned in onCreate, so it is null before the first onCreate runs.
     */
    private static BaseActivity instance = null;

    LinearLayout followBtn;                              // “关注”按钮

    LinearLayout organBtn;

    LinearLayout deptBtn;

    TextView organName;

    ListView deptList;

    DeptAdapter deptsAdapter;

    /**
     * Replaced wholesale by each parsed response. A position in this list matches the same
     * position in organNames, because the names are copied from it in order.
     */
    private ArrayList<Organ> organItems = new ArrayList<Organ>();

    private ArrayList<Dept> deptItems = new ArrayList<Dept>();

    /**
     * Starts as a zero-length array, so the action sheet has no items until the dictionary
     * response arrives.
     */
    String[] organNames = new String[]{};

    ListView advisoryList;

    AdvisoryAdapter advisoryAdapter;

    /**
     * Backs advisoryList. AdvisoryAdapter reads this field on every call, so a new list must be
     * assigned and then followed by notifyDataSetChanged.
     */
    private ArrayList<Dept> advisoryItems = new ArrayList<Dept>();

    // ******************************* Base Life Cycle ****************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advisory);

        // Must run before getFilter, which uses getInstance() as the Context for the loading
        // dialog and for toasts.
        instance = this;

        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        followBtn = $(R.id.followBtn);
        followBtn.setOnClickListener(this);

        deptBtn = $(R.id.deptBtn);
        deptBtn.setOnClickListener(this);

        organBtn = $(R.id.organBtn);
        organBtn.setOnClickListener(this);

        organName = $(R.id.organName);

        deptList = $(R.id.deptList);
        deptsAdapter = new DeptAdapter();
        deptList.setAdapter(deptsAdapter);

        advisoryList = $(R.id.advisoryList);
        advisoryAdapter = new AdvisoryAdapter();
        advisoryList.setAdapter(advisoryAdapter);

        // Asynchronous: both lists stay empty until the response callback runs.
        getFilter();
    }

    // ******************************* Click Events *******************************

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;

            case R.id.followBtn:
                // The follow screen is started only from hasAccount. The noAccount branch does
                // nothing here.
                LaunchUtil.withAccount(getInstance() , new LaunchUtil.Account() {
                    @Override
                    public void hasAccount() {
                        Intent intent = new Intent(getInstance() , FollowActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void noAccount() {
                    }
                });

                break;

            case R.id.organBtn:

                showOrganActionSheet();

                break;



        }
    }

    // ******************************* Filter *************************************

    public void getFilter() {

        // Reuses a dialog that is already showing, so repeated calls don't stack dialogs.
        if (loading == null) {
            loading = LoadingUtil.createLoadingDialog(getInstance() , null);
        }

        try{
            // The device-info map goes through Gson into a JSON string and is then re-parsed into
            // an org.json JSONObject, because JsonObjectRequest takes its body in that form.
            Map<String, Object> params = GlobalApp.getDeviceInfo();
            String json = new Gson().toJson(params);
            JSONObject jsonObject = new JSONObject(json );

            // With a non-null body, Volley's JsonObjectRequest sends a POST.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    "http://www.clinic-host.example:8084//api/app/dic/init.json",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The dialog is closed before parsing, so it is dismissed even if
                            // reading the response throws.
                            LoadingUtil.closeDialog(loading);
                            loading = null;

                            try{
                                // Success is decided by the status field in the body, not by the
                                // HTTP code. A missing field or a missing object or organDeptDic
                                // throws into the catch below, which only prints the stack trace.
                                if(response.getInt("status") == 200){
                                    JSONArray array = response.getJSONObject("object").getJSONArray("organDeptDic");
                                    // Date fields in Organ are parsed with this pattern.
                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                    organItems = gson.fromJson(array.toString() , new TypeToken<List<Organ>>() {}.getType());
                                    List<String> organNameList = new ArrayList<String>();
                                    for(int i = 0; i < organItems.size(); i++){
                                        organNameList.add(organItems.get(i).getOrganName());
                                    }
                                    // toArray allocates a new array when the one passed in is too
                                    // small. For example, with organNames still empty and 3
                                    // hospitals, it returns a new String[3].
                                    organNames = organNameList.toArray(organNames);
                                    // Guards the empty case: with no hospitals, chooseOrgan(0)
                                    // would index past the end of organNames.
                                    if(organItems.size() > 0){
                                        chooseOrgan(0);
                                    }

                                }else{
                                    Toast.makeText(getInstance() , response.getString("msg") , Toast.LENGTH_SHORT).show();
                                }

                            }catch(Exception e){
                                e.printStackTrace();
                            }

                        }
                    } ,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            Toast.makeText(getInstance() , "网络请求失败" , Toast.LENGTH_SHORT).show();
                        }
                    }
            );

            // Only queues the request and returns. The listeners run later, when the response or
            // error is delivered.
            GlobalApp.addRequest(jsonObjectRequest);

        }catch (Exception e){
            // Reached when building the request fails, for example on JSON conversion. No callback
            // will close the dialog in that case, so it is closed here.
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }

    }

    public void getAdvisoryList(int deptId) {
        // 暂无实现
    }

    // ***********************医院筛选******************************************

    public void showOrganActionSheet() {

        // A new sheet is built on every click from the current organNames, so it is empty until
        // the dictionary has loaded.
        ActionSheet actionSheet = new ActionSheet(this);

        actionSheet.setCancelButtonTitle("取消");

        actionSheet.addItems(organNames);

        actionSheet.setItemClickListener(new ActionSheet.MenuItemClickListener() {

            @Override
            public void onItemClick(int itemPosition) {

                // The clicked position indexes both organNames and organItems, which stay aligned.
                chooseOrgan(itemPosition);

            }

        });

        actionSheet.setCancelableOnTouchMenuOutside(true);

        actionSheet.showMenu();
    }

    /**
     * index must be valid in both organNames and organItems; getDeptList uses the same index.
     */
    public void chooseOrgan(int index){

        organName.setText(organNames[index]);

        getDeptList(index);
    }

    // ***********************科室列表******************************************

    public void getDeptList(int Id) {

        /*
          @param Id 医院在列表中的位置
         */

        deptItems = organItems.get(Id).getDepts();
        // The adapter reads the deptItems field on every call, so replacing the field is not
        // visible until this notification.
        deptsAdapter.notifyDataSetChanged();
    }

    // *********************** Adapter ****************************************

    public class DeptAdapter extends BaseAdapter{
        /**
         * Counts the activity's current deptItems, not a copy, so a reassigned field takes effect
         * after notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            return deptItems.size();
        }

        @Override
        public Object getItem(int i) {
            return deptItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated for every position; the recycled view passed in is not reused.
            view = View.inflate(getInstance() , R.layout.list_advisory , null);
            TextView optionName = (TextView) view.findViewById(R.id.optionName);
            optionName.setText(deptItems.get(i).getDeptName());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return view;
        }
    }

    /**
     * Renders advisoryItems with the same row layout as DeptAdapter, showing each item's
     * department name.
     */
    public class AdvisoryAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return advisoryItems.size();
        }

        @Override
        public Object getItem(int i) {
            return advisoryItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            view = View.inflate(getInstance() , R.layout.list_advisory , null);
            TextView optionName = (TextView) view.findViewById(R.id.optionName);
            optionName.setText(advisoryItems.get(i).getDeptName());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return view;
        }
    }

    // *********************** Get Activity Instance **************************

    public static BaseActivity getInstance() {
        // Returns the static instance set in onCreate, or null before any onCreate.
        return instance;
    }
}
