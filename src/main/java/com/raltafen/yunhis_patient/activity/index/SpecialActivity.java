/*
 * Shows the specialty-service web page in a WebView with JavaScript on, a back button that closes
 * the screen, and a bridge object that page scripts can call. Full-screen content such as video is
 * shown by swapping the WebView out of its parent for the page's custom view and swapping it back
 * on hide. The chrome client's two fields track what is on screen between those two calls.
 */
package com.raltafen.yunhis_patient.activity.index;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;

/**
 * 专病：显示专病服务页面 /page/pat/special.html
 */
public class SpecialActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to the newest instance in onCreate and handed out by getInstance.
     */
    private static BaseActivity instance;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        instance = this;

        this.backBtn = $(R.id.back_btn);
        this.backBtn.setOnClickListener(this);

        webview = (WebView) $(R.id.webview);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webview.getSettings().setJavaScriptEnabled(true);

        webview.setWebChromeClient(new WebChromeClient() {
            // Non-null only while the page's custom view is shown in place of the WebView;
            // onHideCustomView clears both fields again.
            private View myView = null;
            private CustomViewCallback myCallback = null;

            @Override
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                // A second show request while a custom view is up only tells the page that the
                // current one is hidden, and shows nothing new.
                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                    return;
                }

                Log.v("WidgetChromeClient", "dev debug in showCustomView Ex: " + Thread.currentThread().getId());

                // The custom view takes the WebView's place in the same parent, so the WebView
                // must come out first; onHideCustomView puts it back into whatever parent then
                // holds the custom view.
                ViewGroup parent = (ViewGroup) webview.getParent();
                Log.v("WidgetChromeClient", "dev debug Ex: " + parent.getClass().getName());

                parent.removeView(webview);
                parent.addView(view);
                myView = view;
                myCallback = customViewCallback;
            }

            @Override
            public void onHideCustomView() {
                Log.v("WidgetChromeClient", "dev debug in hideCustom Ex: " + Thread.currentThread().getId());
                // Runs only while a custom view is shown. The callback fires before the swap so
                // the page learns it has left full screen.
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

        // Wipes the cache, disk files included, each time the screen opens, so the page is fetched
        // fresh.
        webview.clearCache(true);
        // Exposes AndroidtoJs to page scripts under the name android, for example
        // window.android.getSheetId().
        webview.addJavascriptInterface(new AndroidtoJs(), "android");

        webview.loadUrl("http://www.hospital.example:8084//page/pat/special.html");

        webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * Returns null until a SpecialActivity has been created.
     */
    public static BaseActivity getInstance() {
        return instance;
    }

    /**
     * JS调用android的方法
     * @JavascriptInterface仍然必不可少
     */
    public class AndroidtoJs {

        // 定义JS需要调用的方法
        // 被JS调用的方法必须加入@JavascriptInterface注解
        @JavascriptInterface
        public String getSheetId() throws InterruptedException {
            return "";
        }
    }
}
