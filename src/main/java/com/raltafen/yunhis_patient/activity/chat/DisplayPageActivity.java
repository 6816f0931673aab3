/*
 * Base for screens that show a server page for an id taken from a message link. Subclasses supply
 * the layout, the link prefix (flag) and the page path. onCreate cuts out the id after the prefix
 * and wires the back button. It swaps the WebView for any full-screen view the page requests, and
 * loads the page path followed by the id.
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
 * 显示消息给出的 {flag}{id} 对应的页面 {page}{id}：门诊加号单、严选推荐、历史记录共用
 */
public abstract class DisplayPageActivity extends BaseActivity implements OnClickListener{

	private String pageId;
	private WebView webview;

	/**
	 * Used first in onCreate. The layout must contain back_btn as a LinearLayout and a WebView
	 * with id webview.
	 */
	protected abstract int layout();

	protected abstract String flag();

	protected abstract String page();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout());
		String url = getIntent().getStringExtra(ChatActivity.URL);
		// The URL extra must contain the prefix; the id is the text after it, and a URL without
		// the prefix throws here.
		pageId = url.split(flag())[1];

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
		// Appends the id to the subclass path, so page "/page/emr/" with id 42 loads a page ending
		// in /page/emr/42.
		webview.loadUrl("http://www.hospital.example:8084/"+page()+pageId);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			finish();
			break;
		}
	}
}
