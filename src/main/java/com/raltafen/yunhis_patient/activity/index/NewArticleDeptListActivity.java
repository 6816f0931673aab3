/*
 * Lets the user pick departments, grouped by organ, and hands the picked list back to the screen
 * that started it. onCreate takes the current selection from the DEPT_LIST extra into depts, then
 * getDeptList posts the device info to the dictionary endpoint through the GlobalApp request
 * queue. On a status 200 reply the organDeptDic array is parsed into items, and initDeptList
 * builds one expandable row per organ with a checkbox row per department. Departments already in
 * depts start checked. Tapping a department row adds it to or removes it from depts, and the
 * confirm button returns depts before finishing.
 */
package com.raltafen.yunhis_patient.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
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
import com.raltafen.yunhis_patient.bo.Dept;
import com.raltafen.yunhis_patient.bo.Organ;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewArticleDeptListActivity extends BaseActivity implements View.OnClickListener {
    public static final String DEPT_LIST = "DEPT_LIST";
    /**
     * Set to the newest instance in onCreate; getInstance returns it as the context for the
     * loading dialog and the inflaters.
     */
    static BaseActivity instance;
    TextView confirmBtn;

    // 声明要展示的数据源
    ArrayList<Organ> items = new ArrayList<>();
    LinearLayout organList;
    /**
     * Current selection: replaced in onCreate by the list the caller passed, changed by each
     * department row tap, and sent back on confirm.
     */
    ArrayList<Dept> depts = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_article_dept_list);
        instance = this;

        // The caller passes its current picks so they show as checked once the list is built.
        depts = (ArrayList<Dept>) getIntent().getSerializableExtra(DEPT_LIST);

        this.backBtn = $(R.id.back_btn);
        this.backBtn.setOnClickListener(this);

        this.confirmBtn = $(R.id.confirmBtn);
        this.confirmBtn.setOnClickListener(this);

        this.organList = (LinearLayout) $(R.id.dept_list);

        this.getDeptList();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;

            case R.id.confirmBtn:
                Intent intent = new Intent();
                intent.putExtra(DEPT_LIST, depts);
                // The result code is NewArticleActivity's constant for this screen, not RESULT_OK,
                // so the caller has to match on that value.
                setResult(NewArticleActivity.NEW_ARTICLE_DEPT_LIST_ACTIVITY, intent);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Opens a loading dialog only when none is showing, then queues the request. Every exit path
     * closes the dialog and sets loading to null: a reply, a network error, or an exception while
     * building the request. The next call can then open a new dialog.
     */
    public void getDeptList() {
        if (null == loading) {
            loading = LoadingUtil.createLoadingDialog(this.getInstance(), null);
        }

        try {
            Map<String, Object> data = GlobalApp.getDeviceInfo();

            // The map goes through Gson to a JSON string and then into org.json, because
            // JsonObjectRequest takes a JSONObject body.
            JSONObject params = new JSONObject(new Gson().toJson(data));

            JsonObjectRequest jorequest = new JsonObjectRequest(
                    "http://www.hospital.example:8084//api/app/dic/init.json", params,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // Closed before the status is checked, so a non-200 reply or a
                            // malformed body still dismisses it; in those cases the list is not
                            // rebuilt.
                            LoadingUtil.closeDialog(loading);
                            loading = null;

                            try {
                                int status = response.getInt("status");
                                if (status == 200) {
                                    // Expects {status, object: {organDeptDic: [...]}}; a missing
                                    // key throws into the catch below, and the list is left as it
                                    // was.
                                    JSONArray results = response.getJSONObject("object").getJSONArray("organDeptDic");

                                    // Any Date fields in Organ or Dept are read with this pattern.
                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

                                    items = gson.fromJson(results.toString(),
                                            new TypeToken<List<Organ>>() {}.getType());

                                    initDeptList();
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

                    // The user is told to retry later, and the department list stays empty.
                    Toast.makeText(NewArticleDeptListActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });

            GlobalApp.addRequest(jorequest);
        } catch (Exception e) {
            e.printStackTrace();

            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    public void initDeptList() {
        // Cleared first so that a second call does not append a second set of organ rows.
        organList.removeAllViews();

        for(final Organ organ: items) {
            View organView = LayoutInflater.from(this.getInstance()).inflate(R.layout.list_new_article_organ, null);

            ((TextView) organView.findViewById(R.id.organ_name)).setText(organ.getOrganName());
            ((TextView) organView.findViewById(R.id.organ_number)).setText("" + organ.getDepts().size());

            final ImageView arrowDown = (ImageView) organView.findViewById(R.id.arrow_down);
            final ImageView arrowUp = (ImageView) organView.findViewById(R.id.arrow_up);

            final LinearLayout deptList = (LinearLayout) organView.findViewById(R.id.deptList);

            // Each department row goes into this organ's inner list, which group_info shows or
            // hides.
            for(final Dept dept: organ.getDepts()) {
                View deptView = LayoutInflater.from(this.getInstance()).inflate(R.layout.list_new_article_dept, null);
                ((TextView) deptView.findViewById(R.id.dept_name)).setText(dept.getDeptName());

                deptList.addView(deptView);

                final CheckBox checkBox = (CheckBox) deptView.findViewById(R.id.dept_check);

                // The match is on deptId values, so a Dept from the caller matches one parsed from
                // the server even when they are different objects. Example: if depts holds deptId
                // 7 and this organ lists deptId 7, that box starts checked.
                for(Dept dropdept: depts) {
                    if(dropdept.getDeptId().equals(dept.getDeptId())) {
                        checkBox.setChecked(true);
                        break;
                    }
                }

                deptView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // depts is updated from the box state before it flips. A checked box means
                        // the department is selected, so it is removed and the box is then
                        // unchecked.
                        if(checkBox.isChecked()) {
                            depts.remove(dept);
                        } else {
                            depts.add(dept);
                        }

                        checkBox.setChecked(!checkBox.isChecked());
                    }
                });
            }

            organView.findViewById(R.id.group_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only GONE and VISIBLE are handled. The up arrow shows while the list is
                    // expanded, and the down arrow shows while it is collapsed.
                    if(deptList.getVisibility() == View.GONE) {
                        deptList.setVisibility(View.VISIBLE);
                        arrowUp.setVisibility(View.VISIBLE);
                        arrowDown.setVisibility(View.GONE);
                    } else if(deptList.getVisibility() == View.VISIBLE) {
                        deptList.setVisibility(View.GONE);
                        arrowUp.setVisibility(View.GONE);
                        arrowDown.setVisibility(View.VISIBLE);
                    }
                }
            });

            organList.addView(organView);
        }
    }
    /**
     * Returns the newest instance, or null before any onCreate has run.
     */
    public static BaseActivity getInstance() {
        return instance;
    }

}
