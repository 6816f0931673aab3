/*
 * Builds a patient education article and posts it to the server. Clicks flip two checkboxes or
 * start a department picker, a team picker or a picture screen, each with request code 0.
 * onActivityResult tells their answers apart by result code and stores the chosen depts, teams, or
 * cover url and bitmap. sendArticle turns those choices into a list of Share entries and wraps
 * them, with the title, content, cover url and platform flag, in GlobalApp's device info map
 * before queuing the request. On status 200 the screen sets its result to NEW_ARTICLE_ACTIVITY and
 * finishes; otherwise it shows the server's message or a network failure toast.
 */
package com.raltafen.yunhis_patient.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.activity.upload.PictureActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Dept;
import com.raltafen.yunhis_patient.bo.Share;
import com.raltafen.yunhis_patient.bo.UserTeam;
import com.raltafen.yunhis_patient.util.FileCacheUtil;
import com.google.gson.Gson;
import com.syvovex.loading.LoadingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewArticleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned in onCreate and used as the context for intents, toasts and the loading dialog.
     */
    private static BaseActivity instance;

    ImageView articleCover;

    EditText articleTitle, articleContent;

    TextView sendBtn, deptToggle, teamToggle;

    CheckBox platformCheck,  organCheck;

    LinearLayout platformToggle,  organToggle;

    /**
     * Holds the current department choice. It is sent to the picker each time the picker opens and
     * is replaced when the picker returns.
     */
    ArrayList<Dept> depts = new ArrayList<Dept>();

    ArrayList<UserTeam> teams = new ArrayList<UserTeam>();

    /**
     * Each sendArticle call rebuilds this list from scratch.
     */
    ArrayList<Share> shareItems = new ArrayList<Share>();

    /**
     * Holds the cover url from the picture screen. It stays null until a cover is picked, and with
     * Gson's default settings title_Url is then left out of the body.
     */
    String url;

    private static final String SEND_ARTICLE_SUCCESS_MESSAGE = "发布患教文章成功";


    /**
     * 显示部门和团队界面
     */
    public static final int NEW_ARTICLE_DEPT_LIST_ACTIVITY = 10, NEW_ARTICLE_TEAM_LIST_ACTIVITY = 20,

    NEW_ARTICLE_ACTIVITY = 30;


    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_article);
        instance = this;

        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        sendBtn = $(R.id.sendBtn);
        sendBtn.setOnClickListener(this);

        articleCover = $(R.id.article_cover);
        articleCover.setOnClickListener(this);

        articleTitle = $(R.id.article_title);
        articleContent = $(R.id.article_content);

        platformToggle = $(R.id.platformToggle);
        platformToggle.setOnClickListener(this);
        platformCheck = $(R.id.platformCheck);

        organToggle = $(R.id.organToggle);
        organToggle.setOnClickListener(this);
        organCheck = $(R.id.organCheck);

        deptToggle = $(R.id.deptToggle);
        deptToggle.setOnClickListener(this);

        teamToggle = $(R.id.teamToggle);
        teamToggle.setOnClickListener(this);

    }

    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {

            case R.id.back_btn:
                finish();
                break;

            case R.id.sendBtn:
                sendArticle();
                break;

            case R.id.platformToggle:
                // The whole row works as the tap target, and sendArticle reads only the checkbox
                // state.
                platformCheck.setChecked(!platformCheck.isChecked());
                break;

            case R.id.organToggle:
                organCheck.setChecked(!organCheck.isChecked());
                break;

            case R.id.deptToggle:
                intent = new Intent(getInstance(), NewArticleDeptListActivity.class);
                // ArrayList is Serializable, so the whole current choice travels in the Intent.
                intent.putExtra("DEPT_LIST", depts);
                startActivityForResult(intent, 0);
                break;

            case R.id.teamToggle:
                intent = new Intent(getInstance(), NewArticleTeamListActivity.class);
                intent.putExtra("TEAM_LIST", teams);
                startActivityForResult(intent, 0);
                break;

            case R.id.article_cover:
                intent = new Intent(getInstance(), PictureActivity.class);
                // This tells the picture screen which caller it serves; the cover comes back under
                // result code 100, not under this value.
                intent.putExtra("REQUEST_CODE", NEW_ARTICLE_ACTIVITY);
                startActivityForResult(intent, 0);
                break;

        }
    }

    /**
     * 发布患教文章
     */
    public void sendArticle(){

        try{

            // The dialog is created inside the try, so a failure later in this block still reaches
            // the cleanup in the catch.
            if (loading==null){
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }

            // Without this clear, a second send after a failure would repeat every share entry.
            shareItems.clear();

            // The organisation share carries only a type and no id.
            if (organCheck.isChecked()){

                Share share = new Share();
                share.setShare_Type(3);// 机构
                shareItems.add(share);

            }


            // The author is always added as a share target. For example, with organisation
            // checked, two departments and one team the list holds 1 + 1 + 2 + 1 = 5 entries.
            Share share = new Share();
            share.setShare_Id(GlobalApp.getUserId_2());
            share.setShare_Type(1);// 人员
            shareItems.add(share);

            for (Dept dept: depts) {

                Share share2 = new Share();
                share2.setShare_Id(dept.getDeptId());
                share2.setShare_Type(4);// 部门
                shareItems.add(share2);

            }


            for (UserTeam team: teams) {

                Share share3 = new Share();
                share3.setShare_Id(team.getTeam_Id());
                share3.setShare_Type(5);// 团队
                shareItems.add(share3);

            }


            Map<String, Object> params = GlobalApp.getDeviceInfo();

            Map<String, Object> req = new HashMap<String, Object>();
            Map<String, Object> article = new HashMap<String, Object>();
            article.put("title_Url", url);
            article.put("title_Txt", articleTitle.getText().toString());
            article.put("content_Txt", articleContent.getText().toString());
            article.put("create_Id", GlobalApp.getUserId_2());

            req.put("article", article);
            req.put("usershares", shareItems);
            // Platform sharing is sent as a separate 1 or 0 flag, not as a Share entry.
            req.put("sharePlatform", platformCheck.isChecked()?1:0);

            params.put("req", req);

            JSONObject jsonObject = new JSONObject(new Gson().toJson(params));

            GlobalApp.addRequest(
                    new JsonObjectRequest(
                            "http://www.hospital-server.example:8084//api/article/post.json",
                            jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    LoadingUtil.closeDialog(loading);
                                    loading=null;

                                    try {

                                        if(response.getInt("status") == 200){

                                            Toast.makeText(getInstance(),
                                                    SEND_ARTICLE_SUCCESS_MESSAGE, Toast.LENGTH_SHORT).show();
                                            // Result code 30 tells the calling screen that an
                                            // article was posted before this one closes.
                                            setResult(NEW_ARTICLE_ACTIVITY);
                                            finish();

                                        }else{
                                            // Replies other than 200 show the server's msg; a
                                            // reply with no msg ends in the catch with no toast.
                                            Toast.makeText(getInstance(),
                                                    response.getString("msg"), Toast.LENGTH_SHORT).show();
                                        }

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            LoadingUtil.closeDialog(loading);
                            loading=null;
                            // On a network error the dialog is closed and the screen stays open
                            // with all input kept.
                            Toast.makeText(getInstance(),
                                    "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    )
            );

        }catch (Exception e){
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading=null;
        }
    }


    public static BaseActivity getInstance(){
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String filePath;

        // This switches on resultCode because every launch used request code 0. A cancelled screen
        // returns RESULT_CANCELED, which is 0 and matches no case, so data is not read.
        switch (resultCode) {
            case NEW_ARTICLE_DEPT_LIST_ACTIVITY:// 二级科室
                // The picker's list replaces the whole earlier choice.
                depts = (ArrayList<Dept>) data.getSerializableExtra("DEPT_LIST");
                break;

            case NEW_ARTICLE_TEAM_LIST_ACTIVITY:// 医生团队
                teams = (ArrayList<UserTeam>) data.getSerializableExtra("TEAM_LIST");
                break;

            // Result code 100 comes from the picture screen. FILE_PATH is the local image shown as
            // the cover preview, and URL is kept as the title_Url sent with the article.
            case 100:// 封面
                filePath = data.getStringExtra("FILE_PATH");
                url = data.getStringExtra("URL");

                articleCover.setImageBitmap(FileCacheUtil.loadBitmap(filePath));

                break;

        }
    }

}
