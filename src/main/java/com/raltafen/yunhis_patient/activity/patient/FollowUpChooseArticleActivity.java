/*
 * Lists the current user's articles from the server and lets the user pick one through a detail
 * screen. getArticleList posts the device info plus the user id and parses object.articles into
 * items. initArticleList then renders one row per article with its title, time, content and a
 * cover loaded by Glide. Tapping a row remembers the article and opens
 * FollowUpChooseArticleDetailActivity. When that screen confirms with result 10, onActivityResult
 * hands the remembered article back to the caller with result 20 and closes.
 */
package com.raltafen.yunhis_patient.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Article;
import com.raltafen.yunhis_patient.util.FileCacheUtil;
import com.raltafen.yunhis_patient.util.NetworkUtil;
import com.raltafen.yunhis_patient.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// 随访计划之选择文章界面
public class FollowUpChooseArticleActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout articleList;

    private static BaseActivity instance;

    /**
     * Each successful fetch replaces this list; the row click handlers index into it by position.
     */
    ArrayList<Article> items = new ArrayList<>();
    /**
     * Cover views that setArticleCover searches; only views in this list can receive a bitmap from
     * the handler.
     */
    ArrayList<ImageView> covers = new ArrayList<>();
    /**
     * Bundle keys that the handler reads from incoming messages.
     */
    public static final String ARTICLE_ID = "PATIENT_ID";
    public static final String FILE_NAME = "FILE_NAME";
    /**
     * Result code expected from the detail screen when the article is confirmed.
     */
    public static final int ARTICLE_ITEM_BEFORE_SEND_CONFIRM = 10;
    public static final String ARTICLE_ITEM = "ARTICLE_ITEM";
    /**
     * Result code this screen returns to its caller, with the article under ARTICLE_ITEM.
     */
    public static final int FOLLOW_UP_CHOOSE_ARTICLE = 20;
    /**
     * The article from the last tapped row. It is kept because the detail screen's confirmation
     * carries no data.
     */
    Article article = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up_choose_article);
        instance = this;

        articleList = $(R.id.articleList);
        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        getArticleList();
    }

    public void getArticleList(){
        if (loading == null)
        {
            loading = LoadingUtil.createLoadingDialog(getInstance(), null);
        }

        try {
            // The user id goes under req.id inside the device info map before the whole map is
            // converted to JSON.
            Map<String, Object> info = GlobalApp.getDeviceInfo();
            Map<String, Object> req = new HashMap<>();
            req.put("id", GlobalApp.getUserId_2());
            info.put("req", req);

            String json = new Gson().toJson(info);
            JSONObject allInfo = new JSONObject(json);

            JsonObjectRequest request = new JsonObjectRequest(
                    "http://api.service.example:8084//api/article/mine.json",
                    allInfo,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse (JSONObject response){
                            LoadingUtil.closeDialog(loading);
                            loading = null;

                            try {
                                int status = response.getInt("status");

                                if (status == 200) {
                                    JSONArray objects = response.getJSONObject("object").getJSONArray("articles");

                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                    items = gson.fromJson(objects.toString(), new TypeToken<List<Article>>() {}.getType());

                                    initArticleList();
                                } else {
                                    // On a non-200 status the server's msg text is shown and the
                                    // current list stays as it is.
                                    Toast toast = Toast.makeText(getInstance(), response.getString("msg"), Toast.LENGTH_SHORT);
                                    toast.show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse (VolleyError error){
                            error.printStackTrace();
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            Toast.makeText(getInstance(), "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
            );

            GlobalApp.addRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    public void initArticleList(){
        // Removing the old rows first keeps a refetch from duplicating entries.
        articleList.removeAllViews();

        for (int i = 0; i < items.size(); i++){
            final View view = LayoutInflater.from(getInstance()).inflate(R.layout.list_article, null);

            TextView textView = (TextView) view.findViewById(R.id.article_title);
            textView.setText(items.get(i).getTitle_Txt());

            textView = (TextView) view.findViewById(R.id.article_time);
            textView.setText(items.get(i).getCreate_Time());

            textView = (TextView) view.findViewById(R.id.article_content);
            textView.setText(items.get(i).getContent_Txt());

            // 设置点击事件
            final int pos = i;
            // pos is a final copy of the index, so each click handler keeps its own position; for
            // example, the third row always opens items.get(2).
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before launching so onActivityResult can return it once the detail
                    // screen confirms.
                    article = items.get(pos);

                    // 进入选择指定文章界面
                    Intent intent = new Intent(getInstance(), FollowUpChooseArticleDetailActivity.class);
                    intent.putExtra(ARTICLE_ITEM, items.get(pos));
                    startActivityForResult(intent, 0);
                }
            });

            // 设置文章封面
            try {
                // A cover loads only when NetworkUtil.isImagesTrue accepts the URL; otherwise the
                // layout's own image stays. The placeholder and the error image are the same
                // default drawable. Any exception here is caught, so the row is still added below.
                if (NetworkUtil.isImagesTrue(items.get(i).getTitle_Url())){
                    RoundImageView cover = view.findViewById(R.id.article_cover);
                    Glide.with(getInstance())
                            .load(items.get(i).getTitle_Url())
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.yishen_moren)
                                    .error(R.drawable.yishen_moren))
                            .into(cover);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            articleList.addView(view);
        }
    }

    // 用于接收线程信息并在主线程中处理
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Both values come from the message's data bundle, under ARTICLE_ID and FILE_NAME.
            String articleId = msg.getData().getString(ARTICLE_ID);
            String fileName = msg.getData().getString(FILE_NAME);
            setArticleCover(articleId, fileName);
        }

    };

    public void setArticleCover(String articleId, String fileName){
        // Every cover whose article_id tag equals articleId gets the bitmap loaded from fileName;
        // if no tag matches, nothing changes.
        for (ImageView imageView : covers){
            if (imageView.getTag(R.id.article_id).equals(articleId)){
                imageView.setImageBitmap(FileCacheUtil.loadBitmap(fileName));
            }
        }
    }

    // 返回上一页
    @Override
    public void onClick(View v) {
        switch (v.getId()){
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            // Answers the detail screen's confirmation by returning the remembered article with
            // code 20 and closing, so the caller receives the choice after a single step back.
            case ARTICLE_ITEM_BEFORE_SEND_CONFIRM:
                Intent intent = new Intent();
                intent.putExtra(ARTICLE_ITEM, article);
                setResult(FOLLOW_UP_CHOOSE_ARTICLE, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
