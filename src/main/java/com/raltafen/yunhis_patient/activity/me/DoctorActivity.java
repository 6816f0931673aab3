/*
 * Shows doctors in a ListView; each row shows name, title and department, plus a photo loaded by
 * Glide when NetworkUtil.isImagesTrue accepts the URL, and tapping a row opens HomePageActivity
 * with that doctor. getDoctorList posts the device info, replaces items with the "doctorinfos"
 * array and calls notifyDataSetChanged; CustomAdapter reads items on every call. The inherited
 * loading dialog is shared state: it is created if absent and closed and nulled on every outcome.
 */
package com.raltafen.yunhis_patient.activity.me;

import android.content.Intent;
import android.os.Bundle;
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
import com.raltafen.yunhis_patient.activity.doctor.HomePageActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.SearchDoctor;
import com.raltafen.yunhis_patient.util.NetworkUtil;
import com.raltafen.yunhis_patient.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate; getInstance returns it as the Context for the dialog, toasts, Glide,
     * inflation and intents.
     */
    private static BaseActivity instance = null;

    ListView doctorList;
    CustomAdapter mAdapter;
    /**
     * Empty until getDoctorList succeeds; each success replaces it rather than appending.
     */
    ArrayList<SearchDoctor> items = new ArrayList<SearchDoctor>();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        instance = this;

        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        doctorList = $(R.id.doctor_list);
        // The adapter is kept in mAdapter so notifyDataSetChanged is later called on the same
        // object the ListView holds.
        mAdapter = new CustomAdapter();
        doctorList.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                finish();
                break;
        }
    }

    public  static BaseActivity getInstance(){
        return instance;
    }

    public void getDoctorList() {
        try{
            if(loading == null){
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }

            // The body holds only the device fields; no "req" entry is added.
            Map<String, Object> content = GlobalApp.getDeviceInfo();

            JSONObject jsonObject = new JSONObject(new Gson().toJson(content));

            JsonObjectRequest jsonObjectRequest= new JsonObjectRequest(
                    "http://www.clinic-server.example:8084//api/app/doc/list.json",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Closed before parsing, so a malformed body still clears the dialog.
                            LoadingUtil.closeDialog(loading);loading = null;
                            try {
                                int responseCode = response.getInt("status");
                                // 200 means success; otherwise the server's "msg" is shown as a
                                // toast.
                                if(responseCode == 200){
                                    JSONObject object = response.getJSONObject("object");
                                    JSONArray array = object.getJSONArray("doctorinfos");

                                    // Gson returns an ArrayList for a List type, which makes the
                                    // cast hold; any Date fields are read with the given pattern.
                                    items = (ArrayList<SearchDoctor>) new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(array.toString(), new TypeToken<List<SearchDoctor>>(){}.getType());
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // A missing "object" or "doctorinfos" key ends here, and items is
                                // left as it was.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A network failure only logs and closes the dialog; no message is
                            // shown.
                            volleyError.printStackTrace();
                            LoadingUtil.closeDialog(loading);loading = null;
                        }
                    }
            );
            GlobalApp.addRequest(jsonObjectRequest);
        }catch(Exception e) {
            // If building the body fails, the dialog opened above is closed.
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);loading = null;
        }
    }




    /**
     * Adapter over the outer items field; the item id is the position.
     */
    public class CustomAdapter extends BaseAdapter {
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
        public View getView(final int i, View convertView, ViewGroup parent) {

            // A fresh row is inflated per call, so a row whose photo is skipped shows the layout's
            // default image rather than one from another doctor.
            View view = View.inflate(getInstance(), R.layout.list_doctor, null);

            // Any exception while filling this row is logged and the partly filled view is still
            // returned, so one bad item does not stop the list from drawing.
            try{

                TextView doctorName = (TextView) view.findViewById(R.id.doctor_name);
                doctorName.setText(items.get(i).getName());

                TextView doctorTitle = (TextView) view.findViewById(R.id.doctor_title);
                doctorTitle.setText(items.get(i).getJob_Title());

                TextView doctorDept = (TextView) view.findViewById(R.id.doctor_dept);
                doctorDept.setText(items.get(i).getDept_Info());

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getInstance(), HomePageActivity.class);
                        // The whole SearchDoctor object goes into the intent under "DOCTOR_ITEM";
                        // putExtra accepts it only because the class is Serializable or
                        // Parcelable.
                        intent.putExtra("DOCTOR_ITEM", items.get(i));
                        startActivityForResult(intent, 0);
                    }
                });

                // The photo is loaded only when isImagesTrue accepts the URL; otherwise the
                // layout's default image stays.
                if(NetworkUtil.isImagesTrue(items.get(i).getPic_Url())){
                    RoundImageView postImage = (RoundImageView) view.findViewById(R.id.doctor_post);
                    // The same drawable serves as the placeholder while loading and as the
                    // fallback if the load fails.
                    Glide.with(getInstance())
                            .load(items.get(i).getPic_Url())
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.huanzhe_moren)
                                    .error(R.drawable.huanzhe_moren))
                            .into(postImage);
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            return view;

        }

    }

}
