/*
 * Shows the assistants web page in a JavaScript-enabled WebView. It exposes AndroidtoJs to the
 * page as window.android, whose getSheetId returns an empty string. A WebChromeClient swaps the
 * WebView out for a full-screen custom view and restores it on hide, keeping the current view and
 * callback in two fields. The later setWebViewClient call replaces the first client.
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

public class AssistantActivity extends BaseActivity implements View.OnClickListener{
    private static BaseActivity instance = null;

    // ****************************** Base Life Cycle ************************************
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        instance = this;

        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        webview = $(R.id.webview);
        // Loads clicked links inside this WebView. This client is replaced by the one set after
        // loadUrl.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient(){

            private View myView = null;
            private CustomViewCallback myCallback = null;


            @Override
            public void onShowCustomView(View view , CustomViewCallback customViewCallback){

                // A second show request while one is active only reports the old view hidden and
                // returns, with no swap.
                if(this.myCallback != null){
                    this.myCallback.onCustomViewHidden();
                    this.myCallback = null;
                    return;
                }
                Log.v("WidgetChromeClient" , "mira debug in showCustomView Ex: " + Thread.currentThread().getId());
                // Swaps the WebView out of its parent and puts the custom view in its place.
                ViewGroup parent = (ViewGroup) webview.getParent();
                Log.v("WidgetChromeClient" , "mira debug Ex: " + parent.getClass().getName());
                parent.removeView(webview);
                parent.addView(view);
                this.myView = view;
                this.myCallback = customViewCallback;

            }

            @Override
            public void onHideCustomView(){
                Log.v("WidgetChromeClient" , "mira debug in hideCustom Ex: " + Thread.currentThread().getId());
                // Only when a custom view is showing: reports it hidden and puts the WebView back
                // into the same parent.
                if(this.myView != null){
                    if(this.myCallback != null){
                        this.myCallback.onCustomViewHidden();
                        this.myCallback = null;

                    }

                    ViewGroup viewGroup = (ViewGroup) this.myView.getParent();
                    viewGroup.removeView(this.myView);
                    viewGroup.addView(webview);

                    this.myView = null;

                }
            }

        });

        // true also clears disk-cached files, so the page is reloaded from the server.
        webview.clearCache(true);
        webview.addJavascriptInterface(new AssistantActivity.AndroidtoJs() , "android");

        webview.loadUrl("http://www.clinic-host.example:8084//page/doc/assists");

        // Replaces the earlier client; onPageFinished only calls the default behaviour.
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.back_btn) {
            finish();
        }
    }

    public class AndroidtoJs extends Object {

        // 定义JS需要调用的方法
        // 被JS调用的方法必须加入@JavascriptInterface注解
        @JavascriptInterface
        public String getSheetId() throws InterruptedException {

            // A page calling android.getSheetId() receives an empty string.
            return "";
        }

    }



    /**
     * Returns the static instance set in onCreate, or null before any.
     */
    public static BaseActivity getInstance() {
        return instance;
    }
}
