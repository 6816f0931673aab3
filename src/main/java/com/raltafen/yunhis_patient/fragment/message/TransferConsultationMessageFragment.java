/*
 * Fetches the current user's message list once, when the view is created, and shows it as rows in
 * a plain LinearLayout. Tapping a row opens a detail screen for that message. getMessageList
 * queues the request through GlobalApp. On success it replaces items and calls initMessageList,
 * which rebuilds every row from items. The loading dialog field is shared between the request and
 * its callbacks.
 */
package com.raltafen.yunhis_patient.fragment.message;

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
import com.raltafen.yunhis_patient.activity.patient.TransferConsultationMessageDetailActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Message;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 转诊-消息
 */
public class TransferConsultationMessageFragment extends Fragment {

    LinearLayout messageList;
    /**
     * Intent extra key under which a tapped Message is handed to the detail activity.
     */
    public static final String MESSAGE = "MESSAGE";
    ArrayList<Message> items = new ArrayList<>();
    TextView doctorName;
    TextView patientName;
    private Dialog loading;

    public TransferConsultationMessageFragment() {
        // Required empty public constructor
    }

    public static TransferConsultationMessageFragment newInstance() {
        TransferConsultationMessageFragment fragment = new TransferConsultationMessageFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_transfer_consultation_message, container, false);
        messageList = (LinearLayout) parentView.findViewById(R.id.message_list);
        /**
         *  在线转诊-消息列表
         */
        getMessageList();
        return parentView;
    }

    private void getMessageList() {
        // A loading dialog is created only when none is held. Both response callbacks close it and
        // set the field to null, so a later call creates a new one.
        if (loading == null) {
            loading = LoadingUtil.createLoadingDialog(getActivity(), null);
        }
        try {
            // The body is the device info map with a nested "req" map carrying the user id under
            // "id". Gson serializes it into a JSONObject, and passing a non-null body makes Volley
            // send a POST.
            Map<String, Object> content = GlobalApp.getDeviceInfo();
            Map<String, Object> req = new HashMap<>();
            req.put("id", GlobalApp.getUserId_2());
            content.put("req", req);
            JSONObject json = new JSONObject(new Gson().toJson(content));
            JsonObjectRequest jsonRequest = new JsonObjectRequest("http://www.clinic-api.example:8084//api/notice/clinic/transfer.json",
                    json, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try {
                        int status = jsonObject.getInt("status");
                        // On status 200, the "list" array under "object" fully replaces items, so
                        // the rows reflect only the latest response. Any other status shows the
                        // server's "msg" and leaves the existing rows alone.
                        if (status == 200) {
                            items = new Gson().fromJson(jsonObject.getJSONObject("object").getJSONArray("list").toString(), new TypeToken<ArrayList<Message>>() {}.getType());
                            initMessageList();
                        } else {
                            Toast.makeText(TransferConsultationMessageFragment.this.getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A network failure leaves items and the rows as they were.
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    volleyError.printStackTrace();
                }
            }
            );
            GlobalApp.addRequest(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initMessageList() {
        // Old rows are cleared first so that a second successful response does not duplicate them.
        // An empty items list leaves the container empty.
        messageList.removeAllViews();
        for (final Message message : items) {
            // One row is inflated per message, without a parent, and appended below in list order.
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.list_transfer_consultation_message, null);
            ((TextView) itemView.findViewById(R.id.doctor_name)).setText(message.getDoctorName());
            ((TextView) itemView.findViewById(R.id.patient_name)).setText(message.getPatientName());
            // The loop variable is final, so each listener captures its own message. A tap sends
            // that Message as the MESSAGE extra, which putExtra accepts only because Message is
            // Serializable or Parcelable.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), TransferConsultationMessageDetailActivity.class);
                    intent.putExtra(MESSAGE, message);
                    startActivity(intent);
                }
            });
            messageList.addView(itemView);
        }
    }

}
