/*
 * Shows one article passed in under ARTICLE_ITEM and confirms it as the choice. onCreate reads the
 * article, binds its title and content, and starts a background thread that finds or creates a
 * locally cached copy of the cover. That thread posts the file path to a Handler, which sets the
 * bitmap on the main thread. The send button finishes with ARTICLE_ITEM_BEFORE_SEND_CONFIRM and no
 * data, leaving the caller to supply the article it remembered.
 */
package com.raltafen.yunhis_patient.activity.patient;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Article;
import com.raltafen.yunhis_patient.util.FileCacheUtil;

import java.io.File;

// 随访计划之选择文章详情界面
public class FollowUpChooseArticleDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String DELETE_ARTICLE_SUCCESS_MESSAGE = "删除患教文章成功";
    private static final String DELETE_ARTICLE_CONFIRM_MESSAGE = "确认删除这篇文章吗?";

    TextView sendBtn;
    TextView articleTitle;
    TextView articleContent;
    ImageView articleCover;

    private static BaseActivity instance;

    Article article;

    // 文章头像指定参数
    public static final String FILE_NAME = "FILE_NAME";
    public static final String ARTICLE_ITEM = "ARTICLE_ITEM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up_choose_article_detail);
        instance = this;

        // The extra must be present, because initArticle dereferences article immediately.
        article = (Article) getIntent().getSerializableExtra(ARTICLE_ITEM);

        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        sendBtn = $(R.id.sendBtn);
        sendBtn.setOnClickListener(this);

        articleTitle = $(R.id.article_title);
        articleContent = $(R.id.article_content);
        articleCover = $(R.id.article_cover);

        initArticle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            // No intent is attached; when FollowUpChooseArticleActivity sees this code it uses its
            // own stored article.
            case R.id.sendBtn:
                // 选择完成
                setResult(FollowUpChooseArticleActivity.ARTICLE_ITEM_BEFORE_SEND_CONFIRM, null);
                finish();
                break;
            default:
                break;

        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }

    // 加载默认文章信息
    public void initArticle(){
        articleTitle.setText(article.getTitle_Txt());
        articleContent.setText(article.getContent_Txt());

        // The cover work runs off the main thread because saveBitmap is handed the remote URL; the
        // view update goes back through handler.
        Thread refreshCoverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 封面未在本地缓存时下载并保存
                    String[] split = article.getTitle_Url().split("[/]");
                    // The cache name is the URL's last path segment. For a URL ending in
                    // /img/abc.png, lastPath is abc.png and the cache path is localImagePath plus
                    // abc.png. saveBitmap gets the base name abc, the text before the first dot.
                    String lastPath = split[split.length - 1];
                    String pathNew = GlobalApp.localImagePath + lastPath;

                    File file = new File(pathNew);
                    if (!file.exists()) {
                        // pathNew is replaced by whatever path saveBitmap returns, and that path
                        // is what gets posted.
                        pathNew = FileCacheUtil.saveBitmap(
                                article.getTitle_Url(),
                                lastPath.split("[.]")[0],
                                GlobalApp.localImagePath,
                                false);
                    }

                    // 调用handler异步更新encode image
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString(FILE_NAME, pathNew);
                    message.setData(bundle);
                    handler.sendMessage(message);

                } catch (Exception e) {
                    // Any failure, such as a null cover URL, is only printed, and the cover view
                    // keeps its current image.
                    e.printStackTrace();
                }
            }
        });
        refreshCoverThread.start();
    }

    // 用于接收线程信息并在主线程中处理
    Handler handler = new Handler() {
        // The handler is created with the no-argument constructor while the activity is built on
        // the main thread, so handleMessage runs on that thread's looper, where touching views is
        // allowed.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String fileName = msg.getData().getString(FILE_NAME);
            setArticleCover(fileName);
        }

    };

    public void setArticleCover(String fileName){
        articleCover.setImageBitmap(FileCacheUtil.loadBitmap(fileName));
    }
}
