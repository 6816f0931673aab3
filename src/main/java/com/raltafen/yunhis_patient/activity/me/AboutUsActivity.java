/*
 * Shows an about page in a WebView and lets the page play video full screen by swapping views.
 * JavaScript is on, and links open inside the same WebView. When the page asks for full screen,
 * the WebView is taken out of its parent and the page's custom view is put in its place; leaving
 * full screen reverses the swap. An object is exposed to the page's scripts under the name
 * "android". The back button finishes the activity.
 */
package com.raltafen.yunhis_patient.activity.me;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the most recently created instance, returned by getInstance.
     */
    private static BaseActivity instance;
    private WebView webview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us_web);
        instance = this;
        //设置返回按钮
        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        webview=(WebView) $(R.id.webview);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this view and returning true keeps navigation inside the
                // WebView.
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);

        webview.setWebChromeClient(new WebChromeClient() {

            // Full-screen state: myView is the page's custom view while it is shown, and
            // myCallback is what must be told when it is hidden.
            private View myView = null;
            private CustomViewCallback myCallback = null;
        // 播放网络视频时全屏会被调用的方法

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second show request while one is already active only ends the current one: the
                // callback is told the view is hidden and nothing else is swapped.
                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                    return;
                }
                Log.v("WidgetChromeClient", "kai debug in showCustomView Ex: "
                        + Thread.currentThread().getId());
                ViewGroup parent = (ViewGroup) webview.getParent();
                Log.v("WidgetChromeClient", "kai debug Ex: "
                        + parent.getClass().getName());
                // The WebView must leave the parent before the custom view takes its place; the
                // parent is looked up at call time.
                parent.removeView(webview);
                parent.addView(view);
                myView = view;
                myCallback = callback;
            }

        // 视频播放退出全屏会被调用的

            @Override
            public void onHideCustomView() {
                Log.v("WidgetChromeClient",
                        "kai debug in hideCustom Ex: "
                                + Thread.currentThread().getId());
                // Runs only while a custom view is showing, so a hide without a prior show changes
                // nothing.
                if (myView != null) {
                    if (myCallback != null) {
                        myCallback.onCustomViewHidden();
                        myCallback = null;
                    }
                    ViewGroup parent = (ViewGroup) myView.getParent();
                    parent.removeView(myView);
                    // Puts the WebView back into whatever parent holds the custom view, then
                    // clears myView so a later show starts fresh.
                    parent.addView(webview);
                    myView = null;
                }
            }

        });
        webview.clearCache(true);
        webview.addJavascriptInterface(new AndroidtoJs(), "android");//android进行js交互的关键

        webview.loadUrl("http://www.patient-portal.example:8084//page/pat/about");
        // This call is made after loadUrl and sets a new client on the WebView.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

            }
        });
    }

    /**
     * JavascriptInterface
     *交互
     */
    public class AndroidtoJs  {

        @JavascriptInterface
        public String getSheetId() throws InterruptedException {
            return "";
        }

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

    /**
     * 获得实例
     *
     * @return
     */
    public static BaseActivity getInstance() {
        return instance;
    }
}
