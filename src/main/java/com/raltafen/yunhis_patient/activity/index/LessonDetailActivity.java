/*
 * Shows one lesson's web page. onCreate reads the IndexLesson passed in the launching Intent under
 * LESSON_ITEM, sets up a WebView with JavaScript turned on, and loads the lesson's link. A chrome
 * client takes the WebView out of its parent when the page asks to show a custom view, puts that
 * view in its place, and swaps them back when the view is hidden; it keeps the shown view and its
 * callback between the two calls. Page script can reach a small object registered under the name
 * "android". The back button closes the screen.
 */
package com.raltafen.yunhis_patient.activity.index;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.bo.IndexLesson;

public class LessonDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set at the start of onCreate and returned by getInstance; before any onCreate has run it is
     * null.
     */
    private static BaseActivity instance;
    IndexLesson lesson;
    private WebView webview;

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_web);
        instance = this;

        Intent intent = getIntent();
        // Callers must put a Serializable IndexLesson under LESSON_ITEM, because its link is
        // loaded at the end of onCreate.
        lesson = (IndexLesson) intent.getSerializableExtra(LESSON_ITEM);

        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        webview =$(R.id.webview);
        //设置WebView属性，能够执行Javascript脚本
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return true;
            }
        });
        webview.getSettings().setJavaScriptEnabled(true);

        webview.setWebChromeClient(new WebChromeClient()
        {
            private View myView = null;
            private CustomViewCallback myCallback = null;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback)
            {
                // If a custom view is already up, its callback is released and the method returns
                // without showing the new view, so only one swap is in place at a time.
                if (myCallback != null)
                {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                    return;
                }

                Log.v("WidgetChromeClient", "rong debug in showCustomView Ex: " + Thread.currentThread().getId());

                // The custom view takes the WebView's own slot: it is added to the same parent the
                // WebView is removed from, and onHideCustomView reverses this.
                ViewGroup parent = (ViewGroup) webview.getParent();

                Log.v("WidgetChromeClient", "rong debug Ex: " + parent.getClass().getName());

                parent.removeView(webview);
                parent.addView(view);

                // Both are kept so onHideCustomView can find the view to remove and tell the page
                // through the callback that it is gone.
                myView = view;
                myCallback = callback;

            }

            @Override
            public void onHideCustomView()
            {
                Log.v("WidgetChromeClient", "rong debug in hideCustom Ex: " + Thread.currentThread().getId());

                // There is nothing to restore unless onShowCustomView swapped a view in.
                if (myView != null)
                {
                    if (myCallback != null)
                    {
                        myCallback.onCustomViewHidden();
                        myCallback = null;
                    }

                    // The custom view's parent is the WebView's former parent, so adding the
                    // WebView back here restores the original layout.
                    ViewGroup parent = (ViewGroup) myView.getParent();
                    parent.removeView(myView);
                    parent.addView(webview);
                    myView = null;
                }
            }
        });

        // Passing true also clears cached files on disk, so the lesson page is fetched fresh on
        // the first load.
        webview.clearCache(true);
        // Page script sees an AndroidtoJs object as the global "android", and only its methods
        // marked @JavascriptInterface can be called.
        webview.addJavascriptInterface(new AndroidtoJs(), "android");
        webview.loadUrl(lesson.getLink());
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

    }


    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    public static BaseActivity getInstance(){
        return instance;
    }

    /**
     * This is the Intent extra key under which callers pass the IndexLesson to show.
     */
    public static String LESSON_ITEM = "LESSON_ITEM";


    // 提供供JavaScript调用的方法
    public class AndroidtoJs {

        /**
         * WebView calls this from page script on a background thread, not on the UI thread.
         */
        @JavascriptInterface
        public String getSheetId() throws InterruptedException {
            return "";
        }
    }
}
