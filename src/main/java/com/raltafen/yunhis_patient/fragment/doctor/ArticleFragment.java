/*
 * Lists the articles written by the doctor held in the host HomePageActivity, and opens a detail
 * screen when one is tapped. onCreateView builds the list with an empty adapter and a placeholder,
 * then getArticleList sends a JSON request with the device info and the doctor's user id through
 * the app's shared request queue. On status 200 the response's articles array is parsed with Gson
 * into a new items list and the adapter redraws; any other status shows the server's message as a
 * toast. The inner adapter reads the items field directly, so replacing that list is enough to
 * change what is shown.
 */
package com.raltafen.yunhis_patient.fragment.doctor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.raltafen.yunhis_patient.activity.doctor.HomePageActivity;
import com.raltafen.yunhis_patient.activity.index.ArticleDetailActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Article;
import com.raltafen.yunhis_patient.bo.DocInfo;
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

public class ArticleFragment extends Fragment {

    public static final String FILE_NAME = "FILE_NAME";
    public static final String ARTICLE_ID = "PATIENT_ID";

    LinearLayout articleList;
    ArrayList<Article> items = new ArrayList<>();
    CustomAdapter mAdapter;
    DocInfo docInfo;
    ListView articleListView;
    Dialog loading;

    public static ArticleFragment newInstance() {
        return new ArticleFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_article, container, false);
        articleList = (LinearLayout) view.findViewById(R.id.article_list);
        articleListView = (ListView) view.findViewById(R.id.article_list_view);
        // The adapter is attached before any data arrives, so the placeholder shows until a
        // response fills items.
        mAdapter = new CustomAdapter();
        articleListView.setAdapter(mAdapter);
        View empty = view.findViewById(R.id.listview_placeholder);
        TextView hint = (TextView) empty.findViewById(R.id.listview_placeholder_text);
        hint.setText("无加载数据~");
        articleListView.setEmptyView(empty);
        getArticleList();

        return view;
    }

    public void getArticleList() {
        // Reads the doctor from the host each call; the cast needs a HomePageActivity host, and
        // getUser_Id below needs docInfo to be set.
        docInfo = ((HomePageActivity) getActivity()).docInfo;
        // One loading dialog is reused while it exists; every exit path below closes it and sets
        // the field back to null, so the next call creates a new one.
        if (loading == null) {
            loading = LoadingUtil.createLoadingDialog(getActivity(), null);
        }

        try {
            Map<String, Object> params = GlobalApp.getDeviceInfo();
            Map<String, Object> req = new HashMap<>();
            req.put("id", docInfo.getUser_Id());
            params.put("req", req);
            // The map goes through Gson and back into a JSONObject because JsonObjectRequest takes
            // its body as a JSONObject; the body becomes the device fields plus "req": {"id":
            // userId}.
            JSONObject sendJson = new JSONObject(new Gson().toJson(params));
            JsonObjectRequest request = new JsonObjectRequest("http://api.clinic.example:8084//api/article/mine.json", sendJson,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Closing the dialog before parsing means a malformed body, caught
                            // below, cannot leave it open.
                            LoadingUtil.closeDialog(loading);
                            loading = null;

                            try {
                                int status = response.getInt("status");
                                if (status == 200) {
                                    JSONObject object = response.getJSONObject("object");
                                    JSONArray array = object.getJSONArray("articles");
                                    // Dates must match yyyy-MM-dd HH:mm:ss; a 200 reply missing
                                    // object or articles throws, is only logged, and leaves the
                                    // previous list on screen.
                                    items = new GsonBuilder()
                                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                            .create()
                                            .fromJson(array.toString(), new TypeToken<List<Article>>() {
                                            }.getType());
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    // If the msg key is absent, the exception is logged and no
                                    // toast appears.
                                    Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            LoadingUtil.closeDialog(loading);
                            loading = null;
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

    public class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Each row is inflated anew and filled from the Article at this position.
            View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_article, null);
            TextView articleTitle = (TextView) convertView.findViewById(R.id.article_title);
            articleTitle.setText(items.get(position).getTitle_Txt());
            TextView articleTime = (TextView) convertView.findViewById(R.id.article_time);
            articleTime.setText(items.get(position).getCreate_Time());
            TextView articleContent = (TextView) convertView.findViewById(R.id.article_content);
            articleContent.setText(items.get(position).getContent_Txt());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                    // The whole Article travels as the ARTICLE_ITEM extra, started with request
                    // code 0.
                    intent.putExtra("ARTICLE_ITEM", items.get(position));
                    startActivityForResult(intent, 0);
                }
            });
            // The cover is loaded only when NetworkUtil.isImagesTrue accepts the URL; otherwise
            // the row layout's own image stays, and Glide uses the same default drawable while
            // loading and on failure.
            if (NetworkUtil.isImagesTrue(items.get(position).getTitle_Url())) {
                RoundImageView articleCover = (RoundImageView) convertView.findViewById(R.id.article_cover);
                Glide.with(getActivity())
                        .load(items.get(position).getTitle_Url())
                        .apply(new RequestOptions().placeholder(R.drawable.yishen_moren).error(R.drawable.yishen_moren))
                        .into(articleCover);

            }
            return convertView;
        }
    }

}
