/*
 * Shows the server-rendered clinic chat page for a clinic id passed in the intent, inside a
 * WebView with JavaScript enabled. A WebChromeClient swaps the WebView out of its parent for a
 * custom full-screen view and swaps it back when that view is hidden. REGISTER_ID and DOCTOR_ID
 * are also read into fields, but only the clinic id reaches the URL.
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

public class ClinicRecordDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Latest created instance, returned by getInstance.
     */
    private static BaseActivity instance;
    private WebView webview;

    private String clinicId;
    private String registerId;
    private String doctorId;

    public static final String CLINIC_ID = "CLINIC_ID";
    public static final String REGISTER_ID = "REGISTER_ID";
    public static final String DOCTOR_ID = "DOCTOR_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinic_record_detail);
        instance = this;
        clinicId = getIntent().getStringExtra(CLINIC_ID);
        registerId = getIntent().getStringExtra(REGISTER_ID);
        doctorId = getIntent().getStringExtra(DOCTOR_ID);

        //返回按钮
        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        webview = $(R.id.webview);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link inside the same WebView; this client is replaced further down
                // in onCreate.
                view.loadUrl(url);
                return true;
            }

        });
        //支持javascript
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient() {
            private View myView = null;
            private CustomViewCallback myCallback = null;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // If a custom view is already showing, the held callback is dismissed and the new
                // view is not attached.
                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                    return;
                }
                Log.v("WidgetChromeClient", "kai debug in showCustomView Ex: "
                        + Thread.currentThread().getId());
                // The WebView is removed and the custom view is added to the same parent, so the
                // custom view takes the WebView's place in the layout.
                ViewGroup parent = (ViewGroup) webview.getParent();
                Log.v("WidgetChromeClient", "kai debug Ex: "
                        + parent.getClass().getName());
                parent.removeView(webview);
                parent.addView(view);
                myView = view;
                myCallback = callback;
            }

            @Override
            public void onHideCustomView() {
                Log.v("WidgetChromeClient", "kai debug in hideCustom Ex: "
                        + Thread.currentThread().getId());
                // Does nothing unless onShowCustomView attached a view; otherwise it puts the
                // WebView back into the custom view's parent.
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
        // Passing true also clears cached disk files, so the page is fetched fresh each time the
        // activity opens.
        webview.clearCache(true);
        // AndroidtoJs declares no methods, so the "android" object gives the page nothing to call.
        webview.addJavascriptInterface(new AndroidtoJs(), "android");
        webview.loadUrl("http://clinic-server.example:8084/page/clinicChat/" + clinicId);
        // setWebViewClient replaces the client set above, so from here on only onPageFinished is
        // overridden and link loading falls back to WebViewClient's default.
        webview.setWebViewClient(new WebViewClient() {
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
                finish();
                break;
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }

    public class AndroidtoJs extends Object {

    }
}
