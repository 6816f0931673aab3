/*
 * Lists the doctor's saved quick replies, lets the user delete one from a swipe-revealed button,
 * and opens QuickReplyDetailActivity to add one. The list is fetched from the server in onStart,
 * so it reloads each time the screen comes back into view, including after an add. When started
 * with REQUEST_CODE 10, tapping a reply returns its text to the caller with result code 30 and
 * closes the screen; otherwise taps on the text do nothing.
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
import com.raltafen.yunhis_patient.bo.Reply;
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

public class QuickReplyActivity extends BaseActivity implements View.OnClickListener {

	private static BaseActivity instance;
	
	public static final String REQUEST_CODE = "REQUEST_CODE";
	public static final String REPLY_TEXT = "REPLY_TEXT";
	/**
	 * Read from the launching Intent, and -1 when absent. Only 10 turns a tap on a reply into a
	 * returned result.
	 */
	private int requestCode = -1;

	LinearLayout addBtn;
	LinearLayout replyList;
	SideslipListView mSideslipListView;
	CustomAdapter slideAdapter;
	/**
	 * Replaced wholesale by each successful load. The adapter reads this field directly, so the
	 * assignment must come before notifyDataSetChanged.
	 */
	ArrayList<Reply> items = new ArrayList<Reply>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_reply);
		instance = this;
		requestCode = this.getIntent().getIntExtra(REQUEST_CODE, -1);
		backBtn = (LinearLayout) $(R.id.back_btn);
		backBtn.setOnClickListener(this);
		addBtn = (LinearLayout) $(R.id.addBtn);
		addBtn.setOnClickListener(this);
		mSideslipListView = (SideslipListView) $(R.id.slideListView);
		slideAdapter = new CustomAdapter();
		mSideslipListView.setAdapter(slideAdapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		getQuickReply();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.back_btn:

			finish();
			break;

		case R.id.addBtn:

			startActivity(new Intent(getInstance(),
					QuickReplyDetailActivity.class));
			break;
			
		default:
			break;
		}

	}

	public static BaseActivity getInstance() {
		return instance;
	}

	public void getQuickReply() {

		try {

			String reqUrl = "http://www.followup-server.example:8084//api/dic/sheet/prepare/list.json";

			if (loading == null) {
				loading = LoadingUtil.createLoadingDialog(getInstance(), null);
			}

			Map<String, Object> commonInputData = GlobalApp.getDeviceInfo();

			Map<String, Object> inputData = new HashMap<String, Object>();
			// docId and questionId "20000" match what QuickReplyDetailActivity saves, so replies
			// added there show up in this list.
			inputData.put("docId", GlobalApp.getUserId_2());
			inputData.put("questionId", "20000");
			commonInputData.put("req", inputData);

			JSONObject jsonRequest = new JSONObject(new Gson()
					.toJson(commonInputData));

			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					reqUrl, jsonRequest, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {

							LoadingUtil.closeDialog(loading);
							loading = null;
							try {
								int status = response.getInt("status");
								if (status == 200) {
									// Expects {"status":200, "object": {"list": [...]}}, and the
									// date format must match how the server writes Reply dates. A
									// missing field throws into the catch, and the old list stays
									// shown.
									JSONArray array = response
											.getJSONObject("object")
											.getJSONArray("list");
									Gson gson = new GsonBuilder()
											.setDateFormat(
													"yyyy-MM-dd HH:mm:ss")
											.create();
									items = gson
											.fromJson(
													array.toString(),
													new TypeToken<List<Reply>>() {
													}.getType());
									slideAdapter.notifyDataSetChanged();
								} else {
									Toast.makeText(getInstance(),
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
							LoadingUtil.closeDialog(loading);
							loading = null;
						}
					});

			GlobalApp.addRequest(jsonObjectRequest);
		} catch (Exception e) {
			e.printStackTrace();
			LoadingUtil.closeDialog(loading);
			loading = null;
		}

	}

	public void deleteQuickReply(Reply reply) {

		try {

			String reqUrl = "http://www.followup-server.example:8084//api/dic/sheet/prepare/del.json";

			if (loading == null) {
				loading = LoadingUtil.createLoadingDialog(getInstance(), null);
			}

			Map<String, Object> commonInputData = GlobalApp.getDeviceInfo();

			Map<String, Object> inputData = new HashMap<String, Object>();
			// Deletes by the reply's server id, not by its list position.
			inputData.put("prepareId", reply.getId());
			commonInputData.put("req", inputData);

			JSONObject jsonRequest = new JSONObject(new Gson()
					.toJson(commonInputData));

			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					reqUrl, jsonRequest,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {

							LoadingUtil.closeDialog(loading);
							loading = null;
							try {
								int status = response.getInt("status");
								if (status == 200) {
									// Success reloads the whole list from the server rather than
									// removing the row locally.
									getQuickReply();
								} else {
									Toast.makeText(getInstance(),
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
							LoadingUtil.closeDialog(loading);
							loading = null;
							// Redraws the list. Because getView inflates new rows, the disabled
							// deleting label on the row is reset and the user can try again.
							slideAdapter.notifyDataSetChanged();
						}
					});

			GlobalApp.addRequest(jsonObjectRequest);
		} catch (Exception e) {
			e.printStackTrace();
			LoadingUtil.closeDialog(loading);
			loading = null;
		}

	}

	/**
	 * Reads the outer items field on every call, so it follows each replaced list without being
	 * handed a new one.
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
			// The position doubles as the id; rows carry no stable id.
			return position;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {

			// Inflates a fresh row on every call and ignores convertView, so no state set on a row
			// survives a redraw.
			View view = View.inflate(QuickReplyActivity.getInstance(),
					R.layout.list_quick_reply, null);
			TextView replyText = (TextView) view.findViewById(R.id.reply_text);
			replyText.setText(items.get(pos).getContent());
			final TextView txtv_delete = (TextView) view
					.findViewById(R.id.txtv_delete);
			txtv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirms first. OK disables the button, shows a deleting label and sends the
					// delete for this row's reply; Cancel does nothing.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							QuickReplyActivity.getInstance());
					builder.setTitle("提示");
					builder.setMessage("确认要删除这条回复吗?");
					builder.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									txtv_delete.setEnabled(false);
									txtv_delete.setText("正在刪除");
									deleteQuickReply(items.get(pos));
								}
							});
					builder.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder.create().show();
					// Called as soon as the dialog appears, without waiting for the user's choice.
					mSideslipListView.turnNormal();

				}
			});
			replyText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A caller passes 10 under REQUEST_CODE to pick a reply; the text goes back
					// under REPLY_TEXT with result code 30.
					if (requestCode == 10) {
						Intent intent = new Intent();
						intent.putExtra(REPLY_TEXT, items.get(pos).getContent());
						setResult(30, intent);
						finish();
					}
				}
			});
			return view;
		}
	}

}
