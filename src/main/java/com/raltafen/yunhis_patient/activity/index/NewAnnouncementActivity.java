/*
 * Lets the user post announcements and manage the ones already there. onCreate forces the soft
 * keyboard onto the input box and loads the list. publish, getAnnouncement and deleteAnnouncement
 * each post a JSON body, made of GlobalApp's device info plus a "req" map, to a server endpoint
 * through GlobalApp's request queue. All three share the inherited loading dialog: each one
 * creates it only if none is open, and each response, error or build failure closes it and sets it
 * to null. A successful publish or delete calls getAnnouncement again, and its response replaces
 * items so initAnnouncement can rebuild one row per announcement, each with a
 * confirm-before-delete button.
 */
package com.raltafen.yunhis_patient.activity.index;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Announcement;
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

/**
 * 近期公告详情界面
 */

public class NewAnnouncementActivity extends BaseActivity implements View.OnClickListener {

    private static BaseActivity instance;
    LinearLayout announcementList;
    EditText newAnnouncementEditText;
    InputMethodManager imm;
    TextView publishBtn; // 发布公告按钮

    /**
     * Shown as a toast once the server answers a publish with status 200.
     */
    private final String PUBLISH_SUCCESS = "发布成功，请等待审核"; // 发布公告成功

    /**
     * Each successful list response replaces this list outright, and initAnnouncement draws its
     * rows from it.
     */
    ArrayList<Announcement> items = new ArrayList<Announcement>();

