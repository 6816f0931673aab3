/*
 * Shows one home-screen banner: the Banner passed under BANNER_ITEM supplies a shortened header
 * title and a link that a JavaScript-enabled WebView loads. A WebChromeClient swaps the WebView
 * out of its parent for any full-screen custom view the page asks for, and swaps it back when the
 * page hides that view. The shown view and its callback are kept in the client's own fields
 * between the two calls.
 */
package com.raltafen.yunhis_patient.activity.index;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.bo.Banner;
import com.raltafen.yunhis_patient.util.StringUtil;

/**
 * 首页滚动图详情
 *
 */
public class BannerDetailActivity extends BaseActivity implements View.OnClickListener {
	
	public static final String BANNER_ITEM = "BANNER_ITEM";
	/**
	 * Holds the most recently created instance and is returned by getInstance.
	 */
	private static BaseActivity instance;
	
	TextView bannerTitle;
	private WebView webview;
	Banner banner;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banner_detail);
		instance = this;
		
		// The extra must be present, because the title and link are both read from this object.
		banner = (Banner) getIntent().getSerializableExtra(BANNER_ITEM);
		
		backBtn = (LinearLayout) $(R.id.back_btn);
		backBtn.setOnClickListener(this);
		
		bannerTitle = (TextView) $(R.id.banner_title);
		bannerTitle.setText(StringUtil.getStringByLength(banner.getTitle(), 12));
		
		webview = (WebView) $(R.id.webview);
		
		webview.setWebViewClient(new WebViewClient() {
			// 网页内容在webview上显示
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in this same view and returning true keeps link navigation
				// inside the WebView instead of passing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webview.getSettings().setJavaScriptEnabled(true);
		WebChromeClient wvcc = new WebChromeClient() {
			private View myView      = null;
			private CustomViewCallback myCallback = null;
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// A held callback means a custom view is already active. The new request only
				// tells that callback the view is hidden and then returns, so the new view is not
				// shown.
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
					return;
				}

				Log.v("WidgetChromeClient", "tao debug in showCustomView Ex: " + Thread.currentThread().getId());
				ViewGroup parent = (ViewGroup) webview.getParent();
				Log.v("WidgetChromeClient", "tao debug Ex: " + parent.getClass().getName());
				// The custom view takes the WebView's place in the same parent, and
				// onHideCustomView uses that parent to put the WebView back.
				parent.removeView(webview);
				parent.addView(view);
				myView = view;
				myCallback = callback;
			}

			@Override
			public void onHideCustomView() {
				Log.v("WidgetChromeClient", "tao debug in hideCustom Ex: " + Thread.currentThread().getId());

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
		};
		webview.setWebChromeClient(wvcc);

		// Passing true also clears disk-cached files, so the link is fetched fresh.
		webview.clearCache(true);
		// JS和Android的交互
		webview.addJavascriptInterface(new AndroidtoJs(), "android");

		webview.loadUrl(banner.getLink());
		webview.setWebViewClient(new WebViewClient() {
			// 页面加载完之后调用
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
	}
	
	// JS和Android的交互的类
	public class AndroidtoJs {
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back_btn){
			finish();
		}
	}

	public static BaseActivity getInstance() {
		return instance;
	}
}
