/*
 * Shows one doctor's home page from the SearchDoctor passed in the intent. onCreate wires the
 * views and tabs, then getDoctorInfo posts one request whose response fills the public fields,
 * copies profile fields onto doctor, refreshes the two fragments and calls initDoctorInfo to draw
 * the header. The follow button runs only through LaunchUtil.withAccount's hasAccount callback.
 * There, a non-empty followId sends the cancel request, and an empty one opens
 * FollowDetailActivity for a result that returns the new id. Every network path shares the
 * inherited loading dialog: it is created only when null and closed and nulled on each outcome.
 */
package com.raltafen.yunhis_patient.activity.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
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
import com.raltafen.yunhis_patient.adapter.HomePageFragmentAdapter;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Announcement;
import com.raltafen.yunhis_patient.bo.DocInfo;
import com.raltafen.yunhis_patient.bo.Rate;
import com.raltafen.yunhis_patient.bo.SearchDoctor;
import com.raltafen.yunhis_patient.bo.Service;
import com.raltafen.yunhis_patient.fragment.doctor.AnnouncementFragment;
import com.raltafen.yunhis_patient.fragment.doctor.DoctorInfoFragment;
import com.raltafen.yunhis_patient.util.LaunchUtil;
import com.raltafen.yunhis_patient.util.NetworkUtil;
import com.raltafen.yunhis_patient.util.StringUtil;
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

