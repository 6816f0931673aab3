/*
 * Opens a fixed server page listing hospital preparations in a WebView, with JavaScript enabled
 * and the cache cleared first. Page script can reach AndroidtoJs as "android". The chrome client
 * handles fullscreen video by swapping the WebView out of its parent for the player view and
 * restoring it afterwards, and the back button closes the activity.
 */
package com.raltafen.yunhis_patient.activity.index;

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
import com.raltafen.yunhis_patient.app.GlobalApp;

public class DrugActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stored in onCreate and handed out by getInstance(); each new instance replaces the last.
     */
    private static BaseActivity instance;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_web);
        instance = this;
        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        webview = (WebView) $(R.id.webview);

        //让WebView去处理url请求，而不是WebView的容器处理
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });

        WebSettings settings = webview.getSettings();
        //打开js支持
        settings.setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient() {
            // Both fields record the current fullscreen view and its callback for
            // onHideCustomView.
            private View myView = null;
            private CustomViewCallback myCallback = null;

            //播放网络视频时全屏会被调用的方法
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second show request while a callback is stored only dismisses through it and
                // returns.
                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                    return;
                }
                Log.v("WidgetChromeClient", "ming debug in showCustomView Ex: " + Thread.currentThread().getId());
                ViewGroup parent = (ViewGroup) webview.getParent();
                Log.v("WidgetChromeClient", "ming debug Ex: " + parent.getClass().getName());
                // The video view takes the WebView's place in the same parent.
                parent.removeView(webview);
                parent.addView(view);
                myView = view;
                myCallback = callback;
            }

            //视频播放退出全屏会被调用的
            public void onHideCustomView() {
                Log.v("WidgetChromeClient", "ming debug in hideCustom Ex: " + Thread.currentThread().getId());
                // Restores the WebView only when a fullscreen view is present, after telling the
                // player it was hidden.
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

        //清除缓存
        webview.clearCache(true);

        // Exposes only the @JavascriptInterface methods of AndroidtoJs to page script as
        // window.android.
        webview.addJavascriptInterface(new AndroidtoJs(), "android");
        //加载网页
        webview.loadUrl(GlobalApp.serverUrl + "/web-base-support-tkt/webhis/appmanage/app_patientindex_more_list.do?type=hosptialPreparation   ");
        // WebView holds a single client, so this one is active while the page loads.
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                this.finish();
                break;
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }

    /**
     * Called from page script on a WebView background thread.
     */
    public class AndroidtoJs {
        //如果要执行耗时操作，可以额外启动一个线程执行，不阻塞js的执行
        @JavascriptInterface
        public String getSheetId() throws InterruptedException {
            return "";
        }
    }
}
