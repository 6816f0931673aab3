/*
 * Lets the user name a new patient group, collect its members and save it. Members are picked one
 * at a time in AllPatientAddPatientActivity, which receives the current items so it can refuse
 * duplicates. The picker returns a single Follower that onActivityResult appends. The sideslip
 * list shows items through CustomAdapter, whose delete action removes a member after confirmation.
 * saveGroup validates the name, posts it with the member ids and, on success, reports result code
 * 10 so the group list reloads.
 */
package com.raltafen.yunhis_patient.activity.patient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Follower;
import com.google.gson.Gson;
import com.syvovex.loading.LoadingUtil;
import com.syvovex.sidesliplistview.SideslipListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *   添加分组界面 
 */
public class AllPatientAddGroupActivity extends BaseActivity implements
		OnClickListener {
	private static BaseActivity instance;
	public static final String PATIENT_LIST = "PATIENT_LIST";
	/**
	 * Used as the result code on a successful save, not as a request code; AllPatientActivity
	 * reloads its groups when it sees this value.
	 */
	public static final int ALL_PATIENT_ADD_GROUP_ACTIVITY = 10;
	EditText groupName;
	SideslipListView mSideslipListView;
	TextView addPatientBtn;
	TextView saveBtn;
	CustomAdapter slideAdapter;

	/**
	 * Members chosen so far, in the order added; the adapter, the picker intent and saveGroup all
	 * read this same list.
	 */
	ArrayList<Follower> items = new ArrayList<Follower>();
	/**
	 * Rebuilt from items on every save, so it only holds meaningful data during saveGroup.
	 */
	ArrayList<String> memberIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_manage_add_group);
		instance = this;

		// 初始化界面
		backBtn = (LinearLayout) $(R.id.back_btn);
		backBtn.setOnClickListener(this);
		saveBtn = (TextView) $(R.id.saveBtn);
		saveBtn.setOnClickListener(this);
		addPatientBtn = (TextView) $(R.id.addPatientBtn);
		addPatientBtn.setOnClickListener(this);
		mSideslipListView = (SideslipListView) $(R.id.slideListView);
		slideAdapter = new CustomAdapter();
		groupName = (EditText) $(R.id.groupName);

		// 初始化滑动菜单
		Handler handler = new Handler();
		// Even with a zero delay, the adapter is attached on a later pass of the main looper,
		// after onCreate has returned, never inside it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mSideslipListView.setAdapter(slideAdapter);
			}
		}, 0);
	}

	@Override
	public void onClick(View v) {
		Intent it = null;

		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;

		case R.id.addPatientBtn:
			it = new Intent(AllPatientAddGroupActivity.getInstance(),
					AllPatientAddPatientActivity.class);
			// Passes the current members so the picker can reject a patient already in the group.
			it.putExtra(PATIENT_LIST, items);
			// Request code 0 is never checked; onActivityResult looks only at the result code.
			startActivityForResult(it, 0);
			break;

		case R.id.saveBtn:
			saveGroup();
			break;
		}
	}

	public static BaseActivity getInstance() {
		return instance;
	}

	/**
	 * Exposes items to the sideslip list; getView inflates a new row each time instead of reusing
	 * convertView.
	 */
	private class CustomAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int pos) {
			return items.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			// The delete handler below captures pos, so it refers to the index at the time this
			// row was built; notifyDataSetChanged after a removal rebuilds the rows, which keeps
			// later indexes aligned with items.
			View itemView = View.inflate(
					AllPatientAddGroupActivity.getInstance(),
					R.layout.list_group_manage_add_group, null);
			((TextView) itemView.findViewById(R.id.patient_name))
					.setText(items.get(pos).getName());
			((TextView) itemView.findViewById(R.id.patient_remark))
					.setText(items.get(pos).getRemark());
			final TextView txtv_delete = (TextView) itemView
					.findViewById(R.id.txtv_delete);
			txtv_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							AllPatientAddGroupActivity.getInstance());
					builder.setTitle("提示");
					builder.setMessage("确认要删除该患者吗?");
					builder.setPositiveButton(
							android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									txtv_delete.setEnabled(false);
									txtv_delete.setText("正在刪除");
									// The toast text comes from Follower's toString, not from
									// getName.
									Toast.makeText(
											AllPatientAddGroupActivity
													.getInstance(),
											items.get(pos) + "被删除了",
											Toast.LENGTH_SHORT).show();
									items.remove(pos);
									notifyDataSetChanged();
								}
							});
					builder.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder.create().show();
					// The dialog does not block, so the slid-open row is closed at once, before
					// the user picks OK or Cancel.
					mSideslipListView.turnNormal();
				}
			});

			return itemView;
		}
	}

	/**
	 * Validates the name, then posts the device info map plus a req entry holding groupName and
	 * memberIds. For example, a group named Ward A with member ids 7 and 9 sends req = {groupName:
	 * "Ward A", memberIds: ["7", "9"]} alongside the device fields. An empty member list passes
	 * validation.
	 */
	public void saveGroup() {
		if (loading == null)
			loading = LoadingUtil.createLoadingDialog(
					AllPatientAddGroupActivity.getInstance(), null);
		try {
			// The name is compared as typed, so a name made only of spaces passes this check.
			if (groupName.getText().toString().equals("")) {
				Toast.makeText(AllPatientAddGroupActivity.getInstance(),
						"分组名不能为空", Toast.LENGTH_SHORT).show();
				LoadingUtil.closeDialog(loading);
				loading = null;
				return;
			}
			// The default-group label is rejected, so a user-created group can never share that
			// name.
			if (groupName.getText().toString().equals("默认分组")) {
				Toast.makeText(AllPatientAddGroupActivity.getInstance(),
						"分组名不符合规范", Toast.LENGTH_SHORT).show();
				LoadingUtil.closeDialog(loading);
				loading = null;
				return;
			}
			// Clearing keeps ids from an earlier failed attempt from being sent twice.
			memberIds.clear();
			for (Follower follower : items) {
				memberIds.add(follower.getId());
			}
			Map<String, Object> args = GlobalApp.getDeviceInfo();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("groupName", groupName.getText().toString());
			map.put("memberIds", memberIds);
			args.put("req", map);
			JSONObject json = new JSONObject(new Gson().toJson(args));
			GlobalApp.addRequest(new JsonObjectRequest("http://www.telehealth.example:8084//api/doc/"
					+ GlobalApp.getUserId_2()
					+ "/group/post.json", json,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LoadingUtil.closeDialog(loading);
							loading = null;
							try {
								// On any other status the dialog closes, but the screen stays open
								// and shows no message.
								if (response.getInt("status") == 200) {
									setResult(
											AllPatientAddGroupActivity.ALL_PATIENT_ADD_GROUP_ACTIVITY,
											null);
									finish();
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
							Toast.makeText(AllPatientAddGroupActivity.this,
									"保存失败", Toast.LENGTH_SHORT).show();
						}
					}));
		} catch (Exception e) {
			e.printStackTrace();
			LoadingUtil.closeDialog(loading);
			loading = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 is what the picker sets when a patient is tapped; a back press returns
		// RESULT_CANCELED, so nothing is added and data is not read.
		if (resultCode == AllPatientAddPatientActivity.ALL_PATIENT_ADD_PATIENT_ACTIVITY) {
			Follower follower = (Follower) data
					.getSerializableExtra(AllPatientAddPatientActivity.PATIENT_ITEM);
			items.add(follower);
			slideAdapter.notifyDataSetChanged();
		}
	}
}
