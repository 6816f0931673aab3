/*
 * Shows one questionnaire in a WebView built from a bundled HTML page and lets the user confirm it
 * for sending. The form arrives as the INQUIRY_FORM extra. Once the page finishes loading, the
 * form's id is pushed into the page through getParams, and the page can also read it back through
 * the AndroidtoJs bridge registered as "android". The send button reports confirmation to the
 * caller through the result code alone, while the back button just closes the screen.
 */
package com.raltafen.yunhis_patient.activity.patient;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.InquiryForm;

import org.json.JSONObject;

/**
 * 选择问卷详情页
 */
public class FollowUpChooseInquiryDetailActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Set in onCreate so the nested listeners and other screens can reach this activity through
     * getInstance.
     */
    private static BaseActivity instance;
    LinearLayout sendBtn;
    WebView webview;
    InquiryForm inquiryForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry_form_before_send);

        instance = this;

        // The caller must supply this extra, since both the page-load hook and the JavaScript
        // bridge read its id later.
        inquiryForm = (InquiryForm) getIntent().getSerializableExtra("INQUIRY_FORM");
        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        sendBtn = $(R.id.sendBtn);
        sendBtn.setOnClickListener(this);

        webview = $(R.id.webview);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);//载入网页
                return true;
            }
        });

        WebSettings settings = webview.getSettings();
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        settings.setJavaScriptEnabled(true);

        // Handles full-screen content from the page by swapping the WebView out of its parent for
        // the page's custom view, and back again when that view is hidden.
        webview.setWebChromeClient(new WebChromeClient() {
            // While full screen is showing, this holds the view standing in for the WebView and
            // myCallback holds the callback to notify when it goes away; both are null otherwise.
            private View myView = null;
            private CustomViewCallback myCallback = null;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (myCallback != null) {//此时已经是全屏的话
                    //隐藏自定义View，并且后续将所有View都不会进入此if中
                    myCallback.onCustomViewHidden();
                    myCallback = null;

                    return;
                }

                // The custom view takes the WebView's place in the same parent, so
                // onHideCustomView can undo the swap through the custom view's parent.
                ViewGroup parent = (ViewGroup) webview.getParent();
                Log.v("WidgetChromeClient", "alex debug in showCustomView Ex: " + Thread.currentThread().getId());
                Log.v("WidgetChromeClient", "alex debug Ex: " + parent.getClass().getName());
                parent.removeView(webview);
                parent.addView(view);
                myView = view;//记录全屏的自定义view
                myCallback = callback;//记录自定义的view的callback，用于推出全屏时调用
            }

            @Override
            public void onHideCustomView() {
                Log.v("WidgetChromeClient", "alex debug in hideCustom Ex: " + Thread.currentThread().getId());
                if (myView != null) {//退出全屏
                    if (myCallback != null) {
                        myCallback.onCustomViewHidden();
                        myCallback = null;
                    }

                    // This is the WebView's former parent, so the WebView returns to the same
                    // container it left.
                    ViewGroup parent = (ViewGroup) myView.getParent();
                    parent.removeView(myView);
                    parent.addView(webview);
                    myView = null;
                }
            }
        });
        webview.clearCache(true);
        // Exposes AndroidtoJs to page scripts as window.android; only methods marked
        // @JavascriptInterface can be called from the page.
        webview.addJavascriptInterface(new AndroidtoJs(), "android");
        webview.loadUrl("file:///android_asset/inquiry/inquiry_detail.html");

        // Runs after the page has loaded, so the script's getParams function exists by the time
        // the call below is made.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("sheetId", inquiryForm.getId());
                    String params = jsonObject.toString();
                    // For a form id "12", params is {"sheetId":"12"} and the JSON is placed inside
                    // a single-quoted JavaScript string passed to getParams.
                    String text = "javascript:getParams('" + params.replaceAll("\"", "\\\"") + "')";
                    // evaluateJavascript exists only from KITKAT (API 19) on, so older releases
                    // run the same script by loading it as a javascript: URL.
                    if (GlobalApp.version < Build.VERSION_CODES.KITKAT) {
                        webview.loadUrl(text);
                    } else {
                        // The script's return value is not needed, so this callback does nothing.
                        webview.evaluateJavascript(text, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });
                    }
                } catch (Exception e) {
                    // A failure here is only logged, and the page is left without the id pushed to
                    // it.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // Finishing without setResult leaves the default cancelled result for the caller.
                finish();
                break;
            case R.id.sendBtn:
                // Confirmation is carried only by this result code; no data Intent goes back with
                // it.
                setResult(FollowUpChooseInquiryActivity.INQUIRY_FORM_BEFORE_SEND_CONFIRM,null);
                finish();
                break;
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }

    /**
     * Bridge object for page scripts; WebView calls its methods on its own background thread, not
     * the UI thread.
     */
    public class AndroidtoJs {

        @JavascriptInterface
        public String getSheetId() throws InterruptedException {
            // Returns the same id that onPageFinished pushes, for pages that ask for it instead.
            return inquiryForm.getId();
        }
    }

}
