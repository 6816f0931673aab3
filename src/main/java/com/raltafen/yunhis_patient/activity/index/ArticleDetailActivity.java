/*
 * Shows one article in a WebView. The Article arrives as a Serializable extra, and its id is
 * appended to the detail page path. When the page finishes loading, a JSON object holding the
 * article id, host and role is passed to the page's getParams function. The WebChromeClient swaps
 * the WebView out for a full-screen custom view and back. A second setWebViewClient call replaces
 * the first client, so the client in effect is the one that handles onPageFinished.
 */
package com.raltafen.yunhis_patient.activity.index;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Article;

import org.json.JSONObject;

public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key under which ArticleActivity puts the Article.
     */
    public static final String ARTICLE_ITEM = "ARTICLE_ITEM";
    public static final String FILE_NAME = "FILE_NAME";

    private static BaseActivity instance = null;
    private static final String DELETE_ARTICLE_CONFIRM_MESSAGE = "确认删除这篇文章吗?";
    private static final String DELETE_ARTICLE_SUCCESS_MESSAGE = "删除患教文章成功";

    Article article;
    private WebView webview;

    // ****************************** Base Life Cycle ************************************

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);

        instance = this;

        // The caller must supply this extra; without it article is null, and the loadUrl below
        // throws.
        article =  (Article) getIntent().getSerializableExtra(ARTICLE_ITEM);


        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        webview = $(R.id.webview);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Required both for the page's own scripts and for the getParams call made after load.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient(){

            // Shared state between show and hide: the custom view currently shown and its
            // callback.
            private View myView = null;
            private CustomViewCallback myCallback = null;

            @Override
            public void onShowCustomView(View view , CustomViewCallback customViewCallback){

                // When a custom view is already active, a second show request only reports the old
                // one hidden and returns without swapping.
                if(this.myCallback != null){
                    this.myCallback.onCustomViewHidden();
                    this.myCallback = null;
                    return;
                }
                Log.v("WidgetChromeClient" , "mira debug in showCustomView Ex: " + Thread.currentThread().getId());
                // Puts the custom view in the WebView's place inside the same parent;
                // onHideCustomView reverses this.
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
                // Acts only while a custom view is showing. It reports the view hidden, then
                // restores the WebView into the parent that held the custom view.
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

        // true also removes disk-cached files, so the page is fetched fresh.
        webview.clearCache(true);
        // Exposes an AndroidtoJs instance to the page as window.android.
        webview.addJavascriptInterface(new ArticleDetailActivity.AndroidtoJs() , "android");

        webview.loadUrl("http://www.clinic-host.example:8084//page/article/detail/" + article.getId());

        // Replaces the client set earlier; from here on, URL loading uses the default behaviour.
        webview.setWebViewClient(new WebViewClient() {

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                try {
                    JSONObject paramItem = new JSONObject();
                    paramItem.put("articleId" , article.getId());
                    paramItem.put("ip", "www.clinic-host.example:8084");
                    paramItem.put("role" , "doctor");

                    String param = paramItem.toString();
                    // Builds a javascript: URL that calls getParams with the JSON text as a
                    // single-quoted string argument.
                    String js = "javascript:getParams('" + param.replaceAll("\"" , "\\\"") + "')";

                    // evaluateJavascript exists only from KitKat on, so older versions run the
                    // script through loadUrl. The returned value is ignored.
                    if(GlobalApp.version < Build.VERSION_CODES.KITKAT){
                        webview.loadUrl(js);
                    }else{
                        webview.evaluateJavascript(js, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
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
    public void onClick(View view) {
        int id = view.getId();

        if(id == R.id.back_btn){
            finish();
        }
    }

    /**
     * Declares no methods, so the page can call nothing through window.android.
     */
    public class AndroidtoJs extends Object {

    }

    /**
     * Returns the static instance set in onCreate, or null before any.
     */
    public static BaseActivity getInstance() {
        return instance;
    }

}
