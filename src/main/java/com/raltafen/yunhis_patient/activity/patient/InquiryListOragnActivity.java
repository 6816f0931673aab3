/*
 * Lists the organization's inquiry forms, with the same fetch-and-render flow as the personal
 * list. The difference is an empty req and rows that open InquiryFormOthersActivity.
 * getInquiryList posts to the sheet list endpoint, parses object.sheets into items and calls
 * initInquiryList. When a detail screen returns INQUIRY_FORM_OTHERS_ACTIVITY after a successful
 * copy, onActivityResult requests the list again.
 */
package com.raltafen.yunhis_patient.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.InquiryForm;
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

public class InquiryListOragnActivity extends BaseActivity implements View.OnClickListener {
	ArrayList<InquiryForm> items = new ArrayList<InquiryForm>();	//问诊单列表
	LinearLayout inquiryList;
	TextView inquiryListDepartmentBtn;
	InquiryForm inquiryForm;	//问诊单
	private static BaseActivity instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inquiry_list_organ);
		instance = InquiryListOragnActivity.this;
		// The container id here is inquiry_list, not the inquiryList id used in the personal
		// list's layout.
		inquiryList = (LinearLayout) $(R.id.inquiry_list);
		backBtn = (LinearLayout) $(R.id.back_btn);
		backBtn.setOnClickListener(this);
		
		getInquiryList();
		
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener.
		if( v.getId() == R.id.back_btn ){
			finish();
		}
	}
	
	public static BaseActivity getInstance() {
		return instance;
	}

	/*
	 * 获取问诊单列表（机构）
	 * List<InquiryForm> sheets;
	 * 
	 * */
	public void getInquiryList(){
		try{
			// Created only when no dialog is held; every response, error and exception path closes
			// it and resets it to null.
			if( loading == null ){
				loading = LoadingUtil.createLoadingDialog(getInstance(), null);
			}
			Map<String, Object> map = GlobalApp.getDeviceInfo();
			Map<String, Object> req = new HashMap<String, Object>();
			// req stays empty, so the body carries only the device info plus an empty "req"
			// object.
			map.put("req", req);
			JSONObject jsonObject = new JSONObject(new Gson().toJson(map));
			GlobalApp.addRequest(new JsonObjectRequest(
				"http://his.example:8084/api/temp/sheet/list.json",
				jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
                    public void onResponse(JSONObject response) {
						LoadingUtil.closeDialog(loading);
						loading = null;
                        try {
                        	// Any other status shows the server's msg as a toast and leaves the
                        	// rows unchanged.
                        	if( response.getInt("status") == 200 ){
                        		JSONObject jsonObject = response.getJSONObject("object");
                        		JSONArray jsonArray = jsonObject.getJSONArray("sheets");
                        		// Dates must match yyyy-MM-dd HH:mm:ss; a parse failure lands in
                        		// the catch before items is replaced.
                        		items = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(jsonArray.toString(), new TypeToken<List<InquiryForm>>(){}.getType());
                        		//加载列表
                        		initInquiryList();
                        	} else {
                        		//请求数据失败
                        		Toast.makeText(getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                        	}
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
				
			}, 
			new Response.ErrorListener() {
	
				@Override
	            public void onErrorResponse(VolleyError error) {
	            	// Closes the dialog and shows a fixed toast; the existing rows remain.
	            	LoadingUtil.closeDialog(loading);
	            	loading = null;
	            	Toast.makeText(getInstance(), "网络请求失败", Toast.LENGTH_SHORT).show();
	                error.printStackTrace();
	            }
			}));
		} catch (Exception e) {
			e.printStackTrace();
			LoadingUtil.closeDialog(loading);
			loading = null;
		}
		
	}
	
	public void initInquiryList() {
		// Clears the old rows so a reload after a copy doesn't duplicate them.
		inquiryList.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			final int pos = i;
			View view = LayoutInflater.from(getInstance()).inflate(R.layout.list_inquiry_list, null);
			TextView inquiry_name = (TextView) view.findViewById(R.id.inquiry_name);
			inquiry_name.setText(items.get(i).getTitle());
			inquiryList.addView(view);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getInstance(), InquiryFormOthersActivity.class);
					// Reads items at tap time, so the row opens whichever form is at pos in the
					// latest list.
					inquiryForm = items.get(pos);
					i.putExtra(InquiryFormOthersActivity.INQUIRY_FORM, inquiryForm);
					startActivityForResult(i, 0);
				}
			});
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checks only resultCode; every launch from this class uses request code 0, so requestCode
		// adds nothing here.
		if( resultCode == InquiryFormOthersActivity.INQUIRY_FORM_OTHERS_ACTIVITY ){
			getInquiryList();
		}
	}
}
