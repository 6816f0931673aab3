/*
 * Lists inquiry forms for a department, and offers a department picker. The list shows twenty
 * placeholder titles built in onCreate rather than fetched data. The picker opens
 * SelectDepartmentActivity for a result, and onActivityResult writes the returned DEPERTMENT
 * string into the label. Each row opens InquiryFormOthersActivity without an INQUIRY_FORM extra.
 */
package com.raltafen.yunhis_patient.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.syvovex.xlistview.XListView;

import java.util.ArrayList;

public class InquiryListDepartmentActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
	
	ArrayList<String> items = new ArrayList<String>();
	XListView bounceListView;
	InquiryListAdapter mAdapter;
	private static BaseActivity instance;
	LinearLayout selectDepartmentBtn;
	TextView departmentTextview;
	/**
	 * Request code for the department picker; onActivityResult switches on it.
	 */
	public static final int SELECT_DEPARTMENT_ACTIVITY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inquiry_list_department);
		instance = InquiryListDepartmentActivity.this;
		
		
		bounceListView = (XListView) $(R.id.bounceListView);
		// Both pull gestures are turned off, which is why onRefresh and onLoadMore are empty.
		bounceListView.setPullRefreshEnable(false );
		bounceListView.setPullLoadEnable(false);
		bounceListView.setXListViewListener(InquiryListDepartmentActivity.this);
		
		selectDepartmentBtn = (LinearLayout) $(R.id.selectDepartmentBtn);
		selectDepartmentBtn.setOnClickListener(this);
		departmentTextview = (TextView) $(R.id.departmentTextview);
		
		// i runs from 1 to 20, giving "inquiry form 1" through "inquiry form 20".
		for (int i = 1; i < 21; i++) {
			items.add("inquiry form " + i);
		}

		mAdapter = new InquiryListAdapter();
		Handler handler = new Handler();
		// A zero delay still queues the adapter assignment on the main thread, so it runs after
		// onCreate returns rather than immediately.
		handler.postDelayed(new Runnable() {
			public void run() {
				bounceListView.setAdapter(mAdapter);
			}
		}, 0);
		
		backBtn = (LinearLayout) $(R.id.back_btn);
		backBtn.setOnClickListener(this);
		
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_btn:
					finish();
					break;
			case R.id.selectDepartmentBtn:
				startActivityForResult(new Intent( getInstance(),SelectDepartmentActivity.class),SELECT_DEPARTMENT_ACTIVITY);			
				break;
		}
		
	}

	private class InquiryListAdapter extends BaseAdapter {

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
			// Every row reports id 0; nothing here reads item ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is never reused.
			View view = LayoutInflater.from(getInstance()).inflate(R.layout.list_inquiry_list, null); 
			TextView inquiry_name = (TextView) view.findViewById(R.id.inquiry_name);
			inquiry_name.setText(items.get(position));
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the detail screen with no INQUIRY_FORM extra attached.
					Intent i = new Intent(getInstance(), InquiryFormOthersActivity.class);
					startActivity(i);
				}
			});
			return view;
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {

	}
	public static BaseActivity getInstance() {
		return instance;
	}
	
	/**
	 * 接收科室选择页数据
	 * 
	 * */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode) {
			case SELECT_DEPARTMENT_ACTIVITY:
				// A null result Intent leaves the label as it was.
				if( data != null ){
					departmentTextview.setText(data.getStringExtra(SelectDepartmentActivity.DEPERTMENT));
				}
				break;
			default:	
				break;
		}
	}
	
	

}
