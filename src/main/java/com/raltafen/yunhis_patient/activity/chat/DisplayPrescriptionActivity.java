/*
 * Shows the prescription page for a clinic visit in a WebView. The clinic id comes from the
 * CLINIC_ID extra. When the URL extra is a prescription link, the recipe id after its prefix
 * narrows the page to that one prescription. The WebView follows links in place and swaps itself
 * for any full-screen view the page shows.
 */
package com.raltafen.yunhis_patient.activity.chat;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;

/**
 * 处方：显示本次问诊（CLINIC_ID）的处方页面 /page/recipe/clinic/{clinicId}；
 * 从处方消息进入时（URL 为 prescription://{recipeId}）显示该张处方 /page/recipe/clinic/{clinicId}/{recipeId}
 */
public class DisplayPrescriptionActivity extends BaseActivity implements OnClickListener{

	
	private String clinicId;
	private String recipeId;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_prescription);
		instance = this;
		clinicId = getIntent().getStringExtra(ChatActivity.CLINIC_ID);
		String url = getIntent().getStringExtra(ChatActivity.URL);
		// A missing URL, or one without the prefix, leaves recipeId null, so the page for the
		// whole visit is shown.
		if (url != null && url.contains(ChatActivity.PRESCRIPTION_FLAG)) {
			recipeId = url.split(ChatActivity.PRESCRIPTION_FLAG)[1];
		}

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
				// If a full-screen view is already held, the new request only tells the held
				// callback it was hidden and returns. onHideCustomView later still restores the
				// WebView.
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

					ViewGroup parent = (ViewGroup) myView.getParent();
					parent.removeView(myView);
					parent.addView(webview);
					myView = null;
				}
			}
		});
		webview.clearCache(true);
		String page = "http://www.hospital.example:8084//page/recipe/clinic/" + clinicId;
		// With clinic id 12 and recipe id 7 the path ends in clinic/12/7; without a recipe id it
		// ends in clinic/12.
		if (recipeId != null) {
			page += "/" + recipeId;
		}
		webview.loadUrl(page);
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
