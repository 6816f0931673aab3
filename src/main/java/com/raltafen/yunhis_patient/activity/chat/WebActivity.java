/*
 * Shows a bundled HTML inquiry form in a WebView and feeds it the sheet id taken from the
 * launching intent's url extra. After the page loads, a script call to the page's getParams passes
 * a JSON object with that id, the server host and the patient role. The page can also pull the id
 * through the object exposed as android. The chrome client swaps the WebView out of its parent for
 * a full-screen custom view and back again.
 */
package com.raltafen.yunhis_patient.activity.chat;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;

import org.json.JSONObject;

public class WebActivity extends BaseActivity implements View.OnClickListener {
	private WebView webview;
	private String sheetId;

	private static BaseActivity inst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		inst = this;

		sheetId = getIntent().getStringExtra("url").split("sheet://")[1];
		backBtn = (LinearLayout) $(R.id.back_btn);
		backBtn.setOnClickListener(this);

		webview = $(R.id.webview);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// 如果不需要其他对点击链接事件的处理返回true，否则返回false
				return true;
			}
		});

		webview.getSettings().setJavaScriptEnabled(true);      //设置JavaScript交互的权限
		webview.setWebChromeClient(new WebChromeClient()
			{
				private View myView = null;
				private CustomViewCallback myCallback = null;

				@Override
				public void onShowCustomView(View view, CustomViewCallback callback)
				{                //载入网页的视图；view参数可以直接视为要载入的网页。
					// A request that arrives while a custom view is already tracked only tells the
					// held callback it was hidden and returns, without showing the new view.
					if (myCallback != null)
					{
						myCallback.onCustomViewHidden();
						myCallback = null;
						return;
					}
					Log.v("WidgetChromeClient", "rong debug in showCustomView Ex: " + Thread.currentThread().getId());
					ViewGroup parent = (ViewGroup) webview.getParent();
					Log.v("WidgetChromeClient", "rong debug Ex: " + parent.getClass().getName());
					parent.removeView(webview);
					parent.addView(view);
					myView = view;
					myCallback = callback;
				}

				@Override
				public void onHideCustomView()
				{                //移除载入网页的视图或者信息。
					Log.v("WidgetChromeClient", "rong debug in hideCustom Ex: " + Thread.currentThread().getId());
					if (myView != null)
					{
						if (myCallback != null)
						{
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
		// Page scripts reach AndroidtoJs as window.android and may call its @JavascriptInterface
		// methods.
		webview.addJavascriptInterface(new AndroidtoJs(), "android");

		//加载本地页面
        webview.loadUrl("file:///android_asset/inquiry/inquiry_fill.html");

		// setWebViewClient keeps only the last client given, so this one, which sends the
		// parameters on page load, is the one in effect.
		webview.setWebViewClient(new WebViewClient()
			{
				@Override
				public void onPageFinished(WebView view, String url)
				{
					super.onPageFinished(view, url);

					try{
						JSONObject params = new JSONObject();
						params.put("sheetId", sheetId);
						params.put("ip", "www.hospital-server.example:8084");
						params.put("role", "patient");
						// 转义反斜杠和单引号，使参数安全地放入单引号JS字符串中
						String javascript = "javascript:getParams('" + params.toString().replace("\\", "\\\\").replace("'", "\\'") + "')";
						// evaluateJavascript exists only from KITKAT on, so older versions run the
						// same script through loadUrl.
						if (GlobalApp.version < Build.VERSION_CODES.KITKAT) {
							webview.loadUrl(javascript);
						} else {
							webview.evaluateJavascript(javascript, new ValueCallback<String>() {
								@Override
								public void onReceiveValue(String s) {

								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	public static BaseActivity getInstance(){
		return inst;
	}

	public class AndroidtoJs {
		@JavascriptInterface
		public String getSheetId() throws InterruptedException{
			return sheetId;
		}
	}
}
