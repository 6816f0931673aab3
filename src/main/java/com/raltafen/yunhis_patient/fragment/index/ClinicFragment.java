/*
 * Shows the patient's clinic sessions in a list and opens related screens from four entry buttons.
 * onCreateView inflates the layout only once and keeps it in the view field, so later calls reuse
 * the buttons and adapter, while the empty-view setup and getClinicList run on every call.
 * getClinicList posts a JSON request, replaces items with the parsed clinicInfos array when the
 * status is 200, and tells CustomAdapter to redraw. Tapping a row calls goChat, which posts a
 * chat-init request and opens ChatActivity only when that call also returns status 200. Both
 * requests share the single loading dialog field, and each of their callbacks closes it and resets
 * it to null.
 */
package com.raltafen.yunhis_patient.fragment.index;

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
import com.raltafen.yunhis_patient.activity.BlankActivity;
import com.raltafen.yunhis_patient.activity.chat.ChatActivity;
import com.raltafen.yunhis_patient.activity.clinic.ClinicActivity;
import com.raltafen.yunhis_patient.activity.clinic.FollowActivity;
import com.raltafen.yunhis_patient.activity.clinic.OrderActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Clinic;
import com.raltafen.yunhis_patient.util.IMUtil;
import com.raltafen.yunhis_patient.util.NetworkUtil;
import com.raltafen.yunhis_patient.util.RedDotUtil;
import com.raltafen.yunhis_patient.util.StringUtil;
import com.raltafen.yunhis_patient.util.TypeAndStatusUtil;
import com.raltafen.yunhis_patient.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;
import com.yuntongxun.ecsdk.ECMessage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// 问诊入口界面
public class ClinicFragment extends Fragment implements View.OnClickListener{

    /**
     * Set in onCreateView only when this fragment first inflates its layout, so getInstance
     * returns the fragment that most recently built its view.
     */
    private static ClinicFragment instance;   //声明一个本类对象

    /**
     * Creates a fragment with no arguments; the static instance stays unchanged until this
     * fragment's onCreateView runs.
     */
    public static ClinicFragment newInstance() {
        return new ClinicFragment();
    }

    /*界面元素*/
    View view;

    /**
     * Each entry button is wired to onClick, which maps the button's id to an activity.
     */
    LinearLayout followBtn;
    LinearLayout clinicBtn;
    LinearLayout orderBtn;
    LinearLayout chooseBtn;

    ListView clinicList;  // 问诊列表控件
    CustomAdapter mAdapter;  // 问诊列表适配器

    /**
     * CustomAdapter reads this field on every call, so getClinicList can swap in a new list object
     * instead of filling this one.
     */
    ArrayList<Clinic> items = new ArrayList<>();  // 问诊列表项

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // The inflated tree is cached in the field, so a second onCreateView call returns the same
        // views and adapter instead of inflating again.
        if(view == null){
            view = inflater.inflate(R.layout.fragment_clinic, container, false);

            instance = this;

            followBtn = (LinearLayout) view.findViewById(R.id.icon_follow);
            followBtn.setOnClickListener(this);

            clinicBtn = (LinearLayout) view.findViewById(R.id.icon_clinic);
            clinicBtn.setOnClickListener(this);

            orderBtn = (LinearLayout) view.findViewById(R.id.icon_order);
            orderBtn.setOnClickListener(this);

            chooseBtn = (LinearLayout) view.findViewById(R.id.icon_choose);
            chooseBtn.setOnClickListener(this);

            clinicList = (ListView)view.findViewById(R.id.clinic_list);
            mAdapter = new CustomAdapter();
            clinicList.setAdapter(mAdapter);
        }

        // Runs on every call, not only the first: the placeholder gets its text and is bound as
        // the view the list shows while items is empty.
        View emptyView = view.findViewById(R.id.listview_placeholder);
        TextView img=(TextView) emptyView.findViewById(R.id.listview_placeholder_text);
        img.setText("暂无问诊记录");
        clinicList.setEmptyView(emptyView);

        // The list is requested again each time onCreateView runs, so a rebuilt view always
        // triggers a fresh load.
        getClinicList();

