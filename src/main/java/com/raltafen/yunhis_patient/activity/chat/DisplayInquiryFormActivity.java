/*
 * Shows the local inquiry form page in a WebView for the sheet named by the message link, and
 * reports back when it is submitted. onCreate cuts the sheet id from the URL extra. Once the page
 * finishes loading, the page's getParams is called with the sheet id, server and role. When the
 * page calls android.doSubmit(), the bridge moves to the UI thread and submitted() returns the id
 * and name with result code 10 before finishing.
 */
package com.raltafen.yunhis_patient.activity.chat;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;

import org.json.JSONObject;

/**
 * 问诊单：在填写页（inquiry_fill.html）打开消息给出的 sheet://{sheetId}；
 * 页面提交（android.doSubmit()）后以结果码 10 返回 SHEET_ID、INQUIRY_FORM_NAME，由 ChatActivity 发出“已填写”的问诊单消息
 */
public class DisplayInquiryFormActivity extends BaseActivity implements OnClickListener{

	public static final int INQUIRY_FORM_SUBMITTED = 10;

	private String sheetId;
	private String sheetName;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inquiry_form_medical_record);
		instance = this;
		String url = getIntent().getStringExtra(ChatActivity.URL);
		// The URL extra must contain the flag. A link of the flag followed by an id splits into an
		// empty first part and the id, while a URL without the flag has no second element and
		// throws here.
		sheetId = url.split(ChatActivity.INQUIRY_FORM_FLAG)[1];
		sheetName = getIntent().getStringExtra("INQUIRY_FORM_NAME");

		backBtn = (LinearLayout)$(R.id.back_btn);
		backBtn.setOnClickListener(this);

		webview = (WebView)$(R.id.webview);
		webview.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings webSettings = this.webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webview.setWebChromeClient(new WebChromeClient(){
			private View myView = null;
			private CustomViewCallback myCallback = null;

			// While a full-screen view is held, a new request only signals the held callback as
			// hidden and returns. Otherwise the WebView is swapped out of its parent for the new
			// view.
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
					return ;
				}

				Log.v("WidgetChromeClient","dev debug in showCustomView Ex: "+Thread.currentThread().getId());
				ViewGroup parent = (ViewGroup) webview.getParent();
				parent.removeView(webview);
				parent.addView(view);
				myView = view;
				myCallback = callback;
			}

			@Override
			public void onHideCustomView() {
				Log.v("WidgetChromeClient","dev debug in hideCustom Ex: "+Thread.currentThread().getId());
				if (myView != null) {
					if (myCallback != null) {
						myCallback.onCustomViewHidden();
						myCallback = null;
					}

					// Puts the WebView back into the parent that held the full-screen view.
					ViewGroup parent = (ViewGroup) myView.getParent();
					parent.removeView(myView);
					parent.addView(webview);
					myView = null;
				}
			}
		});
		webview.clearCache(true);
		webview.addJavascriptInterface(new AndroidtoJs(), "android");
		webview.loadUrl("file:///android_asset/inquiry/inquiry_fill.html");

		webview.setWebViewClient(new WebViewClient(){
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				try {
					JSONObject params = new JSONObject();
					params.put("sheetId", sheetId);
					params.put("ip", "www.hospital-server.example:8084");
					params.put("role", "patient");
					// The JSON text is quoted again, so getParams receives one string argument
					// that the page parses itself.
					String call = "javascript:getParams(" + JSONObject.quote(params.toString()) + ")";

					// evaluateJavascript exists only from KitKat (API 19), so older versions run
					// the same call through a javascript: URL.
					if(GlobalApp.version < Build.VERSION_CODES.KITKAT){
						webview.loadUrl(call);
					}else{
						webview.evaluateJavascript(call, new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String value) {}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 问诊单已提交：把问诊单返回给聊天页
	 */
	public void submitted() {
		Intent data = new Intent();
		data.putExtra("SHEET_ID", sheetId);
		data.putExtra("INQUIRY_FORM_NAME", sheetName);
		setResult(INQUIRY_FORM_SUBMITTED, data);
		finish();
	}

	public class AndroidtoJs {
		@JavascriptInterface
		public String getSheetId() {
			return sheetId;
		}

		@JavascriptInterface
		public void doSubmit() {
			// Bridge methods run on a WebView background thread, so setResult and finish are
			// posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					submitted();
				}
			});
		}
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			finish();
			break;
		}
	}

	private static BaseActivity instance;
	public static BaseActivity getInstance() {
		return instance;
	}

}
