/*
 * Lists the departments of a chosen organisation. getFilter posts the device info, parses the
 * "organDeptDic" array of the reply into organItems, builds organNames in the same order and
 * selects the first organisation. The organisation button opens an action sheet of organNames; a
 * pick goes through chooseOrgan to getDeptList, which swaps deptItems and refreshes the list. Both
 * adapters read the activity's list fields on every call, so replacing a field and calling
 * notifyDataSetChanged is how the lists change.
 */
package com.raltafen.yunhis_patient.activity.index;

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
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Dept;
import com.raltafen.yunhis_patient.bo.Organ;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.actionsheet.ActionSheet;
import com.syvovex.loading.LoadingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepartmentActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout organBtn;
    TextView organName;
    ListView deptList;
    DeptAdapter deptsAdapter;
    ListView advisoryList;
    AdvisoryAdapter advisoryAdapter;
    /**
     * Set in onCreate and read through getInstance() by the request callbacks and adapters as
     * their Context.
     */
    private static BaseActivity instance;

    private ArrayList<Organ> organItems = new ArrayList<Organ>();
    private ArrayList<Dept> deptItems = new ArrayList<Dept>();
    private ArrayList<Dept> advisoryItems = new ArrayList<Dept>();
    /**
     * Parallel to organItems by index; it starts empty, so the action sheet shows no entries until
     * getFilter succeeds.
     */
    String organNames[] = new String[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department);
        instance = this;
        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(DepartmentActivity.this);
        organBtn = (LinearLayout) $(R.id.organBtn);
        organBtn.setOnClickListener(DepartmentActivity.this);

        organName = (TextView) $(R.id.organName);
        deptList = (ListView) $(R.id.deptList);
        deptsAdapter = new DeptAdapter();
        deptList.setAdapter(deptsAdapter);

        advisoryList = (ListView) $(R.id.advisoryList);
        advisoryAdapter = new AdvisoryAdapter();
        advisoryList.setAdapter(advisoryAdapter);

        getFilter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                this.finish();
                break;
            case R.id.organBtn:
                showOrganActionSheet();
                break;
        }
    }

    public void getFilter() {
        // Reuses a loading dialog that is already open; every exit path below closes it and sets
        // the field to null so the next call can create a fresh one.
        if (loading == null) {
            loading = LoadingUtil.createLoadingDialog(getInstance(), null);
        }
        try {
            Map deviceInfo = GlobalApp.getDeviceInfo();
            // The request body is only the device info; no filter parameters are sent.
            JSONObject initParam = new JSONObject(new Gson().toJson(deviceInfo));

            JsonObjectRequest initReq = new JsonObjectRequest(
                    "http://www.clinic-service.example:8084//api/app/dic/init.json",
                    initParam,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            try {
                                int statusCode = response.getInt("status");
                                if (statusCode == 200) {
                                    JSONObject resultObj = response.getJSONObject("object");
                                    JSONArray jsonArray = resultObj.getJSONArray("organDeptDic");
                                    // The date format lets Gson read date fields written as
                                    // "yyyy-MM-dd HH:mm:ss".
                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                    organItems = gson.fromJson(jsonArray.toString(), new TypeToken<List<Organ>>() {
                                    }.getType());

                                    List<String> names = new ArrayList<String>();
                                    for (int i = 0; i < organItems.size(); i++) {
                                        names.add(organItems.get(i).getOrganName());
                                    }
                                    // toArray allocates a new array when organNames is too short,
                                    // e.g. 3 organisations and the initial empty array give a new
                                    // String[3].
                                    organNames = names.toArray(organNames);

                                    // Selects the first organisation automatically; with an empty
                                    // reply the label and list keep their previous contents.
                                    if (organItems.size() > 0) {
                                        chooseOrgan(0);
                                    }

                                } else {
                                    // A non-200 status shows the server's "msg" text as a toast.
                                    String msg = response.getString("msg");
                                    Toast.makeText(getInstance(), msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                        }
                    }
            );
            GlobalApp.addRequest(initReq);
        } catch (Exception ex) {
            ex.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    public void showOrganActionSheet() {
        ActionSheet menu = new ActionSheet(this);
        menu.setCancelButtonTitle("取消");
        // Item positions match organNames, and so organItems, which lets onItemClick pass the
        // position straight to chooseOrgan.
        menu.addItems(organNames);
        menu.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                //返回点击的itemPosition
                chooseOrgan(itemPosition);
            }
        });
        menu.setCancelableOnTouchMenuOutside(true);
        menu.showMenu();
    }

    /**
     * index must be valid for both organNames and organItems, which holds because both come from
     * the same loop in getFilter.
     */
    public void chooseOrgan(int index) {
        organName.setText(organNames[index]);
        getDeptList(index);
    }

    public void getDeptList(int index) {
        // Points deptItems at the organisation's own list rather than copying it; the adapter
        // reads the field again once notified.
        deptItems = organItems.get(index).getDepts();
        deptsAdapter.notifyDataSetChanged();
    }

    public void getAdvisoryList(int index) {
    }

    public static BaseActivity getInstance() {
        return instance;
    }

    /**
     * Every call inflates a fresh row from list_advisory and ignores the recycled view, so rows
     * never carry stale state.
     */
    public class DeptAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return deptItems.size();
        }

        @Override
        public Object getItem(int i) {
            return deptItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Item ids are simply positions, so they are stable only while the list is unchanged.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View v = View.inflate(DepartmentActivity.getInstance(), R.layout.list_advisory, null);
            TextView optionName = v.findViewById(R.id.optionName);
            optionName.setText(deptItems.get(position).getDeptName());
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            return v;
        }
    }

    /**
     * Built the same way as DeptAdapter, but over advisoryItems.
     */
    public class AdvisoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return advisoryItems.size();
        }

        @Override
        public Object getItem(int i) {
            return advisoryItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View v = View.inflate(DepartmentActivity.getInstance(), R.layout.list_advisory, null);
            TextView optionName = v.findViewById(R.id.optionName);
            optionName.setText(advisoryItems.get(position).getDeptName());
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            return v;
        }
    }
}
