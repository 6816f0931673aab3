/*
 * Shows the signed-in doctor's followed patients in a swipe-to-reveal list, with shortcut entries
 * that open other patient screens. onCreateView wires the views and calls getPatientList, whose
 * Volley response replaces the shared items list and refreshes slideAdapter. search does the same
 * with the text of the search box, and emptying the box reloads the full list. Tapping a row asks
 * the server for a chat session id and then opens the chat; confirming a row's delete posts the
 * removal and reloads the list on success. The four request methods share one loading dialog
 * field, which each creates when it is null and which every response, error and exception path
 * closes and clears.
 */
package com.raltafen.yunhis_patient.fragment.index;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.chat.ChatActivity;
import com.raltafen.yunhis_patient.activity.index.WaitingRoomActivity;
import com.raltafen.yunhis_patient.activity.patient.AllPatientActivity;
import com.raltafen.yunhis_patient.activity.patient.ConsultationMessageActivity;
import com.raltafen.yunhis_patient.activity.patient.FollowUpActivity;
import com.raltafen.yunhis_patient.activity.patient.GroupNotificationActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Follower;
import com.raltafen.yunhis_patient.bo.UserFollow;
import com.raltafen.yunhis_patient.util.BitmapCache;
import com.raltafen.yunhis_patient.util.FileCacheUtil;
import com.raltafen.yunhis_patient.util.IMUtil;
import com.raltafen.yunhis_patient.util.NetworkUtil;
import com.raltafen.yunhis_patient.util.RedDotUtil;
import com.raltafen.yunhis_patient.util.TypeAndStatusUtil;
import com.raltafen.yunhis_patient.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;
import com.syvovex.sidesliplistview.SideslipListView;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 患者页面
 */
