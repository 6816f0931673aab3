/*
 * Hosts a tabbed pager of consultation message pages. ConsultationMessageFragmentAdapter supplies
 * the pages and titles. The TabLayout is bound to the ViewPager, then each tab's text is replaced
 * with the adapter's title. The back button only finishes the activity.
 */
package com.raltafen.yunhis_patient.activity.patient;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.adapter.ConsultationMessageFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class ConsultationMessageActivity extends BaseActivity implements View.OnClickListener{

    private static BaseActivity instance;


    ConsultationMessageFragmentAdapter fragmentAdapter;
    ViewPager mViewPager;
    TabLayout mTabLayout;
    /**
     * Holds the TabLayout.Tab objects in index order after initView has titled them.
     */
    List<TabLayout.Tab> tabs=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conslutation_message);

        instance=this;


        initView();
    }
    private void initView(){

        fragmentAdapter = new ConsultationMessageFragmentAdapter(getSupportFragmentManager());

        mViewPager=(ViewPager)$(R.id.mViewPager);
        mViewPager.setAdapter(fragmentAdapter);

        mTabLayout=(TabLayout)$(R.id.mTabLayout);

        // setupWithViewPager creates the tabs from the pager's adapter. getTitleLength must not
        // exceed that tab count, or getTabAt returns null and setText throws.
        mTabLayout.setupWithViewPager(mViewPager);

        // 设置TabLayout 标签的显示方式
        for (int i=0;i<fragmentAdapter.getTitleLength();i++){
            TabLayout.Tab tab =mTabLayout.getTabAt(i);
            tab.setText(fragmentAdapter.getTitle(i));
            tabs.add(tab);

        }
        backBtn= (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);

    }

    /**
     * Returns the activity stored in onCreate; it is null before the first onCreate.
     */
    public static BaseActivity getInstance() {
        return instance;
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        switch (id){
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
