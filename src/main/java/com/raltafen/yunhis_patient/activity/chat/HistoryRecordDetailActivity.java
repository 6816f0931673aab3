/*
 * Displays one medical record sheet as a remote web page inside a WebView, chosen by the SHEET_ID
 * extra. onCreate reads the sheet, register and doctor ids from the Intent and enables JavaScript.
 * It installs a WebChromeClient that swaps the WebView out for any full-screen custom view the
 * page asks for, and back again on hide. It then clears the cache and loads the page. The back
 * button only finishes the activity.
 */
package com.raltafen.yunhis_patient.activity.chat;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;

public class HistoryRecordDetailActivity extends BaseActivity implements View.OnClickListener {
    private static BaseActivity instance;
    //页面参数
    public static final String SHEET_ID = "SHEET_ID";
    private String sheetId;
    public static final String REGISTER_ID = "REGISTER_ID";
    private String registerId;
    public static final String DOCTOR_ID = "DOCTOR_ID";
    private String doctorId;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_record_detail);
        instance = this;

        sheetId = getIntent().getStringExtra(SHEET_ID);
        registerId = getIntent().getStringExtra(REGISTER_ID);
        doctorId = getIntent().getStringExtra(DOCTOR_ID);

        backBtn = (LinearLayout)$(R.id.back_btn);
        backBtn.setOnClickListener(this);

        webview = (WebView)$(R.id.webview);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient() {
            // myView and myCallback record the custom view shown in the WebView's place; both are
            // null while the WebView itself is displayed.
            private View myView = null;
            private CustomViewCallback myCallback = null;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // While a callback is held, a new request is not shown: the held callback is told
                // its view is hidden and cleared, and the method returns without touching the
                // layout.
                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                    return;
                }

                Log.v("WidgetChromeClient", "rong debug in showCustomView Ex: " + Thread.currentThread().getId());

                // The custom view goes into the WebView's own parent after the WebView is removed
                // from it; that parent must be a ViewGroup or the cast throws.
                ViewGroup parent = (ViewGroup) webview.getParent();
                Log.v("WidgetChromeClient", "rong debug Ex: " + parent.getClass().getName());
                parent.removeView(webview);
                parent.addView(view);
                myView = view;
                myCallback = callback;
            }

            @Override
            public void onHideCustomView() {
                Log.v("WidgetChromeClient", "rong debug in hideCustom Ex: " + Thread.currentThread().getId());

                if (myView != null) {
                    if (myCallback != null) {
                        myCallback.onCustomViewHidden();
                        myCallback = null;
                    }

                    // The custom view's parent is the one the WebView was removed from, so the
                    // WebView is put back into that same parent.
                    ViewGroup parent = (ViewGroup) myView.getParent();
                    parent.removeView(myView);
                    parent.addView(webview);
                    myView = null;
                }
            }
        });
        // Passing true also drops cached disk files, so each opening fetches the record page
        // again.
        webview.clearCache(true);
        webview.addJavascriptInterface(new HistoryRecordDetailActivity.AndroidtoJs(), "android");

        // The sheet id is appended to the path as is; a missing SHEET_ID extra makes the path end
        // with the text null.
        webview.loadUrl("http://clinic.example:8084/page/emr/"+sheetId);// 载入h5页面

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //页面加载完成

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id==R.id.back_btn){
            finish();
        }
    }

    public static BaseActivity getInstance(){
        return instance;
    }


    public class AndroidtoJs extends Object{

    }
}
