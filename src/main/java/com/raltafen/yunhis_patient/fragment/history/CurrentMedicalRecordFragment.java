/*
 * Shows the full record of one clinic visit: questionnaire answers, inquiry forms, diagnoses and
 * prescriptions, each as inflated rows in its own LinearLayout. onCreateView copies ids from the
 * host HistoryActivity, starts getMedicalRecord and looks up the four containers. The success
 * callback parses the response with one Gson instance, passes the patient info back to the host
 * through initPatient, and then runs one builder per section. Each builder walks its list, skips
 * null entries and adds one row per item. The loading dialog field is shared by the request path
 * and both callbacks, and is nulled each time it is closed.
 */
package com.raltafen.yunhis_patient.fragment.history;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.chat.DisplayPrescriptionActivity;
import com.raltafen.yunhis_patient.activity.chat.HistoryActivity;
import com.raltafen.yunhis_patient.activity.chat.InquiryFormMedicalRecordActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Answer;
import com.raltafen.yunhis_patient.bo.Diagnose;
import com.raltafen.yunhis_patient.bo.EmrSheet;
import com.raltafen.yunhis_patient.bo.InquiryForm;
import com.raltafen.yunhis_patient.bo.PatientInfo;
import com.raltafen.yunhis_patient.bo.Recipe;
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

