// Stand-in for com.syvovex.citypickerview.style.citypickerview.CityPickerView (the widget library's city
// picker module; the first commit holds no file of it): a bottom dialog with three wheels, province,
// city and district, over a small built-in list of places; 确定 reports the three chosen, 取消 (or
// closing the dialog) reports a cancel. Its views are built in code.
package com.syvovex.citypickerview.style.citypickerview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.syvovex.citypickerview.Interface.OnCityItemClickListener;
import com.syvovex.citypickerview.bean.CityBean;
import com.syvovex.citypickerview.bean.DistrictBean;
import com.syvovex.citypickerview.bean.ProvinceBean;
import com.syvovex.citypickerview.citywheel.CityConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CityPickerView {

    // The built-in places: province, then each city followed by its districts.
    private static final String[][][] PLACES = {
            {{"北京市"}, {"北京市", "东城区", "西城区", "朝阳区", "海淀区", "丰台区"}},
            {{"上海市"}, {"上海市", "黄浦区", "徐汇区", "静安区", "浦东新区"}},
            {{"天津市"}, {"天津市", "和平区", "河西区", "南开区"}},
            {{"广东省"}, {"广州市", "天河区", "越秀区", "海珠区"}, {"深圳市", "福田区", "南山区", "罗湖区"}},
            {{"浙江省"}, {"杭州市", "上城区", "西湖区", "滨江区"}, {"宁波市", "海曙区", "江北区"}},
            {{"江苏省"}, {"南京市", "玄武区", "鼓楼区", "建邺区"}, {"苏州市", "姑苏区", "吴中区"}},
            {{"四川省"}, {"成都市", "锦江区", "青羊区", "武侯区"}, {"绵阳市", "涪城区", "游仙区"}},
            {{"湖北省"}, {"武汉市", "江岸区", "武昌区", "洪山区"}, {"宜昌市", "西陵区", "伍家岗区"}},
    };

    private Context mContext;
    private CityConfig mConfig = new CityConfig.Builder().build();
    private OnCityItemClickListener mListener;
    private final List<ProvinceBean> mProvinces = new ArrayList<ProvinceBean>();

    private NumberPicker mProvinceWheel;
    private NumberPicker mCityWheel;
    private NumberPicker mDistrictWheel;

    public CityPickerView() {
        for (String[][] province : PLACES) {
            List<CityBean> cities = new ArrayList<CityBean>();
            for (int c = 1; c < province.length; c++) {
                List<DistrictBean> districts = new ArrayList<DistrictBean>();
                for (int d = 1; d < province[c].length; d++) {
                    districts.add(new DistrictBean(province[c][d]));
                }
                cities.add(new CityBean(province[c][0], districts));
            }
            mProvinces.add(new ProvinceBean(province[0][0], cities));
        }
    }

    /** The context the picker's dialog shows in (an activity). */
    public void init(Context context) {
        mContext = context;
    }

    public void setConfig(CityConfig config) {
        mConfig = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        mListener = listener;
    }

    public void showCityPicker() {
        if (mContext == null) {
            throw new IllegalStateException("CityPickerView.init(context) must be called first");
        }
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(mContext);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(Color.parseColor("#F5F5F5"));
        TextView cancel = button("取消", Color.parseColor("#999999"));
        TextView title = new TextView(mContext);
        title.setText("选择地区");
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        TextView confirm = button("确定", Color.parseColor("#2DA4F0"));
        titleBar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(44)));
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(44)));
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));

        LinearLayout wheels = new LinearLayout(mContext);
        mProvinceWheel = new NumberPicker(mContext);
        mCityWheel = new NumberPicker(mContext);
        mDistrictWheel = new NumberPicker(mContext);
        for (NumberPicker wheel : Arrays.asList(mProvinceWheel, mCityWheel, mDistrictWheel)) {
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setValues(mProvinceWheel, names(mProvinces), mConfig.isProvinceCyclic());
        updateCities();
        mProvinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateCities();
            }
        });
        mCityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDistricts();
            }
        });

        // Set when the dialog closes by 确定, so closing any other way counts as a cancel.
        final boolean[] selected = {false};
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected[0] = true;
                dialog.dismiss();
                ProvinceBean province = mProvinces.get(mProvinceWheel.getValue());
                CityBean city = province.getCityList().get(mCityWheel.getValue());
                DistrictBean district = city.getDistrictList().get(mDistrictWheel.getValue());
                if (mListener != null) mListener.onSelected(province, city, district);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!selected[0] && mListener != null) mListener.onCancel();
            }
        });

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private void updateCities() {
        ProvinceBean province = mProvinces.get(mProvinceWheel.getValue());
        setValues(mCityWheel, names(province.getCityList()), mConfig.isCityCyclic());
        updateDistricts();
    }

    private void updateDistricts() {
        ProvinceBean province = mProvinces.get(mProvinceWheel.getValue());
        CityBean city = province.getCityList().get(mCityWheel.getValue());
        setValues(mDistrictWheel, names(city.getDistrictList()), mConfig.isDistrictCyclic());
    }

    private static void setValues(NumberPicker wheel, String[] values, boolean cyclic) {
        // The old names go first: NumberPicker checks them against the new range.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        wheel.setValue(0);
        wheel.setWrapSelectorWheel(cyclic);
    }

    private static String[] names(List<?> beans) {
        String[] names = new String[beans.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = beans.get(i).toString();
        }
        return names;
    }

    private TextView button(String text, int color) {
        TextView view = new TextView(mContext);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(16), 0, dp(16), 0);
        return view;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }
}
