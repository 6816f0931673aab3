package com.raltafen.yunhis_patient.fragment.waiting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.chat.ChatActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Patient;
import com.raltafen.yunhis_patient.util.IMUtil;
import com.raltafen.yunhis_patient.util.RedDotUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaitingRoomUnfinishedFragment extends Fragment {

    private LinearLayout patientList;

    public static WaitingRoomUnfinishedFragment instance;
    public static WaitingRoomUnfinishedFragment newInstance() {
        return new WaitingRoomUnfinishedFragment();
    }
    Dialog loading;

    public ArrayList<View> redDotList = new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        // 绑定布局
        View layout = inflater.inflate(R.layout.fragment_waiting_room, container, false);
        patientList = (LinearLayout) layout.findViewById(R.id.patient_list);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        getWaitingRoomPatientList(10);
    }

    public static WaitingRoomUnfinishedFragment getInstance() {
        return instance;
    }

    ArrayList<Patient> items = new ArrayList<>();

    public void getWaitingRoomPatientList(int index) {
        if (loading == null) {
            loading = LoadingUtil.createLoadingDialog(this.getActivity(), null);
        }
        try {
            Map<String, Object> map = GlobalApp.getDeviceInfo();
            JSONObject jb = new JSONObject(new Gson().toJson(map));
            JsonObjectRequest request = new JsonObjectRequest("http://api.clinic.example:8084//api/clinic/list/doc/" + GlobalApp.getUserId_2() + "/type/" + index + "/status/waitingStart.json", jb,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            try {
                                if (jsonObject.getInt("status") == 200) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                                    items = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                                            .fromJson(jsonArray.toString(), new TypeToken<List<Patient>>() {
                                            }.getType());
                                    initPatientList();
                                } else
                                    Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
            });

            GlobalApp.addRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initPatientList() {
        patientList.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int pos = i;
            final Patient patient = items.get(i);
            View item = LayoutInflater.from(this.getActivity()).inflate(R.layout.list_waiting_room,
                    null);
            ((TextView) item.findViewById(R.id.patient_name)).setText(patient.getUser_Name());
            ((TextView) item.findViewById(R.id.patient_age)).setText(patient.getUser_Age() + "");
            ((TextView) item.findViewById(R.id.patient_time)).setText(patient.getClinic_Date());
            // 对应用户ID的红点
            View v = item.findViewById(R.id.red_dot);
            v.setTag(R.id.session_id, patient.getUser_Id());
            redDotList.add(v);

            if (items.get(i).getIs_Further() != 0)
                item.findViewById(R.id.patient_is_further).setVisibility(View.VISIBLE);

                    /* 查询IM离线消息并更新数据 */
            if (IMUtil.hasOfflineMessage(items.get(i).getUser_Id()) && item.findViewById(R.id.red_dot).getVisibility() == View.INVISIBLE)
                item.findViewById(R.id.red_dot).setVisibility(View.VISIBLE);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<ECMessage> offlineMessageArrayList = IMUtil.getOfflineMessage(items.get(pos).getUser_Id());
                    Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
                    chatIntent.putExtra("USER_ID", items.get(pos).getUser_Id());
                    chatIntent.putExtra("USER_NAME", items.get(pos).getUser_Name());
                    chatIntent.putExtra("CLINIC_ID", items.get(pos).getClinic_Id());
                    chatIntent.putExtra("OFFLINE_MESSAGE", offlineMessageArrayList);
                            /* 点击进入会话界面后更新红点和列表显示 */
                    RedDotUtil.setListRedDotAndListItem(4);
                    startActivity(chatIntent);
                }
            });
            patientList.addView(item);
        }
    }
}
