/*
 * Shows one applicant patient and accepts the application into chosen groups. The Patient comes
 * from CheckInActivity's PATIENT_OBJECT extra. The group button starts CheckInGroupActivity with
 * the current selection, and onActivityResult rebuilds groupIds and the shown names from the list
 * it returns. accept requires at least one group and posts the doctor and patient ids, group ids
 * and remark. On status 200 it opens ChatActivity for the patient with any offline messages, then
 * finishes this screen and the list screen.
 */
package com.raltafen.yunhis_patient.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.activity.chat.ChatActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.AcceptCheckIn;
import com.raltafen.yunhis_patient.bo.Group;
import com.raltafen.yunhis_patient.bo.Patient;
import com.raltafen.yunhis_patient.util.IMUtil;
import com.google.gson.Gson;
import com.syvovex.loading.LoadingUtil;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 签约详细页
 *
 */
public class CheckInDetailActivity extends BaseActivity implements View.OnClickListener {

	public static final int CHECK_IN_DETAIL_ACTIVITY = 1;
	private static BaseActivity instance;
	
	private LinearLayout checkInGroupBtn;
	private LinearLayout acceptBtn;
	
	TextView patientName;
	TextView patientAge;
	EditText remarkText;
	TextView groupText;
	
	public Patient patient;
	
	// 选定的群组
	private ArrayList<Group> chosenGroups = new ArrayList<Group>();
	/**
	 * Kept in step with chosenGroups by onActivityResult, and accept sends only these ids.
	 */
	ArrayList<String> groupIds = new ArrayList<String>();
	
	public AcceptCheckIn acceptCheckIn;
	
	String groupName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_in_detail);
		instance = this;
		
		// Must be present, because the name and age are read from it below and accept reads its
		// ids.
		patient = (Patient) getIntent().getSerializableExtra(CheckInActivity.PATIENT_OBJECT);
		
		backBtn = (LinearLayout) $(R.id.back_btn);
		backBtn.setOnClickListener(this);
		
		checkInGroupBtn = (LinearLayout) $(R.id.checkInGroupBtn);
		checkInGroupBtn.setOnClickListener(this);
		
		acceptBtn = (LinearLayout) $(R.id.acceptBtn);
		acceptBtn.setOnClickListener(this);
		
		patientName = (TextView) $(R.id.patient_name);
		patientName.setText(patient.getUser_Name());
		
		patientAge = (TextView) $(R.id.patient_age);
		patientAge.setText(patient.getUser_Age() + "");
		
		remarkText = (EditText) $(R.id.remarkText);
		
		groupText = (TextView) $(R.id.groupText);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.checkInGroupBtn:
			Intent intent = new Intent(getInstance(), CheckInGroupActivity.class);
			intent.putExtra(CheckInGroupActivity.GROUP_LIST, chosenGroups);
			// The request code comes from CheckInGroupActivity, while onActivityResult checks only
			// the result code.
			startActivityForResult(intent, CheckInGroupActivity.CHECK_IN_GROUP_ACTIVITY);
			break;
		case R.id.acceptBtn:
			accept();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1 is the code CheckInGroupActivity.confirm sets. Leaving that screen with its back
		// button finishes without this code, so the previous selection stays as it was.
		if(resultCode == 1) {
			chosenGroups = (ArrayList<Group>) data.getSerializableExtra(CheckInGroupActivity.GROUP_LIST);
			groupName = "";
			// Both derived values are rebuilt from scratch, so a smaller new selection leaves no
			// stale ids or names behind.
			groupIds.clear();
			for(Group group : chosenGroups) {
				groupIds.add(group.getGroup_Id());
				
				// A full-width comma goes before every group except the one at index 0; for
				// example, groups A and B give "A，B".
				if(chosenGroups.indexOf(group) != 0)
					groupName += "，";
				groupName += group.getGroup_Name();
			}
			groupText.setText(groupName);
		}
	}
	
	/**
	 * 	执行接受请求
	 * 
	 */
	public void accept() {
		// An empty selection stops here with a toast, and nothing is sent.
		if(groupIds == null || groupIds.isEmpty()) {
			Toast.makeText(getInstance(), "请选择分组", Toast.LENGTH_SHORT).show();
			return;
		}
		if ( loading == null ) {
			loading = LoadingUtil.createLoadingDialog(getInstance(), null);
		}
		JSONObject jsonRequest = null;
		try {
			acceptCheckIn = new AcceptCheckIn();
			acceptCheckIn.setDocId(patient.getDoctor_Id());
			acceptCheckIn.setPatId(patient.getUser_Id());
			// The list becomes a String[] of the same size; for example, two chosen groups give a
			// two-element array.
			acceptCheckIn.setGroupIds(groupIds.toArray(new String[groupIds.size()]));
			acceptCheckIn.setRemark(remarkText.getText().toString());
			
			// 设备信息
			Map<String, Object> map = GlobalApp.getDeviceInfo();
			map.put("req", acceptCheckIn);
			
			String json = new Gson().toJson(map);
			jsonRequest = new JSONObject(json);
			JsonObjectRequest jsObjRequest = new JsonObjectRequest(
					"http://www.his-server.example:8084//api/doc/follow/application/accept.json", jsonRequest,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							LoadingUtil.closeDialog(loading);
							loading = null;
							try {
								if (response.getInt("status") == 200) {
									// Offline messages for the patient are fetched before
									// ChatActivity starts and passed to it as the OFFLINE_MESSAGE
									// extra.
									final ArrayList<ECMessage> offlineMessage = IMUtil.getOfflineMessage(patient.getUser_Id());
									
									Intent intent = new Intent(CheckInDetailActivity.getInstance(), ChatActivity.class);
									intent.putExtra("USER_ID", patient.getUser_Id());
									intent.putExtra("USER_NAME", patient.getUser_Name());
									intent.putExtra("CLINIC_ID", patient.getClinic_Id());
									intent.putExtra("OFFLINE_MESSAGE", offlineMessage);
									startActivity(intent);
									
									// Finishing both the list screen, through its static instance,
									// and this screen means going back from the chat does not
									// return to either of them.
									CheckInActivity.getInstance().finish();
									CheckInDetailActivity.getInstance().finish();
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
							Toast.makeText(getInstance(), "网络错误", Toast.LENGTH_SHORT).show();
						}
					});
			GlobalApp.addRequest(jsObjRequest);
		} catch (Exception e) {
			e.printStackTrace();
			LoadingUtil.closeDialog(loading);
			loading = null;
		}
	}
	
	public static BaseActivity getInstance() {
		return instance;
	}
}
