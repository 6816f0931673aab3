/*
 * Main screen holding four fragment pages in a ViewPager that cannot be swiped, with a TabLayout
 * of custom tab views. Tab clicks go through mTabOnClickListener, which offers a login dialog for
 * tabs 1 and 3 when nobody is logged in; otherwise it selects the tab and page. onPageSelected
 * then repaints every tab through setTabSelected. The activity also keeps a left drawer locked
 * closed until OpenRightMenu, exits on a second back press within two seconds, and feeds the
 * install-permission and unknown-sources results back into UpdateUtil. A static instance lets
 * other classes reach it and is cleared in onDestroy.
 */
package com.raltafen.yunhis_patient.activity.index;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.activity.login.LoginLaunchActivity;
import com.raltafen.yunhis_patient.adapter.IndexFragmentAdapter;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.fragment.index.ClinicFragment;
import com.raltafen.yunhis_patient.fragment.index.DoctorFragment;
import com.raltafen.yunhis_patient.fragment.index.IndexFragment;
import com.raltafen.yunhis_patient.fragment.index.MeFragment;
import com.raltafen.yunhis_patient.util.UpdateUtil;
import com.syvovex.noscrollviewpager.NoScrollViewPager;

import java.util.ArrayList;

public class IndexActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Set in onCreate before initView runs. The tab building, the tab listener and the update
     * check all get their Context through getInstance, so they depend on it being set.
     */
    private static IndexActivity instance;

    /**
     * Matched in onRequestPermissionsResult to recognise the install-packages permission result.
     */
    public static final int INSTALL_PACKAGES_REQUESTCODE=100;
    /**
     * Request code for the unknown-app-sources settings screen; onActivityResult uses it to resume
     * the update check.
     */
    public  static final int GET_UNKNOWN_APP_SOURCES = 200;
    IndexFragmentAdapter fragmentAdapter;
    NoScrollViewPager mViewPager;
    ArrayList<TabLayout.Tab> tabs=new ArrayList<TabLayout.Tab> ();
    TabLayout mTabLayout;
    int currentIndex=0;
    public DrawerLayout drawerLayout;
    public LinearLayout leftDrawer;
    public LinearLayout rightFloat;
    public static final int REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        instance=this;

        initView();

        // Runs after initView, with instance already set, because it receives getInstance() as its
        // context.
        UpdateUtil.checkUpdate(getInstance());//检查升级
    }
    private void initView(){

        ArrayList<Fragment> fragments=new ArrayList<Fragment>();
        // The add order fixes the tab positions: 0 IndexFragment, 1 ClinicFragment, 2
        // DoctorFragment, 3 MeFragment. The login check and toggleTab both rely on these
        // positions.
        fragments.add (IndexFragment.newInstance());
        fragments.add (ClinicFragment.newInstance());
        fragments.add (DoctorFragment.newInstance());
        fragments.add (MeFragment.newInstance());
        fragmentAdapter=new IndexFragmentAdapter (getSupportFragmentManager(),fragments);

        mViewPager=(NoScrollViewPager) $(R.id.mViewPager);
        mViewPager.setAdapter(fragmentAdapter);
        // With swiping off, pages change only through tab clicks or toggleTab. An offscreen limit
        // of 1 keeps one neighbouring page on each side alive.
        mViewPager.setNoScroll(true);
        mViewPager.setOffscreenPageLimit(1);


        mTabLayout=(TabLayout) $(R.id.mTabLayout);

        // Builds one tab per adapter title from custom_tab, with the title text and the unselected
        // icon for its index. An index above 3 gets no icon.
        for(int i=0;i<fragmentAdapter.getTitleLength();i++){
            TabLayout.Tab tab = mTabLayout.newTab();
            View view=View.inflate(getInstance(),R.layout.custom_tab,null);
            TextView tabText= ((TextView) view.findViewById(R.id.tab_text));
            tabText.setText(fragmentAdapter.getTitle(i));
            tabText.setTextColor(ContextCompat.getColor(getInstance(), R.color.tabColor));
            switch (i){
                case 0:
                    ((ImageView) view.findViewById(R.id.tab_image)).setImageResource(R.drawable.p_shouyeweixuanzhong);
                    break;
                case 1:
                    ((ImageView) view.findViewById(R.id.tab_image)).setImageResource(R.drawable.p_wodewenzhenweixuanzhong);
                    break;
                case 2:
                    ((ImageView) view.findViewById(R.id.tab_image)).setImageResource(R.drawable.p_zhaozhuanjiaweixuanzhong);
                    break;
                case 3:
                    ((ImageView) view.findViewById(R.id.tab_image)).setImageResource(R.drawable.p_wodeweixuanzhong);
                    break;
            }
            if(tab!=null){
                tab.setCustomView (view);
                if(tab.getCustomView()!=null) {
                    // The custom view's parent is the tab's own view. Its tag stores the index
                    // that mTabOnClickListener reads, and the listener is attached to it.
                    View fview = (View) tab.getCustomView().getParent();
                    fview.setTag(i);
                    fview.setOnClickListener(mTabOnClickListener);
                }
                // Tabs without a custom view would break setTabSelected, which reads getCustomView
                // without a null check.
                tabs.add (tab);
                mTabLayout.addTab(tab,i);
            }
        }
        // The first tab is highlighted here because no page-selected event arrives for the initial
        // page.
        setTabSelected(0, true);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {//界面选择监听
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // On each page change every tab is repainted, and only the one whose index equals
                // position is marked selected. For example, position 2 highlights tab 2 and resets
                // tabs 0, 1 and 3.
                int length=mTabLayout.getTabCount();
                for (int i=0;i<length;i++){
                    setTabSelected(i,(i==position));
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        drawerLayout= (DrawerLayout) $(R.id.id_drawerLayout);
        // The drawer starts locked closed, so it cannot be swiped open; OpenRightMenu both opens
        // and unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
        leftDrawer= (LinearLayout) $(R.id.left_drawer);

        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * 切换位置，通过点击tab触发
     */
    private View.OnClickListener mTabOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the index stored in the tab view's tag by initView.
            final int position = (Integer) v.getTag();
            // When not logged in, only tabs 0 and 2 open. Tapping tab 1 or 3 shows a dialog whose
            // positive button starts LoginLaunchActivity and whose cancel button does nothing, and
            // the current page stays as it was.
            if(!GlobalApp.getIsLogin()&&position!=0&&position!=2){
                AlertDialog.Builder builder=new AlertDialog.Builder (IndexActivity.getInstance());
                builder.setTitle("提示");
                builder.setMessage(R.string.no_account);
                builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent =new Intent(IndexActivity.getInstance(), LoginLaunchActivity.class);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }else {
                // Selects the tab and moves the pager. The pager move fires onPageSelected, which
                // repaints the tab colours and icons.
                TabLayout.Tab tab=mTabLayout.getTabAt(position);
                if(tab!=null){
                    tab.select();
                }
                mViewPager.setCurrentItem(position);
            }
        }
    };
    /**
     * @描述：全局实例对象
     */
    public static IndexActivity getInstance() {
        return instance;
    }

    /**
     * Moves the tab indicator and the pager without the login check. For index 1 it also asks
     * ClinicFragment to reload its list, which needs ClinicFragment.getInstance() to be non-null
     * at that point.
     */
    public void toggleTab(int index){
        mTabLayout.setScrollPosition (index, 0.0f, true);
        mViewPager.setCurrentItem (index);
        if(index==1){
            ClinicFragment.getInstance().getClinicList();
        }
    }
    private void setTabSelected(int index,boolean flag){
        // Ignores an index past the last tab. For example, with 4 tabs an index of 4 gives 5 > 4
        // and the method returns.
        if(index+1>mTabLayout.getTabCount()){
            return;
        }
        TabLayout.Tab tab=mTabLayout.getTabAt (index);
        // Relies on the custom view that initView set on every added tab.
        View view=tab.getCustomView();
        // A selected tab gets colorPrimary text and the selected icon for its index. Any other tab
        // gets tabColor and the same unselected icons initView used.
        if(flag) {
            ((TextView) view.findViewById(R.id.tab_text)).setTextColor(ContextCompat.getColor(getInstance(), R.color.colorPrimary));
            switch (index){
                case 0:
                    ((ImageView) view.findViewById(R.id.tab_image)).setImageResource(R.drawable.p_shouyexuanzhong);
                    break;
                case 1:
                    ((ImageView) view.findViewById(R.id.tab_image)).setImageResource(R.drawable.p_wodewenzhenxuanzhong);
                    break;
                case 2:
                    ((ImageView) view.findViewById(R.id.tab_image)).setImageResource(R.drawable.p_zhaozhuanjiaxuanzhong);
                    break;
                case 3:
                    ((ImageView) view.findViewById(R.id.tab_image)).setImageResource(R.drawable.p_wodexuanzhong);
                    break;
            }
        }else{
            ((TextView) view.findViewById(R.id.tab_text)).setTextColor(ContextCompat.getColor(getInstance(), R.color.tabColor));
            switch (index){
                case 0:
                    ((ImageView) view.findViewById(R.id.tab_image)).setImageResource(R.drawable.p_shouyeweixuanzhong);
                    break;
                case 1:
                    ((ImageView) view.findViewById(R.id.tab_image)).setImageResource(R.drawable.p_wodewenzhenweixuanzhong);
                    break;
                case 2:
                    ((ImageView) view.findViewById(R.id.tab_image)).setImageResource(R.drawable.p_zhaozhuanjiaweixuanzhong);
                    break;
                case 3:
                    ((ImageView) view.findViewById(R.id.tab_image)).setImageResource(R.drawable.p_wodeweixuanzhong);
                    break;
            }
        }
    }
    /**
     * Opens the left drawer and unlocks it, so it can then be swiped as well.
     */
    public void OpenRightMenu(){
        drawerLayout.openDrawer(Gravity.LEFT);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
    }

    /**
     * Stays true for the two seconds after a first back press; a second press inside that window
     * exits.
     */
    boolean isExit = false;
    /**
     * 退出程序时的提示
     */
    Handler exitHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }

    };
    /**
     * 退出程序
     */
    private void exit() {

        // On a second press within the window, the home screen is brought up and the process is
        // then ended with System.exit(0).
        if (isExit) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            java.lang.System.exit(0);

        }else{
            isExit = true;
            Toast toast=Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT);
            // Sets the toast text to 16 dip. This relies on the toast's default view being a
            // LinearLayout whose first child is a TextView.
            LinearLayout linearLayout = (LinearLayout) toast.getView();
            View child = linearLayout.getChildAt(0);
            ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            toast.show();
            exitHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first pops a fragment back stack entry if there is one, and only an empty stack
            // leads to exit. Because super.onKeyDown is not called for back, the default back
            // handling does not run.
            if(getFragmentManager().getBackStackEntryCount()>0){
                getFragmentManager().popBackStack();
            }else{
                exit();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the install permission was granted, the update check goes on through checkIsAndroidO.
        // Otherwise the unknown-app-sources settings screen is opened, and onActivityResult
        // resumes the check when it returns.
        if (requestCode==INSTALL_PACKAGES_REQUESTCODE){
            if (grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                UpdateUtil.checkIsAndroidO();
            }else{
                startActivityForResult(new Intent( "android.settings.MANAGE_UNKNOWN_APP_SOURCES"), IndexActivity.GET_UNKNOWN_APP_SOURCES);

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After destruction getInstance returns null, so callers such as the dialog code need a
        // live activity.
        instance=null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The check runs again whatever resultCode the settings screen returns.
        if(requestCode == GET_UNKNOWN_APP_SOURCES) {
            UpdateUtil.checkIsAndroidO();
        }
    }
}
