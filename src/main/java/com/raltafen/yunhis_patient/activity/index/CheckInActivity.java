/*
 * Lists patients who have sent a sign-up application to the current user and lets each one be
 * denied or opened for acceptance. onCreate wires up the list and the back button, then calls
 * getCheckInPatientList. That method posts the device-info map, with the user id under "req",
 * through Volley. On status 200 it replaces items with the parsed "doclist" and refreshes
 * CheckInAdapter. Each row's deny button calls deny, which posts the row's doctor and patient ids
 * and fetches the list again on success. Each row's add button opens CheckInDetailActivity with
 * that Patient. Both requests share the loading field from BaseActivity and reset it to null
 * whenever a response, an error or a local exception closes the dialog.
 */
package com.raltafen.yunhis_patient.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.AcceptCheckIn;
import com.raltafen.yunhis_patient.bo.Patient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;
import com.syvovex.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 签约申请病人列表
 *
 */
public class CheckInActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {

	public static final String PATIENT_OBJECT = "PATIENT_OBJECT";
	
	/**
	 * Holds the most recently created instance. CheckInDetailActivity uses it to finish this
	 * screen after an accept.
	 */
	private static BaseActivity instance;
	
	XListView bounceListView;
	CheckInAdapter mAdapter;
	ArrayList<Patient> items = new ArrayList<Patient>();

	SimpleDateFormat overOneDaySDF = new SimpleDateFormat("dd/MM/yyyy");
	SimpleDateFormat underOneDaySDF = new SimpleDateFormat("hh:mm:ss");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_in);
		instance = this;
		bounceListView = (XListView) $(R.id.bounceListView);
		bounceListView.setPullRefreshEnable(false);
		bounceListView.setPullLoadEnable(false);
		bounceListView.setXListViewListener(this);
		mAdapter = new CheckInAdapter();

		// Posting with zero delay runs setAdapter on a later pass of the main message queue, after
		// onCreate has returned, instead of running it inline.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				bounceListView.setAdapter(mAdapter);
			}
		}, 0);
		
		backBtn = (LinearLayout) $(R.id.back_btn);
		backBtn.setOnClickListener(this);
		
		getCheckInPatientList(10);
	}
	
	/**
	 * 	执行获取签约病人列表的请求
	 * 
	 */
	public void getCheckInPatientList(final int THIS_PAGE_SIZE) {
		// A new dialog is created on every call, unlike deny, which reuses a dialog that is
		// already open. deny's success path closes its own dialog before calling this.
		loading = LoadingUtil.createLoadingDialog(getInstance(), null);
		// 设备信息
		Map<String, Object> map = GlobalApp.getDeviceInfo();
		
		Map<String, Object> req = new HashMap<String, Object>();
		req.put("id", GlobalApp.getUserId_2());
		
		
		// The request body is the device-info map plus "req": {"id": current user id}. Gson turns
		// it into a JSON string, which is then parsed into the JSONObject that Volley sends.
		map.put("req", req);
		JSONObject jsonRequest = null;
		try {
			String json = new Gson().toJson(map);
			jsonRequest = new JSONObject(json);
			JsonObjectRequest jsObjRequest = new JsonObjectRequest(
					"http://www.his-server.example:8084//api/doc/follow/patients/application/list.json", jsonRequest,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							LoadingUtil.closeDialog(loading);
							loading = null;
							try {
								// Only status 200 counts as success. Any other status shows the
								// server's "msg" text as a toast and leaves the list unchanged.
								if (response.getInt("status") == 200) {
									JSONArray ary = response.getJSONObject("object").getJSONArray("doclist");
									Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
									// items is replaced, not appended to, and dates are parsed in
									// "yyyy-MM-dd HH:mm:ss" form. The adapter reads the field on
									// every call, so notifyDataSetChanged shows the new list.
									items = gson.fromJson(ary.toString(), new TypeToken<List<Patient>>() {}.getType());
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
							Toast.makeText(getInstance(), "网络请求失败", Toast.LENGTH_SHORT).show();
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
	 * 	执行拒绝请求
	 * 
	 */
	public void deny(Patient patient) {
		// An open dialog is reused, and a new one is created only when none is showing.
		if ( loading == null ) {
			loading = LoadingUtil.createLoadingDialog(getInstance(), null);
		}
		JSONObject jsonRequest = null;
		try {
			AcceptCheckIn acceptCheckIn = new AcceptCheckIn();
			// Only doctor and patient ids are sent for a denial. accept in CheckInDetailActivity
			// also fills in group ids and a remark.
			acceptCheckIn.setDocId(patient.getDoctor_Id());
			acceptCheckIn.setPatId(patient.getUser_Id());
			
			// 设备信息
			Map<String, Object> map = GlobalApp.getDeviceInfo();
			map.put("req", acceptCheckIn);
			
			String json = new Gson().toJson(map);
			jsonRequest = new JSONObject(json);
			JsonObjectRequest jsObjRequest = new JsonObjectRequest(
					"http://www.his-server.example:8084//api/doc/follow/application/deny.json", jsonRequest,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							LoadingUtil.closeDialog(loading);
							loading = null;
							try {
								if (response.getInt("status") == 200) {
									// On success the whole list is fetched again from the server
									// instead of removing the row locally.
									getCheckInPatientList(10);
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
							Toast.makeText(getInstance(), "网络请求失败", Toast.LENGTH_SHORT).show();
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

	/**
	 * The adapter backs the list with items and reads the field on each call, so a list replaced
	 * by getCheckInPatientList is picked up.
	 */
	private class CheckInAdapter extends BaseAdapter {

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
			return 0;
		}

		@Override
		public View getView(final int pos, View v, ViewGroup parent) {
			// A fresh row is inflated every time instead of reusing v. The follow-up marker
			// therefore starts at its layout default and only needs setting when Is_Further is
			// non-zero.
			v = LayoutInflater.from(getInstance()).inflate(
					R.layout.list_check_in, null);
			((TextView) v.findViewById(R.id.patient_name)).setText(items.get(pos).getUser_Name());
			((TextView) v.findViewById(R.id.patient_age)).setText(items.get(pos).getUser_Age() + "");
			((TextView) v.findViewById(R.id.patient_time)).setText(items.get(pos).getClinic_Date());
			if(items.get(pos).getIs_Further() != 0) {
				v.findViewById(R.id.patient_is_further).setVisibility(View.VISIBLE);
			}
			v.findViewById(R.id.addBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getInstance(), CheckInDetailActivity.class);
					// The Patient goes out as a Serializable extra, which CheckInDetailActivity
					// reads back under PATIENT_OBJECT.
					intent.putExtra(PATIENT_OBJECT, items.get(pos));
					startActivity(intent);
				}
			});
			v.findViewById(R.id.denyBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deny(items.get(pos));
				}
			});
			return v;
		}
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back_btn){
			finish();
		}
	}
}
