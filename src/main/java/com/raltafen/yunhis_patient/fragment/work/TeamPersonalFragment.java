/*
 * Loads the doctor list and shows one tappable row per doctor name. The flow matches the team
 * list: onCreateView keeps the container and calls getDoctorList. Its success callback replaces
 * items and rebuilds the rows through initDoctorList. The request body is only the device info
 * map, with no "req" entry. Tapping a row opens TeamPersonalDetailActivity with that doctor under
 * the DOCTOR key.
 */
package com.raltafen.yunhis_patient.fragment.work;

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
import com.raltafen.yunhis_patient.activity.work.TeamPersonalDetailActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.SearchDoctor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamPersonalFragment extends Fragment {
    LinearLayout doctorList;

    /**
     * Created lazily by getDoctorList and nulled by either callback, so the next request makes a
     * new one.
     */
    private Dialog loading;

    /**
     * Intent extra key for the tapped SearchDoctor; it is public, so other classes can read the
     * extra with the same constant.
     */
    public static final String DOCTOR = "DOCTOR";

    //方法：获取fragment实例
    public static TeamPersonalFragment newInstance() {
        return new TeamPersonalFragment();
    }

    //方法：创建fragment内容视图
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_team_personal, container, false);
        doctorList = (LinearLayout) rootView.findViewById(R.id.doctor_list);
        getDoctorList();
        return rootView;
    }

    /**
     * Last loaded doctors; each successful response replaces the whole list rather than adding to
     * it.
     */
    ArrayList<SearchDoctor> items = new ArrayList<>();
    public void getDoctorList(){
        if(loading == null){
            loading = LoadingUtil.createLoadingDialog(getActivity(), null);
        }
        try {
            Map<String, Object> params = GlobalApp.getDeviceInfo();
            // Gson serializes the map and org.json parses the result, because the request needs a
            // JSONObject; a body that is not null makes Volley send a POST.
            JSONObject data = new JSONObject(new Gson().toJson(params));
            JsonObjectRequest request = new JsonObjectRequest("http://his.example:8084//api/app/doc/list.json", data,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Closed before the status check, so the dialog is dismissed whatever
                            // the response holds.
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            try {
                                // A status other than 200 leaves the current rows untouched and
                                // shows no message.
                                if (response.getInt("status") == 200) {
                                    JSONArray items = response.getJSONObject("object").getJSONArray("doctorinfos");
                                    // The local items hides the field, which is why the field is
                                    // reached through TeamPersonalFragment.this.
                                    TeamPersonalFragment.this.items = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(items.toString(), new TypeToken<List<SearchDoctor>>() {}.getType());
                                    initDoctorList();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            error.printStackTrace();
                            // The toast needs a context; if the fragment has already left its
                            // activity, the message is dropped.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "获取医生列表失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            );
            GlobalApp.addRequest(request);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void initDoctorList(){
        // Removes the old rows first, so a reload does not duplicate them.
        doctorList.removeAllViews();
        for(SearchDoctor doctor : items){
            // Inflated with no parent, so the row's root layout attributes are ignored and
            // LinearLayout gives it default params in addView.
            View item = LayoutInflater.from(getActivity()).inflate(R.layout.list_team_personal, null);
            TextView mainText = (TextView) item.findViewById(R.id.doctor_name);
            mainText.setText(doctor.getName());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), TeamPersonalDetailActivity.class);
                    // The SearchDoctor object is passed whole; the result of the detail screen
                    // returns to this fragment with request code 0.
                    intent.putExtra(DOCTOR, doctor);
                    startActivityForResult(intent, 0);
                }
            });

            doctorList.addView(item);
        }
    }
}
