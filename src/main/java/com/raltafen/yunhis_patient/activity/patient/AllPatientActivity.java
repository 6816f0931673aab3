/*
 * Shows the user's patient groups as expandable rows and keeps them in step with the server.
 * onCreate wires the buttons and calls getGroupList. getGroupList posts the device info to the
 * group endpoint for the id from GlobalApp.getUserId_2, parses the returned list into items, and
 * hands off to initGroupList to rebuild the rows. The add button and each row's edit button start
 * child screens for a result, and onActivityResult reloads the whole list when one of them reports
 * a change. The static instance, set in onCreate, is the Context used by every inflater, intent
 * and loading dialog here.
 */
package com.raltafen.yunhis_patient.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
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
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllPatientActivity extends BaseActivity implements OnClickListener {
	/**
	 * Intent extra key under which a Group is handed to the edit screen.
	 */
	public static final String GROUP_ITEM = "GROUP_ITEM";
    /**
     * Request code used for both the add-group and edit-group screens; onActivityResult ignores it
     * and branches on the result code instead.
     */
    public static final int ALL_PATIENT_ADD_GROUP_ACTIVITY = 1;
    LinearLayout groupList;
    TextView addGroupBtn;
	/**
	 * Groups from the last successful load; each response replaces the list wholesale rather than
	 * merging into it.
	 */
	ArrayList<Group> items = new ArrayList<Group>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_manage);
		instance = this;
		
		// 初始化界面 
		backBtn = (LinearLayout)$(R.id.back_btn);
		backBtn.setOnClickListener(this);
		groupList = (LinearLayout)$(R.id.groupList);
		addGroupBtn = (TextView)$(R.id.addGroupBtn);
		addGroupBtn.setOnClickListener(this);
		
		// 读取分组信息 
		getGroupList();
	}

	@Override
	public void onClick(View v) {
		Intent it=null;
		
		switch (v.getId()) {
			case R.id.back_btn:
	        	this.finish();
	        	break;
			
			case R.id.addGroupBtn:
				it=new Intent(AllPatientActivity.getInstance(),AllPatientAddGroupActivity.class);
				startActivityForResult(it, ALL_PATIENT_ADD_GROUP_ACTIVITY);
				break;
		}
	}

	/**
	 * The JSON body is the map from GlobalApp.getDeviceInfo; because a body is given, Volley's
	 * JsonObjectRequest sends it as a POST. The response arrives asynchronously on the main
	 * thread, so items changes only once the callback runs.
	 */
	public void getGroupList(){
		// The dialog is created only when none is open, so a reload started while a request is
		// pending reuses the same dialog; every exit path below closes it and resets it to null.
		if(loading==null)
			loading = LoadingUtil.createLoadingDialog(AllPatientActivity.getInstance(), null);
	    try {
			 Map<String,Object> args = GlobalApp.getDeviceInfo();
			 JSONObject json = new JSONObject(new Gson().toJson(args));
			 GlobalApp.addRequest(new JsonObjectRequest("http://www.telehealth.example:8084//api/doc/"+GlobalApp.getUserId_2()+"/group/pats.json",
					 json, new Response.Listener<JSONObject>() {
				 @Override
				 public void onResponse(JSONObject response) {
					LoadingUtil.closeDialog(loading);
				  	loading=null;
				  	try {
				  		// Any status other than 200 closes the dialog and leaves the current rows
				  		// untouched without telling the user.
				  		if(response.getInt("status")==200){
				  			JSONArray array = response.getJSONObject("object").getJSONArray("list");
				  			// Expects object.list to be an array of Group with dates in the
				  			// pattern yyyy-MM-dd HH:mm:ss; a mismatch throws here and is only
				  			// logged.
				  			items = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(array.toString(), new TypeToken<List<Group>>(){}.getType());
				  			initGroupList();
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
						loading=null;
						Toast.makeText(AllPatientActivity.this, "获取分组列表失败", Toast.LENGTH_SHORT).show();
					}
			 }));
		} catch (Exception e) {
			e.printStackTrace();
			LoadingUtil.closeDialog(loading);
	    	loading=null;
		}
	}
	
	/**
	 * Rebuilds one row per group, showing the group name, a member count taken from
	 * getUsers().size(), a nested list of member names and an edit button. getUsers() must be
	 * non-null for every group, since it is both counted and iterated.
	 */
	public void initGroupList(){
		// Clearing first keeps a reload from appending a second copy of each group.
		groupList.removeAllViews();
		for(final Group group:items){
			final View groupView = LayoutInflater.from(AllPatientActivity.getInstance()).inflate(R.layout.list_all_patient, null);
			((TextView)groupView.findViewById(R.id.group_name)).setText(group.getGroup_Name());
			((TextView)groupView.findViewById(R.id.group_number)).setText(""+group.getUsers().size());
			TextView editBtn = (TextView)groupView.findViewById(R.id.group_edit);
			final ImageView arrowDown = (ImageView) groupView.findViewById(R.id.arrow_down);
			final ImageView arrowUp = (ImageView) groupView.findViewById(R.id.arrow_up);
			final LinearLayout patientList = (LinearLayout) groupView.findViewById(R.id.patientList);
			
			//初始化病人列表 
			for(final Follower follower:group.getUsers()){
				View patientItem = LayoutInflater.from(AllPatientActivity.getInstance()).inflate(R.layout.list_all_patient_patient, null);
				((TextView)patientItem.findViewById(R.id.patient_name)).setText(follower.getName());
				patientList.addView(patientItem);
			}
			
			//展开/收起 列表 
			groupView.findViewById(R.id.group_info).setOnClickListener(new OnClickListener(){				
				@Override
				public void onClick(View v) {
					// Toggles the member list and swaps the arrows in step, so the up arrow shows
					// only while the list is open; the starting state comes from the
					// list_all_patient layout.
					if(patientList.getVisibility()==View.GONE){
						patientList.setVisibility(View.VISIBLE);
						arrowUp.setVisibility(View.VISIBLE);
						arrowDown.setVisibility(View.GONE);
					}else if(patientList.getVisibility()==View.VISIBLE){
						patientList.setVisibility(View.GONE);
						arrowUp.setVisibility(View.GONE);
						arrowDown.setVisibility(View.VISIBLE);
					}
				}
			});
			
			editBtn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent it = new Intent(AllPatientActivity.getInstance(), AllPatientEditGroupActivity.class);
					it.putExtra(GROUP_ITEM, group);
					// Reuses the add-group request code; the reload is driven by the result code
					// alone.
					startActivityForResult(it, ALL_PATIENT_ADD_GROUP_ACTIVITY);
				}
			});
		
			groupList.addView(groupView);
		}
	}
	
	/**
	 * Points at the most recently created instance of this screen; each onCreate overwrites it.
	 */
	private static BaseActivity instance;
	
	public static BaseActivity getInstance()
	{
		return instance;
	}
	
	@Override
    public void  onActivityResult(int  requestCode,
            int  resultCode,
			            Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 10 is what the add-group screen sets after a successful save, and 20 also
		// triggers a reload; any other result, including a cancelled child, leaves the list as it
		// is.
		switch(resultCode){
			case AllPatientAddGroupActivity.ALL_PATIENT_ADD_GROUP_ACTIVITY:
				getGroupList();
				break;
			case 20:
				getGroupList();
				break;
		}
	}

}
