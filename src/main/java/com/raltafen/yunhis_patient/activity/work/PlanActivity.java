/*
 * Shows the signed-in user's follow-up plans in a swipeable list and lets each plan be deleted.
 * onResume posts a list request through the app-wide Volley queue. Its success handler replaces
 * the items list that CustomAdapter reads and then refreshes the view. Confirming a row's delete
 * button calls deletePlan, whose success handler calls getPlanList so the list reloads from the
 * server. Both requests share the inherited loading dialog field, which is created only when null
 * and set back to null in every callback.
 */
package com.raltafen.yunhis_patient.activity.work;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.raltafen.yunhis_patient.bo.PlanObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;
import com.syvovex.sidesliplistview.SideslipListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and returned by getInstance, which supplies the Context for the dialogs,
	 * toasts, intents and row inflation here; it holds the most recently created instance.
	 */
	private static BaseActivity instance;
	TextView addBtn;
	SideslipListView mSideslipListView;
	/**
	 * Each successful list response replaces this list rather than changing it; CustomAdapter
	 * reads the field on every call, so it sees the new list after notifyDataSetChanged.
	 */
	ArrayList<PlanObject> items = new ArrayList<PlanObject>();
	public CustomAdapter slideAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan);
		instance = this;
		backBtn = (LinearLayout) $(R.id.back_btn);
		backBtn.setOnClickListener(this);
		addBtn = (TextView) $(R.id.addBtn);
		addBtn.setOnClickListener(this);
		mSideslipListView = (SideslipListView) $(R.id.slideListView);
		slideAdapter = new CustomAdapter();
		mSideslipListView.setAdapter(slideAdapter);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addBtn:
			// Uses request code 0; onActivityResult only hands the result to the superclass, so
			// the list reloads through onResume when this screen returns.
			startActivityForResult(
					new Intent(getInstance(), PlanCreateActivity.class), 0);
			break;
		case R.id.back_btn:
			finish();
			break;
		}
	}

	public void getPlanList() {
		try {
			// An open dialog is reused, so overlapping requests share one dialog and whichever
			// callback runs first closes it.
			if (loading == null)
				loading = LoadingUtil.createLoadingDialog(getInstance(), null);
			// The request body is the device-info map with a "req" entry holding the parameters,
			// such as {..., "req": {"id": <user id>}}; Gson writes the map as JSON text, which is
			// parsed into the JSONObject that Volley sends.
			Map<String, Object> map = GlobalApp.getDeviceInfo();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", GlobalApp.getUserId_2());
			map.put("req", params);
			JSONObject obj = new JSONObject(new Gson().toJson(map));
			GlobalApp.addRequest(new JsonObjectRequest(
					"http://www.followup-host.example:8084//api/doc/plan/followup/list.json", obj,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							LoadingUtil.closeDialog(loading);
							loading = null;
							try {
								int status = response.getInt("status");
								// Only status 200 counts as success; any other status shows the
								// server's "msg" text. A missing key throws JSONException, which
								// is caught below and only logged.
								if (status == 200) {
									JSONArray list = response.getJSONObject(
											"object").getJSONArray("list");
									// Gson builds a List of PlanObject from the "object.list"
									// array and parses dates in the "yyyy-MM-dd HH:mm:ss" form;
									// the cast holds because Gson creates an ArrayList for a List
									// type.
									items = (ArrayList<PlanObject>) new GsonBuilder()
											.setDateFormat("yyyy-MM-dd HH:mm:ss")
											.create().fromJson(
													list.toString(),
													new TypeToken<List<PlanObject>>() {
													}.getType());
									slideAdapter.notifyDataSetChanged();
								} else {
									String msg = response.getString("msg");
									Toast.makeText(getInstance(), msg,
											Toast.LENGTH_SHORT).show();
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
							Toast.makeText(getInstance(), "网络请求失败",
									Toast.LENGTH_SHORT).show();

						}
					}));
		} catch (Exception e) {
			// Exceptions raised while building the request, such as JSON conversion errors, end up
			// here: the dialog is closed and nothing is sent.
			e.printStackTrace();
			LoadingUtil.closeDialog(loading);
			loading = null;
		}
	}

	public static BaseActivity getInstance() {
		return instance;
	}

	/**
	 * Asks the server to delete the plan group named by the object's group number, with the
	 * current user id as docId.
	 */
	public void deletePlan(PlanObject object) {
		try {
			if (loading == null)
				loading = LoadingUtil.createLoadingDialog(getInstance(), null);
			Map<String, Object> map = GlobalApp.getDeviceInfo();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("groupId", object.getGroupNo());
			params.put("docId", GlobalApp.getUserId_2());
			map.put("req", params);
			JSONObject obj = new JSONObject(new Gson().toJson(map));
			GlobalApp.addRequest(new JsonObjectRequest(
					"http://www.followup-host.example:8084//api/doc/plan/followup/del.json", obj,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							LoadingUtil.closeDialog(loading);
							loading = null;
							try {
								// Shows the raw response JSON as a toast before the status is
								// checked.
								Toast.makeText(getInstance(),
										response.toString(), Toast.LENGTH_SHORT)
										.show();
								int status = response.getInt("status");
								if (status == 200) {
									// A successful delete reloads the whole list from the server
									// instead of removing the row locally.
									getPlanList();
								} else {
									String msg = response.getString("msg");
									Toast.makeText(getInstance(), msg,
											Toast.LENGTH_SHORT).show();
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
							// getView inflates a fresh row on every call, so this refresh rebuilds
							// the rows and brings back the delete button that was disabled while
							// the request ran.
							slideAdapter.notifyDataSetChanged();
							Toast.makeText(getInstance(), "网络请求失败",
									Toast.LENGTH_SHORT).show();

						}
					}));
		} catch (Exception e) {
			e.printStackTrace();
			LoadingUtil.closeDialog(loading);
			loading = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and each time the activity comes back to the front, for example
		// after the create screen finishes.
		getPlanList();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Adapter over the outer items field; rows are addressed by index, and the item id is the
	 * position itself.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// convertView is not reused, so each call inflates a new row and per-row state such as
			// a disabled delete button never carries over.
			View itemView = View.inflate(getInstance(), R.layout.list_plan,
					null);
			((TextView) itemView.findViewById(R.id.plan_title)).setText(items
					.get(position).getTitle());
			((TextView) itemView.findViewById(R.id.plan_content))
					.setText(items.get(position).getSummary());
			((TextView) itemView.findViewById(R.id.plan_time)).setText(items
					.get(position).getTimeDesc());
			final TextView txtv_delete = (TextView) itemView
					.findViewById(R.id.txtv_delete);
			txtv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getInstance());
					builder.setTitle("提示");
					builder.setMessage("确认要删除该计划吗?");

					builder.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									txtv_delete.setEnabled(false);
									txtv_delete.setText("正在刪除");
									// position was captured when the row was built, so the plan
									// deleted is whatever sits at that index in items when OK is
									// pressed.
									deletePlan(items.get(position));
								}
							});
					builder.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder.create().show();
					// Returns the swiped row to its normal state as soon as the dialog appears,
					// before the user answers.
					mSideslipListView.turnNormal();
				}
			});
			itemView.findViewById(R.id.patient_layout).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 点击事件
						}
					});
			return itemView;
		}
	}
}
