/*
 * Lets the user build a follow-up plan: pick a send time relative to a finished consultation or to
 * the prescription's days, choose any of an inquiry form, an article and free text, give a title,
 * and post it. Picking a form or article opens a chooser screen, whose result comes back through
 * onActivityResult and is held in inquiryForm or article. On save, send checks the inputs, copies
 * one shared base Plan into one entry per chosen content, and posts the whole list in a single
 * request. A 200 status closes the screen.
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

public class PlanEditActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Set to the newest instance in onCreate; getInstance hands it out as the Context for toasts,
	 * the loading dialog and chooser intents.
	 */
	private static BaseActivity instance;
	
	/**
	 * Extra keys that onActivityResult reads to get the picked InquiryForm and Article from the
	 * returned Intent.
	 */
	public final static String INQUIRY_FORM = "INQUIRY_FORM";
	public final static String ARTICLE_ITEM = "ARTICLE_ITEM";

	
	public final static String ACTION_PLAN_SEND_SHEET = "SEND_SHEET";//发送问诊单
	public final static String ACTION_PLAN_SEND_ARTICLE = "SEND_ARTICLE";//发送教育文章
	public final static String ACTION_PLAN_SEND_TEXT = "SEND_TEXT";//发送文本信息

	TextView saveBtn;
	
	TextView inquiryBtn;
	TextView articleBtn;
	
	LinearLayout afterClinic;
	LinearLayout beforeRecipe;
	
	EditText afterClinicText;
	EditText beforeRecipeText;
	
	RadioButton afterClinicRadio;
	RadioButton beforeRecipeRadio;
	
	EditText titleText;
	EditText textText;
	
	/**
	 * Stay null until a chooser returns a pick, and send treats null as not chosen; a later pick
	 * replaces the earlier one.
	 */
	InquiryForm inquiryForm=null;
	Article article=null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_create);
        instance = this;
       
        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        saveBtn = (TextView) $(R.id.saveBtn);
        saveBtn.setOnClickListener(this);
        inquiryBtn = (TextView) $(R.id.inquiryText);
        $(R.id.inquiryBtn).setOnClickListener(this);
        articleBtn = (TextView) $(R.id.articleText);
        $(R.id.articleBtn).setOnClickListener(this);
        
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
    
    public void initInquiryForm(){
    	inquiryBtn.setText(inquiryForm.getTitle());
    }
    public void initArticleItem(){
    	articleBtn.setText(article.getTitle_Txt());
    }
    /**
     * Deep-copies a Plan by a Gson round trip to JSON and back. Each content entry gets its own
     * object carrying the shared user, title and timing fields, so setting its action or content
     * leaves the base plan unchanged.
     */
    private Plan copyPlan(Plan plan){
    	Gson gson = new Gson();
    	return gson.fromJson(gson.toJson(plan), Plan.class);
    }
    public void send(){
    	
    	try {
			Plan plan = new Plan();
			plan.setUser_Id(GlobalApp.getUserId_2());
			
			// Checks run in this order and stop at the first failure with a toast: a timing
			// option, at least one content, a title, then the day count for the chosen timing.
			if(!afterClinicRadio.isChecked()&&!beforeRecipeRadio.isChecked()){
				Toast.makeText(getInstance(), "请选择发送时间", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(inquiryForm==null&&article==null&&textText.getText().toString().equals("")){
				Toast.makeText(getInstance(), "请选择发送内容", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(titleText.getText().toString().equals("")){
				Toast.makeText(getInstance(), "请填写标题", Toast.LENGTH_SHORT).show();
				return;
			}else{
				plan.setTitle(titleText.getText().toString());
			}
			
			// onClick keeps the two radios exclusive, so only one of these blocks fills the
			// timing. Example: after-clinic with "3" gives Day_Type 问诊完成, Day_Before_After 后 and
			// Days 3. If parseInt rejects the text, it throws into the outer catch and nothing is
			// sent.
			if(afterClinicRadio.isChecked()){
				if(afterClinicText.getText().toString().equals("")){
					Toast.makeText(getInstance(), "请填写发送时间", Toast.LENGTH_SHORT).show();
					return;
				}else{
					plan.setDay_Type("问诊完成");
					plan.setDay_Before_After("后");
					plan.setDays(Integer.parseInt(afterClinicText.getText().toString()));
				}
			}
			if(beforeRecipeRadio.isChecked()){
				if(beforeRecipeText.getText().toString().equals("")){
					Toast.makeText(getInstance(), "请填写发送时间", Toast.LENGTH_SHORT).show();
					return;
				}else{
					plan.setDay_Type("处方天数");
					plan.setDay_Before_After("前");
					plan.setDays(Integer.parseInt(beforeRecipeText.getText().toString()));
				}
			}
			
			// Holds one entry per chosen content, in the order form, article, text. Choosing a
			// form and typing text gives two entries that differ only in action, content and
			// Item_Id1. The text entry carries no Item_Id1.
			ArrayList<Plan> planList = new ArrayList<Plan>();
			
			if(inquiryForm!=null){
				Plan item = copyPlan(plan);
				item.setPlan_Action(ACTION_PLAN_SEND_SHEET);
				item.setContent(inquiryForm.getTitle());
				item.setItem_Id1(inquiryForm.getId());
				planList.add(item);
			}
			
			if(article!=null){
				Plan item = copyPlan(plan);
				item.setPlan_Action(ACTION_PLAN_SEND_ARTICLE);
				item.setContent(article.getTitle_Txt());
				item.setItem_Id1(article.getId());
				planList.add(item);
			}
			
			if(!textText.getText().toString().equals("")){
				Plan item = copyPlan(plan);
				item.setPlan_Action(ACTION_PLAN_SEND_TEXT);
				item.setContent(textText.getText().toString());
				planList.add(item);
			}

	    	String reqUrl = "http://www.followup-server.example:8084//api/doc/plan/followup/post.json";
	    	
	    	// Reused if one is already showing; each callback and the catch close it and clear the
	    	// field, so the next send makes a new one.
	    	if(loading==null){
				loading = LoadingUtil.createLoadingDialog(getInstance(), null);
			}
			
			// The body is the device info map with a "req" key holding {"list": [plans]}. Gson
			// turns it into JSON text, which is parsed again into the JSONObject that Volley
			// sends.
			Map<String, Object> commonInputData = GlobalApp.getDeviceInfo();
			
			Map<String,Object> inputData = new HashMap<String, Object>();
			inputData.put("list", planList);
			commonInputData.put("req", inputData);
	    	
	        JSONObject jsonRequest = new JSONObject(new Gson().toJson(commonInputData));
	        
	        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(reqUrl, jsonRequest, 
	        		new Response.Listener<JSONObject>() {
	            @Override
	            public void onResponse(JSONObject response) {
	            	LoadingUtil.closeDialog(loading);
	            	loading = null;	
	            	try {
	            		// Only status 200 closes the screen; any other status or a missing field
	            		// leaves the form open with its input intact.
	            		int status= response.getInt("status");
	            		if(status==200){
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
	            	Toast.makeText(getInstance(), "保存失败，请稍后重试", Toast.LENGTH_SHORT).show();
	            	
	            }
	        });
	        
	        // Volley runs the listeners above on the main thread after send has already returned.
	        GlobalApp.addRequest(jsonObjectRequest);
			
		} catch (Exception e) {
			e.printStackTrace();
			LoadingUtil.closeDialog(loading);
        	loading = null;
		} 
    }

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.back_btn:
			
			finish();
			break;
			
		case R.id.saveBtn:
			
			send();
			break;
			
		case R.id.inquiryBtn:
			
			// Both choosers use request code 0; onActivityResult tells them apart by the result
			// code each one returns.
			startActivityForResult(new Intent(getInstance(),FollowUpChooseInquiryActivity.class),0);
			break;
			
		case R.id.articleBtn:
			
			startActivityForResult(new Intent(getInstance(),FollowUpChooseArticleActivity.class),0);
			break;
		
		// Tapping either row checks its own radio and clears the other, which keeps at most one
		// timing chosen.
		case R.id.afterClinic:
			
			beforeRecipeRadio.setChecked(false);
			afterClinicRadio.setChecked(true);
			break;
			
		case R.id.beforeRecipe:
			
			afterClinicRadio.setChecked(false);
			beforeRecipeRadio.setChecked(true);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Switches on resultCode, not requestCode. A cancel or any other code falls to default and
		// keeps the previous pick.
		switch (resultCode) {
		case FollowUpChooseInquiryActivity.FOLLOW_UP_CHOOSE_INQUIRY_FORM://选择问诊单
			inquiryForm = (InquiryForm) data.getSerializableExtra(INQUIRY_FORM);
			initInquiryForm();
			break;
			
		case FollowUpChooseArticleActivity.FOLLOW_UP_CHOOSE_ARTICLE://选择文章
			article = (Article) data.getSerializableExtra(ARTICLE_ITEM);
			initArticleItem();
			break;

		default:
			break;
		}
		
	}
}
