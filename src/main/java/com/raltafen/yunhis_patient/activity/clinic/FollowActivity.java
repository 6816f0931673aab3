/*
 * Shows the doctors the signed-in patient follows, fetched from the clinic server as a list of
 * follow records. onCreate wires the back button and the list, then calls getDoctorList, which
 * posts device info to a URL carrying the user id and swaps the parsed records into items.
 * CustomAdapter reads items and draws one card per record: a doctor summary, a picture and a
 * five-icon rating. Tapping a card opens the doctor's home page for a result, and any return
 * through onActivityResult fetches the list again.
 */
package com.raltafen.yunhis_patient.activity.clinic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.activity.doctor.HomePageActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Follow;
import com.raltafen.yunhis_patient.bo.SearchDoctor;
import com.raltafen.yunhis_patient.util.DensityUtil;
import com.raltafen.yunhis_patient.util.NetworkUtil;
import com.raltafen.yunhis_patient.util.StringUtil;
import com.raltafen.yunhis_patient.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and used as the Context for dialogs, toasts, inflation, Glide and intents,
	 * including by the inner adapter.
	 */
	private static BaseActivity instance;

	ListView doctorList;
	CustomAdapter mAdapter;
	/**
	 * The adapter reads this field on every call, so assigning a new list to it and then calling
	 * notifyDataSetChanged is enough to redraw.
	 */
	ArrayList<Follow> items = new ArrayList<Follow>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow);

		instance = this;
		backBtn = (LinearLayout) $(R.id.back_btn);
		backBtn.setOnClickListener(this);

		doctorList = (ListView) $(R.id.doctor_list);
		mAdapter = new CustomAdapter();
		doctorList.setAdapter(mAdapter);

		// The empty view is attached before the first fetch, so the placeholder shows while items
		// is still empty and stays if the server returns no follows.
		initListView();
		getDoctorList();
	}
	
	/**
	 * Uses the shared placeholder layout with its own text; ListView shows it whenever the adapter
	 * count is 0.
	 */
	public void initListView() {
		View view = $(R.id.listview_placeholder);
		TextView textView = (TextView) view.findViewById(R.id.listview_placeholder_text);
		textView.setText("暂无数据");
		doctorList.setEmptyView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Returns the most recently created instance, or null before any onCreate has run.
	 */
	public static BaseActivity getInstance() {
		return instance;
	}

	/**
	 * Reuses a loading dialog that is already open, otherwise creates one; the success path, the
	 * error path and the outer catch each close it and reset the field to null.
	 */
	public void getDoctorList() {
		try {
			if (loading == null) {
				loading = LoadingUtil.createLoadingDialog(getInstance(), null);
			}

			Map<String, Object> map = GlobalApp.getDeviceInfo();

			// The body is just the device info map turned into JSON through Gson; the user is
			// identified only by the id in the URL path.
			JSONObject requestBody = new JSONObject(new Gson().toJson(map));

			GlobalApp.addRequest(new JsonObjectRequest(
					"http://clinic.example:8084//api/pat/follow/doctor/me/"
							+ GlobalApp.getUserId_2() + ".json", requestBody,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LoadingUtil.closeDialog(loading);
							loading = null;
							try {
								if (response.getInt("status") == 200) {
									JSONArray list = response.getJSONObject(
											"object").getJSONArray(
											"userfollows");
									// Parses object.userfollows with the date format the server
									// uses; a missing key or bad JSON throws into the catch below,
									// which logs it and keeps the old list.
									items = new GsonBuilder()
											.setDateFormat("yyyy-MM-dd HH:mm:ss")
											.create()
											.fromJson(
													list.toString(),
													new TypeToken<List<Follow>>() {
													}.getType());
									mAdapter.notifyDataSetChanged();
								} else {
									// Any status other than 200 shows the server's msg text.
									Toast.makeText(FollowActivity.getInstance(),
											response.getString("msg"),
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
							// Network failures only close the dialog and log; no toast is shown
							// here.
							LoadingUtil.closeDialog(loading);
							loading = null;
						}
					}));
		} catch (Exception e) {
			e.printStackTrace();
			LoadingUtil.closeDialog(loading);
			loading = null;
		}
	}

	/**
	 * Runs for every result code, so coming back from a doctor's page always refreshes the follow
	 * list.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getDoctorList();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so each row
			// starts from the layout's default state.
			convertView = View.inflate(FollowActivity.getInstance(),
					R.layout.list_search_doctor, null);

			TextView doctorName = (TextView) convertView
					.findViewById(R.id.doctorName);
			TextView fanNum = (TextView) convertView.findViewById(R.id.fanNum);
			TextView rate = (TextView) convertView.findViewById(R.id.rate);
			TextView deptName = (TextView) convertView
					.findViewById(R.id.deptName);
			TextView jobTitle = (TextView) convertView
					.findViewById(R.id.jobTitle);
			TextView organName = (TextView) convertView
					.findViewById(R.id.organName);
			TextView doctorIntro = (TextView) convertView
					.findViewById(R.id.doctorIntro);
			TextView speed = (TextView) convertView.findViewById(R.id.speed);

			// Records without doctor info keep the layout's blank texts and still get a click
			// handler.
			if (items.get(position).getDoctorinfo() != null) {
				SearchDoctor item = items.get(position).getDoctorinfo();

				doctorName.setText(item.getName());
				fanNum.setText(item.getFansNumber());
				rate.setText(item.getRateNumber());
				organName.setText(item.getHosp_Info());
				deptName.setText(item.getDept_Info());
				jobTitle.setText(item.getJob_Title());
				organName.setText(item.getHosp_Info());
				doctorIntro.setText(StringUtil.getStringByLength(
						item.getGood_At(), 12));
				speed.setText(item.getReturnSpeed() + "");

				// The picture is loaded only when the URL passes the check; otherwise the layout's
				// own image stays.
				if (NetworkUtil.isImagesTrue(item.getPic_Url())) {
					RoundImageView doctorPost = (RoundImageView) convertView
							.findViewById(R.id.doctorPost);
					Glide.with(FollowActivity.getInstance())
							.load(item.getPic_Url())
							.apply(new RequestOptions()
									.placeholder(R.drawable.yishen_moren)
									.error(R.drawable.yishen_moren))
							.into(doctorPost);
				}

				LinearLayout rate_count = (LinearLayout) convertView
						.findViewById(R.id.rate_count);
				// Each of five icons is filled while the remaining rating is at least 2, then 2 is
				// subtracted; e.g. rating 7 gives 7, 5, 3 filled and 1, -1 grey, so three filled
				// icons and two grey.
				double k = Double.parseDouble(item.getRateNumber());
				for (int i = 0; i < 5; i++) {
					ImageView img = new ImageView(
							FollowActivity.getInstance());
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
							DensityUtil.dip2px(FollowActivity.getInstance(),
									14), DensityUtil.dip2px(
									FollowActivity.getInstance(), 15));
					param.setMargins(0, 0, DensityUtil.dip2px(
							FollowActivity.getInstance(), 2), 0);
					img.setLayoutParams(param);
					if (k >= 2) {
						img.setImageResource(R.drawable.xin);
					} else {
						img.setImageResource(R.drawable.xinhui);
					}
					k -= 2;
					rate_count.addView(img);
				}
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FollowActivity.getInstance(),
							HomePageActivity.class);
					// The position is captured as final, so the click reads whatever record is at
					// that index in items when the tap happens.
					SearchDoctor doctor = items.get(position).getDoctorinfo();
					if (doctor == null) {
						return;
					}
					doctor.setId(items.get(position).getItem_Id());
					intent.putExtra("DOCTOR_ITEM", doctor);
					// The doctor object is sent with its id replaced by the follow record's item
					// id, and request code 0 triggers the reload in onActivityResult.
					startActivityForResult(intent, 0);
				}
			});

			return convertView;
		}
	}
}
