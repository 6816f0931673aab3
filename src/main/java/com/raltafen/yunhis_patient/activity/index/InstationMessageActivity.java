/*
 * Fetches platform notices when the screen opens. onCreate wires the back button and calls
 * getMessage, which shows a loading dialog and builds a JSON body from the device info map plus a
 * req object holding docId. It then queues a Volley request through GlobalApp. The response and
 * error callbacks close the dialog and reset loading to null, so the next call makes a fresh
 * dialog. A status of 200 leads to initMessage, and any other status shows the server's msg in a
 * toast.
 */
package com.raltafen.yunhis_patient.activity.index;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.google.gson.Gson;
import com.syvovex.loading.LoadingUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstationMessageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned in onCreate; the toast in the response callback gets its context through
     * getInstance.
     */
    private static BaseActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instation_message);
        instance=this;

        backBtn=(LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        getMessage();

    }

    @Override
    public void onClick(View v) {
        if (backBtn.getId()==v.getId()){
            finish();
        }
    }

    public static BaseActivity getInstance(){
        return instance;
    }

    public void getMessage(){
        // A dialog left open by a call that has not finished yet is reused, so overlapping calls
        // share one dialog and the first reply closes it.
        if(loading==null){
            loading = LoadingUtil.createLoadingDialog(getInstance(),null);
        }
        try {
            // The request body is the device info map with a req entry added, whose docId comes
            // from GlobalApp.getUserId_2.
            Map<String, Object> map=GlobalApp.getDeviceInfo();

            Map<String,Object> map2=new HashMap<String,Object>();
            map2.put("docId", GlobalApp.getUserId_2());
            map.put("req", map2);

            Gson gson = new Gson();
            // The map is serialised with Gson and parsed back into a JSONObject, because
            // JsonObjectRequest takes an org.json body. A non-null body makes Volley send it as a
            // POST.
            String str=gson.toJson(map);
            JSONObject jsonObject =new JSONObject(str);
            GlobalApp.addRequest(new JsonObjectRequest("http://yunhis.example:8084//api/notice/platform/list.json", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try {
                        // A missing status or object field throws here and ends in the catch,
                        // which only prints it; the dialog is already closed by then.
                        if (response.getInt("status") == 200) {
                            JSONObject object = response.getJSONObject("object");
                            JSONArray userinfoList = object.getJSONArray("userinfoList");
                            initMessage();
                        } else {
                            Toast.makeText(InstationMessageActivity.getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // On a network or server error the dialog is closed without showing the user
                    // any message.
                    arg0.printStackTrace();
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                }
            }));
        } catch (Exception e) {
            // A failure while building the request, such as a JSON conversion error, still closes
            // the dialog so it does not stay on screen.
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    public void initMessage(){

    }
}