public class HomePageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key for the serialized SearchDoctor, both when this screen reads it and when it
     * forwards the doctor to PersonalPageActivity.
     */
    public static final String DOCTOR_ITEM = "DOCTOR_ITEM";
    SearchDoctor doctor;
    /**
     * Set in each onCreate, so getInstance returns the most recently created page; it serves as
     * the Context for dialogs, toasts, intents and Glide.
     */
    private static BaseActivity instance;
    TextView doctorName,fanNum,rate,deptName,jobTitle,organName,doctorIntro,speed;
    RoundImageView doctorPost;
    LinearLayout followBtn,personalBtn,anotherPersonalBtn,follow,unfollow;

    TabLayout mTabLayout;
    ViewPager mViewPager;
    HomePageFragmentAdapter fragmentAdapter;
    List<TabLayout.Tab> tabs = new ArrayList<>();
    /**
     * Follow state: null or "" means not followed, any other value is the id that the cancel
     * request sends; set from the load response, the follow result or cleared after cancelling.
     */
    public String followId;
    public DocInfo docInfo;
    public ArrayList<Announcement> announcements = new ArrayList<>();
    public ArrayList<Service> services = new ArrayList<>();
    public ArrayList<Rate> rates = new ArrayList<>();
    /**
     * Parsed from the response's "inService" int; nothing in this class reads it.
     */
    public int inService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_home_page);
        instance = this;
        // doctor must be present, since getDoctorInfo reads its id and later writes refreshed
        // fields into it.
        doctor = (SearchDoctor) getIntent().getSerializableExtra(DOCTOR_ITEM);

        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        doctorName = $(R.id.doctorName);
        fanNum = $(R.id.fanNum);
        rate = $(R.id.rate);
        deptName = $(R.id.deptName);
        jobTitle = $(R.id.jobTitle);
        organName = $(R.id.organName);
        doctorIntro = $(R.id.doctorIntro);
        speed = $(R.id.speed);
        doctorPost = $(R.id.postImage);

        followBtn = $(R.id.followBtn);
        followBtn.setOnClickListener(this);
        personalBtn = $(R.id.personalBtn);
        personalBtn.setOnClickListener(this);
        anotherPersonalBtn = $(R.id.anotherPersonalBtn);
        anotherPersonalBtn.setOnClickListener(this);
        follow = $(R.id.follow);
        unfollow = $(R.id.unfollow);

        fragmentAdapter = new HomePageFragmentAdapter(getSupportFragmentManager());
        mViewPager = $(R.id.mViewPager);
        mViewPager.setAdapter(fragmentAdapter);
        mTabLayout = $(R.id.mTabLayout);
        mTabLayout.setupWithViewPager(mViewPager);
        // Relies on setupWithViewPager having made at least getTitleLength tabs; otherwise
        // getTabAt returns null and setText throws.
        for (int i = 0; i < fragmentAdapter.getTitleLength(); i++) {
            TabLayout.Tab selector = mTabLayout.getTabAt(i);
            selector.setText(fragmentAdapter.getTitle(i));
            tabs.add(selector);
        }

        // Views stay at their layout defaults until the response arrives.
        getDoctorInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                this.finish();
                break;
            case R.id.followBtn:
                LaunchUtil.withAccount(getInstance(), new LaunchUtil.Account() {
                    @Override
                    public void hasAccount() {
                        // Both null and "" count as not followed, matching the check in
                        // initDoctorInfo.
                        if(followId!=null&&!followId.equals(""))
                            unfollow();
                        else
                            follow();
                    }

                    @Override
                    public void noAccount() {

                    }
                });
                break;
            // Both profile buttons open the same page with the same doctor, which carries the
            // fields refreshed by getDoctorInfo once it has succeeded.
            case R.id.personalBtn:
                Intent intent2 = new Intent(getInstance(), PersonalPageActivity.class);
                intent2.putExtra(DOCTOR_ITEM, doctor);
                startActivity(intent2);
                break;
            case R.id.anotherPersonalBtn:
                Intent intent3 = new Intent(getInstance(), PersonalPageActivity.class);
                intent3.putExtra(DOCTOR_ITEM, doctor);
                startActivity(intent3);
                break;
            default:
                break;
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }
    /**
     * Body is the device-info map plus a "req" map holding patId and docId, turned into a
     * JSONObject through Gson; a failure while building or queueing lands in the outer catch,
     * which closes the dialog.
     */
    public void getDoctorInfo(){
        try{
            if(loading==null)
                loading = LoadingUtil.createLoadingDialog(getInstance(),null);

            Map<String, Object> map = GlobalApp.getDeviceInfo();
            Map<String, Object> reqMap = new HashMap<>();
            reqMap.put("patId",GlobalApp.getUserId_2());
            reqMap.put("docId",doctor.getId());
            map.put("req", reqMap);
            JSONObject jsonObject = new JSONObject(new Gson().toJson(map));
            // With a non-null body and no method given, Volley sends this as a POST.
            GlobalApp.addRequest(new JsonObjectRequest("http://clinic.example:8084//api/app/doc/info/index.json", jsonObject, new com.android.volley.Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try {
                        // Success is the body's status field, not the HTTP code; any other value
                        // shows the server's msg. A missing key throws into the catch after
                        // earlier fields were assigned, so followId can be updated while docInfo
                        // or the lists stay old.
                        if(response.getInt("status")==200){
                            JSONObject object = response.getJSONObject("object");
                            followId = object.getString("followId");
                            JSONObject docObject = object.getJSONObject("docInfo");
                            // Each list and docInfo is parsed with the date pattern "yyyy-MM-dd
                            // HH:mm:ss"; a date in another shape makes Gson throw into the catch.
                            Gson doc = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            docInfo = doc.fromJson(docObject.toString(), new TypeToken<DocInfo>() {
                            }.getType());
                            // Copies the fresh profile onto doctor so any screen later given
                            // doctor as an extra shows the loaded values, not the search result's.
                            doctor.setPic_Url(docInfo.getPic_Url());
                            doctor.setName(docInfo.getName());
                            doctor.setJob_Title(docInfo.getJob_Title());
                            doctor.setHosp_Info(docInfo.getHosp_Info());
                            doctor.setDept_Info(docInfo.getDept_Info());
                            doctor.setGood_At(docInfo.getGood_At());
                            doctor.setDoctor_Intro(docInfo.getDoctor_Intro());
                            JSONArray array1 = object.getJSONArray("announcements");
                            Gson gson1 = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            announcements = gson1.fromJson(array1.toString(), new TypeToken<List<Announcement>>() {
                            }.getType());
                            JSONArray array2 = object.getJSONArray("srvs");
                            Gson gson2 = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            services = gson2.fromJson(array2.toString(), new TypeToken<List<Service>>() {
                            }.getType());
                            JSONArray array3 = object.getJSONArray("rates");
                            Gson gson3 = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            rates = gson3.fromJson(array3.toString(), new TypeToken<List<Rate>>() {
                            }.getType());
                            inService = object.getInt("inService");

                            // Each fragment is refreshed only if its static instance exists at
                            // that moment.
                            if(DoctorInfoFragment.getInstance()!=null)
                                DoctorInfoFragment.getInstance().initView();
                            if(AnnouncementFragment.getInstance()!=null)
                                AnnouncementFragment.getInstance().initView();
                            // Runs last because it needs both docInfo and followId from this
                            // response.
                            initDoctorInfo();
                        }else{
                            Toast.makeText(getInstance(),response.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                }
            }));
        }catch (Exception e){
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * Precondition: docInfo is non-null, so this may run only after a successful load; unfollow
     * and onActivityResult call it again to redraw the follow state.
     */
    public void initDoctorInfo(){
        doctorName.setText(docInfo.getName());
        // Appending "" turns the value into a String, so setText takes it as text.
        fanNum.setText(docInfo.getFansNumber()+"");
        rate.setText(docInfo.getRateNumber());
        deptName.setText(docInfo.getDept_Info());
        jobTitle.setText(docInfo.getJob_Title());
        organName.setText(docInfo.getHosp_Info());
        speed.setText(docInfo.getReturnSpeed()+"");
        // A non-empty followId shows the follow layout and hides unfollow; an empty one does the
        // reverse.
        if(followId!=null&&!followId.equals("")){
            follow.setVisibility(View.VISIBLE);
            unfollow.setVisibility(View.GONE);
        }else{
            follow.setVisibility(View.GONE);
            unfollow.setVisibility(View.VISIBLE);
        }
        // The good-at text is passed through StringUtil.getStringByLength with 12 before display.
        doctorIntro.setText(StringUtil.getStringByLength(docInfo.getGood_At(),12));
        // The portrait is loaded only when NetworkUtil.isImagesTrue accepts the URL; otherwise the
        // view keeps its current image. The same drawable serves as placeholder and error image.
        if(NetworkUtil.isImagesTrue(docInfo.getPic_Url())){
            Glide.with(getInstance()).load(docInfo.getPic_Url()).apply(new RequestOptions().placeholder(R.drawable.yishen_moren).error(R.drawable.yishen_moren)).into(doctorPost);
        }
    }
    public void follow(){
        Intent intent = new Intent(getInstance(), FollowDetailActivity.class);
        intent.putExtra(DOCTOR_ITEM, doctor);
        // Request code 0; the outcome comes back through onActivityResult, which checks only the
        // result code.
        startActivityForResult(intent,0);
    }
    /**
     * Sends the current followId as "id"; on status 200 it sets followId to "" and redraws, which
     * switches the header to the not-followed layout.
     */
    public void unfollow(){
        try{
            if(loading==null)
                loading = LoadingUtil.createLoadingDialog(getInstance(),null);

            Map<String, Object> map = GlobalApp.getDeviceInfo();
            Map<String, Object> reqMap = new HashMap<>();
            reqMap.put("id",followId);
            map.put("req", reqMap);
            JSONObject jsonObject = new JSONObject(new Gson().toJson(map));
            GlobalApp.addRequest(new JsonObjectRequest("http://clinic.example:8084//api/pat/follow/doctor/cancel.json", jsonObject, new com.android.volley.Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try{
                        if(response.getInt("status") == 200){
                            followId = "";
                            initDoctorInfo();
                        }else{
                            Toast.makeText(getInstance(),response.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                }
            }));
        }catch (Exception e){
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10 returns the id of the newly created follow
        if(resultCode == 10){
            followId = data.getStringExtra("FOLLOW_ID");
            initDoctorInfo();
        }

    }
}
