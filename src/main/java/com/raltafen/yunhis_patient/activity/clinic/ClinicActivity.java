/*
 * Shows the current user's unpaid consultation orders, one row each with doctor details, a minute
 * countdown to the order's deadline, a tap to pay and a cancel button. getClinicList posts the
 * device info with the user id, replaces items with the parsed list and redraws. Cancelling, a
 * finished countdown and a payment result each call getClinicList again, so the list is always
 * re-read from the server. The loading dialog is created before a request and is closed and nulled
 * on response, error or a failure to build the request. Timers started by the adapter are kept per
 * row position and all stopped in onDestroy.
 */
package com.raltafen.yunhis_patient.activity.clinic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.raltafen.yunhis_patient.activity.pay.PayActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Order;
import com.raltafen.yunhis_patient.util.DateUtil;
import com.raltafen.yunhis_patient.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClinicActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Set in onCreate and used as the Context for toasts, dialogs, row inflation and Glide, so it
	 * refers to the most recently created ClinicActivity.
	 */
	private static BaseActivity instance;
	/**
	 * Intent extra key under which a tapped Order is handed to PayActivity.
	 */
	public static final String ORDER_ITEM = "ORDER_ITEM";
	ListView clinicList;
	CustomAdapter mAdapter;

	/**
	 * Backing list of the adapter; getClinicList swaps in a new list instead of changing this one,
	 * and its positions are what cancelClinic and the timers use.
	 */
	ArrayList<Order> items = new ArrayList<Order>();
	/**
	 * Running countdowns keyed by row position; storing a new timer for a position cancels the one
	 * it replaces.
	 */
	Map<Integer, CountDownTimer> timers = new HashMap<Integer, CountDownTimer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clinic);
		instance = this;
		backBtn = (LinearLayout)$(R.id.back_btn);
		backBtn.setOnClickListener(this);
		clinicList = (ListView)$(R.id.clinicList);
		mAdapter = new CustomAdapter();
		clinicList.setAdapter(mAdapter);
		// 设置空视图
		initListView();
		// The first load starts right away; until it returns, items is empty and the placeholder
		// shows.
		getClinicList();
	}
	public void initListView(){
		View viewEmpty = $(R.id.listview_placeholder);
		TextView mTextView = (TextView) viewEmpty.findViewById(R.id.listview_placeholder_text);
		mTextView.setText("暂无订单数据");
		// The ListView shows this placeholder whenever the adapter reports zero items, for example
		// when the server returns an empty list.
		this.clinicList.setEmptyView(viewEmpty);
	}
	public void onClick(View view) {
		if (view.getId() == R.id.back_btn) {
			finish();
		}
	}

	public static BaseActivity getInstance(){
		return instance;
	}

	/**
	 * 获取待支付问诊订单列表
	 */
	public void getClinicList(){
		try{
			// A dialog still open from an earlier request is reused rather than a second one being
			// stacked on top.
			if(loading==null){
				loading = LoadingUtil.createLoadingDialog(ClinicActivity.getInstance(), null);
			}
			// The body is the device info map with the user id nested under "req"; Gson turns it
			// into a string, which is parsed again into the JSONObject that Volley needs.
			Map<String, Object> map = GlobalApp.getDeviceInfo();
			Map<String, Object> obs = new HashMap<String, Object>();
			obs.put("id", GlobalApp.getUserId_2());
			map.put("req", obs);
			String s = new Gson().toJson(map);
			JSONObject jsonObject = new JSONObject(s);
			GlobalApp.addRequest(new JsonObjectRequest("http://api.clinic.example:8084//api/pat/clinic/order/unpaid/list.json",
					jsonObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// The dialog is closed before parsing, so it goes away even if the code below
					// throws.
					LoadingUtil.closeDialog(loading);
					loading = null;
					try {

						// 正常
						if (response.getInt("status") == 200) {


							JSONObject object  = response.getJSONObject("object");
							JSONArray list = object.getJSONArray("list");


							// Dates are read with the pattern yyyy-MM-dd HH:mm:ss; the new list
							// replaces items, and notifyDataSetChanged makes the adapter read it.
							items = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(list.toString(),
									new TypeToken<List<Order>>() {
									}.getType());

							mAdapter.notifyDataSetChanged();

						} else {
							// Any status other than 200 shows the server's msg text and keeps the
							// rows already shown.
							Toast.makeText(ClinicActivity.getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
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
					Toast.makeText(ClinicActivity.getInstance(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}));
		}catch (Exception e){
			// Errors raised while building the request never reach Volley, so the dialog is closed
			// here instead.
			e.printStackTrace();
			LoadingUtil.closeDialog(loading);
			loading = null;
		}
	}

	/**
	 * 取消问诊
	 */
	public void cancelClinic(int pos){
		try{
			if(loading==null){
				loading = LoadingUtil.createLoadingDialog(ClinicActivity.getInstance(), null);
			}
			final int pos_ = pos;
			Map<String, Object> map = GlobalApp.getDeviceInfo();
			Map<String, Object> obs = new HashMap<String, Object>();
			// The order id is read when this method is called; pos must be a valid index into the
			// current items, or get throws and the catch below closes the dialog.
			obs.put("orderId",items.get(pos_).getOrder_Id());
			map.put("req", obs);
			String s = new Gson().toJson(map);
			JSONObject jsonObject = new JSONObject(s);
			GlobalApp.addRequest(new JsonObjectRequest("http://api.clinic.example:8084//api/clinic/cancel.json",
					jsonObject, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					LoadingUtil.closeDialog(loading);
					loading = null;
					try {

						// 正常
						if (response.getInt("status") == 200) {
							// On success the row is not removed locally; the whole list is fetched
							// again.
							getClinicList();
						} else {
							Toast.makeText(ClinicActivity.getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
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
					Toast.makeText(ClinicActivity.getInstance(), "取消订单失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}));
		}catch (Exception e){
			e.printStackTrace();
			LoadingUtil.closeDialog(loading);
			loading = null;
		}
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list reloads only when PayActivity finishes with its PAY_ACTIVITY result code; any
		// other result leaves the list unchanged.
		if (resultCode == PayActivity.PAY_ACTIVITY) {
			getClinicList();
		}
	}

	@Override
	protected void onDestroy() {
		// Every stored countdown is stopped so that none keeps ticking or calls getClinicList
		// after the screen is destroyed.
		for (CountDownTimer t : timers.values()) {
			t.cancel();
		}
		timers.clear();
		super.onDestroy();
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
		public View getView(final int pos_ , View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is ignored, so the view captured
			// by the timer and the listeners belongs to this call alone.
			final View finalConvertView = View.inflate(ClinicActivity.getInstance(), R.layout.list_clinic_order, null);

			Order item = items.get(pos_);
			((TextView)finalConvertView.findViewById(R.id.doctor_name)).setText(item.getDoctor_Name());
			((TextView)finalConvertView.findViewById(R.id.job_title)).setText(item.getJob_Title());
			((TextView)finalConvertView.findViewById(R.id.clinic_title)).setText(item.getOrder_Title());
			((TextView)finalConvertView.findViewById(R.id.clinic_price)).setText(""+item.getOrder_Fee_Own());
			((TextView)finalConvertView.findViewById(R.id.clinic_time)).setText(item.getCr_Time());

			//设置问诊类型 1复诊
			if (item.getClinic_Type() == 10){
				// Only clinic type 10 gets a label: is-further 1 and 2 have their own labels and
				// any other value gets the picture-and-text label; other types hide the label.
				switch (item.getIs_Further()){
					case 1:
						((TextView)finalConvertView.findViewById(R.id.clinic_type)).setText("复诊");
						break;
					case 2:
						((TextView)finalConvertView.findViewById(R.id.clinic_type)).setText("义诊");
						break;
					default:
						((TextView)finalConvertView.findViewById(R.id.clinic_type)).setText("图文问诊");
				}

			}else{
				((TextView)finalConvertView.findViewById(R.id.clinic_type)).setVisibility(View.GONE);
			}

			//倒计时
			try{
				// The deadline comes from the ch time string, and time is the milliseconds left;
				// for example, a deadline of 10:30:00 with the time now 10:00:00 gives 1,800,000.
				Date endDate = DateUtil.StringDateFormat.parse(item.getCh_Time());
				Date nowDate = new Date();
				long time = endDate.getTime() - nowDate.getTime();
				//倒计时
				CountDownTimer timer = new CountDownTimer(time, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Shows the minutes within the current hour by subtracting whole hours and
						// dividing the rest by 60,000; for example, 5,400,000 ms is 1 hour plus
						// 1,800,000, so the view shows 30.
						int mins = (int) (millisUntilFinished - ((int) millisUntilFinished / (1000 * 60 * 60) * (1000 * 60 * 60))) / (1000 * 60);
						((TextView)finalConvertView.findViewById(R.id.countdownMinute)).setText(mins + "");
					}
					// When the countdown reaches zero, the list is fetched again from the server.
					@Override
					public void onFinish() {
						((ClinicActivity)ClinicActivity.getInstance()).getClinicList();
					}
				};
				// If the deadline has already passed (time <= 0), no timer starts and the minute
				// field keeps its layout default.
				if (time > 0) {
					// put returns the timer already stored for this position, which is cancelled
					// so that repeated getView calls for one row don't leave several timers
					// running.
					CountDownTimer old = timers.put(pos_, timer.start());
					if (old != null) {
						old.cancel();
					}
				}
			}catch (ParseException pe){
				pe.printStackTrace();
			}

			Glide.with(getInstance()).load(item.getDoctor_Img())
					.apply(new RequestOptions()
							.placeholder(R.drawable.yishen_moren)
							.error(R.drawable.yishen_moren))
					.into((RoundImageView) finalConvertView.findViewById(R.id.post));
			// Tapping the row opens PayActivity for a result, passing the Order read at tap time;
			// onActivityResult then decides whether to reload.
			finalConvertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent =  new Intent(ClinicActivity.getInstance(),PayActivity.class);
					intent.putExtra(ORDER_ITEM, items.get(pos_));
					intent.putExtra("ORDER_TYPE", "CLINIC");
					startActivityForResult(intent, 0);
				}
			});

			// Cancelling asks for confirmation first; only OK calls cancelClinic, and the negative
			// button just closes the dialog.
			finalConvertView.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ClinicActivity.getInstance());
					builder.setTitle("提示");
					builder.setMessage("确认取消该订单吗？");
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancelClinic(pos_);
						}
					});
					builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
				}
			});


			return finalConvertView;
		}

	}

}
