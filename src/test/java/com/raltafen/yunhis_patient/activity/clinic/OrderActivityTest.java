/*
 * Tests prescription orders. Ticking prescriptions sums their fees and the delivery address sets
 * the shipping charge; paying without a ticked prescription or an address is refused; a new
 * account gets prescriptions; a paid order moves to awaiting delivery. Addresses are inserted
 * straight into the server store, and OrderActivity is built and then waited on with rowOf. next
 * and receiveResult pass intents and results between the screens, while PayTask's test switch
 * makes payment succeed in one test and is reset after every test.
 */
package com.raltafen.yunhis_patient.activity.clinic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.activity.me.AddressActivity;
import com.raltafen.yunhis_patient.activity.me.UnCheckedActivity;
import com.raltafen.yunhis_patient.activity.pay.PayActivity;
import com.raltafen.yunhis_patient.bo.Order;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class OrderActivityTest extends BookingTest {

    @After
    public void unpaid() {
        // Resets the static payment switch so that a test which set it cannot make later tests
        // pay.
        PayTask.setPaidForTest(false);
    }

    /**
     * Inserts an address for user and register "100". is_Default 1 marks the address the order
     * screen starts with, as the first test checks.
     */
    private void address(String id, String r1, String r2, String r3, int isDefault) {
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("user_Id", "100");
        a.addProperty("register_Id", "100");
        a.addProperty("name", "张三");
        a.addProperty("tel", PHONE);
        a.addProperty("r1", r1);
        a.addProperty("r2", r2);
        a.addProperty("r3", r3);
        a.addProperty("address", "中山路1号");
        a.addProperty("is_Default", isDefault);
        server.store.insert("addresses", a);
    }

    private OrderActivity orders() {
        OrderActivity screen = Robolectric.buildActivity(OrderActivity.class).setup().get();
        // Waits for row index 1, so both prescriptions are loaded before the test goes on.
        rowOf((ListView) screen.findViewById(R.id.orderList), 1);
        return screen;
    }

    private static void tick(OrderActivity screen, int row) {
        // Tapping the check wrapper toggles the row's selection; the content wrapper opens the
        // detail screen instead.
        rowOf((ListView) screen.findViewById(R.id.orderList), row).findViewById(R.id.order_check_wrapper).performClick();
    }

    @Test
    public void tickedPrescriptionsAreSummedAnotherAddressRepricesAndPayOpens() {
        logIn();
        address("a1", "江苏省", "南京市", "玄武区", 1);
        address("a2", "浙江省", "杭州市", "西湖区", 0);
        OrderActivity screen = orders();
        // The default address in 江苏省 brings a charge of 15.
        Screen.until(() -> "15".equals(text(screen, R.id.order_charge)));
        assertEquals("江苏省 南京市 玄武区 中山路1号 ", text(screen, R.id.order_address));

        // A tap on the content opens OrderDetailActivity for the prescription in row 0.
        rowOf((ListView) screen.findViewById(R.id.orderList), 0).findViewById(R.id.order_content_wrapper).performClick();
        OrderDetailActivity detail = next(screen, OrderDetailActivity.class);
        assertEquals("脾胃调理方", text(detail, R.id.order_summary));
        assertEquals(4, ((LinearLayout) detail.findViewById(R.id.drugList)).getChildCount());

        tick(screen, 0);
        // Row 0 gives 99.0, and ticking row 1 adds 120 for 219.0. These totals include the charge
        // of 15: the switch to the charge of 8 below gives 219 − 15 + 8 = 212.0.
        assertEquals("99.0", screen.orderFee.getText().toString());
        tick(screen, 1);
        assertEquals("219.0", screen.orderFee.getText().toString());

        screen.findViewById(R.id.addressBtn).performClick();
        AddressActivity addresses = next(screen, AddressActivity.class);
        rowOf((ListView) addresses.findViewById(R.id.address_list), 1).performClick();
        // The address list's result code and intent are handed to OrderActivity by hand, because
        // Robolectric does not return them by itself.
        shadowOf(screen).receiveResult(new Intent(screen, AddressActivity.class), shadowOf(addresses).getResultCode(),
                shadowOf(addresses).getResultIntent());
        Screen.until(() -> "8".equals(text(screen, R.id.order_charge)));
        assertEquals("212.0", screen.orderFee.getText().toString());

        screen.findViewById(R.id.payBtn).performClick();
        Intent pay = next(screen, PayActivity.class).getIntent();
        assertEquals("ORDER", pay.getStringExtra("ORDER_TYPE"));
        Order order = (Order) pay.getSerializableExtra("ORDER_ITEM");
        // The order title joins the ticked prescriptions with "、". Order_Fee_Own is 212, and the
        // stored order keeps the chosen address.
        assertEquals("脾胃调理方、安神助眠方", order.getOrder_Title());
        assertEquals("212", order.getOrder_Fee_Own().toPlainString());
        assertEquals("浙江省", row("orders", order.getOrder_Id()).getAsJsonObject("useraddress").get("r1").getAsString());
    }

    @Test
    public void payingWithNoPrescriptionTickedOrNoAddressIsRefused() {
        logIn();
        // The orders are counted first, so the test can show that the refusals create no order.
        int orders = server.store.all("orders").size();
        OrderActivity screen = orders();
        screen.findViewById(R.id.payBtn).performClick();
        // With nothing ticked, the prescription toast comes first; ticking then reaches the
        // address check, since this test inserts no address.
        assertEquals("请选择支付处方", ShadowToast.getTextOfLatestToast());
        tick(screen, 0);
        screen.findViewById(R.id.payBtn).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, server.store.all("orders").size());
    }

    @Test
    public void aNewAccountGetsItsPrescriptionsWhenItFirstLooks() {
        JsonObject user = new JsonObject();
        user.addProperty("loginName", "13800000002");
        user.addProperty("password", "e9a5b934db6905019371cfe0d9a9ede8");
        user.addProperty("name", "王五");
        // A second account is put straight into the store; the test then logs in with the shared
        // PASSWORD.
        String id = server.store.insert("users", user).get("id").getAsString();
        logIn("13800000002", PASSWORD);
        orders();
        // Just loading the order list leaves this new account with two recipes on the server.
        assertEquals(2, server.store.where("recipes", "register_Id", id).size());
    }

    @Test
    public void aPaidPrescriptionOrderLeavesTheUnpaidListAndAwaitsDelivery() throws Exception {
        // Makes PayTask report success, so that PayActivity completes the payment.
        PayTask.setPaidForTest(true);
        logIn();
        address("a1", "浙江省", "杭州市", "西湖区", 1);
        OrderActivity screen = orders();
        Screen.until(() -> "8".equals(text(screen, R.id.order_charge)));
        tick(screen, 0);
        screen.findViewById(R.id.payBtn).performClick();
        PayActivity pay = next(screen, PayActivity.class);
        // The one ticked prescription, 84, plus the charge of 8 to 浙江省 gives an Order_Fee of 92.
        assertEquals("92", ((Order) pay.getIntent().getSerializableExtra("ORDER_ITEM")).getOrder_Fee().toPlainString());
        pay.findViewById(R.id.aliBtn).performClick();
        pay.findViewById(R.id.payBtn).performClick();
        // Once PayActivity has finished, the first stored recipe of "100" has pay_Status 1.
        Screen.until(pay::isFinishing);
        assertEquals(1, server.store.where("recipes", "register_Id", "100").get(0).get("pay_Status").getAsInt());
        JsonObject regId = new JsonObject();
        regId.addProperty("regId", "100");
        // The unpaid API still lists one recipe, the one that was not ticked.
        assertEquals(1, api("/api/pat/recipes/list/unpaid.json", regId).getAsJsonArray("list").size());

        // 待收货 lists it, newest first, with its delivery address
        UnCheckedActivity delivery = Robolectric.buildActivity(UnCheckedActivity.class).setup().get();
        ListView list = delivery.findViewById(R.id.uncheckList);
        Screen.until(() -> list.getAdapter().getCount() == 2);
        // The adapter builds row 0 directly, so no layout pass is needed.
        View order = list.getAdapter().getView(0, null, list);
        assertEquals("脾胃调理方", ((TextView) order.findViewById(R.id.order_title)).getText().toString());
        assertEquals("收货地址：浙江省 杭州市 西湖区 中山路1号", ((TextView) order.findViewById(R.id.order_address)).getText().toString());
    }
}
