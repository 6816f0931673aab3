/*
 * Lists the user's followed patients so that one can be picked for a new group. onCreate reads the
 * already chosen members from the intent and calls getPatientList. getPatientList posts the device
 * info, parses object.userfollows into items and rebuilds the rows in initPatientList. Tapping a
 * row either rejects a patient already in chosen, or returns that patient's Follower with result
 * code 1 and finishes, so each visit adds at most one patient.
 */
package com.raltafen.yunhis_patient.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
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
import com.raltafen.yunhis_patient.bo.UserFollow;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllPatientAddPatientActivity extends BaseActivity implements OnClickListener {
	private static BaseActivity instance;
	/**
	 * Extra key the caller reads the picked Follower from; both screens refer to this constant
	 * rather than its text.
	 */
	public static final String PATIENT_ITEM = "DOCTOR_ITEM";
	/**
	 * Result code for a successful pick; it matches the check in
	 * AllPatientAddGroupActivity.onActivityResult.
	 */
	public static final int ALL_PATIENT_ADD_PATIENT_ACTIVITY = 1;
	LinearLayout patientList;
	EditText searchText;
	
	ArrayList<UserFollow> items = new ArrayList<UserFollow>();
	/**
	 * Replaced in onCreate with the list passed under PATIENT_LIST; this screen only reads it and
	 * never changes it.
	 */
	ArrayList<Follower> chosen = new ArrayList<Follower>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_manage_add_patient);
		instance = this;

		//初始化界面 
		backBtn = (LinearLayout)$(R.id.back_btn);
		backBtn.setOnClickListener(this);
		patientList = (LinearLayout)$(R.id.patientList);
		
		// The unchecked cast relies on the caller putting an ArrayList of Follower under this key.
		chosen = (ArrayList<Follower>) getIntent().getSerializableExtra(AllPatientAddGroupActivity.PATIENT_LIST);
		
		//获取病人列表 
		getPatientList();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_btn:
	        	this.finish();
				break;
		}
	}
	
	public static BaseActivity getInstance(){
		return instance;
	}

	public void getPatientList(){
		if(loading==null)
			loading = LoadingUtil.createLoadingDialog(AllPatientAddPatientActivity.getInstance(), null);
	    try {
			 Map<String,Object> args = GlobalApp.getDeviceInfo();
			 JSONObject json = new JSONObject(new Gson().toJson(args));
			 GlobalApp.addRequest(new JsonObjectRequest("http://www.telehealth.example:8084//api/doc/follow/patients/me/"
					 +GlobalApp.getUserId_2()+".json",
					 json, new Response.Listener<JSONObject>() {
				  @Override
				  public void onResponse(JSONObject response) {
					LoadingUtil.closeDialog(loading);
				  	loading=null;
				  	try {
				  		if(response.getInt("status")==200){
				  			// Expects object.userfollows to be an array of UserFollow using the
				  			// same date pattern as the group list.
				  			JSONArray array = response.getJSONObject("object").getJSONArray("userfollows");
				  			items = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(array.toString(), new TypeToken<List<UserFollow>>(){}.getType());
				  			initPatientList();
				  		} else {
				  			// Unlike the group screen, a non-200 status here shows the server's
				  			// msg text.
				  			Toast.makeText(AllPatientAddPatientActivity.getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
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
					Toast.makeText(AllPatientAddPatientActivity.getInstance(), "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
	   			}
	  		  }));
		} catch (Exception e) {
			e.printStackTrace();
			LoadingUtil.closeDialog(loading);
	    	loading=null;
		}
	}
	
	/**
	 * Each row shows the name and remark from getUserinfo(), and the whole row is the tap target.
	 */
	public void initPatientList(){
		patientList.removeAllViews();
		for(final UserFollow follower:items){
			final View view = LayoutInflater.from(AllPatientAddPatientActivity.getInstance()).inflate(R.layout.list_all_patient_add_patient, null);
			((TextView)view.findViewById(R.id.patient_name)).setText(follower.getUserinfo().getName());
			((TextView)view.findViewById(R.id.patient_remark)).setText(follower.getUserinfo().getRemark());
			patientList.addView(view);
			
			view.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// indexOf compares with Follower.equals, so whether a duplicate is caught
					// depends on how Follower defines equality; under plain identity equality, a
					// freshly parsed object never matches an entry in chosen.
					if(chosen.indexOf(follower.getUserinfo())!=-1){
						Toast.makeText(AllPatientAddPatientActivity.getInstance(), "已添加该患者", Toast.LENGTH_SHORT).show();
						return;
					}
					((CheckBox)view.findViewById(R.id.patient_check)).setChecked(true);
					Intent it = new Intent();
					it.putExtra(PATIENT_ITEM,follower.getUserinfo());
					// 1 is ALL_PATIENT_ADD_PATIENT_ACTIVITY, the value the caller tests for.
					setResult(1, it);
					finish();
				}
			});
		}
	}
	

}
