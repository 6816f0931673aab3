/*
 * Collects a follow-up plan from the form and posts it to the server as a list of plan entries.
 * Tapping the inquiry-form or article row starts a chooser activity, and onActivityResult stores
 * the returned object and shows its title. send checks the timing choice, the content and the
 * title in that order. It then builds one entry per content kind, and every entry shares the
 * title, user id and timing. The screen closes once the server replies with status 200.
 */
package com.raltafen.yunhis_patient.activity.work;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.activity.patient.FollowUpChooseArticleActivity;
import com.raltafen.yunhis_patient.activity.patient.FollowUpChooseInquiryActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Article;
import com.raltafen.yunhis_patient.bo.InquiryForm;
import com.raltafen.yunhis_patient.bo.Plan;
import com.google.gson.Gson;
import com.syvovex.loading.LoadingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlanCreateActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Values written to each entry's plan action to mark what that entry sends: an inquiry sheet,
	 * an article or free text.
	 */
	public final static String ACTION_PLAN_SEND_SHEET = "SEND_SHEET";
	public final static String ACTION_PLAN_SEND_ARTICLE = "SEND_ARTICLE";
	public final static String ACTION_PLAN_SEND_TEXT = "SEND_TEXT";
	/**
	 * Extra keys under which the chooser activities return the selected InquiryForm and Article.
	 */
	public final static String INQUIRY_FORM = "INQUIRY_FORM";
	public final static String ARTICLE_ITEM = "ARTICLE_ITEM";
	private static BaseActivity instance;
	LinearLayout inquiryBtn, articleBtn, afterClinic, beforeRecipe;
	TextView saveBtn, inquiryText, articleText;
	/**
	 * Both stay null until a chooser returns; send treats null as not chosen.
	 */
	InquiryForm inquiryForm = null;
	Article article = null;
	EditText textText, afterClinicText, beforeRecipeText, titleText;
	RadioButton afterClinicRadio, beforeRecipeRadio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan_create);
		instance = this;
		backBtn = (LinearLayout) $(R.id.back_btn);
		backBtn.setOnClickListener(this);
		saveBtn = (TextView) $(R.id.saveBtn);
		saveBtn.setOnClickListener(this);
		inquiryBtn = (LinearLayout) $(R.id.inquiryBtn);
		inquiryBtn.setOnClickListener(this);
		inquiryText = (TextView) $(R.id.inquiryText);
		articleBtn = (LinearLayout) $(R.id.articleBtn);
		articleBtn.setOnClickListener(this);
		articleText = (TextView) $(R.id.articleText);
		afterClinic = (LinearLayout) $(R.id.afterClinic);
		afterClinic.setOnClickListener(this);
		beforeRecipe = (LinearLayout) $(R.id.beforeRecipe);
		beforeRecipe.setOnClickListener(this);
		afterClinicText = (EditText) $(R.id.afterClinicText);
		beforeRecipeText = (EditText) $(R.id.beforeRecipeText);
		afterClinicRadio = (RadioButton) $(R.id.afterClinicRadio);
		beforeRecipeRadio = (RadioButton) $(R.id.beforeRecipeRadio);
		titleText = (EditText) $(R.id.titleText);
		textText = (EditText) $(R.id.textText);
	}

	public static BaseActivity getInstance() {
		return instance;
	}

	/**
	 * Called after onActivityResult stores inquiryForm, which must be non-null here.
	 */
	public void initInquiryForm() {
		inquiryText.setText(inquiryForm.getTitle());
	}

	public void initArticleItem() {
		articleText.setText(article.getTitle_Txt());
	}

	public void send() {
		try {
			Plan plan = new Plan();
			plan.setUser_Id(GlobalApp.getUserId_2());
			// Checks run in order, and the first one that fails shows a toast and returns without
			// sending: timing, then content, then title, then the day count.
			if (!afterClinicRadio.isChecked()
					&& !beforeRecipeRadio.isChecked()) {
				Toast.makeText(getInstance(), "请选择发送时间", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Content is present if any of the inquiry form, the article or the text exists; an
			// empty text field alone does not count.
			if (inquiryForm == null
					&& article == null
					&& textText.getText().toString().equals(
							"")) {
				Toast.makeText(getInstance(), "请选择发送内容", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (titleText.getText().toString().equals("")) {
				Toast.makeText(getInstance(), "请填写标题", Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				plan.setTitle(titleText.getText().toString());
			}
			if (afterClinicRadio.isChecked()) {
				if (afterClinicText.getText().toString().equals("")) {
					Toast.makeText(getInstance(), "请填写发送时间",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					plan.setDay_Type("问诊完成");
					plan.setDay_Before_After("后");
					// Integer.parseInt throws on text that is not a number or is out of int range;
					// the outer catch logs it and nothing is sent. For example, "7" with
					// after-clinic checked gives day type 问诊完成, 后 and 7 days.
					plan.setDays(Integer.parseInt(afterClinicText.getText()
							.toString()));
				}
			}
			// onClick keeps the two radio buttons exclusive, so normally only one of these blocks
			// runs; if both were checked, this block's values would replace the earlier ones.
			if (beforeRecipeRadio.isChecked()) {
				if (beforeRecipeText.getText().toString().equals("")) {
					Toast.makeText(getInstance(), "请填写发送时间",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					plan.setDay_Type("处方天数");
					plan.setDay_Before_After("前");
					plan.setDays(Integer.parseInt(beforeRecipeText.getText()
							.toString()));
				}
			}
			// After each entry is added, a Gson round trip makes a separate copy, so later changes
			// don't alter the entry already in the list. For example, with an inquiry form and
			// text both given, the list holds two entries: SEND_SHEET with the form's title and
			// id, then SEND_TEXT with the text as content and the form's item id still carried
			// over from the copy.
			ArrayList<Plan> jArray = new ArrayList<Plan>();
			if (inquiryForm != null) {
				plan.setPlan_Action(ACTION_PLAN_SEND_SHEET);
				plan.setContent(inquiryForm.getTitle());
				plan.setItem_Id1(inquiryForm
						.getId());
				jArray.add(plan);
				plan = new Gson().fromJson(new Gson().toJson(plan), Plan.class);
			}
			if (article != null) {
				plan.setPlan_Action(ACTION_PLAN_SEND_ARTICLE);
				plan.setContent(article.getTitle_Txt());
				plan.setItem_Id1(article.getId());
				jArray.add(plan);
				plan = new Gson().fromJson(new Gson().toJson(plan), Plan.class);
			}
			if (!textText.getText().toString().equals("")) {
				plan.setPlan_Action(ACTION_PLAN_SEND_TEXT);
				plan.setContent(textText.getText().toString());
				jArray.add(plan);
			}
			if (loading == null)
				loading = LoadingUtil.createLoadingDialog(getInstance(), null);
			Map<String, Object> map = GlobalApp.getDeviceInfo();
			Map<String, Object> params = new HashMap<String, Object>();
			// The body is the device-info map with "req": {"list": [entries]}, written out by Gson
			// and parsed into the JSONObject that Volley sends.
			params.put("list", jArray);
			map.put("req", params);
			JSONObject obj = new JSONObject(new Gson().toJson(map));
			GlobalApp.addRequest(new JsonObjectRequest(
					"http://www.followup-host.example:8084//api/doc/plan/followup/post.json", obj,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							LoadingUtil.closeDialog(loading);
							loading = null;
							try {
								int status = response.getInt("status");
								if (status == 200) {
									// On success the screen only finishes; PlanActivity reloads
									// its list in onResume.
									finish();
								} else {
									String msg = response.getString("msg");
									Toast.makeText(getInstance(), msg,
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
							Toast.makeText(getInstance(), "网络请求失败",
									Toast.LENGTH_SHORT).show();
						}
					}));
		} catch (Exception e) {
			e.printStackTrace();
			LoadingUtil.closeDialog(loading);
			loading = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.articleBtn:
			startActivityForResult(new Intent(getInstance(),
					FollowUpChooseArticleActivity.class), 0);
			break;
		case R.id.inquiryBtn:
			startActivityForResult(new Intent(getInstance(),
					FollowUpChooseInquiryActivity.class), 0);
			break;
		case R.id.saveBtn:
			send();
			break;
		case R.id.back_btn:
			finish();
			break;
		case R.id.afterClinic:
			// Picking one timing row unchecks the other radio button first, so at most one timing
			// choice is active.
			beforeRecipeRadio.setChecked(false);
			afterClinicRadio.setChecked(true);
			break;
		case R.id.beforeRecipe:
			afterClinicRadio.setChecked(false);
			beforeRecipeRadio.setChecked(true);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode rather than requestCode: both choosers start with request code 0,
		// and each one marks its choice by returning its own result code. Any other code, such as
		// a cancel, leaves the current selections unchanged.
		switch (resultCode) {
		case FollowUpChooseArticleActivity.FOLLOW_UP_CHOOSE_ARTICLE:
			// With this result code the chooser must return the Article under ARTICLE_ITEM;
			// initArticleItem then shows its title.
			article = (Article) data.getSerializableExtra(ARTICLE_ITEM);
			initArticleItem();
			break;
		case FollowUpChooseInquiryActivity.FOLLOW_UP_CHOOSE_INQUIRY_FORM:
			inquiryForm = (InquiryForm) data
					.getSerializableExtra(INQUIRY_FORM);
			initInquiryForm();
			break;
		}
	}
}
