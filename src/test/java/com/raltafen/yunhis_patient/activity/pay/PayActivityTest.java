/*
 * Exercises the payment screen for booked clinic, volunteer and drug orders. It covers the pay-way
 * choice, the free-pay path, the deadline check and the automatic close at the deadline. book and
 * order come from BookingTest. Whether PayTask reports a payment is set by a static test flag. The
 * @After step resets that flag, so a paid state does not carry over into the next test.
 */
package com.raltafen.yunhis_patient.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.activity.clinic.BookingTest;
import com.raltafen.yunhis_patient.activity.clinic.ClinicActivity;
import com.raltafen.yunhis_patient.bo.Order;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

public class PayActivityTest extends BookingTest {

    @After
    public void unpaid() {
        PayTask.setPaidForTest(false);
    }

    /**
     * Builds the screen with the order and the CLINIC order type.
     */
    private PayActivity pay(Order order) {
        return Robolectric.buildActivity(PayActivity.class, new Intent()
                .putExtra(PayActivity.ORDER_ITEM, order).putExtra(PayActivity.ORDER_TYPE, PayActivity.CLINIC)).setup().get();
    }

    /**
     * Chooses the ali pay way before pressing pay; without a chosen way the pay button has nothing
     * to pay with.
     */
    private PayActivity payByAlipay(JsonObject row) {
        PayActivity pay = pay(order(row));
        pay.findViewById(R.id.aliBtn).performClick();
        pay.findViewById(R.id.payBtn).performClick();
        return pay;
    }

    @Test
    public void alipayNotPaidSaysSoAndTheOrderStaysUnpaid() throws Exception {
        JsonObject row = book("clinic", "cp1");
        PayActivity pay = payByAlipay(row);
        // A booking made with cp1 shows a pay of 30 and a discount of 10.
        assertEquals("30", text(pay, R.id.orderPay));
        assertEquals("10", text(pay, R.id.orderDiscount));
        Screen.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the pay button is enabled again, so the user can retry, and the booked
        // row keeps pay_Status 0.
        assertTrue(pay.findViewById(R.id.payBtn).isEnabled());
        assertEquals(0, row.get("pay_Status").getAsInt());
    }

    @Test
    public void alipayPaidSaysSoAndAlipaysNoticeMarksTheOrderPaid() throws Exception {
        PayTask.setPaidForTest(true);
        JsonObject row = book("clinic", null);
        PayActivity pay = payByAlipay(row);
        Screen.until(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pay.isFinishing());
        assertEquals(PayActivity.PAY_ACTIVITY, shadowOf(pay).getResultCode());
        // The order is read back from the store by its id and now has pay_Status 1. The clinic it
        // belongs to has status 17.
        assertEquals(1, row("orders", row.get("id").getAsString()).get("pay_Status").getAsInt());
        assertEquals(17, row("clinics", row.get("clinic_Id").getAsString()).get("status").getAsInt());
    }

    @Test
    public void weChatWithoutTheAppIsRefused() throws Exception {
        PayActivity pay = pay(order(book("clinic", null)));
        pay.findViewById(R.id.wechatBtn).performClick();
        // No WeChat app is installed in the test environment, so the choice is refused and the
        // radio stays unchecked.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) pay.findViewById(R.id.wechatRadio)).isChecked());
    }

    @Test
    public void aFreeOrderIsPaidWithoutAPayWay() throws Exception {
        JsonObject row = book("volunteer", null);
        PayActivity pay = pay(order(row));
        // A volunteer booking hides the pay-way area entirely.
        assertEquals(View.GONE, pay.findViewById(R.id.payArea).getVisibility());
        pay.findViewById(R.id.freePayBtn).performClick();
        Screen.until(pay::isFinishing);
        assertEquals(1, row("orders", row.get("id").getAsString()).get("pay_Status").getAsInt());
    }

    @Test
    public void aDrugOrderFreeToThePatientIsPaidWithoutAPayWay() throws Exception {
        JsonObject row = book("volunteer", null);
        // With the own fee at 0.00 and the ORDER type, the free-pay button is offered for a drug
        // order.
        row.addProperty("order_Fee_Own", "0.00");
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent()
                .putExtra(PayActivity.ORDER_ITEM, order(row)).putExtra(PayActivity.ORDER_TYPE, PayActivity.ORDER)).setup().get();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.freePayBtn).getVisibility());
        pay.findViewById(R.id.freePayBtn).performClick();
        Screen.until(() -> row("orders", row.get("id").getAsString()).get("pay_Status").getAsInt() == 1);
    }

    @Test
    public void anOrderPastItsDeadlineIsRefused() throws Exception {
        JsonObject row = book("clinic", null);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The deadline is cut to whole seconds by a format and parse round trip, because ch_Time
        // keeps no milliseconds. For example, now at 0.700 s into a second plus 3000 ms gives
        // 3.700 s, which becomes 3.000 s.
        Date deadline = format.parse(format.format(new Date(System.currentTimeMillis() + 3000)));
        row.addProperty("ch_Time", format.format(deadline));
        PayActivity pay = pay(order(row));
        // Sleeps until 100 ms after that deadline; in the example that is about 2400 ms. Math.max
        // keeps the sleep time from going negative.
        Thread.sleep(Math.max(0, deadline.getTime() - System.currentTimeMillis() + 100));
        pay.findViewById(R.id.aliBtn).performClick();
        pay.findViewById(R.id.payBtn).performClick();
        assertEquals("订单已超时", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNewOrdersPayScreenClosesAtItsDeadline() throws Exception {
        ReflectionHelpers.setStaticField(ClinicActivity.class, "instance", null);
        PayActivity pay = pay(order(book("clinic", null)));
        // Moves the main looper's clock 31 minutes ahead without really waiting. Messages due
        // before then run, and the screen has closed by the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertTrue(pay.isFinishing());
    }
}