public class CurrentMedicalRecordFragment extends Fragment implements
		View.OnClickListener {

	LinearLayout inquiryList;

	public static final int PRESCRIPTION_ACTIVITY = 4;

	public static final int DIAGNOSE_LIST_ACTIVITY = 4;

	public static final int COMPLAIN_ACTIVITY = 1;

	public static final int PRESENT_ILLNESS_ACTIVITY = 2;

	public static final int PAST_ILLNESS_ACTIVITY = 3;

	/**
	 * Intent extra key under which a tapped InquiryForm is passed to
	 * InquiryFormMedicalRecordActivity.
	 */
	public static final String INQUIRY_FORM = "INQUIRY_FORM";

	ArrayList<InquiryForm> inquiryItems = new ArrayList<>();

	LinearLayout answerList;

	LinearLayout diagnoseList;

	LinearLayout recipeList;

	public static final String EMRSHEET = "EMRSHEET";

	/**
	 * These defaults stay non-null until the response replaces them.
	 */
	EmrSheet emrSheet = new EmrSheet();

	PatientInfo patientinfo = new PatientInfo();

	ArrayList<Answer> answerItems = new ArrayList<>();

	ArrayList<Diagnose> diagnoseItems = new ArrayList<>();

	ArrayList<Recipe> recipeItems = new ArrayList<>();

	public static final String ANSWER = "ANSWER";

	public static final String DIAGNOSE = "DIAGNOSE";

	String userId;
	String userName;
	String clinicId;

	Dialog loading;

	CurrentMedicalRecordFragment instance;

	public static CurrentMedicalRecordFragment newInstance() {
		CurrentMedicalRecordFragment fragment = new CurrentMedicalRecordFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		// The cast requires HistoryActivity as host, and clinicId picks which visit's record is
		// loaded.
		userId = ((HistoryActivity) getActivity()).userId;
		userName = ((HistoryActivity) getActivity()).userName;
		clinicId = ((HistoryActivity) getActivity()).clinicId;
		View view = inflater.inflate(R.layout.fragment_current_medical_record,
				container, false);

		// Only queues the request. The section builders run from its response callback and add
		// rows to the containers looked up below.
		getMedicalRecord();

		answerList = (LinearLayout) view.findViewById(R.id.answerList);

		inquiryList = (LinearLayout) view.findViewById(R.id.inquiryList);

		diagnoseList = (LinearLayout) view.findViewById(R.id.diagnoseList);

		recipeList = (LinearLayout) view.findViewById(R.id.prescriptionList);

		// A tap anywhere on the prescription section opens DisplayPrescriptionActivity for this
		// visit's clinicId, not for one recipe.
		recipeList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DisplayPrescriptionActivity.class);
				intent.putExtra("CLINIC_ID", clinicId);
				startActivityForResult(intent, 0);
			}
		});

		return view;
	}

	public void getMedicalRecord() {
		try {
			// 创建等待框
			if (loading == null) {
				loading = LoadingUtil.createLoadingDialog(getActivity(), null);
			}
			
			// 构建参数
			Map<String, Object> jsonParams = GlobalApp.getDeviceInfo();
			// The body carries patId, clinicId and needPatientInfo "1"; the success path reads
			// patientinfo without checking for it.
			Map<String, Object> map = new HashMap<>();
			map.put("patId", userId);
			map.put("clinicId", clinicId);
			map.put("needPatientInfo", "1");
			jsonParams.put("req", map);
			JSONObject jsonObject = new JSONObject(new Gson().toJson(jsonParams));

			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					"http://www.clinic-api.example:8084//api/clinic/emr/get.json", jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonResp) {
							// 关闭等待框
							LoadingUtil.closeDialog(loading);
							loading = null;
							try {
								// All eight keys (object, emr, emrsheet, answers, patientinfo,
								// emrsheets, diagnoses, clinicRecipes) are read before anything is
								// drawn. One missing key throws into the catch, and no section is
								// built.
								if (jsonResp.getInt("status") == 200) {
									JSONObject object = jsonResp
											.getJSONObject("object");
									JSONObject emr = object
											.getJSONObject("emr");
									JSONObject emrsheet = emr
											.getJSONObject("emrsheet");
									JSONArray answers = emr
											.getJSONArray("answers");
									JSONObject patientinfo = object
											.getJSONObject("patientinfo");
									JSONArray emrsheets = object
											.getJSONArray("emrsheets");
									JSONArray diagnoses = object
											.getJSONArray("diagnoses");
									JSONArray clinicRecipes = object
											.getJSONArray("clinicRecipes");

									// One Gson with a year-month-day hour:minute:second date
									// pattern serves every parse below.
									GsonBuilder builder = new GsonBuilder();
									builder.setDateFormat("yyyy-MM-dd HH:mm:ss");

									Gson gson = builder.create();

									// 获取GSON对象
									emrSheet = gson.fromJson(emrsheet.toString(),
											new TypeToken<EmrSheet>() {
											}.getType());

									// Qualified with the outer class because the local JSONObject
									// named patientinfo hides the field here.
									CurrentMedicalRecordFragment.this.patientinfo = gson.fromJson(
											patientinfo.toString(),
											new TypeToken<PatientInfo>() {
											}.getType());

									((HistoryActivity) getActivity())
											.initPatient(CurrentMedicalRecordFragment.this.patientinfo);

									// answers come from emr, and the other three lists come from
									// object. Each parse is followed by its builder, so an
									// exception partway leaves the earlier sections drawn and the
									// later ones empty.
									answerItems = gson.fromJson(
											answers.toString(),
											new TypeToken<List<Answer>>() {
											}.getType());
									initAnswerList();

									inquiryItems = gson.fromJson(
											emrsheets.toString(),
											new TypeToken<List<InquiryForm>>() {
											}.getType());
									initInquiryList();

									diagnoseItems = gson.fromJson(
											diagnoses.toString(),
											new TypeToken<List<Diagnose>>() {
											}.getType());
									initDiagnoseList();

									recipeItems = gson.fromJson(
											clinicRecipes.toString(),
											new TypeToken<List<Recipe>>() {
											}.getType());
									initRecipeList();

								} else {
									Toast.makeText(getActivity(),
											jsonResp.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
							// 关闭等待框
							LoadingUtil.closeDialog(loading);
							loading = null;
							Toast.makeText(getActivity(), "网络请求失败，请稍后重试",
									Toast.LENGTH_SHORT).show();
						}
					});
			
			GlobalApp.addRequest(jsonObjectRequest);

		} catch (Exception ex) {
			ex.printStackTrace();
			// 关闭等待框
			LoadingUtil.closeDialog(loading);
			loading = null;
		}

	}

	/**
	 * Appends one key/value row per non-null answer to answerList without clearing it first. An
	 * answer with null content shows empty text.
	 */
	public void initAnswerList() {
		for (int i = 0; i < answerItems.size(); i++) {
			Answer item = answerItems.get(i);
			if (item == null) {
				continue;
			}
			View view = View.inflate(getActivity(),
					R.layout.list_answer_medical_record, null);
			TextView answer_key = ((TextView) view.findViewById(R.id.answer_key));
			answer_key.setText(item.getQuestion_Title());
			TextView answer_value = ((TextView) view
					.findViewById(R.id.answer_value));
			answer_value
					.setText(item.getAnswer_Content() == null ? "" : item
							.getAnswer_Content());

			answerList.addView(view);
		}
	}

	public void initInquiryList() {
		// Cleared first, so calling again replaces the rows instead of adding a second set.
		inquiryList.removeAllViews();
		for (final InquiryForm inquiryForm : inquiryItems) {
			if (inquiryForm == null) {
				continue;
			}
			View view = View.inflate(getActivity(),
					R.layout.list_inquiry_medical_record, null);

			TextView inquiry_name = (TextView) view.findViewById(R.id.inquiry_name);
			inquiry_name.setText(inquiryForm.getTitle());

			TextView inquiry_status = (TextView) view
					.findViewById(R.id.inquiry_status);
			// Concatenation turns status into a String, so setText shows it as text; a bare int
			// would be taken as a resource id.
			inquiry_status.setText(inquiryForm.getStatus() + "");

			TextView inquiry_time = (TextView) view.findViewById(R.id.inquiry_time);
			inquiry_time.setText(inquiryForm.getCreate_Time());

			inquiryList.addView(view);
			// The final loop variable gives each row's listener its own form. putExtra accepts it
			// only because InquiryForm is Serializable or Parcelable.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							InquiryFormMedicalRecordActivity.class);
					
					intent.putExtra(INQUIRY_FORM, inquiryForm);
					startActivity(intent);
				}
			});
		}
	}

	public void initDiagnoseList() {
		// Cleared first, like the inquiry rows, so a repeat call does not stack duplicates.
		diagnoseList.removeAllViews();
		for (Diagnose diagnose : diagnoseItems) {
			if (diagnose == null) {
				continue;
			}
			View view = View.inflate(getActivity(),
					R.layout.list_diagnose_medical_record, null);
			TextView diagnose_name = ((TextView) view
					.findViewById(R.id.diagnose_name));
			diagnose_name.setText(diagnose.getDiagnosis_Name());

			TextView diagnose_classify = ((TextView) view
					.findViewById(R.id.diagnose_classify));
			// Classify 10 shows 西, and any other value, such as 20 or 0, shows 中.
			diagnose_classify.setText(diagnose.getClassify() == 10 ? "西" : "中");

			diagnoseList.addView(view);
		}
	}
	
	public void initRecipeList()
	{
		// removeAllViews drops only the child rows, so the click listener set on this container in
		// onCreateView stays in place.
		recipeList.removeAllViews();
		for (Recipe recipe : recipeItems) {
			if (recipe == null) {
				continue;
			}
			View view = View.inflate(getActivity(),
					R.layout.list_recipe_medical_record, null);
			TextView recipe_name = ((TextView) view
					.findViewById(R.id.recipe_name));
			recipe_name.setText(recipe.getSummary());
			
			recipeList.addView(view);
		}
	}

	/**
	 * Required by View.OnClickListener and does nothing; the prescription section uses its own
	 * anonymous listener.
	 */
	@Override
	public void onClick(View v) {
		
	}

}
