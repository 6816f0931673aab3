/*
 * Lets the patient pick unpaid prescriptions, choose a delivery address and pay for them as one
 * order. getOrderList fetches the unpaid recipes together with the saved address and a charging
 * item, and fills items, address and chargingItem. Checking rows adds them to chosenItems, and
 * initCharge totals their fees plus the charging item's price. Choosing a new address in
 * AddressActivity calls getLogisticsFee, which fetches a new charging item for the address's
 * regions. The pay button sends the chosen recipe ids and the address to generateOrder and opens
 * PayActivity with the returned Order. A PAY_ACTIVITY result reloads the list.
 */
package com.raltafen.yunhis_patient.activity.clinic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.activity.me.AddressActivity;
import com.raltafen.yunhis_patient.activity.pay.PayActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Address;
import com.raltafen.yunhis_patient.bo.ChargingItem;
import com.raltafen.yunhis_patient.bo.Order;
import com.raltafen.yunhis_patient.bo.Recipe;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and used as the Context for dialogs, toasts, inflation and intents,
	 * including from the inner adapter.
	 */
	private static BaseActivity instance;

	public final static String NO_ADDRESS = "请选择收货地址";
	public final static String NO_RECIPE = "请选择支付处方";

	public final static String ORDER_ITEM = "ORDER_ITEM";

	ListView orderList;
	/**
	 * All unpaid recipes shown in the list; replaced whole on each successful load, and the
	 * adapter reads the field on every call.
	 */
	ArrayList<Recipe> items = new ArrayList<Recipe>();
	/**
	 * The recipes the user has ticked, kept in tick order; always a subset taken from items,
	 * cleared on reload and used both for the total and for the order request.
	 */
	ArrayList<Recipe> chosenItems = new ArrayList<Recipe>();
	CustomAdapter mAdapter;

	LinearLayout payBtn, addressBtn;
	TextView orderAddress, orderFee, orderCharge;

	/**
	 * The delivery address, set from the load response or from AddressActivity; generateOrder
	 * requires it and its id to be non-null.
	 */
	Address address;
	/**
	 * The extra charge added to the total; it comes from the load response first and is later
	 * replaced by getLogisticsFee.
	 */
	ChargingItem chargingItem;
	Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);

		instance = this;
		backBtn = (LinearLayout) $(R.id.back_btn);
		backBtn.setOnClickListener(this);
		payBtn = (LinearLayout) $(R.id.payBtn);
		payBtn.setOnClickListener(this);
		addressBtn = (LinearLayout) $(R.id.addressBtn);
		addressBtn.setOnClickListener(this);

		orderList = (ListView) $(R.id.orderList);
		mAdapter = new CustomAdapter();
		orderList.setAdapter(mAdapter);

		orderAddress = (TextView) $(R.id.order_address);
		orderFee = (TextView) $(R.id.order_fee);
		orderCharge = (TextView) $(R.id.order_charge);

		initListView();
		getOrderList();
	}

	public void initListView() {
		View view = $(R.id.listview_placeholder);
		TextView textView = (TextView) view
				.findViewById(R.id.listview_placeholder_text);
		textView.setText("暂无订单数据");
		orderList.setEmptyView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.payBtn:
			generateOrder();
			break;
		case R.id.addressBtn:
			Intent intentAddress = new Intent(OrderActivity.getInstance(),
					AddressActivity.class);
			intentAddress.putExtra("ME_OR_ORDER", "ORDER");
			startActivityForResult(intentAddress, 0);
			break;
		default:
			break;
		}
	}

	public static BaseActivity getInstance() {
		return instance;
	}

	/**
	 * Asks for the user's unpaid recipes; the loading dialog is created only if none is open, and
	 * every exit path closes it and resets the field.
	 */
	public void getOrderList() {
		try {
			if (loading == null) {
				loading = LoadingUtil.createLoadingDialog(getInstance(), null);
			}

			Map<String, Object> map = GlobalApp.getDeviceInfo();
			Map<String, Object> req = new HashMap<String, Object>();
			// The user id goes inside a nested req map beside the device info fields, so the body
			// has the form {device fields..., req: {regId}}.
			req.put("regId", GlobalApp.getUserId_2());
			map.put("req", req);

			JSONObject requestBody = new JSONObject(new Gson().toJson(map));

			GlobalApp.addRequest(new JsonObjectRequest(
					"http://clinic.example:8084//api/pat/recipes/list/unpaid.json", requestBody,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LoadingUtil.closeDialog(loading);
							loading = null;
							try {
								if (response.getInt("status") == 200) {
									JSONObject object = response
											.getJSONObject("object");
									JSONArray list = object.getJSONArray("list");
									// The selection is emptied before items is replaced, so no
									// ticked recipe survives that is not in the new list, and the
									// total starts again from zero.
									chosenItems.clear();
									items = new GsonBuilder()
											.setDateFormat("yyyy-MM-dd HH:mm:ss")
											.create()
											.fromJson(
													list.toString(),
													new TypeToken<List<Recipe>>() {
													}.getType());
									mAdapter.notifyDataSetChanged();

									// useraddress and chargingitem are read with getJSONObject, so
									// if either key is absent the call throws, the catch logs it,
									// and the fields after that point keep their old values.
									JSONObject useraddress = object
											.getJSONObject("useraddress");
									address = new GsonBuilder()
											.setDateFormat("yyyy-MM-dd HH:mm:ss")
											.create()
											.fromJson(
													useraddress.toString(),
													new TypeToken<Address>() {
													}.getType());
									// Passing true shows the address without asking for a
									// logistics fee, because the same response already carries the
									// charging item.
									initAddress(true);

									object.has("keyname");

									JSONObject chargingitem = object
											.getJSONObject("chargingitem");
									chargingItem = new GsonBuilder()
											.setDateFormat("yyyy-MM-dd HH:mm:ss")
											.create()
											.fromJson(
													chargingitem.toString(),
													new TypeToken<ChargingItem>() {
													}.getType());
									// Recomputes the total with the new charging item; with the
									// selection just cleared it equals the item's price alone.
									initCharge();

								} else {
									Toast.makeText(OrderActivity.getInstance(),
											response.getString("msg"),
											Toast.LENGTH_SHORT).show();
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
							Toast.makeText(OrderActivity.getInstance(),
									"网络连接失败", Toast.LENGTH_SHORT).show();
							error.printStackTrace();
						}
					}));
		} catch (Exception e) {
			e.printStackTrace();
			LoadingUtil.closeDialog(loading);
			loading = null;
		}
	}

	/**
	 * Checks run in a fixed order: an empty selection is reported before a missing address, and
	 * neither check opens the loading dialog.
	 */
	public void generateOrder() {
		try {
			if (chosenItems.size() == 0) {
				Toast.makeText(getInstance(), NO_RECIPE, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			if (address == null || address.getId() == null) {
				Toast.makeText(getInstance(), NO_ADDRESS, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			if (loading == null) {
				loading = LoadingUtil.createLoadingDialog(getInstance(), null);
			}

			// Recipe ids are sent in the order the rows were ticked.
			ArrayList<String> recipeIds = new ArrayList<String>();
			for (int i = 0; i < chosenItems.size(); i++) {
				recipeIds.add(chosenItems.get(i).getRecipe_Id());
			}

			Map<String, Object> map = GlobalApp.getDeviceInfo();
			Map<String, Object> req = new HashMap<String, Object>();
			req.put("recipeIds", recipeIds);
			// The Address object is serialized by Gson as a nested object inside req.
			req.put("useraddress", address);
			req.put("userId", GlobalApp.getUserId_2());
			map.put("req", req);

			JSONObject requestBody = new JSONObject(new Gson().toJson(map));

			GlobalApp.addRequest(new JsonObjectRequest(
					"http://clinic.example:8084//api/pat/recipes/generateOrder.json", requestBody,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LoadingUtil.closeDialog(loading);
							loading = null;
							try {
								if (response.getInt("status") == 200) {
									JSONObject object = response
											.getJSONObject("object");

									// The response object is parsed as the new Order and passed to
									// PayActivity under ORDER_ITEM, with ORDER_TYPE set to ORDER.
									order = new GsonBuilder()
											.setDateFormat("yyyy-MM-dd HH:mm:ss")
											.create()
											.fromJson(object.toString(),
													new TypeToken<Order>() {
													}.getType());

									Intent intent = new Intent(
											OrderActivity.getInstance(),
											PayActivity.class);
									intent.putExtra(ORDER_ITEM, order);
									intent.putExtra("ORDER_TYPE", "ORDER");
									// Request code 0; onActivityResult switches on the result
									// code, so only a PAY_ACTIVITY result triggers the reload.
									startActivityForResult(intent, 0);

								} else {
									Toast.makeText(OrderActivity.getInstance(),
											response.getString("msg"),
											Toast.LENGTH_SHORT).show();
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
							Toast.makeText(OrderActivity.getInstance(),
									"网络连接失败", Toast.LENGTH_SHORT).show();
							error.printStackTrace();
						}
					}));
		} catch (Exception e) {
			e.printStackTrace();
			LoadingUtil.closeDialog(loading);
			loading = null;
		}
	}

	/**
	 * Shows region 1, region 2, region 3 and the street address, each followed by a space; an
	 * address that is null or has a null id leaves the text as it was and fetches nothing.
	 */
	public void initAddress(boolean onLoad) {
		if (address != null && address.getId() != null) {
			String addressText = "";
			addressText += address.getR1() + " ";
			addressText += address.getR2() + " ";
			addressText += address.getR3() + " ";
			addressText += address.getAddress() + " ";
			orderAddress.setText(addressText);
			// Only a newly chosen address (onLoad false) fetches a logistics charge for its
			// regions.
			if (!onLoad) {
				getLogisticsFee();
			}
		}
	}

	/**
	 * Adds the non-null fees of the chosen recipes to the charging item's price using BigDecimal,
	 * so decimal amounts stay exact. For example, fees 12.50 and 30.00 with a price of 8.00 give
	 * 50.50. Recipes with a null fee add nothing.
	 */
	public void initCharge() {
		BigDecimal total = new BigDecimal("0.0");
		for (int i = 0; i < chosenItems.size(); i++) {
			if (chosenItems.get(i).getFee() != null) {
				total = total.add(chosenItems.get(i).getFee());
			}
		}
		if (chargingItem != null && chargingItem.getPrice() != null) {
			total = total.add(chargingItem.getPrice());
			// The charge label changes only when a price exists; if not, it keeps its previous
			// text while the total leaves the charge out.
			orderCharge.setText(chargingItem.getPrice() + "");
		}
		orderFee.setText(total + "");
	}

	/**
	 * Posts the address's three region values and replaces chargingItem with the server's answer,
	 * then totals again; address must be non-null here.
	 */
	public void getLogisticsFee() {
		try {
			// Taps on the pay button are ignored while the fee is being fetched; the success path,
			// the error path and the catch each make it clickable again.
			payBtn.setClickable(false);

			if (loading == null) {
				loading = LoadingUtil.createLoadingDialog(getInstance(), null);
			}

			Map<String, Object> map = GlobalApp.getDeviceInfo();
			Map<String, Object> req = new HashMap<String, Object>();
			req.put("r1", address.getR1());
			req.put("r2", address.getR2());
			req.put("r3", address.getR3());
			map.put("req", req);

			JSONObject requestBody = new JSONObject(new Gson().toJson(map));

			GlobalApp.addRequest(new JsonObjectRequest(
					"http://clinic.example:8084//api/pat/recipes/reLogisticsChargingItem.json",
					requestBody, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LoadingUtil.closeDialog(loading);
							loading = null;
							payBtn.setClickable(true);
							try {
								if (response.getInt("status") == 200) {
									JSONObject object = response
											.getJSONObject("object");
									// Any non-200 status keeps the old charging item and shows the
									// server's msg.
									chargingItem = new GsonBuilder()
											.setDateFormat("yyyy-MM-dd HH:mm:ss")
											.create()
											.fromJson(
													object.toString(),
													new TypeToken<ChargingItem>() {
													}.getType());
									initCharge();
								} else {
									Toast.makeText(OrderActivity.getInstance(),
											response.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							payBtn.setClickable(true);
							LoadingUtil.closeDialog(loading);
							loading = null;
							error.printStackTrace();
						}
					}));
		} catch (Exception e) {
			payBtn.setClickable(true);
			LoadingUtil.closeDialog(loading);
			loading = null;
			e.printStackTrace();
		}
	}

	/**
	 * The switch is on resultCode, so the address and payment screens are told apart by the code
	 * they return; other codes, including a plain back press, do nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case AddressActivity.ADDRESS_ACTVITY:
			// Reading the extra needs a non-null Intent from AddressActivity; the new address then
			// drives a fee refresh through initAddress(false).
			address = (Address) data.getSerializableExtra("ADDRESS_ITEM");
			initAddress(false);
			break;
		case PayActivity.PAY_ACTIVITY:
			// After payment the list is fetched again, which also clears the selection and reloads
			// the address and the charge.
			getOrderList();
			break;
		}
	}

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			convertView = View.inflate(OrderActivity.getInstance(),
					R.layout.list_order, null);

			TextView orderSummary = (TextView) convertView
					.findViewById(R.id.order_summary);
			orderSummary.setText(items.get(position).getSummary());

			TextView orderTime = (TextView) convertView
					.findViewById(R.id.order_time);
			orderTime.setText(items.get(position).getCreate_Time());

			if (items.get(position).getFee() != null) {
				TextView orderFee = (TextView) convertView
						.findViewById(R.id.order_fee);
				orderFee.setText(items.get(position).getFee() + "");
			}

			// Rows are inflated anew each time, so the checkbox starts unchecked and only needs
			// setting for recipes in chosenItems; indexOf matches through Recipe's equals.
			if (chosenItems.indexOf(items.get(position)) != -1) {
				CheckBox check = (CheckBox) convertView
						.findViewById(R.id.order_check);
				check.setChecked(true);
			}

			// The wrapper is the click target, and the checkbox is looked up inside the clicked
			// view, so it must sit under order_check_wrapper in list_order.
			convertView.findViewById(R.id.order_check_wrapper)
					.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox check = (CheckBox) v
							.findViewById(R.id.order_check);
					check.setChecked(!check.isChecked());
					if (check.isChecked()) {
						chosenItems.add(items.get(position));
					} else {
						chosenItems.remove(items.get(position));
					}
					// Every toggle recomputes the total at once from the updated selection.
					initCharge();
				}
			});

			// The detail screen is opened without a result, so coming back from it does not reload
			// the list.
			convertView.findViewById(R.id.order_content_wrapper)
					.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderActivity.getInstance(),
							OrderDetailActivity.class);
					intent.putExtra("RECIPE_ITEM", items.get(position));
					startActivity(intent);
				}
			});

			return convertView;
		}
	}
}
