/*
 * Shows a local HTML prescription page in a WebView and hands it the consultation record passed in
 * the launching Intent. onCreate reads the EmrSheet extra, turns on JavaScript, sets up fullscreen
 * view swapping, registers a JavaScript bridge named "android" and loads the asset page. When the
 * page finishes loading, the record's ids are pushed into the page's getParams function as one
 * JSON string. The page can also read the same values back through the bridge getters, which use
 * the same emrSheet field, so the record must be present before either path runs.
 */
package com.raltafen.yunhis_patient.activity.chat;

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
import com.raltafen.yunhis_patient.bo.EmrSheet;

import org.json.JSONObject;

/**
 * 开处方
 */
public class PrescriptionActivity extends BaseActivity implements View.OnClickListener{



    /**
     * Set to the newest instance in onCreate so static getInstance can return it; nothing here
     * clears it when the activity finishes.
     */
    private static BaseActivity instance;
    private WebView webview;

    /**
     * Comes from the "EMRSHEET" extra; if the extra is absent this is null and both the
     * page-finished callback and the bridge getters throw when they read it.
     */
    EmrSheet emrSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription);
        instance = this;
        emrSheet = (EmrSheet) getIntent().getSerializableExtra("EMRSHEET");
        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        webview=(WebView) $(R.id.webview);
        // Keeps navigation inside this WebView by loading the URL itself and returning true; a
        // WebView holds one WebViewClient, so the client set further down replaces this one.
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings settings = webview.getSettings();
        // Needed for the page's own scripts, for the bridge and for the getParams call after
        // loading.
        settings.setJavaScriptEnabled(true);

        webview.setWebChromeClient(new WebChromeClient() {
            private View myView = null;
            private CustomViewCallback myCallback = null;
            // A fullscreen request from the page removes the WebView from its parent and puts the
            // supplied view in its place; onHideCustomView reverses the swap.
            public void onShowCustomView(View mView, CustomViewCallback customViewCallback) {
                // When a custom view is already held, only that view's callback is told it was
                // hidden and then cleared; the newly offered view is not shown.
                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                    return;
                }
                Log.v("WidgetChromeClient", "lumen debug in showCustomView Ex: " + Thread.currentThread().getId());
                ViewGroup parent = (ViewGroup) webview.getParent();
                Log.v("WidgetChromeClient", "lumen debug Ex: " + parent.getClass().getName());
                // The WebView is removed first so the custom view takes its slot in the same
                // parent.
                parent.removeView(webview);
                parent.addView(mView);
                myView = mView;
                myCallback = customViewCallback;
            }

            @Override
            public void onHideCustomView() {
                Log.v("WidgetChromeClient", "lumen debug in hideCustom Ex: " + Thread.currentThread().getId());
                // Does nothing unless a custom view is showing; otherwise it notifies the page,
                // puts the WebView back into the custom view's parent and forgets the custom view.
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

        // Passing true also drops disk-cached files, so the page and its resources are fetched
        // fresh on each creation.
        webview.clearCache(true);
        //第二个参数 映射名(一定要与页面里调用的一致)
        webview.addJavascriptInterface(new AndroidtoJs(), "android");
        // The bridge is registered before this load so the page's scripts can reach window.android
        // from the first run.
        webview.loadUrl("file:///android_asset/inquiry/recipe_home.html");

        // 页面加载完成后把处方参数传给页面
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    // userId, itemId and doctorId all take the record's doctor id; clinicId,
                    // doctorName and patientId come from their own getters.
                    JSONObject info = new JSONObject();
                    info.put("userId",emrSheet.getDoc_Id());
                    info.put("itemId",emrSheet.getDoc_Id());
                    info.put("clinicId",emrSheet.getClinic_Id());
                    info.put("doctorId",emrSheet.getDoc_Id());
                    info.put("doctorName",emrSheet.getDoc_User_Name());
                    info.put("patientId",emrSheet.getPatient_Id());
                    // JSONObject.quote wraps the JSON text as a JavaScript string literal, so
                    // getParams receives text that it must parse itself; for example,
                    // {"clinicId":"c1"} arrives as "{\"clinicId\":\"c1\"}".
                    String url1 = "javascript:getParams(" + JSONObject.quote(info.toString()) + ")";
                    // evaluateJavascript exists only from KITKAT, so below that version the script
                    // runs through loadUrl.
                    if(GlobalApp.version < Build.VERSION_CODES.KITKAT){
                        webview.loadUrl(url1);
                    }else{
                        // The script's return value is not used.
                        webview.evaluateJavascript(url1, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure, including a missing record, is only logged and the page gets no
                    // parameters.
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * The page calls these as android.getX(); only methods marked JavascriptInterface are exposed,
     * and they run on a WebView background thread rather than the UI thread.
     */
    public class AndroidtoJs {
        //定义js需要调用的方法 被 JS 调用的方法必须加入@JavascriptInterface注解
        @android.webkit.JavascriptInterface
        public String getUserId() throws InterruptedException {
            // getUserId and getItemId both return GlobalApp.getUserId_2() instead of a value from
            // the record.
            return GlobalApp.getUserId_2();
        }
        @android.webkit.JavascriptInterface
        public String getItemId() throws InterruptedException {
            return GlobalApp.getUserId_2();
        }
        @android.webkit.JavascriptInterface
        public String getClinicId() throws InterruptedException {
            return  emrSheet.getClinic_Id();
        }
        @android.webkit.JavascriptInterface
        public String getDoctorId() throws InterruptedException {
            return emrSheet.getDoc_Id();
        }
        @android.webkit.JavascriptInterface
        public String getDoctorName() throws InterruptedException {
            return emrSheet.getDoc_User_Name();
        }
        @android.webkit.JavascriptInterface
        public String getPatientId() throws InterruptedException {
            return emrSheet.getPatient_Id();
        }

    }


    @Override
    public void onClick(View v) {
        // Only the back button is handled, and it closes the page.
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
        }
    }


    /**
     * Returns the most recently created instance, or null before the first onCreate.
     */
    public static BaseActivity getInstance() {
        return instance;
    }
}
