/*
 * Lists doctors who offer free consultations, with each row showing remaining over total slots,
 * and opens a doctor's home page on tap. onCreate wires the adapter and the empty view, then
 * getVolunteerList posts the device fields to the server. On status 200 it replaces items with the
 * parsed doctorinfos array and notifies the adapter. The adapter reads the items field on every
 * call, so swapping the list and notifying is enough to redraw. A tap converts the row's
 * VolunteerDoctor into the SearchDoctor that the home page reads.
 */
package com.raltafen.yunhis_patient.activity.index;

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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.activity.doctor.HomePageActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.SearchDoctor;
import com.raltafen.yunhis_patient.bo.VolunteerDoctor;
import com.raltafen.yunhis_patient.util.NetworkUtil;
import com.raltafen.yunhis_patient.util.StringUtil;
import com.raltafen.yunhis_patient.view.RoundImageView;
import com.syvovex.loading.LoadingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 义诊：开通义诊的医生列表（剩余/总名额），点击进入医生主页
 */
public class VolunteerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Newest instance, set in onCreate; it serves as the Context for the loading dialog, toasts,
     * row inflation and Glide.
     */
    private static BaseActivity instance;

    /**
     * Starts empty so getCount is 0 and the placeholder shows before the first reply. A reply
     * replaces the whole list rather than appending to it.
     */
    ArrayList<VolunteerDoctor> items = new ArrayList<>();

    ListView volunteerList;

    CustomAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer);

        instance = this;

        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        volunteerList = (ListView) $(R.id.volunteerList);
        mAdapter = new CustomAdapter();
        volunteerList.setAdapter(mAdapter);

        initListView();

        getVolunteerList();
    }

    /**
     * 加载没有数据的空白试图
     */
    public void initListView() {
        // ListView shows this layout placeholder whenever the adapter count is 0; only its text is
        // set here for this list.
        View view = $(R.id.listview_placeholder);
        TextView text = (TextView) view.findViewById(R.id.listview_placeholder_text);
        text.setText("暂无义诊医生");
        volunteerList.setEmptyView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }

    /**
     * 查询义诊医生列表
     */
    public void getVolunteerList() {
        try {
            // Reuses an open dialog so repeated calls do not stack dialogs. The success, error and
            // exception paths below all close it and set it back to null.
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }

            // The body carries only the device fields. GlobalApp's queue rewrites the scheme and
            // host of the URL below to its configured server, keeping the path.
            Map<String, Object> reqMap = GlobalApp.getDeviceInfo();

            // The map is turned into JSON text with Gson and reparsed, so Volley gets a JSONObject
            // body.
            JSONObject params = new JSONObject(new Gson().toJson(reqMap));
            GlobalApp.addRequest(new JsonObjectRequest("http://www.clinic-server.example:8084//api/v2/app/doc/volunteer/list.json", params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The dialog closes before parsing, so a bad payload caught below
                            // cannot leave it open.
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            try {
                                if (response.getInt("status") == 200) {
                                    JSONArray doctors = response.getJSONObject("object").getJSONArray("doctorinfos");
                                    // Any Date fields of VolunteerDoctor are parsed with this
                                    // pattern. A parse failure is caught below and printed, and
                                    // the old list stays on screen.
                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                    items = gson.fromJson(doctors.toString(), new TypeToken<List<VolunteerDoctor>>() {}.getType());
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    // A non-200 reply shows the server's msg text; if msg is
                                    // missing, the exception is only printed.
                                    Toast.makeText(getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            error.printStackTrace();
                        }
                    }
            ));
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * 医生主页读取的是 SearchDoctor：从义诊医生复制过去
     */
    public static SearchDoctor toSearchDoctor(VolunteerDoctor item) {
        // Field-by-field copy. A field added to either class needs a line here, or the home page
        // will not see it.
        SearchDoctor doctor = new SearchDoctor();
        doctor.setId(item.getId());
        doctor.setName(item.getName());
        doctor.setGender(item.getGender());
        doctor.setJob_Title(item.getJob_Title());
        doctor.setUser_Id(item.getUser_Id());
        doctor.setSex_Cure(item.getSex_Cure());
        doctor.setHosp_Info(item.getHosp_Info());
        doctor.setDept_Info(item.getDept_Info());
        doctor.setEvaluate(item.getEvaluate());
        doctor.setReception(item.getReception());
        doctor.setStatus(item.getStatus());
        doctor.setPic_Url(item.getPic_Url());
        doctor.setDoctor_Intro(item.getDoctor_Intro());
        doctor.setCredit(item.getCredit());
        doctor.setGood_At(item.getGood_At());
        doctor.setVolunteerTotal(item.getVolunteerTotal());
        doctor.setVolunteerRemain(item.getVolunteerRemain());
        doctor.setReturnSpeed(item.getReturnSpeed());
        doctor.setRateNumber(item.getRateNumber());
        doctor.setFansNumber(item.getFansNumber());
        return doctor;
    }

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView, so no field needs
            // resetting for reuse.
            View view = View.inflate(getInstance(), R.layout.list_volunteer, null);

            VolunteerDoctor item = items.get(position);
            // A null entry leaves the row as the layout defines it, with no click handler.
            if (item != null) {
                ((TextView) view.findViewById(R.id.doctorName)).setText(item.getName());
                ((TextView) view.findViewById(R.id.jobTitle)).setText(item.getJob_Title());
                ((TextView) view.findViewById(R.id.deptName)).setText(item.getDept_Info());
                ((TextView) view.findViewById(R.id.organName)).setText(item.getHosp_Info());
                ((TextView) view.findViewById(R.id.doctorIntro)).setText(StringUtil.getStringByLength(item.getGood_At(), 12));
                // 剩余名额 / 总名额
                ((TextView) view.findViewById(R.id.remainNumber)).setText(item.getVolunteerRemain() + "/" + item.getVolunteerTotal());

                // Loads only URLs that NetworkUtil accepts; otherwise the layout's own image
                // stays. Glide shows the default doctor picture while loading and on error.
                if (NetworkUtil.isImagesTrue(item.getPic_Url())) {
                    RoundImageView avatar = (RoundImageView) view.findViewById(R.id.doctorPost);
                    Glide.with(getInstance())
                            .load(item.getPic_Url())
                            .apply(new RequestOptions().placeholder(R.drawable.yishen_moren).error(R.drawable.yishen_moren))
                            .into(avatar);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getInstance(), HomePageActivity.class);
                        // Reads items at click time rather than using the item captured above, so
                        // the row opens whatever doctor is at that position after a refresh.
                        intent.putExtra(HomePageActivity.DOCTOR_ITEM, toSearchDoctor(items.get(position)));
                        startActivity(intent);
                    }
                });
            }

            return view;
        }
    }
}
