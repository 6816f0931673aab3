/*
 * Shows an article page in a WebView, with JavaScript enabled. The article id is taken from the
 * "URL" extra, and once the page loads the id is passed to the page's script. A chrome client
 * swaps the WebView for any full-screen custom view the page requests and swaps it back when that
 * view is hidden. After the page finishes loading, a JSON object with the article id and a role is
 * handed to the page's getParams function.
 */
package com.raltafen.yunhis_patient.activity.chat;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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

public class DisplayArticleActivity extends BaseActivity implements OnClickListener{

	
	private String articleId;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_article);
		instance = this;
		String url = getIntent().getStringExtra("URL");
		articleId = url.split("article://")[1];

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

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// When a custom view is already showing, a new request only ends the current one
				// and returns, without showing the new view.
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
					return ;
				}

				Log.v("WidgetChromeClient","dev debug in showCustomView Ex: "+Thread.currentThread().getId());
				ViewGroup parent = (ViewGroup) webview.getParent();
				Log.v("WidgetChromeClient","dev debug Ex: "+parent.getClass().getName());	

				// The WebView is taken out of its parent and the full-screen view is put in its
				// place. onHideCustomView reverses this through myView's parent.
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

					ViewGroup parent = (ViewGroup) myView.getParent();
					parent.removeView(myView);
					parent.addView(webview);
					myView = null;
				}    
			}
		});
		webview.clearCache(true);
		webview.addJavascriptInterface(new AndroidtoJs(), "android");
		webview.loadUrl("http://www.hospital.example:8084//page/article/detail/"+articleId);
		
		// setWebViewClient replaces the client set above, so from this point only this client's
		// onPageFinished override is in effect.
		webview.setWebViewClient(new WebViewClient(){
            public void onPageFinished(WebView view, String url) {
            	super.onPageFinished(view, url);
            	try {
            		JSONObject result = new JSONObject();
            		result.put("articleId", articleId);
            		result.put("ip", "www.hospital.example:8084");
            		result.put("role", "doctor");
            		// The JSON is passed as a quoted string literal, not as an object literal, so
            		// getParams receives text. For example, {"articleId":"42"} arrives as the
            		// string "{\"articleId\":\"42\"}".
            		String call = "javascript:getParams("+toJsString(result.toString())+")";
            		
            		// evaluateJavascript exists only from KitKat on, so older versions run the
            		// same call as a javascript: URL. The returned value is ignored.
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
	 * quote produces a JavaScript string literal. "%" is escaped because a javascript: URL given
	 * to loadUrl is percent-decoded. U+2028 and U+2029 are escaped because older JavaScript treats
	 * them as line breaks inside string literals.
	 */
	private static String toJsString(String value) {
		return JSONObject.quote(value)
				.replace("%", "\\u0025")
				.replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}

	/**
	 * An instance of this class is registered with the page under the name "android".
	 */
	public class AndroidtoJs {
		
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
