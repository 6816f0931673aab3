/*
 * Collects a new shipping address and posts it to the server. The user enters a name, phone number
 * and street text, picks province, city and district from a wheel picker, and may mark the address
 * as default. saveAddress copies the inputs into the shared Address, checks them in a fixed order,
 * and sends them only when all checks pass. On status 200 it sets result code 10 and finishes,
 * which the address list uses as the signal to reload. Leaving through the back button asks for
 * confirmation, since the input is not kept.
 */
package com.raltafen.yunhis_patient.activity.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Address;
import com.raltafen.yunhis_patient.util.VerifyUtil;
import com.google.gson.Gson;
import com.syvovex.citypickerview.Interface.OnCityItemClickListener;
import com.syvovex.citypickerview.bean.CityBean;
import com.syvovex.citypickerview.bean.DistrictBean;
import com.syvovex.citypickerview.bean.ProvinceBean;
import com.syvovex.citypickerview.citywheel.CityConfig;
import com.syvovex.citypickerview.style.citypickerview.CityPickerView;
import com.syvovex.loading.LoadingUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 添加地址页面
 */
public class AddressDetailAddActivity extends BaseActivity implements View.OnClickListener {

    private static BaseActivity instance;
    LinearLayout regionBtn;
    TextView saveBtn;
    CheckBox switchButton;
    EditText userName;
    EditText userTel;
    EditText userAddress;
    TextView userRegion;
    /**
     * Must be initialised with this activity in onCreate before showCityPicker can show it.
     */
    CityPickerView mPicker = new CityPickerView();
    /**
     * Shared between the picker callback, which fills the region parts, and saveAddress, which
     * fills the rest; region parts stay null until the first pick.
     */
    Address address = new Address() ;
    /**
     * Result code the caller checks to know a save succeeded.
     */
    public static final int ADDRESS_DETAIL_ADD_ACTIVITY = 10;
    //错误提示常量
    public static final String NAME_ERROR = "请填写姓名";
    public static final String TEL_ERROR = "请填写正确的手机号";
    public static final String REGION_ERROR = "请选择地区";
    public static final String ADDRESS_ERROR = "请填写详细地址";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_add_detail);
        instance = this;
        mPicker.init(this);
        //设置返回按钮
        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        regionBtn = (LinearLayout) $(R.id.regionBtn);
        regionBtn.setOnClickListener(this);
        saveBtn = (TextView) $(R.id.saveBtn);
        saveBtn.setOnClickListener(this);
        switchButton = (CheckBox) $(R.id.switchBtn);
        userName = (EditText)$(R.id.userName);
        userTel = (EditText)$(R.id.userTel);
        userAddress = (EditText)$(R.id.userAddress);
        userRegion = (TextView)$(R.id.userRegion);
        // The owner id is set once here; saveAddress only overwrites the user-entered fields.
        address.setRegister_Id(GlobalApp.getUserId_2());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // Leaving discards the entered data, so the user must confirm; "继续" closes the
                // dialog and stays on the screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(getInstance());
                builder.setTitle("提示");
                builder.setMessage("收货地址尚未保存 是否退出?");
                builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setNegativeButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
                break;
            case R.id.regionBtn:
                //先隐藏键盘
                InputMethodManager imm = (InputMethodManager) AddressDetailAddActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard only if some view has focus, so the wheel picker is not
                // covered by it.
                if (imm.isActive()) {
                    View view = AddressDetailAddActivity.getInstance().getCurrentFocus();
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                //打开地址选择活动
                showCityPicker();
                break;
            case R.id.saveBtn:
                saveAddress();
                break;
            default:
                break;
        }
    }

    /**
     * 打开地址选择活动
     */
    public void showCityPicker() {
        // The config is rebuilt on each open, with none of the three wheels wrapping around, and a
        // new listener replaces the earlier one.
        CityConfig cityConfig = new CityConfig.Builder().build();
        cityConfig.setProvinceCyclic(false);
        cityConfig.setCityCyclic(false);
        cityConfig.setDistrictCyclic(false);
        mPicker.setConfig(cityConfig);
        mPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                // A level is overwritten only when the picker passes a non-null value; a null
                // level keeps what an earlier pick stored.
                if (province != null) {
                    address.setR1(province.getName());
                }
                if (city != null) {
                    address.setR2(city.getName());
                }
                if (district != null) {
                    address.setR3(district.getName());
                }
                // Shows the three region parts joined by single spaces, for example "P C D".
                userRegion.setText(address.getR1()+" "+address.getR2()+" "+address.getR3());
            }

            @Override
            public void onCancel() {

            }
        });
        mPicker.showCityPicker();
    }

    /**
     * 获得本Activity实例
     *
     * @return
     */
    public static BaseActivity getInstance() {
        return instance;
    }


    /**
     * 保存新增地址
     */
    public void saveAddress(){
        try{

            // The inputs are read again on every save, so a retry after an error sends what is on
            // screen at that moment.
            address.setName(userName.getText().toString());
            address.setTel(userTel.getText().toString());
            address.setAddress(userAddress.getText().toString());
            // A checked switch stores 1 and an unchecked one stores 0, the same values the list
            // screen reads to pick its marker.
            address.setIs_Default(switchButton.isChecked() ? 1 : 0);
            //错误检查
            if(address.getName().equals("")){
                Toast.makeText(getInstance(),NAME_ERROR,Toast.LENGTH_SHORT).show();
                return;
            }
            if(!VerifyUtil.verifyPhoneNumber(getInstance(),address.getTel())){
                Toast.makeText(getInstance(),"无效手机号",Toast.LENGTH_SHORT).show();
                return;
            }
            // TextUtils.isEmpty treats null as empty, so having never opened the picker fails this
            // check.
            if(TextUtils.isEmpty(address.getR1()) || TextUtils.isEmpty(address.getR2()) || TextUtils.isEmpty(address.getR3())){
                Toast.makeText(getInstance(),REGION_ERROR,Toast.LENGTH_SHORT).show();
                return;
            }
            if(address.getAddress().equals("")){
                Toast.makeText(getInstance(),ADDRESS_ERROR,Toast.LENGTH_SHORT).show();
                return;
            }
            // The dialog is created only after validation passes, so a failed check leaves no
            // dialog to close.
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }
            Map map = GlobalApp.getDeviceInfo();
            map.put("req",address);
            JSONObject parma = new JSONObject(new Gson().toJson(map));
            GlobalApp.
                    addRequest(new JsonObjectRequest("http://www.patient-portal.example:8084//api/pat/address/post.json", parma, new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            try {
                                int status = response.getInt("status");
                                if(status == 200){
                                    // Result code 10 tells the address list to reload; finish
                                    // happens only on success, so any other status keeps the form
                                    // open with the server's msg shown.
                                    setResult(ADDRESS_DETAIL_ADD_ACTIVITY);
                                    finish();
                                }else{
                                    Toast.makeText(AddressDetailAddActivity.getInstance(),response.getString("msg"),Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure only closes the dialog; the form stays open so the
                            // user can tap save again.
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            error.printStackTrace();
                        }
                    }));
        }catch(Exception e){
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }
}
