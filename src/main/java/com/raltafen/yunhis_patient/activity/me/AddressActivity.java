/*
 * Lists the signed-in user's shipping addresses and lets the user add, edit, delete or set a
 * default one. Each server call builds the map from GlobalApp.getDeviceInfo, puts an Address under
 * "req", turns it into JSON with Gson, and queues a Volley request through GlobalApp.addRequest.
 * getAddressList replaces items with the server list and refreshes the adapter. Delete and
 * set-default call getAddressList again on success, and that call closes the shared loading
 * dialog. When the screen is opened with ME_OR_ORDER set to ORDER, tapping a row returns that
 * address as the result and closes the screen.
 */
package com.raltafen.yunhis_patient.activity.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Address;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收货地址页面
 */
public class AddressActivity extends BaseActivity implements View.OnClickListener {
    private static BaseActivity instance;
    TextView addBtn;
    ListView addressList;
    CustomAdapter mAdapter;
    String action;
    /**
     * Request body for the list call; only its register id is set, in onCreate.
     */
    Address address = new Address();
    /**
     * Backs the adapter. getAddressList assigns a new list here, and every adapter method reads
     * this field each time, so the swap takes effect on the next notify.
     */
    ArrayList<Address> items = new ArrayList<Address>();
    /**
     * Intent extra key whose value (ME or ORDER) decides whether a row tap picks the address for
     * an order.
     */
    public static final String ME_OR_ORDER = "ME_OR_ORDER";
    public static final String ME = "ME";
    public static final String ORDER = "ORDER";
    /**
     * Result code sent back with the picked address in ORDER mode.
     */
    public static final int ADDRESS_ACTVITY = 10;
    /**
     * Extra key for an Address object, used both when opening the edit screen and in the result
     * for ORDER mode.
     */
    public static final String ADDRESS_ITEM = "ADDRESS_ITEM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        instance = this;
        // May be null when the caller set no extra; it is compared against ORDER on every row tap.
        action = getIntent().getStringExtra(ME_OR_ORDER);
        //设置返回按钮
        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        addBtn = (TextView) $(R.id.addBtn);
        addBtn.setOnClickListener(this);
        addressList = (ListView) $(R.id.address_list);
        mAdapter = new CustomAdapter();
        addressList.setAdapter(mAdapter);
        address.setRegister_Id(GlobalApp.getUserId_2());//设置用户ID
        getAddressList();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.addBtn:
                Intent intent = new Intent(getInstance(), AddressDetailAddActivity.class);
                // The add screen returns result code 10 after a successful save, which
                // onActivityResult turns into a reload.
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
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
     * 获得地址列表
     */
    public void getAddressList() {
        try {
            // Reuses a dialog already showing, for example during the reload that follows a
            // delete, instead of stacking a second one.
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }
            Map map = GlobalApp.getDeviceInfo();
            map.put("req", address);
            JSONObject parma = new JSONObject(new Gson().toJson(map));
            GlobalApp.
                    addRequest(new JsonObjectRequest("http://www.patient-portal.example:8084//api/pat/address/list.json", parma, new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The dialog is closed before the body is parsed, so a parse failure
                            // below still leaves no dialog open.
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            try {
                                int status = response.getInt("status");
                                if (status == 200) {
                                    JSONArray jsonArray = response.getJSONObject("object").getJSONArray("list");
                                    // Dates in the response are read in the "yyyy-MM-dd HH:mm:ss"
                                    // form, for example "2020-01-31 08:05:00".
                                    items = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(jsonArray.toString(),
                                            new TypeToken<List<Address>>() {
                                            }.getType());
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    // Any status other than 200 shows the server's msg text and
                                    // keeps the current list.
                                    Toast.makeText(AddressActivity.getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            Toast.makeText(AddressActivity.getInstance(), "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * @param index
     * 删除地址
     */
    public void deleteAddress(final int index) {
        try {
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }
            Map map = GlobalApp.getDeviceInfo();
            map.put("req", items.get(index));
            JSONObject parma = new JSONObject(new Gson().toJson(map));
            GlobalApp.
                    addRequest(new JsonObjectRequest("http://www.patient-portal.example:8084//api/pat/address/disable.json", parma, new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getInt("status") == 200) {
                                    getAddressList();
                                } else {
                                    LoadingUtil.closeDialog(loading);
                                    loading = null;
                                    Toast.makeText(AddressActivity.getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * @param index
     * 设置默认地址
     */
    public void setDefault(final int index) {
        try {
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }
            Map map = GlobalApp.getDeviceInfo();
            map.put("req", items.get(index));
            JSONObject parma = new JSONObject(new Gson().toJson(map));
            GlobalApp.
                    addRequest(new JsonObjectRequest("http://www.patient-portal.example:8084//api/pat/address/update/isDefault.json", parma, new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getInt("status") == 200) {
                                    getAddressList();
                                } else {
                                    LoadingUtil.closeDialog(loading);
                                    loading = null;
                                    Toast.makeText(AddressActivity.getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * 详细跳转
     * @param index
     */
    public void goDetail(int index) {
        Intent intent = new Intent(getInstance(), AddressDetailEditActivity.class);
        // Hands the chosen Address to the edit screen; request code 0 is shared with the add
        // screen, so onActivityResult tells them apart only by result code.
        intent.putExtra(ADDRESS_ITEM, items.get(index));
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 10 and 20 both trigger a reload. Any other code, such as a plain back press
        // that sets no result, leaves the list as it is.
        if (resultCode == 10) {
            getAddressList();
        } else if (20 == resultCode) {
            getAddressList();
        }
    }

    /**
     * ListView的适配器
     */
    public class CustomAdapter extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView, so the marker visibility
            // and click listeners below are always set on a fresh view.
            View root = View.inflate(getInstance(), R.layout.list_address, null);
            ((TextView) root.findViewById(R.id.address_name)).setText(items.get(pos).getName());
            ((TextView) root.findViewById(R.id.address_tel)).setText(items.get(pos).getTel());
            // Is_Default 1 shows the "is default" marker; any other value shows the "not default"
            // marker, and only the marker shown here is made visible.
            if (items.get(pos).getIs_Default() == 1) {
                root.findViewById(R.id.address_is_default).setVisibility(View.VISIBLE);
            } else {
                root.findViewById(R.id.address_not_default).setVisibility(View.VISIBLE);
            }
            // Joins the three region parts and the street text, each followed by one space; for
            // example "A", "B", "C", "D" become "A B C D ".
            String address = "";
            address += items.get(pos).getR1() + " ";
            address += items.get(pos).getR2() + " ";
            address += items.get(pos).getR3() + " ";
            address += items.get(pos).getAddress() + " ";
            ((TextView) root.findViewById(R.id.address_detail)).setText(address);
            root.findViewById(R.id.address_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getInstance());
                    builder.setTitle("提示");
                    builder.setMessage("确认要删除该地址吗?");
                    // Deletion runs only after the user confirms; cancel does nothing.
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteAddress(pos);
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.create().show();
                }
            });
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In ME mode a tap on the row body does nothing; only the edit, delete and
                    // default controls act.
                    if (action.equals(ORDER)) {
                        Intent i = new Intent();
                        i.putExtra(ADDRESS_ITEM, items.get(pos));
                        // The address travels back under ADDRESS_ITEM, with ADDRESS_ACTVITY (10)
                        // as the result code.
                        setResult(ADDRESS_ACTVITY, i);
                        finish();
                    }
                }
            });
            root.findViewById(R.id.address_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goDetail(pos);
                }
            });
            root.findViewById(R.id.address_not_default).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the "not default" marker asks the server to make this address the
                    // default, then reloads the list.
                    setDefault(pos);
                }
            });
            root.findViewById(R.id.address_is_default).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getInstance(), "已设为默认地址", Toast.LENGTH_SHORT).show();
                }
            });
            return root;
        }
    }
}
