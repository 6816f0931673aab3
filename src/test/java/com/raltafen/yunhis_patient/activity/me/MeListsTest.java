/*
 * Checks the lists and pages behind the Me screens: coupons reached from the 我 tab, ratings,
 * orders awaiting delivery, a resubmitted verification and two web pages. Each list fills after a
 * server load, so the tests wait with Screen.until for the expected row count before reading the
 * rows the adapter builds.
 */
package com.raltafen.yunhis_patient.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.activity.clinic.RateActivity;
import com.raltafen.yunhis_patient.activity.doctor.CouponActivity;
import com.raltafen.yunhis_patient.fragment.index.MeFragment;
import com.raltafen.yunhis_patient.util.DateUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.Store;

public class MeListsTest extends MeScreens {

    @Test
    public void couponsShowValueMinimumSpendAndExpiry() {
        // openMeTab logs in by itself, so this test has no logIn() call.
        MeFragment me = openMeTab();
        me.getView().findViewById(R.id.couponBtn).performClick();
        CouponActivity coupons = next(me.getActivity(), CouponActivity.class);
        ListView list = coupons.findViewById(R.id.couponList);
        Screen.until(() -> list.getAdapter().getCount() > 0);
        View first = rows(list).get(0);
        assertEquals("复诊优惠券", text(first, R.id.coupon_title));
        // The value and the minimum spend are shown with one decimal place, as "5.0" and "20.0".
        assertEquals("5.0", text(first, R.id.coupon_price));
        assertEquals("20.0", text(first, R.id.coupon_min_cost));
        // The expected expiry is formatted with the same DateUtil format, from the same
        // millisecond value the test expects the screen to show.
        assertEquals(DateUtil.dateFormat.format(new Date(1893456000000L)), text(first, R.id.coupon_expire));
        List<String> titles = new ArrayList<>();
        for (View row : rows(list)) {
            titles.add(text(row, R.id.coupon_title));
        }
        // Collecting every title checks which coupons the list keeps, not the order they appear
        // in.
        assertTrue(titles.contains("新用户问诊券"));
        // neither the expired one nor the used one
        assertFalse(titles.contains("义诊感谢券") || titles.contains("首单立减券"));
    }

    @Test
    public void ratingsAndOrdersAwaitingDelivery() {
        logIn();
        RateActivity rates = start(RateActivity.class, new Intent());
        ListView rateList = rates.findViewById(R.id.rateList);
        Screen.until(() -> rateList.getAdapter().getCount() == 2);
        // The first rating's name field carries the anonymous marker in place of a name.
        assertEquals("好（匿名）", text(rows(rateList).get(0), R.id.rate_name));
        assertEquals("李医生很耐心，调理后睡眠好多了。", text(rows(rateList).get(1), R.id.rate_content));

        UnCheckedActivity orders = start(UnCheckedActivity.class, new Intent());
        ListView orderList = orders.findViewById(R.id.uncheckList);
        // the received order is not listed
        Screen.until(() -> orderList.getAdapter().getCount() == 1);
        View order = rows(orderList).get(0);
        assertEquals("健脾养心方（七剂）", text(order, R.id.order_title));
        // The logistics line joins the company, the tracking number and the current location into
        // one text. The address line joins the region and the street.
        assertEquals("物流：顺丰速运 SF1234567890，当前：北京转运中心", text(order, R.id.order_logistics));
        assertEquals("收货地址：北京市 北京市 朝阳区 幸福路1号", text(order, R.id.order_address));
    }

    @Test
    public void refusedVerificationIsSentAgainAndThenPending() {
        logIn();
        JsonObject refused = new JsonObject();
        refused.addProperty("user_Id", "100");
        refused.addProperty("name", "张三");
        refused.addProperty("id_Card", "110105199001011234");
        // Status 2 is the refused state, which the screen must show as soon as it opens.
        refused.addProperty("status", 2);
        server.store.insert("qualifies", refused);
        QualifyActivity qualify = start(QualifyActivity.class, new Intent());
        Screen.until(() -> "未通过，请重新提交".equals(text(qualify, R.id.qualifyStatus)));
        EditText idCard = qualify.findViewById(R.id.qualifyIdCard);
        // This is 17 characters, one short of the 18 the seeded ID has, so the screen refuses it.
        idCard.setText("11010519900101123");
        qualify.findViewById(R.id.submitBtn).performClick();
        untilToast("请输入正确的身份证号");

        // This is 18 characters ending in a lowercase x; it is accepted and stored with an
        // uppercase X.
        idCard.setText("11010519900101123x");
        qualify.findViewById(R.id.submitBtn).performClick();
        untilToast("提交成功");
        assertEquals("审核中", text(qualify, R.id.qualifyStatus));
        assertFalse(idCard.isEnabled());
        // After a successful submit the form locks: the ID field is disabled and the submit button
        // is gone.
        assertEquals(View.GONE, qualify.findViewById(R.id.submitBtn).getVisibility());
        List<JsonObject> rows = server.store.where("qualifies", "user_Id", "100");
        // There is still one row, so the resubmission updated the refused record, which is now set
        // back to status "0" and shown as pending.
        assertEquals(1, rows.size());
        assertEquals("0", Store.str(rows.get(0), "status"));
        assertEquals("11010519900101123X", Store.str(rows.get(0), "id_Card"));
    }

    @Test
    public void aboutUsAndInstructionsLoadTheirPages() throws Exception {
        logIn();
        AboutUsActivity about = start(AboutUsActivity.class, new Intent());
        // This checks the URL the WebView loaded; page() then fetches the same path over HTTP to
        // check what the server sends back.
        assertTrue(shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/page/pat/about"));
        assertTrue(page("/page/pat/about").contains("<h3>关于我们</h3>"));
        InstructionActivity instruction = start(InstructionActivity.class, new Intent());
        assertTrue(shadowOf((WebView) instruction.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/page/pat/serv"));
        assertTrue(page("/page/pat/serv").contains("<h3>服务说明</h3>"));
    }
}
