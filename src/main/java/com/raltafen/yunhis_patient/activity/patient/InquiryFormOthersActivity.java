/*
 * Shows another person's inquiry form in a WebView built from a bundled HTML page, and lets the
 * current user copy it. onCreate reads the InquiryForm from the launching Intent, wires the back
 * and copy buttons, and loads the page. Once the page finishes loading, onPageFinished pushes the
 * form id into the page through getParams, and page scripts can also fetch it through the
 * "android" bridge. The copy button posts the sheet id and the user id from
 * GlobalApp.getUserId_2(); a status of 200 sets result code INQUIRY_FORM_OTHERS_ACTIVITY and
 * closes the screen, which tells InquiryListOragnActivity to reload its list.
 */
package com.raltafen.yunhis_patient.activity.patient;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.InquiryForm;
import com.google.gson.Gson;
import com.syvovex.loading.LoadingUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 问诊单详情（他人）
 * 
 * */

public class InquiryFormOthersActivity extends BaseActivity implements View.OnClickListener {

	LinearLayout copyBtn;
	WebView webview;
	/**
	 * Result code passed to setResult after a successful copy; InquiryListOragnActivity compares
	 * resultCode against it to decide whether to refresh.
	 */
	public static final int INQUIRY_FORM_OTHERS_ACTIVITY = 10;			//复制成功后的返回码
	public static final String INQUIRY_FORM = "INQUIRY_FORM";	//问诊单
	InquiryForm inquiryForm;	//问诊单
	
