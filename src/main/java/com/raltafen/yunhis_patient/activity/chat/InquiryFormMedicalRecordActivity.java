/*
 * Lets the patient fill in an inquiry form in a WebView that shows a bundled fill-in template. The
 * form comes from the INQUIRY_FORM extra. After each page load, its id, a host value and the role
 * patient are passed as JSON to the page's getParams function. Page scripts can read the id or
 * close the screen through the android bridge. Neither the bridge nor the back button sets a
 * result, so a caller that started this screen for a result gets RESULT_CANCELED.
 */
package com.raltafen.yunhis_patient.activity.chat;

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

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.InquiryForm;

import org.json.JSONObject;

public class InquiryFormMedicalRecordActivity extends BaseActivity implements View.OnClickListener {
    private static BaseActivity instance;

    WebView webview;
    InquiryForm inquiryForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry_form_medical_record);
        instance = this;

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
        // Swaps the WebView for any full-screen custom view the page requests and back on hide; a
        // request made while one is held only dismisses the held one.
        webview.setWebChromeClient(new WebChromeClient() {
            private View myView = null;
            private CustomViewCallback myCallback = null;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                    return;
                }

                Log.v("WidgetChromeClient", "rong debug in showCustomView Ex: " + Thread.currentThread().getId());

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

                    ViewGroup parent = (ViewGroup) myView.getParent();
                    parent.removeView(myView);
                    parent.addView(webview);
                    myView = null;
                }
            }
        });
        webview.clearCache(true);
        // Page scripts reach AndroidtoJs through the global name android and can call only its
        // @JavascriptInterface methods.
        webview.addJavascriptInterface(new AndroidtoJs(), "android");

        webview.loadUrl("file:///android_asset/inquiry/inquiry_fill.html");// 载入h5模板

        // Read after loadUrl has been issued, but onPageFinished is delivered on the main thread
        // only after onCreate returns, so inquiryForm is set by the time that callback uses it.
        inquiryForm = (InquiryForm) getIntent().getSerializableExtra("INQUIRY_FORM");



        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //页面加载完成,版本兼容代码

                try {
                    JSONObject parms = new JSONObject();
                    parms.put("sheetId",inquiryForm.getId());
                    // The page gets the host under the key ip and the fixed role patient next to
                    // the sheet id; a null id drops the sheetId key, because JSONObject.put
                    // removes a key given null.
                    parms.put("ip", "clinic.example:8084");
                    parms.put("role","patient");
                    // The three values reach the page as one JSON object inside a single-quoted
                    // string, for example with sheetId "42" alongside ip and role.
                    String url_temp = "javascript:getParams('"+parms.toString().replaceAll("\"", "\\\"")+"')";

                    // evaluateJavascript exists only from KITKAT on; older versions run the same
                    // javascript: URL through loadUrl.
                    if(GlobalApp.version < Build.VERSION_CODES.KITKAT)
                    {
                        webview.loadUrl(url_temp);
                    }else
                    {
                        webview.evaluateJavascript(url_temp, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn){
            finish();
        }
    }

    public static BaseActivity getInstance(){
        return instance;
    }


    public class AndroidtoJs extends Object{
        // 定义JS需要调用的方法
        // 被JS调用的方法必须加入@JavascriptInterface注解
        @JavascriptInterface
        public String getSheetId() throws InterruptedException{
            return inquiryForm.getId();
        }

        @JavascriptInterface
        public void doSubmit() throws InterruptedException{
            finish();
        }

    }
}
