/*
 * Shows a fixed page of lessons in a WebView under GlobalApp.serverUrl. onCreate wires the back
 * button to finish and enables JavaScript. It installs a chrome client that moves full-screen
 * video into the WebView's place and back. It then clears the cache, exposes a script bridge and
 * loads the page.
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
import android.widget.LinearLayout;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;

public class LessonActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned in onCreate, so it holds the newest instance for getInstance.
     */
    private static BaseActivity instance;
    private WebView webview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_web);

        instance=this;
        backBtn=(LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        webview= (WebView) $(R.id.webview);

        // Navigation inside the page is kept in this WebView. Each requested URL is loaded here
        // and true is returned to mark it handled.
        webview.setWebViewClient(new WebViewClient(){
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        //开启JS支持
        webview.getSettings().setJavaScriptEnabled(true);

        //播放视频支持
        WebChromeClient chromeClient = new WebChromeClient() {
            private View myView = null;
            private CustomViewCallback myCallback = null;

            //播放网络视频时全屏会被调用的方法
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                // A second show request while one is active ends the current custom view through
                // its callback and returns, so at most one video view is added.
                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                    return;
                }
                Log.v("WidgetChromeClient", "rong debug in showCustomView Ex: " + Thread.currentThread().getId());
                // Swaps the WebView out of its parent for the video view and stores both
                // references, which onHideCustomView needs to restore the layout.
                ViewGroup parent = (ViewGroup) webview.getParent();
                Log.v("WidgetChromeClient", "rong debug Ex: " + parent.getClass().getName());
                parent.removeView(webview);
                parent.addView(view);
                myView = view;
                myCallback = customViewCallback;
            }

            //视频播放退出全屏会被调用的
            @Override
            public void onHideCustomView() {
                Log.v("WidgetChromeClient", "rong debug in hideCustom Ex: " + Thread.currentThread().getId());
                // Restores the layout only when a custom view is showing. It notifies the
                // callback, then removes the video view from its parent and re-adds the WebView.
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
        webview.setWebChromeClient(chromeClient);

        //清除缓存
        webview.clearCache(true);
        // Exposes getSheetId to the page's scripts through a global object named android.
        webview.addJavascriptInterface(new AndroidtoJs(), "android");
        // The page path is appended to GlobalApp.serverUrl, so the host changes with that setting;
        // the load starts only after the clients and the bridge are registered.
        webview.loadUrl(GlobalApp.serverUrl + "/web-base-support-tkt/webhis/appmanage/app_patientindex_more_list.do?type=microClass    ");
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (backBtn.getId()==v.getId()){
            finish();
        }
    }
    public class AndroidtoJs extends Object{
        @JavascriptInterface
        public String getSheetId()throws InterruptedException {
            String displaySq="";
            return displaySq;
        }
    }
    public static BaseActivity getInstance(){
        return instance;
    }
}
