/*
 * Shows one saved address in an edit form, lets the user pick province, city and district from a
 * wheel picker, and sends the address to the server to update it or disable it. The Address read
 * from the intent in onCreate is shared state: the picker callback writes the region names into
 * it, saveAddress copies the text fields into it before checking them, and both requests serialise
 * it whole. The picker callback and saveAddress therefore expect the ADDRESS_ITEM extra to be set.
 * A success reply sets ADDRESS_DETAIL_EDIT_ACTIVITY as the result and closes the screen.
 */
package com.raltafen.yunhis_patient.activity.me;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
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

public class AddressDetailEditActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Intent extra key under which the caller passes the Address to edit, as a Serializable.
   */
  public static final String ADDRESS_ITEM = "ADDRESS_ITEM";
  /**
   * REGION_ERROR, NAME_ERROR and ADDRESS_ERROR are the toast texts saveAddress shows when the
   * matching check fails.
   */
  public static final String REGION_ERROR = "请选择地区";
  public static final String NAME_ERROR = "请填写姓名";
  public static final String TEL_ERROR = "请填写正确的手机号";
  public static final String ADDRESS_ERROR = "请填写详细地址";
  LinearLayout regionBtn, deleteBtn;
  TextView saveBtn;
  /**
   * Set in onCreate and returned by getInstance, which the methods use as the Context for toasts,
   * dialogs and system services; the most recently created screen overwrites it.
   */
  private static BaseActivity instance;

  EditText userName, userTel, userAddress;
  TextView userRegion;
  /**
   * Created with the activity but usable only after init(this) in onCreate has run.
   */
  CityPickerView mPicker = new CityPickerView();
  /**
   * Result code given to setResult after a successful save or delete, so the calling screen can
   * tell that the address changed.
   */
  public static final int ADDRESS_DETAIL_EDIT_ACTIVITY = 20;
  Address address;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_address_edit_detail);
    // Assigned before any listener is registered, so every click handler that calls getInstance
    // gets this screen.
    instance = this;
    mPicker.init(this);
    // Null when the caller passed no extra; the form then keeps its layout defaults.
    address = (Address) getIntent().getSerializableExtra(ADDRESS_ITEM);

    backBtn = (LinearLayout) $(R.id.back_btn);
    backBtn.setOnClickListener(this);

    regionBtn = (LinearLayout) $(R.id.regionBtn);
    regionBtn.setOnClickListener(this);

    deleteBtn = (LinearLayout) $(R.id.deleteBtn);
    deleteBtn.setOnClickListener(this);

    saveBtn = (TextView) $(R.id.saveBtn);
    saveBtn.setOnClickListener(this);

    userName = (EditText) $(R.id.userName);
    userTel = (EditText) $(R.id.userTel);
    userAddress = (EditText) $(R.id.userAddress);

    userRegion = (TextView) $(R.id.userRegion);

    if (address != null) {
      userName.setText(address.getName());
      userTel.setText(address.getTel());
      userAddress.setText(address.getAddress());

      // The region label joins the three names with single spaces, e.g. R1 "A", R2 "B", R3 "C"
      // gives "A B C".
      userRegion.setText(address.getR1() + " " + address.getR2() + " " + address.getR3());
    }

  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.back_btn:
        finish();
        break;
      case R.id.regionBtn:
        // If the input method is active, the soft keyboard is hidden from whichever view holds
        // focus before the picker opens.
        InputMethodManager imm = (InputMethodManager) getInstance().getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
          View v = getInstance().getCurrentFocus();
          if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
          }
        }
        showCityPicker();
        break;
      case R.id.deleteBtn:
        deleteAddress();
        break;
      case R.id.saveBtn:
        saveAddress();
        break;

      default:
        break;
    }
  }

  /**
   * Builds a new config on every call with all three wheels non-cyclic, so each wheel stops at its
   * first and last entry instead of wrapping round, then registers the result listener and shows
   * the picker.
   */
  public void showCityPicker() {
    CityConfig cityConfig = new CityConfig.Builder()
        .build();
    cityConfig.setProvinceCyclic(false);
    cityConfig.setCityCyclic(false);
    cityConfig.setDistrictCyclic(false);
    mPicker.setConfig(cityConfig);

    //监听选择点击事件及返回结果
    mPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
      @Override
      public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
        // Only levels the picker returns as non-null overwrite the stored names; a null level
        // keeps its earlier value, so the label can mix old and new levels.
        if (province != null) address.setR1(province.getName());
        if (city != null) address.setR2(city.getName());
        if (district != null) address.setR3(district.getName());
        userRegion.setText(address.getR1() + " " + address.getR2() + " " + address.getR3());
      }

      // Cancelling leaves the address and the label unchanged.
      @Override
      public void onCancel() {
      }
    });

    //显示
    mPicker.showCityPicker();
  }

  public static BaseActivity getInstance() {
    return instance;
  }

  /**
   * Checks run in this order: name, phone, region, detail address; the first failure shows its
   * toast and no request is sent. Only when all pass is the loading dialog shown and the update
   * posted. A null name, region or detail value makes equals throw, and the outer catch logs it
   * and closes the dialog.
   */
  public void saveAddress() {
    try {
      address.setName(userName.getText().toString());
      address.setTel(userTel.getText().toString());
      address.setAddress(userAddress.getText().toString());

      if (address.getName().equals("")) {
        Toast.makeText(getInstance(), NAME_ERROR, Toast.LENGTH_SHORT).show();
      } else if (!VerifyUtil.verifyPhoneNumber(getInstance(), address.getTel())) {
        Toast.makeText(getInstance(), "无效手机号", Toast.LENGTH_SHORT).show();
      } else if (address.getR1().equals("") || address.getR2().equals("") || address.getR3().equals("")) {
        Toast.makeText(getInstance(), REGION_ERROR, Toast.LENGTH_SHORT).show();
      } else if (address.getAddress().equals("")) {
        Toast.makeText(getInstance(), ADDRESS_ERROR, Toast.LENGTH_SHORT).show();
      } else {
        // Reuses a dialog that is already open rather than stacking a second one.
        if (loading == null) {
          loading = LoadingUtil.createLoadingDialog(getInstance(), null);
        }

        // Body is the device info map from GlobalApp with the whole address under "req", turned
        // into JSON by Gson and parsed back into a JSONObject for Volley.
        Map<String, Object> reqMap = GlobalApp.getDeviceInfo();
        reqMap.put("req",  address);
        Gson gson = new Gson();
        JSONObject param = new JSONObject(gson.toJson(reqMap));

        GlobalApp.addRequest(new JsonObjectRequest("http://www.his-server.example:8084//api/pat/address/update.json", param, new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject ret) {
            // The dialog is closed and the field cleared on every reply, so the next request
            // creates a fresh one.
            LoadingUtil.closeDialog(loading);
            loading = null;
            try {
              // Status 200 means success: toast, result code, finish. Any other status shows the
              // server's "msg" and keeps the form open.
              if (ret.getInt("status") == 200) {
                Toast.makeText(getInstance(), "保存成功", Toast.LENGTH_SHORT).show();
                setResult(ADDRESS_DETAIL_EDIT_ACTIVITY);
                finish();
              } else {
                Toast.makeText(getInstance(), ret.getString("msg"), Toast.LENGTH_SHORT).show();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            // A network failure only closes the dialog and logs the error; the user sees no toast.
            LoadingUtil.closeDialog(loading);
            loading = null;
            error.printStackTrace();
          }
        }));

      }
    } catch (Exception e) {
      // Reached when building the JSON body or queuing the request throws; closes any dialog that
      // was already opened.
      e.printStackTrace();
      LoadingUtil.closeDialog(loading);
      loading = null;
    }
  }

  /**
   * Sends the same body shape as saveAddress to the disable endpoint, with no checks and no
   * confirmation. Text typed into the form is not copied into the address here, so the request
   * carries the address as loaded plus any region picked since.
   */
  public void deleteAddress() {
    try {
      if (loading == null) {
        loading = LoadingUtil.createLoadingDialog(getInstance(), null);
      }

      Map<String, Object> reqMap = GlobalApp.getDeviceInfo();
      reqMap.put("req",  address);
      Gson gson = new Gson();
      JSONObject param = new JSONObject(gson.toJson(reqMap));

      GlobalApp.addRequest(new JsonObjectRequest("http://www.his-server.example:8084//api/pat/address/disable.json", param, new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject ret) {
          LoadingUtil.closeDialog(loading);
          loading = null;
          try {
            // Success is handled as in saveAddress: toast, result code, finish.
            if (ret.getInt("status") == 200) {
              Toast.makeText(getInstance(), "删除成功", Toast.LENGTH_SHORT).show();
              setResult(ADDRESS_DETAIL_EDIT_ACTIVITY);
              finish();
            } else {
              Toast.makeText(getInstance(), ret.getString("msg"), Toast.LENGTH_SHORT).show();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          LoadingUtil.closeDialog(loading);
          loading = null;
          error.printStackTrace();
        }
      }));

    } catch (Exception e) {
      e.printStackTrace();
      LoadingUtil.closeDialog(loading);
      loading = null;
    }
  }

}
