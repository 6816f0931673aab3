/*
 * Lets the user tick patients from their groups and send all of them one notification text.
 * onCreate fetches the groups and their members from the server. initGroupList then renders each
 * group as a collapsible block of patient rows, tapping rows builds the selection, and send posts
 * the message with the selected ids. Three lists carry state between these steps: items holds the
 * parsed groups, patientItemView every rendered patient row across all groups, and patients the
 * chosen Follower objects. The loading dialog field is created before each request and closed and
 * cleared on every outcome, so the next request can create a fresh one.
 */
package com.raltafen.yunhis_patient.activity.patient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Follower;
import com.raltafen.yunhis_patient.bo.Group;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupNotificationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Toast text shown after a successful send, just before the screen closes.
     */
    private static final String SEND_SUCCESS = "群发通知成功";
    private static BaseActivity instance;
    EditText messageText;
    TextView sendBtn;
    LinearLayout groupList;
    /**
     * Replaced as a whole by each successful group-list response.
     */
    ArrayList<Group> items = new ArrayList<>();
    /**
     * Every patient row from every group, in render order. A patient who belongs to several groups
     * has one row per group, and all of them carry the same id tag.
     */
    ArrayList<View> patientItemView = new ArrayList<>();
    /**
     * Patients currently ticked; rows add and remove entries as they are tapped, and send reads
     * the list.
     */
    ArrayList<Follower> patients = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notification);

        instance = this;
        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        sendBtn = $(R.id.sendBtn);
        sendBtn.setOnClickListener(this);
        messageText = $(R.id.messageText);

        groupList = $(R.id.group_list);
        getGroupList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.sendBtn:
                send();
                break;
        }
    }

    /**
     * 获取分组列表
     */
    public void getGroupList() {
        try {
            // Reuses a dialog that is already open instead of stacking a second one.
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }
            // The request body is just the device info map; the user id goes in the URL path.
            Map<String, Object> params = GlobalApp.getDeviceInfo();
            JSONObject jsonObject = new JSONObject(new Gson().toJson(params));
            // On success the reply is expected as {"status":200,"object":{"list":[groups]}}; any
            // other status comes with a "msg" that is shown to the user.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    "http://www.clinic.example:8084//api/doc/" + GlobalApp.getUserId_2()+"/group/pats.json",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The dialog is closed before parsing, so it disappears even if
                            // parsing throws.
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            try {
                                int status = response.getInt("status");
                                if (status == 200) {
                                    JSONObject object = response.getJSONObject("object");
                                    JSONArray list = object.getJSONArray("list");

                                    // Group date fields are read in the yyyy-MM-dd HH:mm:ss
                                    // pattern. The TypeToken keeps the List<Group> element type
                                    // that erasure would otherwise lose.
                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                    Type listType = new TypeToken<List<Group>>() {
                                    }.getType();
                                    items = gson.fromJson(list.toString(), listType);

                                    initGroupList();
                                } else {
                                    String msg = response.getString("msg");
                                    Toast.makeText(getInstance(), msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // A malformed reply is only logged, and both items and the rows on
                                // screen stay as they were.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    Toast.makeText(getInstance(), "获取分组列表失败", Toast.LENGTH_SHORT).show();
                }
            });
            GlobalApp.addRequest(jsonObjectRequest);
        } catch (Exception e) {
            // Catches failures while the request is being built, such as converting the device
            // info to JSON, so the dialog is not left open.
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * 初始化分组列表
     */
    public void initGroupList() {
        // Clears earlier blocks so a repeated call does not show the groups twice.
        groupList.removeAllViews();
        for (Group group : items) {
            View view = LayoutInflater.from(getInstance()).inflate(R.layout.list_follow_up, null);
            TextView groupName = view.findViewById(R.id.group_name);
            groupName.setText(group.getGroup_Name());
            TextView groupNumber = view.findViewById(R.id.group_number);
            // The count shown is the size of the member list, for example "3" for three users.
            groupNumber.setText("" + group.getUsers().size());
            ImageView arrowDown = view.findViewById(R.id.arrow_down);
            ImageView arrowUp = view.findViewById(R.id.arrow_up);
            LinearLayout patientList = view.findViewById(R.id.patientList);
            for (Follower follower : group.getUsers()) {
                View itemView = LayoutInflater.from(getInstance()).inflate(R.layout.list_follow_up_patient, null);
                TextView patientName = itemView.findViewById(R.id.patient_name);
                patientName.setText(follower.getName());
                patientList.addView(itemView);
                // The click handler uses this id tag to find every row of the same patient in
                // other groups.
                itemView.setTag(R.id.patient_id, follower.getId());
                patientItemView.add(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checkbox still shows its old state at this point, so a tap flips it.
                        // For example, an unticked box adds the follower here and then ticks every
                        // row that carries the same id.
                        CheckBox checkBox = itemView.findViewById(R.id.patient_check);
                        Boolean checked = null;
                        if (checkBox.isChecked()) {
                            checked = false;
                            patients.remove(follower);
                        } else {
                            checked = true;
                            patients.add(follower);
                        }
                        // 同一患者在各分组中的勾选状态保持一致
                        for (View item : patientItemView) {
                            // The loop also reaches the tapped row itself, so its own box is set
                            // here as well.
                            if (item.getTag(R.id.patient_id).equals(follower.getId())) {
                                CheckBox itemCheckBox = item.findViewById(R.id.patient_check);
                                itemCheckBox.setChecked(checked);
                            }
                        }
                    }
                });
            }
            // Tapping the group header shows or hides its patient rows and swaps the up and down
            // arrows to match; only the GONE and VISIBLE states are toggled.
            view.findViewById(R.id.group_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (patientList.getVisibility() == View.GONE) {
                        patientList.setVisibility(View.VISIBLE);
                        arrowUp.setVisibility(View.VISIBLE);
                        arrowDown.setVisibility(View.GONE);
                    } else if (patientList.getVisibility() == View.VISIBLE) {
                        patientList.setVisibility(View.GONE);
                        arrowUp.setVisibility(View.GONE);
                        arrowDown.setVisibility(View.VISIBLE);
                    }
                }
            });
            groupList.addView(view);
        }
    }

    /**
     * 发送群组通知
     */
    public void send() {
        try {
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }
            // One id per ticked follower, in the order they were ticked. An empty selection gives
            // an empty list, and the request is still sent.
            ArrayList<Object> userIds = new ArrayList<>();
            for (Follower follower : patients) {
                userIds.add(follower.getId());
            }
            // Body shape: the device info map plus "req": {"userarticle": {"content_Txt": message,
            // "create_Id": user id}, "userIds": [ids]}.
            Map<String, Object> params = GlobalApp.getDeviceInfo();
            Map<String, Object> data = new HashMap<>();
            Map<String, Object> userarticle = new HashMap<>();
            userarticle.put("content_Txt", messageText.getText().toString());
            userarticle.put("create_Id", GlobalApp.getUserId_2());
            data.put("userarticle", userarticle);
            data.put("userIds", userIds);
            params.put("req", data);
            // Gson turns the nested maps and the list into JSON text, which JSONObject then parses
            // for Volley.
            JSONObject jsonObject = new JSONObject(new Gson().toJson(params));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    "http://www.clinic.example:8084//api/notice/post/patients/group.json",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            try {
                                int status = response.getInt("status");
                                // Only a 200 status closes the screen; any other status leaves it
                                // open with the selection and the text kept.
                                if (status == 200) {
                                    Toast.makeText(getInstance(), SEND_SUCCESS, Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    String msg = response.getString("msg");
                                    Toast.makeText(getInstance(), msg, Toast.LENGTH_SHORT).show();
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
                    Toast.makeText(getInstance(), "群发通知失败", Toast.LENGTH_SHORT).show();
                }
            });
            GlobalApp.addRequest(jsonObjectRequest);
        } catch (Exception e) {
            // Same guard as in getGroupList: if building the request fails, the dialog is still
            // closed and the field cleared.
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }

}
