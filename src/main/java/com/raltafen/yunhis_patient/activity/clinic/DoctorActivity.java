/*
 * Lists the doctors in the current user's history and opens a chat with the doctor whose row is
 * tapped. getDoctorList fetches the doctor records and replaces items for the adapter. A row tap
 * calls initChat, which asks the server for the chat session with that doctor, stores the returned
 * clinic info in the clinic field and then calls goChat. goChat builds the ChatActivity intent
 * from that clinic, posts a chat init request and starts the chat only when the server answers
 * with status 200. getDoctorList and initChat close and null the shared loading dialog on
 * response, on error or when building the request fails.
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
import com.raltafen.yunhis_patient.activity.chat.ChatActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Clinic;
import com.raltafen.yunhis_patient.bo.SearchDoctor;
import com.raltafen.yunhis_patient.util.DensityUtil;
import com.raltafen.yunhis_patient.util.IMUtil;
import com.raltafen.yunhis_patient.util.NetworkUtil;
import com.raltafen.yunhis_patient.util.RedDotUtil;
import com.raltafen.yunhis_patient.util.StringUtil;
import com.raltafen.yunhis_patient.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and used as the Context for toasts, the loading dialog, row inflation, star
	 * icons and Glide.
	 */
	private static BaseActivity instance;
	ListView doctorList;
	CustomAdapter mAdapter;
	/**
	 * Clinic info from the last successful chat session request; goChat reads every chat intent
	 * extra from it, so it must be set before goChat runs.
	 */
	Clinic clinic;
	/**
	 * Backing list of the adapter, replaced as a whole by getDoctorList; initChat uses a row's
	 * position to index it.
	 */
	ArrayList<SearchDoctor> items = new ArrayList<SearchDoctor>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor);
		instance = this;
		backBtn = (LinearLayout) $(R.id.back_btn);
		backBtn.setOnClickListener(this);
		doctorList = (ListView) $(R.id.doctor_list);
		mAdapter = new CustomAdapter();
		doctorList.setAdapter(mAdapter);
		// 设置空视图
		initListView();
		// The first load starts right away; until it returns, items is empty and the placeholder
		// shows.
		getDoctorList();
	}

	public void initListView() {
		View viewEmpty = $(R.id.listview_placeholder);
		TextView mTextView = (TextView) viewEmpty.findViewById(R.id.listview_placeholder_text);
		mTextView.setText("暂无数据");
		// The placeholder shows whenever the adapter reports zero doctors.
		this.doctorList.setEmptyView(viewEmpty);
	}

	public void onClick(View view) {
		if (view.getId() == R.id.back_btn) {
			finish();
		}
	}

	public static BaseActivity getInstance() {
		return instance;
	}

	/**
	 * 获取医生历史
	 */
	public void getDoctorList() {
		try {
			if (loading == null) {
				loading = LoadingUtil.createLoadingDialog(getInstance(), null);
			}
			// The body is the device info map with the user id nested under "req"; it goes through
			// Gson into a JSON string and then into the JSONObject that Volley posts.
			Map<String, Object> map = GlobalApp.getDeviceInfo();
			Map<String, Object> obs = new HashMap<String, Object>();
			obs.put("id", GlobalApp.getUserId_2());
			map.put("req", obs);
			String s = new Gson().toJson(map);
			JSONObject jsonObject = new JSONObject(s);
			GlobalApp.addRequest(new JsonObjectRequest("http://api.clinic.example:8084//api/pat/doctor/history.json",
					jsonObject, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LoadingUtil.closeDialog(loading);
							loading = null;
							try {

								// 正常
								if (response.getInt("status") == 200) {
									JSONObject obj = response.getJSONObject("object");
									// Doctors come from the doctorinfos array inside object, and
									// Gson reads their dates with the pattern yyyy-MM-dd HH:mm:ss.
									JSONArray list = obj.getJSONArray("doctorinfos");

									items = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
											.fromJson(list.toString(), new TypeToken<List<SearchDoctor>>() {
											}.getType());
									mAdapter.notifyDataSetChanged();

								} else {
									// Any status other than 200 shows the server's msg text and
									// keeps the doctors already listed.
									Toast.makeText(DoctorActivity.getInstance(), response.getString("msg"), Toast.LENGTH_SHORT)
											.show();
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
					Toast.makeText(DoctorActivity.getInstance(), "网络连接失败", Toast.LENGTH_SHORT).show();
				}
			}));
		} catch (Exception e) {
			// Errors raised while building the request never reach Volley, so the dialog is closed
			// here instead.
			e.printStackTrace();
			LoadingUtil.closeDialog(loading);
			loading = null;
		}
	}

	public void initChat(final int pos_) {
		try {
			if (loading == null) {
				loading = LoadingUtil.createLoadingDialog(getInstance(), null);
			}
			Map<String, Object> map = GlobalApp.getDeviceInfo();
			Map<String, Object> obs = new HashMap<String, Object>();
			obs.put("userId", GlobalApp.getUserId_2());
			// The doctor id comes from the tapped row and is sent with the user id and the fixed
			// role "patient"; a position outside items throws, and the outer catch closes the
			// dialog.
			obs.put("docId", items.get(pos_).getId());
			obs.put("role", "patient");
			map.put("req", obs);
			String s = new Gson().toJson(map);
			JSONObject jsonObject = new JSONObject(s);
			GlobalApp.addRequest(new JsonObjectRequest("http://api.clinic.example:8084//api/clinic/get/chatSession.json",
					jsonObject, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LoadingUtil.closeDialog(loading);
							loading = null;
							try {
								// 正常
								if (response.getInt("status") == 200) {
									final JSONObject object = response.getJSONObject("object");
									JSONObject clinic_info = object.getJSONObject("clinic_info");
									// clinic_info is stored in the field because goChat, called
									// next, builds the chat intent from it.
									clinic = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
											.fromJson(clinic_info.toString(), new TypeToken<Clinic>() {
											}.getType());

									goChat();
								} else {
									Toast.makeText(DoctorActivity.getInstance(), response.getString("msg"), Toast.LENGTH_SHORT)
											.show();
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
					Toast.makeText(DoctorActivity.getInstance(), "网络连接失败", Toast.LENGTH_SHORT).show();
				}
			}));
		} catch (Exception e) {
			e.printStackTrace();
			LoadingUtil.closeDialog(loading);
			loading = null;
		}
	}

	public void goChat() {
		// 获取离线消息
		ArrayList<ECMessage> messages = IMUtil.getOfflineMessage(clinic.getDoctor_Id());
		// Offline messages for the clinic's doctor are read before the init request and go into
		// the intent, along with the user, clinic, doctor and register ids and the Clinic object
		// itself.
		final Intent intent_ = new Intent(DoctorActivity.getInstance(), ChatActivity.class);
		intent_.putExtra("USER_ID", clinic.getUser_Id());
		intent_.putExtra("USER_NAME", clinic.getUser_Name());
		intent_.putExtra("CLINIC_ID", clinic.getClinic_Id());
		intent_.putExtra("DOCTOR_ID", clinic.getDoctor_Id());
		intent_.putExtra("REGISTER_ID", clinic.getRegister_Id());
		intent_.putExtra("DOCTOR_ITEM", clinic);
		intent_.putExtra("OFFLINE_MESSAGE", messages);
		// This call runs before the init request is sent, so it happens even if the chat screen
		// never opens.
		RedDotUtil.setListRedDotAndListItem(4);

		Map<String, Object> map;
		try {
			map = GlobalApp.getDeviceInfo();
			Map<String, Object> obs = new HashMap<String, Object>();
			obs.put("clinicId", clinic.getClinic_Id());
			obs.put("registerId", clinic.getRegister_Id());
			obs.put("docId", clinic.getDoctor_Id());
			map.put("req", obs);
			String s = new Gson().toJson(map);
			JSONObject jsonObject = new JSONObject(s);
			// The init request carries the clinic, register and doctor ids; a network error is
			// only printed to the log, and the chat opens only from the success branch.
			GlobalApp.addRequest(new JsonObjectRequest("http://api.clinic.example:8084//api/clinic/chat/pat/init.json",
					jsonObject, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					LoadingUtil.closeDialog(loading);
					loading = null;
					try {

						// 正常
						if (response.getInt("status") == 200) {
							JSONObject object = response.getJSONObject("object");
							// If object or counter is missing, getJSONObject throws and
							// startActivity is skipped, so the chat does not open.
							JSONObject counter = object.getJSONObject("counter");
							startActivity(intent_);
						} else {
							Toast.makeText(DoctorActivity.getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
				}
			}));
		} catch (Exception e) {
			e.printStackTrace();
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
		public View getView(final int pos_, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is ignored, so the star icons
			// added below never pile up on a reused view.
			final View finalConvertView = View.inflate(DoctorActivity.getInstance(), R.layout.list_search_doctor, null);
			TextView doctor_name = (TextView) finalConvertView.findViewById(R.id.doctorName);
			TextView fans_num = (TextView) finalConvertView.findViewById(R.id.fanNum);
			TextView rate_num = (TextView) finalConvertView.findViewById(R.id.rate);
			TextView dept_name = (TextView) finalConvertView.findViewById(R.id.deptName);
			TextView job_title = (TextView) finalConvertView.findViewById(R.id.jobTitle);
			TextView organName = (TextView) finalConvertView.findViewById(R.id.organName);
			TextView good_at = (TextView) finalConvertView.findViewById(R.id.doctorIntro);
			TextView returnSpeed = (TextView) finalConvertView.findViewById(R.id.speed);
			SearchDoctor item;
			// A null entry leaves the row with its layout defaults, but the row can still be
			// tapped to open a chat.
			if (items.get(pos_) != null) {
				item = items.get(pos_);
				doctor_name.setText(item.getName());
				fans_num.setText(item.getFansNumber());
				rate_num.setText(item.getRateNumber());
				organName.setText(item.getHosp_Info());
				dept_name.setText(item.getDept_Info());
				job_title.setText(item.getJob_Title());
				organName.setText(item.getHosp_Info());
				good_at.setText(StringUtil.getStringByLength(item.getGood_At(), 12));
				returnSpeed.setText(item.getReturnSpeed() + "");
				//头像
				try {
					// The avatar loads only when NetworkUtil.isImagesTrue accepts the URL,
					// otherwise the layout's image stays; an exception here is logged and the rest
					// of the row is still filled in.
					if (NetworkUtil.isImagesTrue(item.getPic_Url())) {
						RoundImageView post = (RoundImageView) finalConvertView.findViewById(R.id.doctorPost);
						Glide.with(getInstance()).load(item.getPic_Url())
								.apply(new RequestOptions()
										.placeholder(R.drawable.yishen_moren)
										.error(R.drawable.yishen_moren))
								.into(post);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				//按评分显示5颗星
				LinearLayout rateCount = (LinearLayout) finalConvertView.findViewById(R.id.rate_count);
				// The rating text must be numeric for parseDouble; it is then used as points for
				// the star loop.
				double rate = Double.parseDouble(item.getRateNumber());
				// Draws five icons worth 2 points each: an icon is filled while at least 2 points
				// remain, then 2 is subtracted. For example, 7.0 gives filled at 7, 5 and 3, then
				// grey at 1 and -1, so three filled and two grey.
				for (int i = 0; i < 5; i++) {
					ImageView imageView = new ImageView(getInstance());
					// Each icon is 14 by 15 dp with a 2 dp right margin, converted to pixels
					// through DensityUtil.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(getInstance(), 14), DensityUtil.dip2px(getInstance(), 15));
					lp.setMargins(0, 0, DensityUtil.dip2px(getInstance(), 2), 0);
					imageView.setLayoutParams(lp);
					if (rate >= 2) {
						imageView.setImageResource(R.drawable.xin);
					} else {
						imageView.setImageResource(R.drawable.xinhui);
					}
					rate = rate - 2;
					rateCount.addView(imageView);
				}
			}

			// Tapping a row calls initChat with this position, which leads through goChat to the
			// chat screen.
			finalConvertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					initChat(pos_);
				}
			});
			return finalConvertView;
		}

	}

}
