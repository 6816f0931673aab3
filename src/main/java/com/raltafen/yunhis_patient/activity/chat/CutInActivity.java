/*
 * Lets the current user fill in and submit a clinic appointment for one patient, with a clinic
 * date, a morning or afternoon slot, and a start and end time. onCreate fills the shared cutIn
 * object with defaults (morning, all times set to now) and shows them. The picker dialogs opened
 * from onClick update both the on-screen text and cutIn. send checks the chosen times against noon
 * and against each other, then posts cutIn as JSON through Volley. The static instance set in
 * onCreate is the Context used by every dialog and toast.
 */
package com.raltafen.yunhis_patient.activity.chat;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.CutInForSubmit;
import com.google.gson.Gson;
import com.syvovex.loading.LoadingUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class CutInActivity extends BaseActivity implements OnClickListener{

	TextView doctorName;
	TextView dateTimeText;
	TextView startTimeText;
	TextView endTimeText;
	Button sendBtn;
	String patientId;
	String clinicId;
	/**
	 * Request payload built up as the user edits; its dates and times are stored as epoch
	 * milliseconds, while startTime and endTime below keep the same moments as Date objects for
	 * the checks in send.
	 */
	CutInForSubmit cutIn;
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Formats the start and end texts as "HH:mm"; the time cases in onClick split that text back
	 * into hour and minute to preset the picker.
	 */
	DateFormat timeFormat = new SimpleDateFormat("HH:mm");
	RadioButton amRadio,pmRadio;
	
	Date startTime, endTime;
	public static final String SEND_SUCCCESS = "门诊预约单提交成功";
	public static final String PATIENT_ID = "PATIENT_ID";
	public static final String CLINIC_ID = "CLINIC_ID";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cut_in);
		// Must be set before any getInstance call, because the dialogs, toasts and loading dialog
		// all use it as their Context.
		instance = this;
		patientId = getIntent().getStringExtra(PATIENT_ID);
		clinicId = getIntent().getStringExtra(CLINIC_ID);
		Date now = new Date();
		cutIn = new CutInForSubmit();
		cutIn.setDoc_Id(GlobalApp.getUserId_2());
		cutIn.setClinic_Id(clinicId);
		cutIn.setPat_Id(patientId);
		// These defaults match the checked am radio button and the texts set at the end of
		// onCreate, so submitting without touching anything sends "am" with now for the date and
		// both times.
		cutIn.setAmpm("am");
		cutIn.setClinic_Date(now.getTime());
		cutIn.setClinic_Start_Time(now.getTime());
		cutIn.setClinic_End_Time(now.getTime());
		// startTime and endTime share one Date object until a picker replaces either of them with
		// a new one.
		startTime = now;
		endTime = now;
		backBtn = (LinearLayout)$(R.id.back_btn);
		backBtn.setOnClickListener(this);
		sendBtn = (Button)$(R.id.sendBtn);
		sendBtn.setOnClickListener(this);
		dateTimeText = (TextView)$(R.id.dateTime);
		dateTimeText.setOnClickListener(this);
		startTimeText = (TextView)$(R.id.startTime);
		startTimeText.setOnClickListener(this);
		endTimeText = (TextView)$(R.id.endTime);
		endTimeText.setOnClickListener(this);
		
		amRadio = (RadioButton)$(R.id.amRadio);
		amRadio.setOnClickListener(this);
		amRadio.setChecked(true);
		pmRadio = (RadioButton)$(R.id.pmRadio);
		pmRadio.setOnClickListener(this);
		
		doctorName = (TextView)$(R.id.doctorName);
		
		doctorName.setText(GlobalApp.getUser_2().getName());
		dateTimeText.setText(dateFormat.format(now));
		startTimeText.setText(timeFormat.format(now));
		endTimeText.setText(timeFormat.format(now));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			finish();
			break;
		case R.id.sendBtn:
			send();
			break;
		case R.id.amRadio:
			cutIn.setAmpm("am");
			break;
		case R.id.pmRadio:
			cutIn.setAmpm("pm");
			break;
		case R.id.dateTime:
			Calendar chatDate = Calendar.getInstance();
			// The date picker opens on today's date, whatever date was picked before.
			DatePickerDialog chatDateDialog = new DatePickerDialog( getInstance(), new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker picker, int year, int month,int day) {
					// The picker's month is zero-based, so 1 is added before the "year/month/day"
					// string is parsed; month index 0 becomes "1". The Date it builds is at local
					// midnight.
					Date date = new Date(year+"/"+(month+1)+"/"+day);
					dateTimeText.setText(dateFormat.format(date));
					cutIn.setClinic_Date(date.getTime());
				}
			} ,chatDate.get(Calendar.YEAR), chatDate.get(Calendar.MONTH),chatDate.get(Calendar.DAY_OF_MONTH));
			chatDateDialog.show();
			
			break;
		case R.id.startTime:
			int startHour = 0,startMin = 0;
			// With empty text the picker opens at 00:00; otherwise text such as "09:30" splits
			// into hour 9 and minute 30.
			if (startTimeText.getText().toString().equals("")) {
			} else {
				startHour = Integer.parseInt(startTimeText.getText().toString().split(":")[0]);
				startMin = Integer.parseInt(startTimeText.getText().toString().split(":")[1]);
			}
			TimePickerDialog startDialog = new TimePickerDialog(getInstance(),
					new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker view, int hour,
								int minute) {
							// A fresh Date keeps today's date and replaces only the hour, minute
							// and second, so send compares it against today's noon.
							startTime = new Date();
							startTime.setHours(hour);
							startTime.setMinutes(minute);
							startTime.setSeconds(0);
							startTimeText.setText(timeFormat.format(startTime));
							cutIn.setClinic_Start_Time(startTime.getTime());
						}
					}, startHour, startMin, true);
			startDialog.show();
			break;
		case R.id.endTime:
			int endHour = 0,endMin = 0;
			if (endTimeText.getText().toString().equals("")) {
			} else {
				endHour = Integer.parseInt(endTimeText.getText().toString().split(":")[0]);
				endMin = Integer.parseInt(endTimeText.getText().toString().split(":")[1]);
			}
			TimePickerDialog endDialog = new TimePickerDialog(getInstance(),
					new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker view, int hour,
								int minute) {
							endTime = new Date();
							endTime.setHours(hour);
							endTime.setMinutes(minute);
							endTime.setSeconds(0);
							endTimeText.setText(timeFormat.format(endTime));
							cutIn.setClinic_End_Time(endTime.getTime());
						}
					}, endHour, endMin, true);
			endDialog.show();
			break;
		}
	}

	private static BaseActivity instance;
	public static BaseActivity getInstance() {
		return instance;
	}
	
	public void send(){
		try{
			// Noon of the current day, the boundary between the morning and afternoon slots.
			Date middle = new Date();
			middle.setHours(12);
			middle.setMinutes(0);
			middle.setSeconds(0);
			// In the morning slot both times must be no later than noon. For example, a start of
			// 13:30 is after 12:00:00, so a toast is shown and nothing is sent. Because the
			// defaults are "now", opening the screen at 14:05 and sending at once fails here.
			if(cutIn.getAmpm().equals("am")){//上午
				if(startTime.after(middle)){
					Toast.makeText(getInstance(), "开始时间不符合要求", Toast.LENGTH_SHORT).show();
					return;
				}
				if(endTime.after(middle)){
					Toast.makeText(getInstance(), "结束时间不符合要求", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// In the afternoon slot both times must be no earlier than noon; an end time of 11:00
			// is rejected.
			if(cutIn.getAmpm().equals("pm")){//下午
				if(startTime.before(middle)){
					Toast.makeText(getInstance(), "开始时间不符合要求", Toast.LENGTH_SHORT).show();
					return;
				}
				if(endTime.before(middle)){
					Toast.makeText(getInstance(), "结束时间不符合要求", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Equal start and end times pass this check; only a start strictly after the end is
			// refused.
			if(startTime.after(endTime)){
				Toast.makeText(getInstance(), "开始时间不可晚于结束时间", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// A loading dialog is created only when none exists. Each outcome below closes it and
			// sets it to null, so the next send creates a new one.
			if(loading == null){
				loading = LoadingUtil.createLoadingDialog(getInstance(), null);
			}
			// The body is the device-info map with the appointment added under "req". Gson turns
			// it into JSON text, which is then parsed into the JSONObject that Volley expects.
			Map<String,Object> req = GlobalApp.getDeviceInfo();
			req.put("req", this.cutIn);
			JSONObject jobject = new JSONObject(new Gson().toJson(req));
			GlobalApp.addRequest(new JsonObjectRequest("http://www.hospital.example:8084//api/clinic/clinicRegister/post.json", jobject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LoadingUtil.closeDialog(loading);
							loading = null;
							try {
								// Only status 200 counts as success and closes the screen. For any
								// other status the server's "msg" is shown, and the form stays
								// open for another try.
								if(response.getInt("status") == 200){
									Toast.makeText(getInstance(), SEND_SUCCCESS, Toast.LENGTH_SHORT).show();
									finish();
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
							Toast.makeText(getInstance(), "门诊预约单提交失败", Toast.LENGTH_SHORT).show();
						}
					}));
		}catch(Exception e){
			e.printStackTrace();
			LoadingUtil.closeDialog(loading);
			loading = null;
		}
	}
}
