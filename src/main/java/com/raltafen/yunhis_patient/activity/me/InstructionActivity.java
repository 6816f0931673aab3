/*
 * Shows a server page in a WebView with JavaScript enabled and an AndroidtoJs object exposed to
 * the page's scripts. The chrome client handles full-screen content by swapping the WebView out of
 * its parent for the custom view it is given, and swapping it back when asked to hide that view.
 * myView and myCallback are non-null only while such a view is showing. The back button finishes
 * the activity.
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

public class InstructionActivity extends BaseActivity implements View.OnClickListener{

    private static BaseActivity instance;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction_web);
        instance = this;
        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        webview=(WebView)$(R.id.webview);
        webview.setWebViewClient(new WebViewClient() {//点击网页内链接时在本应用内部打开
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings mWebSettings =  webview.getSettings();
        //设置与Js之间的交互
        mWebSettings.setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient(){//用自定义视图替换webview显示网页中的全屏内容
            // Both fields are set together in onShowCustomView and cleared in onHideCustomView,
            // marking whether a full-screen view is currently shown.
            private View myView   = null;
            private CustomViewCallback myCallback = null;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // If a custom view is already shown, its callback is told the view was hidden and
                // the new view is not added.
                if  (myCallback !=  null ){
                    myCallback.onCustomViewHidden();
                    myCallback =  null ;
                    return ;
                }
                Log.v("WidgetChromeClient", "demo debug in showCustomView Ex: " + Thread.currentThread().getId()) ;
                ViewGroup parent = (ViewGroup)webview.getParent();
                Log.v("WidgetChromeClient", "demo debug Ex: " + parent.getClass().getName()) ;
                // The WebView is removed before the custom view is added to the same parent, so
                // the custom view takes its place.
                parent.removeView(webview);
                parent.addView(view);
                myView  =  view;
                myCallback = callback;
            }

            @Override
            public void onHideCustomView() {
                Log.v("WidgetChromeClient", "demo debug in hideCustom Ex: " + Thread.currentThread().getId()) ;
                if  (myView  !=  null ) {
                    if  (myCallback  !=  null ) {
                        myCallback.onCustomViewHidden();
                        myCallback  =  null ;
                    }
                    // Reverses the swap: the custom view is detached and the WebView is appended
                    // back to that parent, which puts it after any other children the parent has.
                    ViewGroup parent  =  (ViewGroup) myView .getParent();
                    parent.removeView(myView);
                    parent.addView(webview);
                    myView  =  null ;
                }
            }
        });
        // Passing true also deletes cached files on disk, so the page is fetched from the network
        // when it loads next.
        webview.clearCache(true);
        // Scripts reach the object as window.android, and only its methods marked
        // @JavascriptInterface can be called from the page.
        webview.addJavascriptInterface(new AndroidtoJs(), "android");//和js交互
        webview.loadUrl("http://www.clinic-service.example:8084//page/pat/serv");
        webview.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }
    /**
     *webview提供给js调用的方法
     */
    public  class AndroidtoJs  {
        @JavascriptInterface
        public  String getSheetId() throws InterruptedException {
            return "";
        }
    }

}