    /**
     * 初始化界面
     * @param savedInstanceState
     */
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_announcement);
        instance = this;

        // getInstance returns the field assigned just above, so this line must stay after that
        // assignment.
        imm = (InputMethodManager) getInstance().getSystemService(INPUT_METHOD_SERVICE);

        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        publishBtn = $(R.id.publishBtn);
        publishBtn.setOnClickListener(this);

        announcementList = $(R.id.announcement_list);
        newAnnouncementEditText = $(R.id.newAnnouncementEditText);
        // SHOW_FORCED keeps the keyboard up until it is hidden on purpose, so the screen opens
        // ready for typing.
        imm.showSoftInput(newAnnouncementEditText,InputMethodManager.SHOW_FORCED);

        // Fetches the list at once; the rows appear only when the response arrives.
        getAnnouncement();
    }

    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.publishBtn:
                publish();
                break;
        }
    }

    /**
     * 发布
     */
    private void publish(){

        // An open dialog is reused if another request is still pending, so overlapping requests
        // share one dialog and the first reply to arrive closes it.
        if (loading==null){
            loading = LoadingUtil.createLoadingDialog(getInstance(), null);
        }

        try{

            // The body is the device info map with the request data nested under "req", for
            // example {device fields..., "req": {"user_Id": ..., "content": ...}}.
            Map<String, Object> params = GlobalApp.getDeviceInfo();

            Map<String, Object> req = new HashMap<String, Object>();
            req.put("user_Id", GlobalApp.getUserId_2());
            req.put("content", newAnnouncementEditText.getText().toString());

            params.put("req", req);

            // The map goes through Gson and back into an org.json object, because
            // JsonObjectRequest takes its body in that form; nested maps become nested JSON
            // objects.
            JSONObject jsonObject = new JSONObject(new Gson().toJson(params));

            GlobalApp.addRequest(
                    new JsonObjectRequest(
                            "http://www.hospital-server.example:8084//api/doc/announce/publish.json",
                            jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    // The dialog is closed and nulled before getAnnouncement runs,
                                    // so the reload opens a new dialog of its own instead of
                                    // reusing this closed one.
                                    LoadingUtil.closeDialog(loading);
                                    loading=null;

                                    try {

                                        // Any other status leaves the text in the box and shows
                                        // nothing, and a reply with no status field ends in the
                                        // catch below.
                                        if(response.getInt("status") == 200){

                                            Toast.makeText(getInstance(), PUBLISH_SUCCESS, Toast.LENGTH_SHORT).show();
                                            getAnnouncement();
                                            // The box is cleared only on success, so after a
                                            // failed publish the text is still there to try again.
                                            newAnnouncementEditText.setText("");

                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // After a network error the dialog is still closed, but the text and
                            // the list stay unchanged.
                            LoadingUtil.closeDialog(loading);
                            loading=null;
                        }
                    }
                    )
            );

        }catch (Exception e){
            // This runs if building the body fails before a request is queued; the dialog must be
            // closed here because no callback will ever come.
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading=null;
        }

    }

    /**
     * 获取公告
     */
    public void getAnnouncement(){

        if (loading==null){
            loading = LoadingUtil.createLoadingDialog(getInstance(), null);
        }

        try {

            Map<String, Object> params = GlobalApp.getDeviceInfo();

            Map<String, Object> req = new HashMap<String, Object>();
            // The current user's id goes under "id" here, not under "user_Id" as in publish.
            req.put("id", GlobalApp.getUserId_2());

            params.put("req", req);

            JSONObject jsonObject = new JSONObject(new Gson().toJson(params));

            GlobalApp.addRequest(
                    new JsonObjectRequest(
                            "http://www.hospital-server.example:8084//api/doc/announce/list.json",
                            jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    LoadingUtil.closeDialog(loading);
                                    loading=null;

                                    try {

                                        if(response.getInt("status") == 200){

                                            // The list is expected at object.announcements; if
                                            // either key is missing, the catch below leaves the
                                            // old rows on screen.
                                            JSONArray array = response.getJSONObject("object").getJSONArray("announcements");

                                            // The date pattern lets Gson read timestamps written
                                            // as year-month-day hour:minute:second into any date
                                            // fields of Announcement.
                                            items = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                                                    .create().fromJson(array.toString(), new TypeToken<List<Announcement>>() {
                                                    }.getType());

                                            // The rows are rebuilt only after items has been
                                            // replaced.
                                            initAnnouncement();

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
                            loading = null;
                        }
                    }
                    )
            );



        }catch (Exception e){
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }


    }

    /**
     * 初始化公告
     */
    public void initAnnouncement(){

        // Old rows are removed first, so a reload after a publish or delete does not duplicate
        // entries; an empty list leaves the container empty.
        announcementList.removeAllViews();
        // The loop variable is final so each row's handler keeps its own announcement; tapping
        // delete on the third row sends the third item's id.
        for (final Announcement announcement : items) {

            View view = View.inflate(getInstance(), R.layout.list_new_announcement,null);

            TextView announcement_content = view.findViewById(R.id.announcement_content);
            announcement_content.setText(announcement.getContent());

            view.findViewById(R.id.deleteBtn).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {

                    // The dialog uses the static instance as its context.
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewAnnouncementActivity.getInstance());
                    builder.setTitle("提示");
                    builder.setMessage("确认要删除这条公告吗?");
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // This runs only after the user confirms, and the list on screen is
                            // refreshed only once the server reports success.
                            deleteAnnouncement(announcement);
                        }
                    });
                    // The cancel handler does nothing, because the dialog closes itself after
                    // either button is pressed.
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                }
            });

            announcementList.addView(view);

        }

    }

    /**
     * 删除公告
     * @param announcement
     */
    public void deleteAnnouncement(Announcement announcement){

        if (loading==null){
            loading = LoadingUtil.createLoadingDialog(getInstance(), null);
        }

        try{
            Map<String, Object> params = GlobalApp.getDeviceInfo();

            Map<String, Object> req = new HashMap<String, Object>();
            // Only the announcement's own id is sent; no user id goes with it.
            req.put("id", announcement.getId());

            params.put("req", req);

            JSONObject jsonObject = new JSONObject(new Gson().toJson(params));

            GlobalApp.addRequest(
                    new JsonObjectRequest(
                            "http://www.hospital-server.example:8084//api/doc/announce/del.json",
                            jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    LoadingUtil.closeDialog(loading);
                                    loading=null;

                                    try {

                                        if(response.getInt("status") == 200){

                                            // The row is not removed on the device; the whole list
                                            // is reloaded from the server instead.
                                            getAnnouncement();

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

}
