/*
 * Builds the logged-in patient's personal page: a header with name, avatar and app version, a grid
 * of shortcuts that each open another screen, a carousel of related patients and a coupon counter.
 * The layout is inflated once in onCreateView, which then always fires two network requests,
 * getClinicPatient and getCoupon; their Volley callbacks fill the carousel through initViewPager
 * and CustomAdapter, and set the coupon count. Both requests share the one loading dialog field.
 * Every click in the layout goes through the single onClick switch, while the carousel pages wire
 * their own buttons. The static instance lets other screens call setPost or setPostTemp to refresh
 * the avatar after the view exists.
 */
package com.raltafen.yunhis_patient.fragment.index;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.raltafen.yunhis_patient.activity.clinic.DoctorActivity;
import com.raltafen.yunhis_patient.activity.clinic.FollowActivity;
import com.raltafen.yunhis_patient.activity.clinic.OrderActivity;
import com.raltafen.yunhis_patient.activity.clinic.RateActivity;
import com.raltafen.yunhis_patient.activity.doctor.CouponActivity;
import com.raltafen.yunhis_patient.activity.index.IndexActivity;
import com.raltafen.yunhis_patient.activity.index.MyMessageActivity;
import com.raltafen.yunhis_patient.activity.me.AboutUsActivity;
import com.raltafen.yunhis_patient.activity.me.AddressActivity;
import com.raltafen.yunhis_patient.activity.me.ClinicRecordActivity;
import com.raltafen.yunhis_patient.activity.me.CutInListActivity;
import com.raltafen.yunhis_patient.activity.me.HealthRecordActivity;
import com.raltafen.yunhis_patient.activity.me.HealthRecordBasicEditActivity;
import com.raltafen.yunhis_patient.activity.me.HistoryRecordActivity;
import com.raltafen.yunhis_patient.activity.me.MeInfoActivity;
import com.raltafen.yunhis_patient.activity.me.UnCheckedActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.PatientInfo;
import com.raltafen.yunhis_patient.util.FileCacheUtil;
import com.raltafen.yunhis_patient.util.LaunchUtil;
import com.raltafen.yunhis_patient.util.UpdateUtil;
import com.raltafen.yunhis_patient.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;
import com.syvovex.viewpagerwithindicator.InfiniteAdapter;
import com.syvovex.viewpagerwithindicator.ViewPagerWithIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeFragment extends Fragment implements View.OnClickListener, OnBannerListener {

    // 用来标记唯一的Fragment对象
    public static MeFragment instance;

    List<Fragment> fragmentList = new ArrayList<Fragment>();

    Dialog loading;

    /**
     * Root view kept across calls to onCreateView, so the layout is inflated and wired only once
     * and the same view is returned each time the fragment's view is requested again.
     */
    View view;
    LinearLayout meInfoBtn, couponBtn, addressBtn, healthRecordBtn, aboutUsBtn, customServiceBtn, updateBtn, messageBtn;
    LinearLayout follow, doctor, order, rate, unchecked, history, clinic, cutIn;
    TextView doctorName, logoutBtn, couponBtn_number, updateText;

    ViewPagerWithIndicator mViewPager;
    CustomAdapter viewPagerAdapter;
    int viewPagerIndex;
    LinearLayout mLinearLayout;
    /**
     * Replaced as a whole by each successful patient-list response; the adapter is built from
     * whatever list it holds at that moment.
     */
    ArrayList<PatientInfo> patientInfos = new ArrayList<PatientInfo>();

    RoundImageView postImage;

    public static final String CUSTOM_SERVICE_NUMBER = "010-12345678";

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and wiring happen only when the user is logged in and nothing has been
        // inflated yet; otherwise the existing view, or null if none was ever built, is returned
        // below.
        if(GlobalApp.getIsLogin() && view == null){
            view = inflater.inflate(R.layout.fragment_me, container, false);
            instance = this;

            follow = (LinearLayout) view.findViewById(R.id.icon_follow);
            follow.setOnClickListener(this);
            doctor = (LinearLayout) view.findViewById(R.id.icon_doctor);
            doctor.setOnClickListener(this);
            order = (LinearLayout) view.findViewById(R.id.icon_order);
            order.setOnClickListener(this);
            rate = (LinearLayout) view.findViewById(R.id.icon_rate);
            rate.setOnClickListener(this);
            unchecked = (LinearLayout) view.findViewById(R.id.icon_unchecked);
            unchecked.setOnClickListener(this);
            history = (LinearLayout) view.findViewById(R.id.icon_history);
            history.setOnClickListener(this);
            clinic = (LinearLayout) view.findViewById(R.id.icon_clinic);
            clinic.setOnClickListener(this);
            cutIn = (LinearLayout) view.findViewById(R.id.icon_cut_in);
            cutIn.setOnClickListener(this);

            doctorName = (TextView) view.findViewById(R.id.doctorName);

            meInfoBtn = (LinearLayout) view.findViewById(R.id.meInfoBtn);
            meInfoBtn.setOnClickListener(this);
            couponBtn = (LinearLayout) view.findViewById(R.id.couponBtn);
            couponBtn.setOnClickListener(this);
            couponBtn_number = (TextView) view.findViewById(R.id.couponBtn_number);
            messageBtn = (LinearLayout) view.findViewById(R.id.messageBtn);
            messageBtn.setOnClickListener(this);
            healthRecordBtn = (LinearLayout) view.findViewById(R.id.healthRecordBtn);
            healthRecordBtn.setOnClickListener(this);
            addressBtn = (LinearLayout) view.findViewById(R.id.addressBtn);
            addressBtn.setOnClickListener(this);
            logoutBtn = (TextView) view.findViewById(R.id.logoutBtn);
            logoutBtn.setOnClickListener(this);
            mViewPager = (ViewPagerWithIndicator) view.findViewById(R.id.mViewPager);
            mLinearLayout = (LinearLayout) view.findViewById(R.id.mLinearLayout);
            postImage = (RoundImageView) view.findViewById(R.id.postImage);
            postImage.setOnClickListener(this);
            aboutUsBtn = (LinearLayout) view.findViewById(R.id.aboutUsBtn);
            aboutUsBtn.setOnClickListener(this);
            customServiceBtn = (LinearLayout) view.findViewById(R.id.customServiceBtn);
            customServiceBtn.setOnClickListener(this);
            updateBtn = (LinearLayout) view.findViewById(R.id.updateBtn);
            updateBtn.setOnClickListener(this);
            updateText = (TextView) view.findViewById(R.id.updateText);

            // Name and avatar come from app-wide state, the avatar being decoded from the cached
            // file at postLocalPath.
            doctorName.setText(GlobalApp.getUser_2().getName());
            postImage.setImageBitmap(FileCacheUtil.loadBitmap(GlobalApp.postLocalPath));

            // A failure while reading the version name is only printed, leaving the text view with
            // its layout default.
            try {
                updateText.setText(UpdateUtil.getVersionName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both requests run on every call, even when the view was reused, so the patient list and
        // coupon count are refreshed each time the view is requested.
        getClinicPatient();

        getCoupon();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; all listeners set in onCreateView point here, and
        // an id with no case does nothing.
        switch (view.getId()) {
            case R.id.meInfoBtn:
                startActivity(new Intent(getActivity(), MeInfoActivity.class));
                break;
            case R.id.couponBtn:
                startActivity(new Intent(getActivity(), CouponActivity.class));
                break;
            case R.id.messageBtn:
                startActivity(new Intent(getActivity(), MyMessageActivity.class));
                break;
            case R.id.healthRecordBtn:
                // The health record screen gets a PatientInfo holding only the current user's id,
                // so it shows the logged-in user's own record; carousel pages instead pass a full
                // patient.
                Intent intent5 = new Intent(getActivity(), HealthRecordActivity.class);
                PatientInfo patientInfo = new PatientInfo();
                patientInfo.setPid(GlobalApp.getUserId_2());
                intent5.putExtra("PATIENT_INFO", patientInfo);
                startActivity(intent5);
                break;
            case R.id.addressBtn:
                Intent intent6 = new Intent(getActivity(), AddressActivity.class);
                // The "ME" extra tells the address screen it was opened from this page rather than
                // from an order.
                intent6.putExtra("ME_OR_ORDER", "ME");
                startActivity(intent6);
                break;
            case R.id.aboutUsBtn:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.logoutBtn:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage("确认要退出吗?");
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Assumes the hosting activity is an IndexActivity; any other host makes
                        // this cast throw a ClassCastException.
                        LaunchUtil.logout((IndexActivity) getActivity());
                    }

                });
                // Cancel has an empty handler, so the dialog just closes and nothing else happens.
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                });
                builder.create().show();
                break;
            case R.id.postImage:
                startActivity(new Intent(getActivity(), MeInfoActivity.class));
                break;
            case R.id.icon_follow:
                startActivity(new Intent(getActivity(), FollowActivity.class));
                break;
            case R.id.icon_doctor:
                startActivity(new Intent(getActivity(), DoctorActivity.class));
                break;
            case R.id.icon_order:
                startActivity(new Intent(getActivity(), OrderActivity.class));
                break;
            case R.id.icon_rate:
                startActivity(new Intent(getActivity(), RateActivity.class));
                break;
            case R.id.icon_unchecked:
                startActivity(new Intent(getActivity(), UnCheckedActivity.class));
                break;
            case R.id.icon_history:
                startActivity(new Intent(getActivity(), HistoryRecordActivity.class));
                break;
            case R.id.icon_clinic:
                startActivity(new Intent(getActivity(), ClinicRecordActivity.class));
                break;
            case R.id.icon_cut_in:
                startActivity(new Intent(getActivity(), CutInListActivity.class));
                break;
            case R.id.customServiceBtn:
                call();
                break;
            case R.id.updateBtn:
                UpdateUtil.checkUpdate(getActivity());
                break;
        }
    }

    @Override
    public void OnBannerClick(int position) {
        // Banner clicks are only logged with their position; no screen is opened.
        Log.i("tag", "你点了第" + position + "张轮播图");
    }

    /**
     * Loads the patients linked to the current user and shows them in the carousel. The loading
     * dialog is created only if none is pending, so when getCoupon runs right after, both requests
     * share one dialog, and whichever callback arrives first closes it and clears the field.
     */
    public void getClinicPatient() {
        if (loading == null) {
            loading = LoadingUtil.createLoadingDialog(getActivity(), null);
        }
        try {
            String url = "http://www.clinic-server.example:8084//api/pat/relation/pat/list.json";
            // The body is the device-info map with a "req" entry holding the user id, serialized
            // by Gson and reparsed into a JSONObject for Volley.
            Map<String, Object> map = GlobalApp.getDeviceInfo();
            Map<String, Object> map_req = new HashMap<String, Object>();
            map_req.put("id", GlobalApp.getUserId_2());
            map.put("req", map_req);
            JSONObject jsonObject = new JSONObject(new Gson().toJson(map));

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try {
                        // Only status 200 counts as success; any other value shows the server's
                        // "msg" text as a toast, and a missing key throws into the catch below.
                        if (jsonObject.getInt("status") == 200) {
                            JSONArray array = jsonObject.getJSONObject("object").getJSONArray("list");
                            // The date format must match the server's timestamps, for example
                            // "2020-01-31 08:30:00"; a mismatch throws while parsing and the
                            // carousel stays as it was.
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            // Gson builds an ArrayList for a List target, which is why the result
                            // can be stored in the ArrayList field.
                            patientInfos = gson.fromJson(array.toString(), new TypeToken<List<PatientInfo>>() {
                            }.getType());

                            initViewPager();
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                }
            };

            // With a non-null body this Volley constructor sends a POST carrying the JSON.
            JsonObjectRequest request = new JsonObjectRequest(url, jsonObject, listener, errorListener);

            GlobalApp.addRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * Fetches the number of coupons the user holds and shows it on the coupon button; it follows
     * the same body, dialog and error handling as getClinicPatient.
     */
    public void getCoupon() {
        if (loading == null) {
            loading = LoadingUtil.createLoadingDialog(getActivity(), null);
        }
        try {
            String url = "http://www.clinic-server.example:8084//api/pat/coupon/count.json";
            Map<String, Object> map = GlobalApp.getDeviceInfo();
            Map<String, Object> map_req = new HashMap<String, Object>();
            map_req.put("id", GlobalApp.getUserId_2());
            map.put("req", map_req);
            JSONObject jsonObject = new JSONObject(new Gson().toJson(map));

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try {
                        if (jsonObject.getInt("status") == 200) {
                            JSONObject object = jsonObject.getJSONObject("object");
                            // The int is joined with an empty string because TextView.setText(int)
                            // would treat a bare number as a string resource id, so a count of 3
                            // becomes the text "3".
                            couponBtn_number.setText(object.getInt("count") + "");
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                }
            };

            JsonObjectRequest request = new JsonObjectRequest(url, jsonObject, listener, errorListener);

            GlobalApp.addRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * A new adapter is built from the current list on each call, so a later response simply
     * replaces the pages shown before.
     */
    public void initViewPager() {
        viewPagerAdapter = new CustomAdapter(patientInfos);
        mViewPager.setAdapter(viewPagerAdapter);
        mViewPager.setmDuration(600);
    }

    /**
     * Supplies carousel pages from the patient list passed to the superclass; each page shows one
     * patient and offers edit and add actions.
     */
    class CustomAdapter extends InfiniteAdapter {

        public CustomAdapter(ArrayList list) {
            super(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            // Each call inflates a fresh page; convertView is not reused, so every page gets its
            // own listeners bound to its own patient.
            View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_clinic, null);

            // Declared final so the edit listener below can capture this page's patient.
            final PatientInfo patientInfo = (PatientInfo) getmItem(position);
            ((TextView) view1.findViewById(R.id.patient_name)).setText(patientInfo.getName());
            ((TextView) view1.findViewById(R.id.patient_age)).setText(patientInfo.getAge() + "");
            ((TextView) view1.findViewById(R.id.patient_relation)).setText(patientInfo.getRelation());
            // Editing opens the health record screen for this page's patient, in contrast to the
            // header button, which passes only the user's id.
            view1.findViewById(R.id.patient_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), HealthRecordActivity.class);
                    intent.putExtra("PATIENT_INFO", patientInfo);
                    startActivity(intent);
                }
            });
            // Adding opens the basic edit screen in ADD mode with no patient, so the new record
            // starts empty.
            view1.findViewById(R.id.patient_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), HealthRecordBasicEditActivity.class);
                    intent.putExtra("EDIT_OR_ADD", "ADD");
                    startActivity(intent);
                }
            });

            return view1;
        }

    }

    /**
     * Returns the fragment stored at first inflation, or null if no view has been inflated yet;
     * callers must check for null.
     */
    public static MeFragment getInstance() {
        return instance;
    }

    /**
     * Reloads the avatar from the saved file path; it needs onCreateView to have inflated the view
     * first, since postImage is otherwise null.
     */
    public void setPost() {
        postImage.setImageBitmap(FileCacheUtil.loadBitmap(GlobalApp.postLocalPath));
    }

    /**
     * Same as setPost but reads the temporary file path, showing an avatar before it is saved as
     * the main one.
     */
    public void setPostTemp() {
        postImage.setImageBitmap(FileCacheUtil.loadBitmap(GlobalApp.postLocalPathTemp));
    }

    /**
     * Asks for confirmation before dialing the service number shown in the message.
     */
    public void call() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("确认拨打" + CUSTOM_SERVICE_NUMBER + "？");
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_CALL dials immediately rather than opening the dialer, so the app needs
                // the CALL_PHONE permission or startActivity throws a SecurityException; hyphens
                // are stripped so the tel URI carries digits only.
                Intent intent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + CUSTOM_SERVICE_NUMBER.replaceAll("-", "")));
                startActivity(intent);
            }

        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }

        });
        builder.create().show();
    }

}
