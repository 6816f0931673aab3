/*
 * Hosts a bundled HTML form for the extra health-record details in a WebView and lets the page's
 * scripts do the editing and saving. onCreate loads the page and exposes AndroidtoJs to it under
 * the name android. Once loading finishes, it passes the server host and the patient's pid into
 * the page's getParams function. The save button only calls the page's save function, and when
 * page script calls android.doSubmit the activity sets result code 20 and closes.
 */
package com.raltafen.yunhis_patient.activity.me;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.PatientInfo;

import org.json.JSONObject;

public class HealthRecordExtraEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Most recently created instance, exposed through getInstance.
     */
    private static BaseActivity instance;

    public static final String PATIENT_INFO = "PATIENT_INFO";

    /**
     * Result code reported back when the page signals a completed submit.
     */
    public static final int HEALTH_RECORD_EXTRA_EDIT_ACTIVITY = 20;

    private WebView webView;
    private TextView saveBtn;

    PatientInfo patientInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_record_extra_edit);

        instance = this;

        // The pid of this record is read once the page has finished loading.
        patientInfo = (PatientInfo) getIntent().getSerializableExtra(PATIENT_INFO);

        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        saveBtn = (TextView) $(R.id.saveBtn);
        saveBtn.setOnClickListener(this);

        //获取WebView
        webView = (WebView) $(R.id.webview);
        //在WebView内部加载链接
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
                view.loadUrl(urlStr);
                return true;
            }
        });
        //启动javaScript支持
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            // myView and myCallback track the fullscreen view currently shown in the WebView's
            // place; both are null when none is shown.
            private View                           myView      = null;
            private CustomViewCallback             myCallback  = null;

            /**
             * 全屏事件接口
             */
            @Override
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                // A second show request while one is active hides the current one and returns
                // without swapping views.
                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                    return;
                }

                Log.v("WidgetChromeClient", "dev debug in showCustomView Ex: " + Thread.currentThread().getId());
                ViewGroup parent = (ViewGroup) webView.getParent();
                Log.v("WidgetChromeClient", "dev debug Ex: " + parent.getClass().getName());

                // Swaps the WebView out and the fullscreen view into the same parent, so the
                // latter takes the WebView's place.
                parent.removeView(webView);
                parent.addView(view);
                myView = view;
                myCallback = customViewCallback;
            }

            /**
             * 全屏返回事件接口
             */
            @Override
            public void onHideCustomView() {
                Log.v("WidgetChromeClient", "dev debug in hideCustom Ex: " + Thread.currentThread().getId());
                if (myView != null) {
                    if (myCallback != null) {
                        myCallback.onCustomViewHidden();
                        myCallback = null;
                    }

                    // Reverse of onShowCustomView: puts the WebView back into the parent that held
                    // the fullscreen view.
                    ViewGroup parent = (ViewGroup) myView.getParent();
                    parent.removeView(myView);
                    parent.addView(webView);
                    myView = null;
                }
            }
        });

        // Passing true also deletes disk-cached files, so the page and its resources are loaded
        // afresh.
        webView.clearCache(true);

        // 注入js接口
        webView.addJavascriptInterface(new AndroidtoJs(), "android");

        // Loads the form from the app's assets folder; the onPageFinished below fires once it has
        // loaded.
        webView.loadUrl("file:///android_asset/inquiry/basic_info.html");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    JSONObject inputParams = new JSONObject();
                    inputParams.put("ip", "www.health-record.example:8084");

                    // The page receives the host and the patient pid together as one JSON text.
                    inputParams.put("patientId", patientInfo.getPid());

                    // The JSON is wrapped in single quotes so getParams receives it as a string
                    // argument.
                    String jsCall = "javascript:getParams('" + inputParams.toString().replaceAll("\"", "\\\"") + "')";

                    // evaluateJavascript exists only from KITKAT on; older versions run the same
                    // call through a javascript: URL and get no result back.
                    if (GlobalApp.version < Build.VERSION_CODES.KITKAT) {
                        webView.loadUrl(jsCall);
                    }else {
                        webView.evaluateJavascript(jsCall, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                //此处为 js 返回的结果
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * js完成保存
     */
    public void doSave() {
        // Only triggers the page's save function; the activity closes later, when the page calls
        // doSubmit.
        try {
            if (GlobalApp.version < Build.VERSION_CODES.KITKAT) {
                webView.loadUrl("javascript:save()");
            }else {
                webView.evaluateJavascript("javascript:save()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        //此处为 js 返回的结果
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                this.finish();
                break;
            case R.id.saveBtn:
                doSave();
                break;
            default:
                break;
        }
    }

    /**
     * Null until onCreate first runs.
     */
    public static BaseActivity getInstance() {
        return instance;
    }
    // js与java交互接口类
    public class AndroidtoJs {
        // 接口方法
        @JavascriptInterface
        public void doSubmit() throws InterruptedException {
            // Reachable only from page script through the name android registered in onCreate; the
            // annotation is what makes the method visible to script on API 17 and later.
            HealthRecordExtraEditActivity.this.setResult(HealthRecordExtraEditActivity.HEALTH_RECORD_EXTRA_EDIT_ACTIVITY);
            HealthRecordExtraEditActivity.this.finish();
        }
    }
}
