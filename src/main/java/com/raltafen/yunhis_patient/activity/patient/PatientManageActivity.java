/*
 * A patient management menu with a back button and a patient-group entry that opens
 * AllPatientActivity. getInstance returns the last instance created, which serves as the Intent's
 * context.
 */
package com.raltafen.yunhis_patient.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;

/*
 * 患者管理
 *
 * 
 * */

public class PatientManageActivity extends BaseActivity implements View.OnClickListener {


	/**
	 * Static and set in onCreate, so it refers to the newest instance of this screen.
	 */
	private static BaseActivity instance;
	TextView groupManageBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_manage);
		instance = PatientManageActivity.this;
		
		backBtn = (LinearLayout) $(R.id.back_btn);	//返回按钮
		backBtn.setOnClickListener(this);
		
		groupManageBtn = (TextView) $(R.id.groupManageBtn);	//患者分组管理
		groupManageBtn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Unknown view ids fall to default and do nothing.
		switch(v.getId()){
		case R.id.back_btn: 
			finish();
			break;
		case R.id.groupManageBtn:
			startActivity(new Intent(getInstance(),AllPatientActivity.class));
			break;
		default:break;
		}
		
	}

	public static BaseActivity getInstance() {
		return instance;
	}

	
}