        return view;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id that matches no case does nothing.
        switch (v.getId()){
            // 随访计划
            case R.id.icon_follow:
                startActivity(new Intent(getActivity(), FollowActivity.class));
                break;
            // 问诊记录
            case R.id.icon_clinic:
                startActivity(new Intent(getActivity(), ClinicActivity.class));
                break;
            // 预约挂号
            case R.id.icon_order:
                startActivity(new Intent(getActivity(), OrderActivity.class));
                break;
            // 医生选择
            case R.id.icon_choose:
                startActivity(new Intent(getActivity(), BlankActivity.class));
                break;
        }
    }

    /**
     * 获取最近创建界面的ClinicFragment实例
     */
    public static ClinicFragment getInstance() {
        // Returns null until some ClinicFragment has inflated its layout.
        return instance;
    }

    /**
     * Shared by getClinicList and goChat; a non-null value means a dialog already exists and is
     * reused rather than created again.
     */
    Dialog loading;  // 加载界面
    // 获取诊间列表信息
    public void getClinicList(){
        try{
            // The dialog is created only while the fragment has a host activity; if it has none,
            // loading stays null and the request is still sent.
            if (loading == null) {
                if (getActivity() != null) {
                    loading = LoadingUtil.createLoadingDialog(getActivity(), null);
                }
            }
            // The request body is the map from GlobalApp.getDeviceInfo with the core parameters
            // nested under the key req, turned into JSON by Gson and rewrapped as a JSONObject for
            // Volley.
            Map<String, Object> dataParam = GlobalApp.getDeviceInfo();  //公共部分参数
            Map<String, Object> parMap_req = new HashMap<>();  //核心参数
            parMap_req.put("patId", GlobalApp.getUserId_2());  // 用户ID
            parMap_req.put("type", "0");  // 问诊类型
            parMap_req.put("status", "1");  // 问诊状态
            dataParam.put("req", parMap_req);

            Gson gson = new Gson();
            JSONObject request = new JSONObject(gson.toJson(dataParam));
            // addRequest only queues the request; the listeners below run later, after this method
            // has returned.
            GlobalApp.addRequest(new JsonObjectRequest(

                    "http://api.clinic.example:8084//api/pat/clinic/list/reg.json",

                    request,

                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // The dialog is closed before parsing, so it is dismissed whether the
                            // body reports success or failure.
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            try {
                                int status = response.getInt("status");
                                // Only status 200 updates the list; any other status shows the
                                // server's msg text as a toast and leaves items as it was.
                                if(status == 200){

                                    JSONObject object = response.getJSONObject("object");
                                    JSONArray clinicArray = object.getJSONArray("clinicInfos");

                                    // USE GSON TO PARSE
                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                    // Clinic dates are parsed with the pattern yyyy-MM-dd
                                    // HH:mm:ss, and the TypeToken keeps the List<Clinic> element
                                    // type for Gson; the parsed list then replaces items as a
                                    // whole.
                                    Type type = new TypeToken<List<Clinic>>(){}.getType();
                                    items = gson.fromJson(clinicArray.toString(), type);

                                    // Needed after the swap so the ListView re-reads getCount and
                                    // redraws its rows from the new items.
                                    mAdapter.notifyDataSetChanged();
                                }
                                else {
                                    Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                // A missing status, object or clinicInfos key throws here and is
                                // only logged, so the list keeps its previous content.
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {

                @Override

                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // On a network or HTTP failure the dialog is closed and reset, and the toast
                    // is shown only if the fragment still has an activity.
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                }

            }));
        }catch(Exception e){
            // Reached if building the request throws; the dialog is closed here because no
            // callback will run to close it.
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    // 点击列表项，进入对话界面
    public void goChat(final int position){
        // The intent and all its extras are filled from items before sending, so the chat screen
        // gets the tapped row's values even if items is replaced before the response arrives.
        try {
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getActivity(), null);
            }
            // Offline messages for the row's doctor are fetched up front and passed to
            // ChatActivity as the OFFLINE_MESSAGE extra.
            ArrayList<ECMessage> list=IMUtil.getOfflineMessage(items.get(position).getDoctor_Id());
            final Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("USER_ID", items.get(position).getUser_Id());
            intent.putExtra("USER_NAME", items.get(position).getUser_Name());
            intent.putExtra("CLINIC_ID", items.get(position).getClinic_Id());
            intent.putExtra("DOCTOR_ID", items.get(position).getDoctor_Id());
            intent.putExtra("REGISTER_ID", items.get(position).getRegister_Id());
            intent.putExtra("DOCTOR_ITEM", items.get(position));
            intent.putExtra("OFFLINE_MESSAGE", list);
            // Called before the request is sent, so this red-dot update happens even if the init
            // call later fails.
            RedDotUtil.setListRedDotAndListItem(4);

            //初始化诊间对话，成功后进入对话界面
            Map<String, Object> dataParam = GlobalApp.getDeviceInfo();  //公共部分参数
            Map<String, Object> parMap_req = new HashMap<>();  //核心参数
            parMap_req.put("clinicId", items.get(position).getClinic_Id());  // 问诊单Id
            parMap_req.put("registerId", items.get(position).getRegister_Id());  // 挂号信息
            parMap_req.put("docId", items.get(position).getDoctor_Id());  // 医生Id
            dataParam.put("req", parMap_req);

            Gson gson = new Gson();
            JSONObject request = new JSONObject(gson.toJson(dataParam));
            GlobalApp.addRequest(new JsonObjectRequest(

                    "http://api.clinic.example:8084//api/clinic/chat/pat/init.json",

                    request,

                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            try {
                                int status = response.getInt("status");
                                // ChatActivity opens only on status 200. Reading object and then
                                // counter means a response lacking either key throws into the
                                // catch below, and the chat screen is then not opened.
                                if (status == 200) {

                                    JSONObject object = response.getJSONObject("object");
                                    JSONObject counters = object.getJSONObject("counter");
                                    startActivity(intent);

                                } else {
                                    Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {

                @Override

                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                }

            }));
        }catch (Exception e){
            e.printStackTrace();
            // Reached if anything before the queued request throws, such as a position outside
            // items; the dialog is closed because no callback will run.
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    /**
     * Backed by the outer items field, which every method reads on each call, so swapping items
     * and then calling notifyDataSetChanged is enough to refresh the list.
     */
    public class CustomAdapter extends BaseAdapter{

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

            // A new row is inflated for every position and convertView is ignored, so each row
            // starts from the layout's default red-dot visibility.
            View view = View.inflate(getActivity(), R.layout.list_clinic_doctor, null);
            try {
                TextView doctorName = (TextView) view.findViewById(R.id.doctor_name);
                // An exception while filling the row, for example a null doctor info or null last
                // content, is caught by the outer handler, and the partly filled row is still
                // returned.
                doctorName.setText(items.get(position).getDoctorinfo().getName());
                TextView doctorTime = (TextView) view.findViewById(R.id.doctor_time);
                doctorTime.setText(items.get(position).getClinic_Date());
                TextView doctorStatus = (TextView) view.findViewById(R.id.doctor_status);
                doctorStatus.setText(TypeAndStatusUtil.getClinicStatus(items.get(position).getStatus()));
                // get last content
                String lastContent = items.get(position).getLastContent();
                if (items.get(position).getLastContent().contains("[图片]")){
                    lastContent="[图片]";
                }
                else if (items.get(position).getLastContent().contains("[语音]")){
                    lastContent="[语音]";
                }
                else if (items.get(position).getLastContent().contains("[问诊表]")){
                    lastContent="[问诊表]";
                }
                else if (items.get(position).getLastContent().contains("[处方]")){
                    lastContent="[处方]";
                }
                else if (items.get(position).getLastContent().contains("[患教文章]")){
                    lastContent="[患教文章]";
                }
                else if (items.get(position).getLastContent().contains("[门诊加号]")){
                    lastContent="[门诊加号]";
                }
                else if (items.get(position).getLastContent().contains("[严选推荐]")){
                    lastContent="[严选推荐]";
                }
                else if (items.get(position).getLastContent().contains("[申请]")){
                    lastContent="[申请]";
                }
                TextView doctorLastContent = (TextView) view.findViewById(R.id.doctor_last_content);
                // The preview text is passed through StringUtil.getStringByLength with a limit of
                // 16.
                doctorLastContent.setText(StringUtil.getStringByLength(lastContent, 16));

                View redDot = view.findViewById(R.id.red_dot);
                // The dot is switched on only when the doctor has offline messages and the dot is
                // currently INVISIBLE; no branch here hides it.
                if(IMUtil.hasOfflineMessage(items.get(position).getDoctor_Id())){
                   if( redDot.getVisibility()== View.INVISIBLE) {
                       redDot.setVisibility(View.VISIBLE);
                   }
                }

                // The tapped position is captured, so the click opens the chat for this row's
                // entry in items.
                view.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        goChat(position);
                    }

                });

                // Image loading has its own try, so a failure here is logged without discarding
                // the row's text and click handler set above; the placeholder and error drawable
                // apply only when isImagesTrue accepts the URL.
                try {
                    if (NetworkUtil.isImagesTrue(items.get(position).getImgUrl())) {
                        RoundImageView drImg = (RoundImageView) view.findViewById(R.id.doctor_post);
                        Glide.with(getActivity())
                                .load(items.get(position).getImgUrl())
                                .apply(new RequestOptions().placeholder(R.drawable.huanzhe_moren).error(R.drawable.huanzhe_moren))
                                .into(drImg);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            return view;
        }
    }
}
