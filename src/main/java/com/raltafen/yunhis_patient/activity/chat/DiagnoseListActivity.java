/*
 * Shows the diagnoses of one medical record sheet as rows that each carry a delete button, and
 * lets the user add more through AddDiagnoseActivity. The first rows come from the intent extra
 * "DIAGNOSE". After a delete, or after the add screen returns result code 10, the list is fetched
 * again from the server and the rows are rebuilt. emrSheet supplies the clinic id that both the
 * fetch and the delete place in their request paths. The loading field is shared by both requests.
 */
package com.raltafen.yunhis_patient.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Diagnose;
import com.raltafen.yunhis_patient.bo.EmrSheet;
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

public class DiagnoseListActivity extends BaseActivity implements OnClickListener{
	
	LinearLayout diagnoseList;
	EmrSheet emrSheet;
	TextView addBtn;
	public final static String EMRSHEET = "EMRSHEET";
	ArrayList<Diagnose> diagnoseItems = new ArrayList<Diagnose>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diagnose_list);
		instance = this;
		// The record sheet is passed on to the add screen, and its clinic id is used in every
		// request path.
		emrSheet = (EmrSheet)getIntent().getSerializableExtra(EMRSHEET);
		diagnoseList = (LinearLayout)$(R.id.diagnoseList);
		// The list arrives through the intent, so the first display needs no network call.
		diagnoseItems = (ArrayList<Diagnose>) getIntent().getSerializableExtra("DIAGNOSE");
		initDiagnoseList();
		backBtn = (LinearLayout)$(R.id.back_btn);
		backBtn.setOnClickListener(this);
		addBtn = (TextView)$(R.id.addBtn);
		addBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			finish();
			break;
		case R.id.addBtn:
			Intent intent = new Intent(getInstance(), AddDiagnoseActivity.class);
			intent.putExtra(EMRSHEET, emrSheet);
			// The request code is not checked when the result comes back; only the result code
			// decides whether to reload.
			startActivityForResult(intent, 0);
			break;
		}
	}
	
	public void getDiagnoseList(){
		try{
			if(loading == null){
				loading = LoadingUtil.createLoadingDialog(getInstance(), null);
			}
			// The fetch sends only the device-info map, with no "req" entry; the clinic id in the
			// path selects the diagnoses.
			Map<String,Object> req = GlobalApp.getDeviceInfo();
			JSONObject jobject = new JSONObject(new Gson().toJson(req));
			GlobalApp.addRequest(new JsonObjectRequest("http://www.hospital.example:8084//api/clinic/"+emrSheet.getClinic_Id()+"/diagnosis/get.json", jobject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LoadingUtil.closeDialog(loading);
							loading = null;
							try {
								if(response.getInt("status") == 200){
									JSONArray diagnoses = response.getJSONObject("object").getJSONArray("diagnoses");
									// The "diagnoses" array under "object" replaces diagnoseItems
									// completely. Gson parses dates as "yyyy-MM-dd HH:mm:ss" and
									// builds an ArrayList for the List type, which makes the cast
									// hold.
									diagnoseItems = (ArrayList<Diagnose>) new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(diagnoses.toString(), new TypeToken<List<Diagnose>>() {}.getType());
									initDiagnoseList();
								}else{
									Toast.makeText(getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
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
							Toast.makeText(getInstance(), "网络错误", Toast.LENGTH_SHORT).show();
						}
					}));
		}catch(Exception e){
			e.printStackTrace();
			LoadingUtil.closeDialog(loading);
			loading = null;
		}
	}
	
	public void initDiagnoseList(){
		// Clearing first means each rebuild, after a fetch or a delete, shows the current list
		// only once rather than adding to the old rows.
		diagnoseList.removeAllViews();
		// The loop variable is final so each row's delete listener holds its own Diagnose.
		for(final Diagnose diagnose:diagnoseItems){
			View view = LayoutInflater.from(DiagnoseListActivity.getInstance()).inflate(R.layout.list_diagnose_list, null);
			TextView diagnose_name = (TextView)view.findViewById(R.id.diagnose_name);
			diagnose_name.setText(diagnose.getDiagnosis_Name());
			Button deleteBtn = (Button)view.findViewById(R.id.deleteBtn);
			deleteBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteDiagnose(diagnose);
				}
			});
			diagnoseList.addView(view);
		}
	}
	
	public void deleteDiagnose(final Diagnose diagnose){
		try{
			if(loading == null){
				loading = LoadingUtil.createLoadingDialog(getInstance(), null);
			}
			Map<String,Object> req = GlobalApp.getDeviceInfo();
			Map<String,Object> map = new HashMap<String,Object>();
			// The server is sent only the diagnosis id, wrapped under "req" like other requests.
			map.put("id", diagnose.getId());
			req.put("req", map);
			JSONObject jobject = new JSONObject(new Gson().toJson(req));
			GlobalApp.addRequest(new JsonObjectRequest("http://www.hospital.example:8084//api/clinic/"+emrSheet.getClinic_Id()+"/diagnosis/del.json", jobject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LoadingUtil.closeDialog(loading);
							loading = null;
							try {
								if(response.getInt("status") == 200){
									// After a successful delete the whole list is fetched again
									// instead of removing the row locally, so the screen shows
									// what the server holds.
									getDiagnoseList();
								}else{
									Toast.makeText(getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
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
							Toast.makeText(getInstance(), "网络错误", Toast.LENGTH_SHORT).show();
						}
					}));
		}catch(Exception e){
			e.printStackTrace();
			LoadingUtil.closeDialog(loading);
			loading = null;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 10 from the add screen means the list should be reloaded; any other result
		// leaves the rows as they are.
		if(resultCode == 10){
			getDiagnoseList();
		}
	}

	private static BaseActivity instance;
	public static BaseActivity getInstance() {
		return instance;
	}
}
