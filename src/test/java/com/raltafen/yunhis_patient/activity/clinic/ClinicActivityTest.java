/*
 * Tests the list of unpaid consultations. It covers booked orders shown with their type, title,
 * price and countdown, an order whose payment time runs out dropping from the list, and cancelling
 * an order. Orders are booked through BookingTest.book against the test server; ClinicActivity is
 * then built, and rowOf waits for the server's answer to fill its ListView.
 */
package com.raltafen.yunhis_patient.activity.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.activity.pay.PayActivity;
import com.raltafen.yunhis_patient.bo.Order;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

public class ClinicActivityTest extends BookingTest {

    private static String field(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidOrdersAreListedWithTheirCountdownAndOpenPay() throws Exception {
        logIn();
        JsonObject clinic = book("clinic", "cp1");
        // The couponed clinic booking is made first and the volunteer one second; the list shows
        // the newest first, so the volunteer booking is row 0.
        book("volunteer", null);
        ClinicActivity screen = Robolectric.buildActivity(ClinicActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.clinicList);
        View newest = rowOf(list, 0);
        assertEquals("义诊", field(newest, R.id.clinic_type));
        View first = rowOf(list, 1);
        assertEquals("图文问诊-赵志强", field(first, R.id.clinic_title));
        assertEquals("图文问诊", field(first, R.id.clinic_type));
        // The clinic booking made with coupon cp1 is shown at a price of 30.
        assertEquals("30", field(first, R.id.clinic_price));
        // Waits until the minute field reads 29, which shows that the countdown timer is running.
        Screen.until(() -> "29".equals(field(first, R.id.countdownMinute)));

        first.performClick();
        // Tapping the row opens PayActivity with ORDER_TYPE "CLINIC" and an Order that carries
        // this booking's order_Id.
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("CLINIC", pay.getStringExtra("ORDER_TYPE"));
        assertEquals(clinic.get("order_Id").getAsString(), ((Order) pay.getSerializableExtra("ORDER_ITEM")).getOrder_Id());
    }

    @Test
    public void anOrderRunningOutLeavesTheListOpenAndDropsOutOfIt() throws Exception {
        logIn();
        JsonObject order = book("clinic", null);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatting and reparsing drops the milliseconds, so the deadline equals exactly what
        // ch_Time will hold: about three seconds from now, to the second.
        Date deadline = format.parse(format.format(new Date(System.currentTimeMillis() + 3000)));
        // The stored order's payment deadline is changed before the screen loads its list.
        row("orders", order.get("id").getAsString()).addProperty("ch_Time", format.format(deadline));
        ClinicActivity screen = Robolectric.buildActivity(ClinicActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.clinicList);
        rowOf(list, 0);
        // Sleeps on the wall clock until 100 ms past the deadline, because ch_Time was derived
        // from System.currentTimeMillis(); idling the looper for 4 s then runs the pending
        // countdown ticks.
        Thread.sleep(Math.max(0, deadline.getTime() - System.currentTimeMillis() + 100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Screen.until(() -> list.getAdapter().getCount() == 0);
        // The expired order leaves the list while the activity itself stays open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void cancellingRemovesTheOrderAndGivesTheCouponBack() throws Exception {
        logIn();
        JsonObject order = book("clinic", "cp1");
        ClinicActivity screen = Robolectric.buildActivity(ClinicActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.clinicList);
        rowOf(list, 0).findViewById(R.id.cancelBtn).performClick();
        // Cancelling asks for confirmation first; the positive button confirms it.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认取消该订单吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.until(() -> list.getAdapter().getCount() == 0);
        assertEquals("暂无订单数据", text(screen, R.id.listview_placeholder_text));
        // After cancelling, the server holds order_Status 0 for the order, and coupon cp1 is back
        // to "unused".
        assertEquals(0, row("orders", order.get("id").getAsString()).get("order_Status").getAsInt());
        assertEquals("unused", row("coupons", "cp1").get("status").getAsString());
    }
}
