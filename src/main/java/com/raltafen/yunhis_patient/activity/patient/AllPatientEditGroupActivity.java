/*
 * Lets the user edit one patient group received through the intent's GROUP_ITEM extra: rename it,
 * add members picked in AllPatientAddPatientActivity, remove members from a swipe list, or delete
 * the whole group. The list returned by group.getUsers() is the adapter's backing list, so
 * additions in onActivityResult and removals in the row delete handler both change it before
 * notifying the adapter. Saving and deleting each send a Volley JSON request built from the
 * device-info map plus a nested "req" object. On status 200 the activity sets result code 20 and
 * finishes; otherwise it shows the server's message.
 */
package com.raltafen.yunhis_patient.activity.patient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.raltafen.yunhis_patient.bo.Follower;
import com.raltafen.yunhis_patient.bo.Group;
import com.google.gson.Gson;
import com.syvovex.loading.LoadingUtil;
import com.syvovex.sidesliplistview.SideslipListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AllPatientEditGroupActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate and used as the Context for dialogs, toasts and row inflation, including
     * from the static getInstance().
     */
    private static BaseActivity instance;
    /**
     * Intent extra key under which the current member list is handed to the add-patient screen.
     */
    public static final String PATIENT_LIST="PATIENT_LIST";
    /**
     * Result code (20) returned to the caller after a successful save or delete; no data Intent is
     * attached.
     */
    public static final int ALL_PATIENT_EDIT_GROUP_ACTIVITY=20;
    CustomAdapter slideAdapter;
    /**
     * The empty list created in onCreate is replaced straight away by the list from
     * group.getUsers(); adapter, save and add paths all work on that list.
     */
    ArrayList<Follower> items;
    SideslipListView mSideslipListView;

    EditText groupName;
    Group group;
    /**
     * Reused buffer of member ids that saveGroup clears and refills on every save.
     */
    ArrayList<String> memberIds;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manage_edit_group);
        instance=this;
        items=new ArrayList<Follower>();
        memberIds=new ArrayList<String>();
        backBtn= (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        saveBtn=(TextView) $(R.id.saveBtn);
        saveBtn.setOnClickListener(this);
        addPatientBtn=(TextView) $(R.id.addPatientBtn);
        addPatientBtn.setOnClickListener(this);
        deleteBtn=(TextView) $(R.id.deleteBtn);
        deleteBtn.setOnClickListener(this);
        groupName=(EditText) $(R.id.group_name);
        mSideslipListView= (SideslipListView) $(R.id.slideListView);
        slideAdapter = new CustomAdapter();
        // The intent must carry a Group under GROUP_ITEM; without it group is null and the next
        // line throws.
        group= (Group) getIntent().getSerializableExtra("GROUP_ITEM");
        items=group.getUsers();
        groupName.setText(group.getGroup_Name());

        // Posting with a zero delay still defers setAdapter until after onCreate returns and the
        // queued message runs, instead of calling it immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSideslipListView.setAdapter(slideAdapter);
            }
        }, 0);
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        switch (id){
            case R.id.back_btn:
                finish();
                break;
            case R.id.saveBtn:
                saveGroup();
                break;
            case R.id.addPatientBtn:
                // The chosen patient comes back through onActivityResult, which switches on
                // resultCode rather than this request code 0.
                Intent intent =new Intent(getInstance(),AllPatientAddPatientActivity.class);
                intent.putExtra(PATIENT_LIST,items);
                startActivityForResult(intent,0);
                break;
            case R.id.deleteBtn: {
                // Deleting the group needs confirmation; only the OK button calls deleteGroup.
                AlertDialog.Builder builder = new AlertDialog.Builder(AllPatientEditGroupActivity.getInstance());
                builder.setTitle("提示");
                builder.setMessage("确认要删除该分组吗?");
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteGroup();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
                builder.create().show();
                break;
            }
        }
    }
    public static BaseActivity getInstance() {
        return instance;
    }



    /**
     * Reads items directly, so any change to that list followed by notifyDataSetChanged is
     * reflected in the rows.
     */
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call; convertView is never reused.
            View contentView = View.inflate(getInstance(), R.layout.list_group_manage_add_group, null);
            TextView patientName = (TextView) contentView.findViewById(R.id.patient_name);
            patientName.setText(items.get(position).getName());
            TextView patientRemark = (TextView) contentView.findViewById(R.id.patient_remark);
            patientRemark.setText(items.get(position).getRemark());
            final TextView txtv_delete = (TextView) contentView.findViewById(R.id.txtv_delete);
            txtv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing the last member is refused before any dialog is shown. This matches
                    // saveGroup's own empty check: with one member, the tap only shows a toast.
                    if(items.size()==1){
                        Toast.makeText(getInstance(),"分组不能为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(AllPatientEditGroupActivity.getInstance());
                    builder.setTitle("提示");
                    builder.setMessage("确认要删除该患者吗?");
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The button is disabled so the row cannot be tapped again while the
                            // removal is being saved. The removal is sent to the server right away
                            // through saveGroup, which finishes the activity on success. position
                            // is the index captured when this row was built.
                            txtv_delete.setEnabled(false);
                            txtv_delete.setText("正在刪除");
                            items.remove(position);
                            slideAdapter.notifyDataSetChanged();
                            saveGroup();
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing
                        }
                    });
                    builder.create().show();
                    // show() does not block, so turnNormal runs while the dialog is still open,
                    // whatever button is pressed later.
                    mSideslipListView.turnNormal();
                }
            });


            return contentView;
        }
    }
    /**
     * Validates the edited group, collects the member ids in list order and posts them with the
     * group id and the current name text. An empty list or the default-group name stops it before
     * any dialog or request is made.
     */
    public void saveGroup(){
        if(items.size()==0){
            Toast.makeText(getInstance(),"分组不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        // Checks the EditText's current text, not the group's stored name, and compares it
        // exactly, so a name with extra spaces passes.
        if(groupName.getText().toString().equals("默认分组")){
            Toast.makeText(getInstance(),"分组名不符合规范",Toast.LENGTH_SHORT).show();
            return;
        }
        // An existing loading dialog is reused rather than stacked with a second one.
        if(loading==null){
            loading = LoadingUtil.createLoadingDialog(getInstance(), null);
        }
        try {


            // Cleared first so repeated saves send only the current members, e.g. three items give
            // exactly three ids.
            memberIds.clear();
            for (Follower patient:items) {
                memberIds.add(patient.getId());
            }
            Map<String, Object> params = GlobalApp.getDeviceInfo();


            Map<String, Object> req = new HashMap<String, Object>();
            req.put("groupId",group.getGroup_Id());
            req.put("groupName",groupName.getText().toString());
            req.put("memberIds",memberIds);

            // The device-info map is the top-level body; the group fields travel nested under
            // "req".
            params.put("req",req);


            // Gson serialises the map, including the id list, into a JSON string, which is then
            // parsed into the JSONObject body that JsonObjectRequest takes.
            JSONObject jsonObject = new JSONObject(new Gson().toJson(params));


            // Without an explicit method, Volley's JsonObjectRequest sends a POST when the body is
            // non-null. The user id is placed in the path.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest("http://www.clinic-service.example:8084//api/doc/" + GlobalApp.getUserId_2() + "/group/update.json", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try {
                        // Only status 200 counts as success. A missing status or msg field throws,
                        // and the catch only logs it, with no toast.
                        if (response.getInt("status") == 200) {
                            Toast.makeText(getInstance(), "编辑分组成功", Toast.LENGTH_SHORT).show();

                            setResult(ALL_PATIENT_EDIT_GROUP_ACTIVITY,null);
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
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    Toast.makeText(getInstance(), "编辑分组失败", Toast.LENGTH_SHORT).show();


                }
            });
            GlobalApp.addRequest(jsObjRequest);

        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;

        }
    }

    /**
     * Deletes the group by sending only its id. The same default-name check applies to the
     * EditText's current text, and the same loading-dialog and result handling as saveGroup
     * follow.
     */
    public void deleteGroup(){

        if(groupName.getText().toString().equals("默认分组")){
            Toast.makeText(getInstance(),"不能删除默认分组",Toast.LENGTH_SHORT).show();
            return;
        }
        if(loading==null){
            loading = LoadingUtil.createLoadingDialog(getInstance(), null);
        }
        try {


            Map<String, Object> params = GlobalApp.getDeviceInfo();


            Map<String, Object> req = new HashMap<String, Object>();
            req.put("groupId",group.getGroup_Id());


            params.put("req",req);


            JSONObject jsonObject = new JSONObject(new Gson().toJson(params));


            JsonObjectRequest jsObjRequest = new JsonObjectRequest("http://www.clinic-service.example:8084//api/doc/" + GlobalApp.getUserId_2() + "/group/delete.json", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try {
                        if (response.getInt("status") == 200) {
                            Toast.makeText(getInstance(), "删除分组成功", Toast.LENGTH_SHORT).show();

                            setResult(ALL_PATIENT_EDIT_GROUP_ACTIVITY,null);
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
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    Toast.makeText(getInstance(), "删除分组失败", Toast.LENGTH_SHORT).show();


                }
            });
            GlobalApp.addRequest(jsObjRequest);

        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }


    /**
     * Only resultCode 1 adds a member, and data must then carry a Follower under DOCTOR_ITEM. Any
     * other code, including a cancel, changes nothing. Duplicates are not checked before adding.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(resultCode)
        {
            case 1:
                // 获得返回值
                Follower doctorInfo = (Follower) data.getSerializableExtra("DOCTOR_ITEM");
                items.add(doctorInfo);
                slideAdapter.notifyDataSetChanged();
                break;
            default:

        }
    }
    TextView addPatientBtn;
    TextView deleteBtn;

    TextView saveBtn;
}
