/*
 * Lets the user pick groups for an accepted application and hands them back. onCreate takes the
 * caller's current selection from the GROUP_LIST extra and requests the current user's group list.
 * On status 200 the parsed groups become items, and initGroupList adds one row per group,
 * pre-checking rows whose id matches a selected group. Clicks on a row or its checkbox add or
 * remove that group in chosenGroups. confirm returns the list under GROUP_LIST with result code 1.
 */
package com.raltafen.yunhis_patient.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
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

/**
 * 签约分组选择
 *
 */
public class CheckInGroupActivity extends BaseActivity implements View.OnClickListener {
	
	public static final int CHECK_IN_GROUP_ACTIVITY = 1;
	public static final String GROUP_LIST = "GROUP_LIST";
	
	private static BaseActivity instance;
	
	TextView confirmBtn;
	private LinearLayout groupList;
	
	// 所有分组
	private ArrayList<Group> items = new ArrayList<Group>();
	// 已选分组
	private ArrayList<Group> chosenGroups = new ArrayList<Group>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_in_group);
		instance = this;
		
		// CheckInDetailActivity passes its current selection here, which is an empty list the
		// first time. initGroupList and the click handlers use it without a null check.
		chosenGroups = (ArrayList<Group>) getIntent().getSerializableExtra(GROUP_LIST);
		
		backBtn = (LinearLayout) $(R.id.back_btn);
		backBtn.setOnClickListener(this);
		
		confirmBtn = (TextView) $(R.id.confirmBtn);
		confirmBtn.setOnClickListener(this);
		
		groupList = (LinearLayout) $(R.id.groupList);
		
		getGroupList();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.confirmBtn:
			confirm();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 	执行获取群组列表的请求
	 * 
	 */
	public void getGroupList() {
		JSONObject jsonRequest = null;
		try {
			if (loading == null) {
				loading = LoadingUtil.createLoadingDialog(getInstance(), null);
			}

			// 设备信息
			Map<String, Object> map = GlobalApp.getDeviceInfo();

			// The body carries only device info, and the user id goes into the URL path instead.
			String json = new Gson().toJson(map);
			jsonRequest = new JSONObject(json);
			JsonObjectRequest jsObjRequest = new JsonObjectRequest("http://www.his-server.example:8084//api/doc/"
					+ GlobalApp.getUserId_2() + "/groupIdx.json", jsonRequest,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							LoadingUtil.closeDialog(loading);
							loading = null;
							try {
								// A non-200 status leaves the list empty and shows no message.
								if (response.getInt("status") == 200) {
									JSONObject doctor = response.getJSONObject("object");
									JSONArray ary = doctor.getJSONArray("list");
									Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
									items = gson.fromJson(ary.toString(), new TypeToken<List<Group>>() {}.getType());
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
							loading = null;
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
	 * 刷新显示群组列表
	 */
	public void initGroupList() {
		// Each call appends rows to groupList and does not remove rows added earlier.
		for (int i = 0; i < items.size(); i++) {
			View v = LayoutInflater.from(getInstance()).inflate(R.layout.list_group_list, null);
			((TextView) v.findViewById(R.id.group_name)).setText(items.get(i).getGroup_Name());
			final CheckBox thisCheckBox = (CheckBox) v.findViewById(R.id.group_check);
			for(Group group : chosenGroups) {
				// Matching is by group id, because selected groups arrive through the intent as
				// objects separate from the ones parsed here.
				if(group.getGroup_Id().equals(items.get(i).getGroup_Id())) {
					thisCheckBox.setChecked(true);
				}
			}
			groupList.addView(v);
			final int pos = i;
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A CheckBox toggles itself before its click listener runs, so a click on the
					// box is first toggled back. After that, row clicks and box clicks both see
					// the state from before the click. A checked box means deselect, so the group
					// is removed, otherwise it is added, and then the box is flipped once. For
					// example, tapping an unchecked row adds its group and leaves the box checked.
					if (v == thisCheckBox) {
						thisCheckBox.toggle();
					}
					if(thisCheckBox.isChecked()){
						chosenGroups.remove(items.get(pos));
					} else {
						chosenGroups.add(items.get(pos));
					}
					thisCheckBox.setChecked(!thisCheckBox.isChecked());
				}
			};
			thisCheckBox.setOnClickListener(onClickListener);
			v.setOnClickListener(onClickListener);
		}
	}
	
	public void confirm() {
		Intent intent = new Intent();
		intent.putExtra(GROUP_LIST, chosenGroups);
		// Code 1 is the value CheckInDetailActivity.onActivityResult checks for.
		setResult(1, intent);
		
		finish();
	}
	
	public static BaseActivity getInstance() {
		return instance;
	}
}