	/**
	 * Static, so it holds the most recently created instance; getInstance() hands it out as the
	 * Context for the loading dialog.
	 */
	private static BaseActivity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inquiry_form_others);
		instance = InquiryFormOthersActivity.this;
		// Form sent by the caller under INQUIRY_FORM; onPageFinished, getSheetId and copy() all
		// call getId() on it, so the extra must be present.
		inquiryForm = (InquiryForm) getIntent().getSerializableExtra(INQUIRY_FORM);
		
		backBtn = (LinearLayout) $(R.id.back_btn);
		backBtn.setOnClickListener(this);
		copyBtn = (LinearLayout) $(R.id.copyBtn);
		copyBtn.setOnClickListener(this);
		webview = (WebView) $(R.id.webview);
		
		// Navigation goes through handleNavigation, the same rule the client installed below uses.
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return handleNavigation(url);
			}
		});
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		webview.setWebChromeClient(new WebChromeClient() {
			
			private View myView = null;  
	        private CustomViewCallback myCallback = null;  
	        
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// If a callback is still held, this call only dismisses the earlier custom view
				// and returns without showing the new one.
				if(myCallback != null){
					myCallback.onCustomViewHidden();
					myCallback = null;
					return;
				}
				
				 Log.v("WidgetChromeClient","kai debug in showCustomView Ex: "+Thread.currentThread().getId());  
				 
                 // Swaps the WebView out of its parent for the full-screen view, and keeps the
                 // view and callback so onHideCustomView can swap them back.
                 ViewGroup parent = (ViewGroup)webview.getParent();  
                 Log.v("WidgetChromeClient","kai debug Ex: "+parent.getClass().getName());  
                 parent.removeView(webview);  
                 parent.addView(view);  
                 myView = view;  
                 myCallback = callback; 
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onHideCustomView() {
				Log.v("WidgetChromeClient","kai debug in hideCustom Ex: "+Thread.currentThread().getId());  
                // Acts only while a custom view is shown: it reports the view hidden, then puts
                // the WebView back into that view's parent in its place.
                if(myView != null){  
                    if(myCallback != null){  
                        myCallback.onCustomViewHidden();  
                        myCallback = null;  
                    }  
          
                    ViewGroup parent = (ViewGroup)myView.getParent();  
                    parent.removeView(myView);  
                    parent.addView(webview);  
                    myView = null;  
                }  
			}
		});
		// Passing true also clears the disk cache, so the bundled page and its resources are read
		// fresh.
		webview.clearCache(true);
		// Exposes an AndroidtoJs object to page scripts under the name "android", so the page can
		// call android.getSheetId().
		webview.addJavascriptInterface(new AndroidtoJs(),"android");
		webview.loadUrl("file:///android_asset/inquiry/inquiry_detail.html");
		// Replaces the client set earlier, keeping the same navigation rule and adding
		// onPageFinished, so the id is sent only after the page and its getParams function have
		// loaded.
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return handleNavigation(url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				try {
					JSONObject userInfo = new JSONObject();
					userInfo.put("sheetId", inquiryForm.getId());
					// Builds a javascript: call that passes the form id as JSON text inside a
					// single-quoted string argument.
					String url2 = "javascript:getParams('" + userInfo.toString().replaceAll("\"", "\\\"")+"')";
					// evaluateJavascript exists only from API 19 (KitKat), so older versions load
					// the javascript: URL instead; in both branches the script's return value is
					// ignored.
					if( GlobalApp.version < Build.VERSION_CODES.KITKAT ){
						webview.loadUrl(url2);
					} else {
						webview.evaluateJavascript(url2, new ValueCallback<String>() {

							@Override
							public void onReceiveValue(String value) {

							}
						});
					}
				
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	private boolean handleNavigation(String url) {
		// Lets the WebView itself load URLs under the bundled asset folder that contain no "..",
		// which keeps navigation inside that folder.
		if (url != null && url.startsWith("file:///android_asset/") && !url.contains("..")) {
			return false;
		}
		// Any other URL, including null, is handed to another app through ACTION_VIEW; the method
		// returns true even when no app can start, so the WebView never loads it.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public class AndroidtoJs{

		/**
		 * 获取问诊单id
		 * 
		 * */
		@JavascriptInterface
		public String getSheetId() throws InterruptedException{
			return inquiryForm.getId();
		}
	}
	/*
	 * 复制问诊单
	 * sheetId;
	 * docId;
	 * */
	public void copy(){
		// Reuses a dialog that is already showing; every exit path sets loading back to null, so
		// the next call creates a fresh one.
		if( loading == null ){
			loading = LoadingUtil.createLoadingDialog(getInstance(), null);
		}
		try {
			// The body is GlobalApp's device-info map with a nested "req" object holding sheetId
			// and docId. Gson turns it into JSON text, and org.json parses that text for Volley.
			Map<String, Object> map = GlobalApp.getDeviceInfo();
			Map<String, Object> req = new HashMap<String, Object>();
			req.put("sheetId", inquiryForm.getId());
			req.put("docId", GlobalApp.getUserId_2());	
			map.put("req", req);
			JSONObject jsonObject = new JSONObject(new Gson().toJson(map));
			GlobalApp.addRequest(new JsonObjectRequest(
				"http://his.example:8084//api/doc/sheet/copy/me.json",
				jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
                    public void onResponse(JSONObject response) {
						LoadingUtil.closeDialog(loading);
						loading = null;
                        try {
                        	// Only status 200 closes the screen; any other status leaves it open
                        	// without a message.
                        	if( response.getInt("status") == 200 ){
                        		setResult(INQUIRY_FORM_OTHERS_ACTIVITY, null);
                        		finish();
                        	}
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
				
			}, 
			new Response.ErrorListener() {
	
				@Override
	            public void onErrorResponse(VolleyError error) {
	            	LoadingUtil.closeDialog(loading);
	            	loading = null;
	                error.printStackTrace();
	            }
			}));
		} catch (Exception e) {
			e.printStackTrace();
			LoadingUtil.closeDialog(loading);
			loading = null;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			finish();
			break;
		case R.id.copyBtn:
			copy();
			break;
		default:
				break;
		}
	}


	/**
	 * Returns the instance last stored in onCreate; it serves as the Context for dialogs.
	 */
	public static BaseActivity getInstance() {
		return instance;
	}

	
}
