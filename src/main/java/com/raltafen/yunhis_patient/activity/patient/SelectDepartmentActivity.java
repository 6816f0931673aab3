/*
 * Lets the user pick a department from two linked lists and returns the chosen second-level name
 * to the caller. onCreate builds 21 top-level departments, each with a randomly sized list of
 * sub-department names, and preselects the first. Both adapters read the shared fields items,
 * currentDepartment and currentSubDepartment. A tap in the left list repoints currentSubDepartment
 * and refreshes the right list; a tap in the right list sets the result and finishes. The adapters
 * are attached only after onCreate returns, through a zero-delay Handler post.
 */
package com.raltafen.yunhis_patient.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.syvovex.xlistview.XListView;

import java.util.ArrayList;

public class SelectDepartmentActivity extends BaseActivity implements View.OnClickListener{

    XListView departmentList;
    XListView subDepartmentList;

    DepartmentAdapter departmentAdapter;
    SubDepartmentAdapter subDepartmentAdapter;

    /**
     * Static reference to the most recently created instance, used by both adapters as their
     * Context; set in onCreate before any row can be built.
     */
    private static BaseActivity instance;

    /**
     * One top-level entry: a display name and the sub-department names the right-hand list shows
     * while it is selected.
     */
    private class Department{
        private String name;
        private ArrayList<String> subDepartment;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ArrayList<String> getSubDepartment() {
            return subDepartment;
        }

        public void setSubDepartment(ArrayList<String> subDepartment) {
            this.subDepartment = subDepartment;
        }
    }

    ArrayList<Department> items;
    /**
     * Selection state shared with both adapters; currentSubDepartment must be non-null before the
     * right list is attached, since its adapter calls size() on it.
     */
    Department currentDepartment;
    ArrayList<String> currentSubDepartment;

    /**
     * Intent extra key under which the chosen sub-department name is returned.
     */
    public static String DEPERTMENT = "department";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_department);
        instance=this;

        departmentList = (XListView)$(R.id.departmentList);
        departmentList.setPullLoadEnable(false);
        departmentList.setPullRefreshEnable(false);

        subDepartmentList = (XListView)$(R.id.subDepartmentList);
        subDepartmentList.setPullLoadEnable(false);
        subDepartmentList.setPullRefreshEnable(false);

        departmentAdapter = new DepartmentAdapter();
        subDepartmentAdapter = new SubDepartmentAdapter();

        items = new ArrayList<>();
        for (int i = 0; i < 21; i ++) {
            currentDepartment = new Department();
            currentDepartment.setName("一级科室 " + i);
            currentSubDepartment = new ArrayList<>();

            // The bound is re-evaluated with a fresh Math.random() on every check, so the loop
            // stops at the first j that reaches the new draw. Each draw lies in [0, 10), so j = 10
            // always stops, giving at most 10 entries, and j = 0 passes unless a draw is exactly
            // 0.0.
            for (int j = 0; j < Math.random() * 10; j ++) {
                currentSubDepartment.add("二级科室 " + i + " " + j);
            }
            currentDepartment.setSubDepartment(currentSubDepartment);


            items.add(currentDepartment);
        }

        // Preselect the first department so the right list shows its entries before any tap.
        currentDepartment = items.get(0);
        currentSubDepartment = currentDepartment.getSubDepartment();
        departmentAdapter.notifyDataSetChanged();
        // A 0 ms delay queues the setAdapter calls on the main looper, so they run after onCreate
        // has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                departmentList.setAdapter(departmentAdapter);
                subDepartmentList.setAdapter(subDepartmentAdapter);
            }
        }, 0);


        backBtn = (LinearLayout)$(R.id.back_btn);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }

    private class SubDepartmentAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return currentSubDepartment.size();
        }

        @Override
        public Object getItem(int position) {
            return currentSubDepartment.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, with convertView ignored and the static
            // instance as Context.
            View view = LayoutInflater.from(getInstance()).inflate(R.layout.list_select_department, null);

            TextView name = (TextView)view.findViewById(R.id.department_name);
            name.setText(getItem(position).toString());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getInstance(), getItem(position).toString(), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra(DEPERTMENT, getItem(position).toString());
                    // Result code 1, with the name stored under DEPERTMENT for the caller to read.
                    setResult(1, intent);
                    finish();
                }
            });
            return view;
        }
    }

    private class DepartmentAdapter extends BaseAdapter{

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
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getInstance()).inflate(R.layout.list_select_department, null);
            TextView name = (TextView)view.findViewById(R.id.department_name);
            name.setText(items.get(position).getName());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changing the shared selection and notifying subDepartmentAdapter makes the
                    // right list redraw from the new department's names; the left list is not
                    // refreshed.
                    currentDepartment = (Department) getItem(position);
                    currentSubDepartment = currentDepartment.getSubDepartment();
                    subDepartmentAdapter.notifyDataSetChanged();
                }
            });
            return view;
        }
    }
}
