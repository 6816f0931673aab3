/*
 * Lists a patient's electronic medical record sheets for one doctor and opens a detail screen for
 * the tapped sheet. onCreateView takes ids from the host HistoryActivity, attaches the adapter and
 * calls getClinicList. Its success callback replaces items with the parsed emrsheets array and
 * notifies the adapter, which reads items on every call. The loading dialog is created before the
 * request, then closed and nulled on success, on a network error, or when building the request
 * fails.
 */
package com.raltafen.yunhis_patient.fragment.history;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.chat.HistoryActivity;
import com.raltafen.yunhis_patient.activity.chat.HistoryRecordDetailActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.HistoryRecord;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryRecordFragment extends Fragment {
	ListView historyList;
	CustomAdapter mAdapter;
	/**
	 * Empty until the response arrives, so the list starts with zero rows; replaced as a whole on
	 * success.
	 */
	ArrayList<HistoryRecord> items = new ArrayList<HistoryRecord>();
	Dialog loading;

	String userId;
	String userName;
	String clinicId;
	String doctorId;

	public static HistoryRecordFragment newInstance() {
		HistoryRecordFragment fragment = new HistoryRecordFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires HistoryActivity as host, and userId and doctorId must be set before
		// getClinicList builds its body.
		userId = ((HistoryActivity) getActivity()).userId;
		userName = ((HistoryActivity) getActivity()).userName;
		clinicId = ((HistoryActivity) getActivity()).clinicId;
		doctorId = ((HistoryActivity) getActivity()).doctorId;

		// 获取布局样式
		View view = inflater.inflate(R.layout.fragment_history_record, container,
				false);

		// 获取控件并设置适配器
		historyList = (ListView) view.findViewById(R.id.history_list);
		mAdapter = new CustomAdapter();
		historyList.setAdapter(mAdapter);

		// 获取患者电子病历记录
		getClinicList();
		return view;
	}

	// 获取患者电子病历记录
	public void getClinicList() {
		// 显示等待框
		if (loading == null) {
			// Dialog creation sits outside the try, so the catch below covers only building and
			// queueing the request.
			loading = LoadingUtil.createLoadingDialog(getActivity(), null);
		}
		
		try {
			// 构建参数
			Map<String, Object> jsonParams = GlobalApp.getDeviceInfo();
			// The body is the device info map with a nested req object holding patId and docId.
			Map<String, Object> map = new HashMap<>();
			map.put("patId", userId);
			map.put("docId", doctorId);
			jsonParams.put("req", map);
			JSONObject jsonObject = new JSONObject(new Gson().toJson(jsonParams));

			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					"http://www.clinic-api.example:8084//api/clinic/emr/list/patientAllow.json", jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonResp) {
							// 关闭等待框
							LoadingUtil.closeDialog(loading);
							// Nulled so the next getClinicList call creates a fresh dialog.
							loading = null;
							try {
								// Only status 200 counts as success, and other statuses show the
								// server's msg. A missing object or emrsheets key throws into the
								// catch and keeps the old rows.
								if (jsonResp.getInt("status") == 200) {
									JSONArray emrsheets = jsonResp
											.getJSONObject("object")
											.getJSONArray("emrsheets");

									Gson gson = new GsonBuilder()
											.setDateFormat("yyyy-MM-dd HH:mm:ss")
											.create();

									// Replaces the list the adapter reads; an empty array yields
									// zero rows.
									items = gson.fromJson(emrsheets.toString(),
											new TypeToken<List<HistoryRecord>>() {
											}.getType());

									mAdapter.notifyDataSetChanged();
								} else {
									Toast.makeText(getActivity(),
											jsonResp.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network error only closes the dialog. No message is shown and the
							// current rows stay.
							error.printStackTrace();
							// 关闭等待框
							LoadingUtil.closeDialog(loading);
							loading = null;
						}
					});
			
			// Only queues the request; items changes later, in the listener.
			GlobalApp.addRequest(jsonObjectRequest);
		} catch (Exception ex) {
			ex.printStackTrace();
			// 关闭等待框
			LoadingUtil.closeDialog(loading);
			loading = null;
		}
	}

	// 电子病历记录适配器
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
			// A new row view is inflated on every call, and convertView is not reused.
			View root = View.inflate(getActivity(), R.layout.list_history_record,
					null);

			TextView history_time = (TextView) root.findViewById(R.id.history_time);
			history_time.setText(items.get(pos).getCreate_Time());

			TextView history_content = (TextView) root
					.findViewById(R.id.history_content);
			history_content.setText(items.get(pos).getSummary());

			// A tap sends the sheet's id as SHEET_ID, its patient id as REGISTER_ID and its doctor
			// id as DOCTOR_ID, with request code 0.
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							HistoryRecordDetailActivity.class);
					intent.putExtra("SHEET_ID", items.get(pos).getId());
					intent.putExtra("REGISTER_ID", items.get(pos).getPatient_Id());
					intent.putExtra("DOCTOR_ID", items.get(pos).getDoc_Id());
					startActivityForResult(intent, 0);
				}
			});

			return root;
		}
	}
}
