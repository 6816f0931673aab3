/*
 * Shows a patient's past clinic visits with one doctor as a list, and opens a detail screen for
 * the tapped visit. When the view is created, the fragment copies the patient and doctor ids from
 * the hosting HistoryActivity, attaches the adapter and sends one JSON request. The success
 * callback replaces items with the parsed clinicInfos array and notifies the adapter, which reads
 * the items field on every call. A shared loading dialog is created before the request, then
 * closed and cleared on success, on a network error, or when building the request fails.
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
import com.raltafen.yunhis_patient.activity.chat.ClinicRecordDetailActivity;
import com.raltafen.yunhis_patient.activity.chat.HistoryActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Clinic;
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

public class ClinicRecordFragment extends Fragment {
	ListView clinicList;
	CustomAdapter mAdapter;
	/**
	 * Starts empty, so the list shows zero rows until the response arrives; it is replaced as a
	 * whole, never appended to.
	 */
	ArrayList<Clinic> items = new ArrayList<Clinic>();
	/**
	 * Null when no dialog is open; getHistoryList creates one only when this is null.
	 */
	Dialog loading;

	String userId;
	String userName;
	String clinicId;
	String doctorId;

	public static ClinicRecordFragment newInstance() {
		ClinicRecordFragment fragment = new ClinicRecordFragment();
		return fragment;
	}

	// 构建界面
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requires the host to be HistoryActivity, since any other host fails this cast; the ids
		// must be read before getHistoryList because the request body uses userId and doctorId.
		userId = ((HistoryActivity) getActivity()).userId;
		userName = ((HistoryActivity) getActivity()).userName;
		clinicId = ((HistoryActivity) getActivity()).clinicId;
		doctorId = ((HistoryActivity) getActivity()).doctorId;

		View view = inflater.inflate(R.layout.fragment_clinic_record, container,
				false);
		clinicList = (ListView) view.findViewById(R.id.clinic_list);

		mAdapter = new CustomAdapter();
		clinicList.setAdapter(mAdapter);

		// Runs on every view creation, so the list is requested again whenever the view is
		// rebuilt.
		getHistoryList();
		return view;
	}

	// 获取就诊记录列表
	public void getHistoryList() {
		try {
			// 创建等待框
			if (loading == null) {
				loading = LoadingUtil.createLoadingDialog(getActivity(), null);
			}

			// 构建参数
			Map<String, Object> jsonParams = GlobalApp.getDeviceInfo();
			// The body is the device info map with a nested req object holding patId and docId.
			Map<String, Object> map = new HashMap<>();
			map.put("patId", userId);
			map.put("docId", doctorId);
			jsonParams.put("req", map);
			JSONObject jsonObject = new JSONObject(new Gson().toJson(jsonParams));

			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					"http://www.clinic-api.example:8084//api/clinic/history/list/patientAllow.json", jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonResp) {
							// 关闭等待框
							LoadingUtil.closeDialog(loading);
							// Cleared so the next getHistoryList call creates a fresh dialog
							// instead of reusing a closed one.
							loading = null;
							try {
								// Only status 200 counts as success, and any other status shows
								// the server's msg as a toast. A missing status, object or
								// clinicInfos key throws into the catch below, which leaves the
								// previous rows on screen.
								if (jsonResp.getInt("status") == 200) {
									JSONArray clinicInfos = jsonResp
											.getJSONObject("object")
											.getJSONArray("clinicInfos");

									// Date fields in each entry are parsed as year-month-day
									// hour:minute:second.
									Gson gson = new GsonBuilder()
											.setDateFormat("yyyy-MM-dd HH:mm:ss")
											.create();

									// Replaces the list the adapter reads; an empty array gives an
									// empty list and zero rows.
									items = gson.fromJson(clinicInfos.toString(),
											new TypeToken<List<Clinic>>() {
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
							error.printStackTrace();
							// 关闭等待框
							LoadingUtil.closeDialog(loading);
							loading = null;
							// The error can arrive after the fragment has left its activity, so
							// the toast is skipped when there is none.
							if (getActivity() != null) {
								Toast.makeText(getActivity(), "网络请求失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			
			// Only queues the request; the listeners run later, so items is unchanged when this
			// method returns.
			GlobalApp.addRequest(jsonObjectRequest);
		} catch (Exception ex) {
			ex.printStackTrace();
			// 关闭等待框
			LoadingUtil.closeDialog(loading);
			loading = null;
		}
	}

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
			View root = View.inflate(getActivity(), R.layout.list_clinic_record,
					null);

			TextView clinic_doctor = (TextView) root
					.findViewById(R.id.clinic_doctor);
			// A visit without doctor info shows an empty doctor name instead of throwing.
			clinic_doctor.setText((items.get(pos).getDoctorinfo() == null ? ""
					: items.get(pos).getDoctorinfo().getName()));

			TextView clinic_patient = (TextView) root
					.findViewById(R.id.clinic_patient);
			clinic_patient.setText(items.get(pos).getUser_Name());

			TextView clinic_time = (TextView) root.findViewById(R.id.clinic_time);
			clinic_time.setText(items.get(pos).getClinic_Date());

			TextView clinic_content = (TextView) root
					.findViewById(R.id.clinic_content);
			clinic_content.setText(items.get(pos).getLastContent());
			
			// The listener captures pos, so a tap sends the clinic, register and doctor ids of the
			// entry at that position, with request code 0.
			root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							ClinicRecordDetailActivity.class);
					intent.putExtra("CLINIC_ID", items.get(pos).getClinic_Id());
					intent.putExtra("REGISTER_ID", items.get(pos).getRegister_Id());
					intent.putExtra("DOCTOR_ID", items.get(pos).getDoctor_Id());
					startActivityForResult(intent, 0);
				}
			});

			return root;
		}
	}
}
