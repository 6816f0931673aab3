/*
 * Screen for typing a new quick reply and posting it to the server. Save sends the text with the
 * user's id and questionId "20000", the same pair QuickReplyActivity lists by. A 200 status closes
 * the screen, so the list screen's onStart reloads and shows the new entry. A non-200 status shows
 * the server's msg, and a network failure shows a retry toast; both leave the typed text in place.
 */
package com.raltafen.yunhis_patient.activity.work;

import android.os.Bundle;
import android.view.View;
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
import com.google.gson.Gson;
import com.syvovex.loading.LoadingUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QuickReplyDetailActivity extends BaseActivity implements View.OnClickListener{

	private static BaseActivity instance;

	TextView saveBtn;
	EditText newReplyEditText;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_reply_detail);
        instance = this;
       
        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        saveBtn = (TextView) $(R.id.saveBtn);
        saveBtn.setOnClickListener(this);
        newReplyEditText = (EditText) $(R.id.newReplyEditText);
        
    }
    
    @Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.back_btn:
			
			finish();
			break;
		case R.id.saveBtn:
			
			saveReply();
			break;
			
		default:
			break;
		}
		
	}
    
    public static BaseActivity getInstance() {
        return instance;
    }
    
    public void saveReply(){
		try {
			
			String reqUrl = "http://www.followup-server.example:8084//api/dic/sheet/prepare/post.json";
			
			// Reused if one is already showing; each callback and the catch close it and set the
			// field back to null.
			if(loading==null){
				loading = LoadingUtil.createLoadingDialog(getInstance(), null);
			}
			
			Map<String, Object> commonInputData = GlobalApp.getDeviceInfo();
			
			Map<String,Object> inputData = new HashMap<String, Object>();
			inputData.put("docId", GlobalApp.getUserId_2());
			inputData.put("questionId", "20000");
			// The text is sent as typed; this method neither trims nor checks it.
			inputData.put("content", newReplyEditText.getText().toString());
			commonInputData.put("req", inputData);
			
	        // Gson writes the map to JSON text and JSONObject parses it back. That gives Volley a
	        // body of device info plus {"req": {docId, questionId, content}}.
	        JSONObject jsonRequest = new JSONObject(new Gson().toJson(commonInputData));
	        
	        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(reqUrl, jsonRequest, 
	        		new Response.Listener<JSONObject>() {
	            @Override
	            public void onResponse(JSONObject response) {
	            	LoadingUtil.closeDialog(loading);
	    			loading = null;	
	            	try {
	    				int status= response.getInt("status");
	    				if(status==200){
	    					finish();
	    				}else{
	    					Toast.makeText(QuickReplyDetailActivity.getInstance(),response.getString("msg"), Toast.LENGTH_SHORT).show();		
	    					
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
	            	Toast.makeText(QuickReplyDetailActivity.getInstance(), "保存失败，请稍后重试", Toast.LENGTH_SHORT).show();
	            }
	        });
	        
	        // The callbacks run after saveReply returns, and until then the loading dialog stays
	        // up.
	        GlobalApp.addRequest(jsonObjectRequest);
		} catch (Exception e) {
			e.printStackTrace();
			LoadingUtil.closeDialog(loading);
			loading = null;
		}
		
	}

}
