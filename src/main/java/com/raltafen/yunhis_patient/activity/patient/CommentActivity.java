/*
 * Shows a swipeable list of comment rows, each with a block action behind a confirmation dialog,
 * and on creation requests the current user's received comments from the server. The rows come
 * from twenty generated labels built in onCreate. The request handler checks the status and reads
 * the "object" field. The inherited loading dialog is closed and cleared on the success, error and
 * build-failure paths.
 */
package com.raltafen.yunhis_patient.activity.patient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.google.gson.Gson;
import com.syvovex.loading.LoadingUtil;
import com.syvovex.sidesliplistview.SideslipListView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate and used as the Context for the loading dialog, toasts, row inflation and
     * the block dialog.
     */
    private static BaseActivity instance;
    CustomAdapter slideAdapter;
    ArrayList<String> items;
    SideslipListView mSideslipListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        instance=this;
        backBtn= (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        mSideslipListView= (SideslipListView) $(R.id.slideListView);
        slideAdapter = new CustomAdapter();
        items=new ArrayList<String>();
        // The loop runs with i from 1 to 20, giving "comment 1" through "comment 20".
        for (int i = 1; i < 21; i++) {
            items.add("comment "+i);
        }
        // The zero-delay post defers setAdapter until after onCreate returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSideslipListView.setAdapter(slideAdapter);
            }
        }, 0);
        // Sent asynchronously; onCreate does not wait for the response.
        getCommentList();

    }
    /**
     * The request body is only the device-info map, with no nested "req". The user id goes in the
     * path. A non-null body makes JsonObjectRequest send a POST.
     */
    public void getCommentList(){
        if(loading==null){
            loading = LoadingUtil.createLoadingDialog(getInstance(), null);
        }
        try {


            Map<String, Object> params = GlobalApp.getDeviceInfo();


            JSONObject jsonObject = new JSONObject(new Gson().toJson(params));


            JsonObjectRequest jsObjRequest = new JsonObjectRequest("http://www.clinic-service.example:8084//api/rate/list/receiver/"+GlobalApp.getUserId_2()+".json", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try {
                        // A non-200 status shows the server's msg. A missing field throws, and the
                        // catch below only logs it.
                        if (response.getInt("status") == 200) {

                            response.getJSONObject("object");

                        } else {
                            Toast.makeText(getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();


                    }
                }


            }, new Response.ErrorListener() {
                // Network errors are logged and the dialog is closed, but no toast is shown.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    LoadingUtil.closeDialog(loading);
                    loading = null;


                }
            });
            GlobalApp.addRequest(jsObjRequest);

        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;

        }
    }




    @Override
    public void onClick(View view) {
        int id=view.getId();
        switch (id){
            case R.id.back_btn:
                finish();
                break;

        }
    }
    public static BaseActivity getInstance() {
        return instance;
    }

    class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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

            // A fresh row is inflated per call; convertView is ignored.
            View contentView = View.inflate(getInstance(), R.layout.list_comment, null);
            TextView groupName = (TextView) contentView.findViewById(R.id.comment_name);
            groupName.setText(items.get(position));
            TextView comment_number=(TextView)contentView.findViewById(R.id.comment_number);
            // The cast truncates Math.random()*100 to 0–99, e.g. 0.837 gives 83. A new value is
            // drawn each time the row is built, so scrolling can change it.
            comment_number.setText(""+(int)(Math.random()*100));
            TextView txtv_block = (TextView) contentView.findViewById(R.id.txtv_block);
            txtv_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {



                    // Built on the static instance, so it needs onCreate to have run.
                    AlertDialog.Builder builder = new AlertDialog.Builder(CommentActivity.getInstance());
                    builder.setTitle("提示");
                    builder.setMessage("确认要屏蔽该患者吗?");
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing
                        }
                    });
                    builder.create().show();
                    // show() returns at once, so turnNormal runs while the dialog is still
                    // showing.
                    mSideslipListView.turnNormal();
                }
            });


            return contentView;
        }
    }

}