public class PatientFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the fragment whose view was created most recently, so other screens can reach it
     * through getInstance; it stays null until onCreateView first runs.
     */
    private static PatientFragment instance;

    public static PatientFragment newInstance() {
        return new PatientFragment();
    }

    SideslipListView mSideslipListView;
    /**
     * Public so code outside the fragment can refresh the list; its rows read the items field of
     * this fragment.
     */
    public CustomAdapter slideAdapter;

    LinearLayout inquiryList;//问诊单
    LinearLayout comment;//评论
    LinearLayout allPatient;//所有患者
    LinearLayout patientFollowUp;//患者随访
    LinearLayout quickReply;//快捷回复
    LinearLayout moment;//朋友圈
    LinearLayout consultation;//会诊消息
    LinearLayout groupNotification;//分组通知

    EditText searchBar;//搜索输入框

    /**
     * Backing data for slideAdapter. Each successful list or search response assigns a new list to
     * this field instead of adding to the old one, so the adapter reads whichever list was
     * assigned last.
     */
    ArrayList<UserFollow> items = new ArrayList<>();
    /**
     * setArticleCover looks through these views for one whose tag matches a patient id; this class
     * adds no views to it.
     */
    ArrayList<ImageView> icons = new ArrayList<>();

    /**
     * One dialog shared by all four requests: a method creates it only when the field is null, so
     * overlapping requests reuse the same dialog, and the first reply to arrive closes it.
     */
    private Dialog loading;
    ImageLoader imageLoader = new ImageLoader(GlobalApp.mQueue, new BitmapCache());
    /**
     * Expects a message whose data Bundle carries PATIENT_ID and FILE_NAME, and hands both to
     * setArticleCover on the looper of the thread that built the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String id = bundle.getString(PATIENT_ID);
            String fileName = bundle.getString(FILE_NAME);
            setArticleCover(id, fileName);
        }
    };
    /**
     * Bundle keys that senders of handler messages must use; they are public so code outside this
     * class can fill the Bundle.
     */
    public static final String PATIENT_ID = "PATIENT_ID";
    public static final String FILE_NAME = "FILE_NAME";
    /**
     * Extra key under which the chat session id reaches ChatActivity.
     */
    private static final String CLINIC_ID = "CLINIC_ID";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        View view = inflater.inflate(R.layout.fragment_patient, container, false);

        mSideslipListView = view.findViewById(R.id.slideListView);
        // The adapter is attached before any data arrives, so the list shows empty until the first
        // response replaces items.
        slideAdapter = new CustomAdapter();
        mSideslipListView.setAdapter(slideAdapter);

        inquiryList = view.findViewById(R.id.icon_inquiry_list);
        inquiryList.setOnClickListener(this);
        comment = view.findViewById(R.id.icon_comment);
        comment.setOnClickListener(this);
        allPatient = view.findViewById(R.id.icon_all_patient);
        allPatient.setOnClickListener(this);
        patientFollowUp = view.findViewById(R.id.icon_follow_up);
        patientFollowUp.setOnClickListener(this);
        quickReply = view.findViewById(R.id.icon_quick_reply);
        quickReply.setOnClickListener(this);
        moment = view.findViewById(R.id.icon_moment);
        moment.setOnClickListener(this);
        consultation = view.findViewById(R.id.icon_consultation);
        consultation.setOnClickListener(this);
        groupNotification = view.findViewById(R.id.icon_group_notification);
        groupNotification.setOnClickListener(this);

        searchBar = view.findViewById(R.id.search_bar);
        searchBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Enter starts a search. Returning false lets the EditText also handle the
                // key itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    //隐藏软键盘
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    search();
                }
                return false;
            }
        });
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchBar = s.toString();
                // Only an emptied box reloads the full list; typed text waits for Enter, so the
                // list is not fetched again on every keystroke.
                if (searchBar.equals("")) {
                    getPatientList();
                }
            }
        });
        // First load of the list; it runs once each time the view is created.
        getPatientList();
        return view;
    }

    public static PatientFragment getInstance() {
        return instance;
    }

    @Override
    public void onClick(View v) {
        // Only four of the eight registered entries have a case here; taps on the others fall
        // through the switch and do nothing.
        switch (v.getId()) {
            case R.id.icon_all_patient:
                startActivity(new Intent(getActivity(), AllPatientActivity.class));
                break;
            case R.id.icon_consultation:
                startActivity(new Intent(getActivity(), ConsultationMessageActivity.class));
                break;
            case R.id.icon_follow_up:
                startActivity(new Intent(getActivity(), FollowUpActivity.class));
                break;
            case R.id.icon_group_notification:
                startActivity(new Intent(getActivity(), GroupNotificationActivity.class));
                break;
        }
    }

    /**
     * Adapter over the outer items list; getItemId returns the position, not a patient id.
     */
    public class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup parent) {
            // 下面没有用到缓存机制
            View v = View.inflate(getActivity(), R.layout.list_patient, null);
            TextView name = v.findViewById(R.id.patient_name);
            name.setText(items.get(pos).getUserinfo().getName());

            TextView age = v.findViewById(R.id.patient_age);
            // The age text is worked out by TypeAndStatusUtil from the stored birth value.
            age.setText(TypeAndStatusUtil.getAge(items.get(pos).getUserinfo().getBirth()));

            final TextView delete = v.findViewById(R.id.txtv_delete);
            try {
                String url = items.get(pos).getUserinfo().getImg_Url();
                // The photo is loaded only when NetworkUtil.isImagesTrue accepts the URL;
                // otherwise the row keeps the image from its layout. Any exception is only logged,
                // so one bad entry still yields a row.
                if (NetworkUtil.isImagesTrue(url)) {
                    RoundImageView icon = v.findViewById(R.id.patient_post);
                    Glide.with(getActivity()).load(url)
                            .apply(new RequestOptions().placeholder(R.drawable.yishen_moren)
                            .error(R.drawable.yishen_moren)).into(icon);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("提示");
                    builder.setMessage("确认要删除该患者吗?");
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The button is disabled and relabelled before the request goes out,
                            // so it cannot be pressed again while the request is pending; the
                            // reload after a successful delete rebuilds every row.
                            delete.setEnabled(false);
                            delete.setText("正在刪除");
                            // items.get(pos) is read when OK is tapped, so it uses whichever list
                            // is current at that moment.
                            deleteFollower(items.get(pos).getId());
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    //恢复状态
                    mSideslipListView.turnNormal();
                }
            });

            // The red dot is only ever switched on here; because every row is inflated fresh, a
            // row with no offline message keeps whatever visibility the layout sets.
            if (IMUtil.hasOfflineMessage(items.get(pos).getId())) {//有离线消息
                v.findViewById(R.id.red_dot).setVisibility(View.VISIBLE);
            }

            v.findViewById(R.id.patient_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's user info is passed as a Follower, whose id becomes the chat's
                    // user id.
                    getClinicId(items.get(pos).getUserinfo());
                }
            });
            return v;
        }
    }

    public void getPatientList() {
        // getActivity() is checked only here, so a call made while the fragment is detached
        // creates no dialog.
        if (loading == null && getActivity() != null) {
            loading = LoadingUtil.createLoadingDialog(getActivity(), null);
        }
        try {
            // The request body is the device info map turned into JSON, and the doctor's user id
            // is placed in the URL path.
            Map<String, Object> map = GlobalApp.getDeviceInfo();
            JSONObject jsonObject = new JSONObject(new Gson().toJson(map));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://www.clinic-service.example:8084//api/doc/follow/patients/me/" + GlobalApp.getUserId_2() + ".json",jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try {
                        if (jsonObject.getInt("status") == 200) {
                            JSONObject jsonObject2 = jsonObject.getJSONObject("object");
                            JSONArray jsonArray = jsonObject2.getJSONArray("userfollows");
                            // The date format must match the server's date strings, or Gson fails
                            // to parse and the catch below only logs, leaving the old list on
                            // screen.
                            items = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                    .create()
                                    .fromJson(jsonArray.toString(), new TypeToken<List<UserFollow>>() {
                                    }.getType());
                            slideAdapter.notifyDataSetChanged();
                        } else {
                            // Any status other than 200 shows the server's msg text and leaves the
                            // current list unchanged.
                            Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
            });
            GlobalApp.addRequest(jsonObjectRequest);
        } catch (Exception e) {
            LoadingUtil.closeDialog(loading);
            loading = null;
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the chat session between this doctor and the follower, then opens
     * ChatActivity with that session id. The request wraps docId, userId, an empty patId and the
     * role "doctor" under "req", next to the device info.
     */
    public void getClinicId(final Follower follower) {
        if (loading == null) {
            loading = LoadingUtil.createLoadingDialog(getActivity(), null);
        }
        try {
            Map<String, Object> map = GlobalApp.getDeviceInfo();
            Map<String, Object> map2 = new HashMap<>();
            map2.put("docId", GlobalApp.getUserId_2());
            map2.put("userId", follower.getId());
            map2.put("patId", "");//可为空
            map2.put("role", "doctor");
            map.put("req", map2);
            JSONObject jsonObject = new JSONObject(new Gson().toJson(map));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://www.clinic-service.example:8084//api/clinic/get/chatSession.json", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try {
                        if (jsonObject.getInt("status") == 200) {
                            JSONObject jsonObject2 = jsonObject.getJSONObject("object");
                            String clinicId = jsonObject2.getString("id");
                            // The offline messages travel as an extra; an ArrayList matches the
                            // Serializable overload of putExtra.
                            ArrayList<ECMessage> messages = IMUtil.getOfflineMessage(follower.getId());
                            Intent intent = new Intent(getActivity(), ChatActivity.class);
                            intent.putExtra("USER_ID", follower.getId());
                            intent.putExtra("USER_NAME", follower.getName());
                            intent.putExtra(CLINIC_ID, clinicId);
                            intent.putExtra("OFFLINE_MESSAGE", messages);

                            RedDotUtil.setListRedDotAndListItem(4);

                            startActivity(intent);
                            // If a WaitingRoomActivity instance exists, its patient list is
                            // reloaded after the chat starts.
                            if (WaitingRoomActivity.getInstance() != null) {
                                WaitingRoomActivity.getInstance().initPatientList();
                            }
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
            });
            GlobalApp.addRequest(jsonObjectRequest);
        } catch (Exception e) {
            LoadingUtil.closeDialog(loading);
            loading = null;
            e.printStackTrace();
        }
    }

    /**
     * Posts the id of a follow record for removal. On status 200 it reloads the full list;
     * otherwise it shows the server message, and the row's disabled delete button stays until the
     * list is rebuilt.
     */
    public void deleteFollower(String followUpId) {
        if (loading == null) {
            loading = LoadingUtil.createLoadingDialog(getActivity(), null);
        }

        try {
            Map<String, Object> map = GlobalApp.getDeviceInfo();
            Map<String, String> map2 = new HashMap<>();
            map2.put("id", followUpId);
            map.put("req", map2);
            JSONObject jsonObject = new JSONObject(new Gson().toJson(map));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://www.clinic-service.example:8084//api/doc/follow/patients/del.json", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try {
                        if (jsonObject.getInt("status") == 200) {
                            getPatientList();//删除成功再刷新
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
            });
            GlobalApp.addRequest(jsonObjectRequest);
        } catch (Exception e) {
            LoadingUtil.closeDialog(loading);
            loading = null;
            e.printStackTrace();
        }
    }

    /**
     * Sends the doctor id and the current box text as "match", then replaces items with the
     * returned follows just as getPatientList does.
     */
    public void search() {

        if (loading == null) {
            loading = LoadingUtil.createLoadingDialog(getActivity(), null);
        }

        try {
            Map<String, Object> map = GlobalApp.getDeviceInfo();
            Map<String, Object> map2 = new HashMap<>();
            map2.put("docId", GlobalApp.getUserId_2());
            // The text is sent as typed, so Enter on an empty box still sends a search with an
            // empty match.
            map2.put("match", searchBar.getText().toString());
            map.put("req", map2);
            JSONObject jsonObject = new JSONObject(new Gson().toJson(map));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://www.clinic-service.example:8084//api/doc/follow/patients/search.json", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try {
                        if (jsonObject.getInt("status") == 200) {
                            JSONObject jsonObject2 = jsonObject.getJSONObject("object");
                            JSONArray jsonArray = jsonObject2.getJSONArray("userfollows");
                            items = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                    .create()
                                    .fromJson(jsonArray.toString(), new TypeToken<List<UserFollow>>() {
                                    }.getType());
                            slideAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
            });
            GlobalApp.addRequest(jsonObjectRequest);
        } catch (Exception e) {
            LoadingUtil.closeDialog(loading);
            loading = null;
            e.printStackTrace();
        }
    }

    /**
     * 加载图片
     */
    public void setArticleCover(String patientId, String fileName) {
        // The first view whose tag under R.id.patient_id equals patientId gets the bitmap loaded
        // from the file cache; the loop stops there, so later views with the same tag are left
        // unchanged.
        for (ImageView icon : icons) {
            if (icon.getTag(R.id.patient_id).equals(patientId)) {
                Bitmap bitmap = FileCacheUtil.loadBitmap(fileName);
                icon.setImageBitmap(bitmap);
                break;
            }
        }
    }
}
