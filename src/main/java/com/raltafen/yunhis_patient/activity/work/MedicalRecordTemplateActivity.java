/*
 * Shows medical-record template pages in a ViewPager with a TabLayout on top. The pages come from
 * MedicalRecordTemplateFragmentAdapter, and binding the two views keeps the selected tab and page
 * in step. Afterwards every tab gets its title from the adapter, and the back button finishes the
 * activity.
 */
package com.raltafen.yunhis_patient.activity.work;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.adapter.MedicalRecordTemplateFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class MedicalRecordTemplateActivity extends BaseActivity implements View.OnClickListener{
    MedicalRecordTemplateFragmentAdapter fragmentAdapter;
    ViewPager mViewPager;
    TabLayout mTabLayout;
    List<TabLayout.Tab> tabs = new ArrayList<>();

    private static BaseActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_record_template);
        instance = this;

        initView();
    }

    private void initView() {
        fragmentAdapter = new MedicalRecordTemplateFragmentAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) $(R.id.mViewPager);
        mViewPager.setAdapter(fragmentAdapter);
        mTabLayout = (TabLayout) $(R.id.mTabLayout);
        // Tabs exist only after this call builds them from the adapter, which is why the
        // relabelling loop runs afterwards.
        mTabLayout.setupWithViewPager(mViewPager);
        for (int i=0; i<fragmentAdapter.getTitleLength(); i++) {
            // This would be null for any index beyond the adapter's page count, so getTitleLength
            // has to stay within that count.
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setText(fragmentAdapter.getTitle(i));
            tabs.add(tab);
        }

        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);
    }

    public static BaseActivity getInstance() {
        return instance;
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
}
