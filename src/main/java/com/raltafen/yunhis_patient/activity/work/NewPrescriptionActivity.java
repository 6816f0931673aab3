/*
 * Loads a bundled prescription-editing HTML page into a WebView and passes it the current user's
 * id once the page has loaded. onCreate sets up the WebView in a fixed order. It installs a client
 * that keeps navigation inside the view, enables JavaScript, and adds a chrome client that swaps
 * the WebView for full-screen custom views. It then exposes an object named "android", loads the
 * page, and finally installs a second client whose onPageFinished calls the page's getParams
 * function.
 */
package com.raltafen.yunhis_patient.activity.work;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;

import org.json.JSONObject;

public class NewPrescriptionActivity extends BaseActivity implements View.OnClickListener{
    private WebView webview;

    private static BaseActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_prescription);
        instance = this;

        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        webview = (WebView) $(R.id.webview);
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Loading the URL here and returning true keeps link navigation inside this
                // WebView rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings webSettings=webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient() {

            // Both fields are null while the WebView itself is showing. Otherwise they hold the
            // custom view shown in its place and that view's callback.
            private View myView = null;
            private WebChromeClient.CustomViewCallback myCallback = null;
            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                // If a custom view is already active, this call only releases it through
                // onCustomViewHidden and returns, so the new view is not shown.
                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                    return;
                }
                Log.v("WidgetChromeClient", "rong debug in showCustomView Ex: " + Thread.currentThread().getId());
                ViewGroup parent = (ViewGroup) webview.getParent();
                Log.v("WidgetChromeClient", "rong debug Ex: "+parent.getClass().getName());
                // The custom view takes the WebView's place in the same parent.
                parent.removeView(webview);
                parent.addView(view);
                myView = view;
                myCallback = callback;
            }
            @Override
            public void onHideCustomView() {
                Log.v("WidgetChromeClient", "rong debug in hideCustom Ex: " + Thread.currentThread().getId());
                // Acts only while a custom view is showing. It notifies the callback and then
                // reverses the swap, putting the WebView back into the custom view's parent.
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
        // Page scripts reach this object as window.android.
        webview.addJavascriptInterface(new AndroidtoJs(), "android");
        webview.loadUrl("file:///android_asset/inquiry/recipe_edit.html");
        // replaces the URL-loading client set above once the page is requested
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    // userId and doctorId both receive the same value from
                    // GlobalApp.getUserId_2().
                    JSONObject objectStr = new JSONObject();
                    objectStr.put("userId",
                            GlobalApp.getUserId_2());
                    objectStr.put("doctorId",
                            GlobalApp.getUserId_2());
                    // The JSON text sits inside single quotes, so the page gets one string
                    // argument in the form getParams('{"userId":…,"doctorId":…}').
                    String callbackurl = "javascript:getParams('" + objectStr.toString().replaceAll(
                            "\"", "\\\"") + "')";
                    // evaluateJavascript is not used below API 19 (KitKat); older devices run
                    // the script via a javascript: URL instead.
                    if (GlobalApp.version < Build.VERSION_CODES.KITKAT) {
                        webview.loadUrl(callbackurl);
                    } else {
                        webview.evaluateJavascript(callbackurl, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                    }
                } catch (Exception e) {
                    // A failure while building the JSON is only printed, and the page then never
                    // receives its parameters.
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

    public static BaseActivity getInstance() {
        return instance;
    }

    public class AndroidtoJs{
    }
}
