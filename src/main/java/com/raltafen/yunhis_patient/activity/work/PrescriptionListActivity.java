/*
 * Shows prescriptions as tabbed pages and opens NewPrescriptionActivity to add one. The ViewPager
 * gets PrescriptionListFragmentAdapter's pages, and TabLayout builds one tab per page. onCreate
 * then relabels those tabs from the adapter's titles and keeps them in tabs.
 */
package com.raltafen.yunhis_patient.activity.work;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.adapter.PrescriptionListFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionListActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Last created instance, used as the Context when starting NewPrescriptionActivity.
	 */
	private static BaseActivity instance;
	
	TextView newPrescriptionBtn;
	
	PrescriptionListFragmentAdapter fragmentAdapter;
	ViewPager mViewPager;
	TabLayout mTabLayout;
	List<TabLayout.Tab> tabs = new ArrayList<TabLayout.Tab>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_list);
        instance = this;
        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        newPrescriptionBtn = (TextView) $(R.id.newPrescriptionBtn);
        newPrescriptionBtn.setOnClickListener(this);
        
        //处方分页
        fragmentAdapter = new PrescriptionListFragmentAdapter(getSupportFragmentManager());
    	mViewPager = (ViewPager) $(R.id.mViewPager);
    	mViewPager.setAdapter(fragmentAdapter);
    	
    	mTabLayout = (TabLayout) $(R.id.mTabLayout);
    	mTabLayout.setupWithViewPager(mViewPager);
    	
    	// Must run after setupWithViewPager, which creates the tabs. It relies on getTitleLength
    	// matching the page count, so that getTabAt finds a tab for every index.
    	for (int i = 0; i < fragmentAdapter.getTitleLength(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setText(fragmentAdapter.getTitle(i));
            tabs.add(tab);
        }
    }
    
    @Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.back_btn:
			
			finish();
			break;
			
		case R.id.newPrescriptionBtn:
			
			startActivity(new Intent(getInstance(),NewPrescriptionActivity.class));
			break;

		default:
			break;
		}
		
	}
    
    
    public static BaseActivity getInstance() {
        return instance;
    }
}
