/*
 * Lists the signed-in user's own articles and opens either an article's detail page or the
 * new-article screen. getArticleList posts the device info plus a nested req map carrying the user
 * id. On status 200 it replaces items with Gson-parsed Article objects and notifies CustomAdapter,
 * which reads items directly. Returning from an activity started for a result with result code
 * NEW_ARTICLE_ACTIVITY triggers a reload. The loading dialog is created if absent and is closed
 * and nulled on success, on error and on a setup exception.
 */
package com.raltafen.yunhis_patient.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class ArticleActivity extends BaseActivity implements View.OnClickListener{
    public static final String ARTICLE_ID = "PATIENT_ID";
    public static final String FILE_NAME = "FILE_NAME";

    /**
     * Set in onCreate and returned by getInstance, which supplies the Context for callbacks, the
     * adapter and Glide. It is null before the first onCreate.
     */
    private static BaseActivity instance = null;

    TextView addBtn;                               //"添加"按钮
    LinearLayout articleList;
    ListView articleListView;
    CustomAdapter mAdapter;

    /**
     * Replaced wholesale by each successful response instead of being appended to, so a reload
     * shows only the server's current list.
     */
    ArrayList<Article> items = new ArrayList<>();

    // ****************************** Base Life Cycle ************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        // Must come before getArticleList, which needs getInstance() for the loading dialog.
        instance = this;

        backBtn  = $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        addBtn = $(R.id.addBtn);
        addBtn.setOnClickListener(this);

        articleList = $(R.id.article_list);
        articleListView = $(R.id.article_list_view);
        mAdapter = new CustomAdapter();
        articleListView.setAdapter(mAdapter);

        getArticleList();
    }

    /**
     * The list is not refreshed on resume; reloads happen only through onActivityResult.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if(id == R.id.addBtn){
            // Request code 0. onActivityResult checks only the result code.
            startActivityForResult(new Intent(getInstance() , NewArticleActivity.class) , 0);
        }else if(id == R.id.back_btn){
            finish();
        }
    }

    // ************************************ 获取列表 ************************************
    public void getArticleList(){
        // Reuses an open dialog so that a reload triggered during a load doesn't open a second
        // one.
        if(loading == null){
            loading = LoadingUtil.createLoadingDialog(getInstance() , null);
        }

        try {
            Map<String, Object> params = GlobalApp.getDeviceInfo();

            // The body becomes the device-info keys plus "req": {"id": <user id>}; the user id is
            // nested rather than placed at the top level.
            Map<String, Object> req = new HashMap<>();
            req.put("id", GlobalApp.getUserId_2());
            params.put("req", req);

            String json = new Gson().toJson(params);
            JSONObject jsonObject = new JSONObject(json);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    "http://www.clinic-host.example:8084//api/article/mine.json",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The dialog is closed before parsing, so it closes even if parsing
                            // throws.
                            LoadingUtil.closeDialog(loading);
                            loading = null;

                            try {
                                // Success is the status field in the body. A missing object or
                                // articles array throws into the catch, which leaves items
                                // unchanged.
                                if (response.getInt("status") == 200) {
                                    JSONArray array = response.getJSONObject("object").getJSONArray("articles");
                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                    // Date fields in Article are parsed with this pattern.
                                    items = gson.fromJson(array.toString(), new TypeToken<List<Article>>() {}.getType());

                                    // Needed because the adapter reads the reassigned items field
                                    // only when it is told to redraw.
                                    mAdapter.notifyDataSetChanged();

                                } else {
                                    Toast.makeText(getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The error path closes the dialog itself, because the success
                            // listener never runs.
                            error.printStackTrace();
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            Toast.makeText(getInstance(), "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }
            );

            // Only queues the request; items change later, in the listener.
            GlobalApp.addRequest(jsonObjectRequest);

        } catch (Exception e) {
            // Request construction failed, so no callback will close the dialog; it is closed
            // here.
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    // ************************************ Adapter ************************************
    public class CustomAdapter extends BaseAdapter{
        public CustomAdapter(){
        }

        @Override
        public int getCount() {
            // Reads the activity's items field directly, so it reflects whatever list was last
            // assigned.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;

            // Inflates a new row every call, using the static activity as the Context; convertView
            // is not reused.
            LayoutInflater mInflater = LayoutInflater.from(ArticleActivity.getInstance());
            view = mInflater.inflate(R.layout.list_article , null);

            TextView article_title = (TextView) view.findViewById(R.id.article_title);
            article_title.setText(items.get(position).getTitle_Txt());

            TextView article_time= (TextView) view.findViewById(R.id.article_time);
            article_time.setText(items.get(position).getCreate_Time());

            TextView article_content= (TextView) view.findViewById(R.id.article_content);
            article_content.setText(items.get(position).getContent_Txt());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The whole Article is passed as a Serializable extra under ARTICLE_ITEM,
                    // which the detail screen reads back with getSerializableExtra.
                    Intent intent = new Intent(getInstance() , ArticleDetailActivity.class);
                    intent.putExtra(ArticleDetailActivity.ARTICLE_ITEM , items.get(position));
                    startActivityForResult(intent , 0);


                }
            });


            // The cover is loaded only when NetworkUtil.isImagesTrue accepts the URL; otherwise
            // the layout's own image stays. The same drawable serves as both placeholder and error
            // image.
            if (NetworkUtil.isImagesTrue(items.get(position).getTitle_Url())){
                RoundImageView imageView = (RoundImageView) view.findViewById(R.id.article_cover);

                Glide.with(getInstance())
                        .load(items.get(position).getTitle_Url())
                        .apply(new RequestOptions().placeholder(R.drawable.yishen_moren).error(R.drawable.yishen_moren))
                        .into(imageView);

            }



            return view;
        }


    }


    /**
     * Returns the last instance set in onCreate, or null before any.
     */
    public static BaseActivity getInstance() {
        return instance;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode , resultCode , data);

        // Reloads whenever the returning activity set this result code, whatever the request code
        // was.
        if(resultCode == NewArticleActivity.NEW_ARTICLE_ACTIVITY){

            getArticleList();
        }
    }

}
