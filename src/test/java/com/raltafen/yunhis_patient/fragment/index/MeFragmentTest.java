/*
 * Tests the patient's Me tab, opened through inherited helpers with the seeded patient, user 100,
 * logged in. The header shows the user's name, the cards list that same user, and the coupon count
 * is checked against a number computed from the store. Each button and icon is then clicked in
 * turn and must start its own screen. Customer service shows a confirmation with the phone number
 * and, on OK, starts a phone call.
 */
package com.raltafen.yunhis_patient.fragment.index;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.activity.clinic.DoctorActivity;
import com.raltafen.yunhis_patient.activity.clinic.FollowActivity;
import com.raltafen.yunhis_patient.activity.clinic.OrderActivity;
import com.raltafen.yunhis_patient.activity.clinic.RateActivity;
import com.raltafen.yunhis_patient.activity.doctor.CouponActivity;
import com.raltafen.yunhis_patient.activity.index.MyMessageActivity;
import com.raltafen.yunhis_patient.activity.me.AboutUsActivity;
import com.raltafen.yunhis_patient.activity.me.AddressActivity;
import com.raltafen.yunhis_patient.activity.me.ClinicRecordActivity;
import com.raltafen.yunhis_patient.activity.me.CutInListActivity;
import com.raltafen.yunhis_patient.activity.me.HealthRecordActivity;
import com.raltafen.yunhis_patient.activity.me.HistoryRecordActivity;
import com.raltafen.yunhis_patient.activity.me.MeInfoActivity;
import com.raltafen.yunhis_patient.activity.me.MeScreens;
import com.raltafen.yunhis_patient.activity.me.UnCheckedActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Store;

public class MeFragmentTest extends MeScreens {

    @Test
    public void showsTheUserTheCardsAndCouponCountAndOpensEachScreen() {
        MeFragment me = openMeTab();
        View view = me.getView();
        assertEquals("张三", text(view, R.id.doctorName));
        assertEquals(Collections.singleton("张三"), cards(me));
        // the seeded coupons less the expired and used ones
        long usable = server.store.where("coupons", "user_Id", "100").stream()
                .filter(c -> !"used".equals(Store.str(c, "status")) && c.get("rule_Valid_Time").getAsLong() > System.currentTimeMillis())
                .count();
        // The expected count is computed when the test runs because expiry depends on the clock.
        // For example, a seeded coupon whose rule_Valid_Time is already past is left out, just
        // like one marked used.
        assertEquals(String.valueOf(usable), text(view, R.id.couponBtn_number));

        // Insertion order keeps the clicks in the listed order. meInfoBtn and postImage both lead
        // to MeInfoActivity.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.meInfoBtn, MeInfoActivity.class);
        screens.put(R.id.postImage, MeInfoActivity.class);
        screens.put(R.id.couponBtn, CouponActivity.class);
        screens.put(R.id.messageBtn, MyMessageActivity.class);
        screens.put(R.id.healthRecordBtn, HealthRecordActivity.class);
        screens.put(R.id.addressBtn, AddressActivity.class);
        screens.put(R.id.aboutUsBtn, AboutUsActivity.class);
        screens.put(R.id.icon_follow, FollowActivity.class);
        screens.put(R.id.icon_doctor, DoctorActivity.class);
        screens.put(R.id.icon_order, OrderActivity.class);
        screens.put(R.id.icon_rate, RateActivity.class);
        screens.put(R.id.icon_unchecked, UnCheckedActivity.class);
        screens.put(R.id.icon_history, HistoryRecordActivity.class);
        screens.put(R.id.icon_clinic, ClinicRecordActivity.class);
        screens.put(R.id.icon_cut_in, CutInListActivity.class);
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            view.findViewById(screen.getKey()).performClick();
            // getNextStartedActivity removes the Intent it returns, so each pass of the loop reads
            // only the Intent started by its own click.
            Intent intent = shadowOf(me.getActivity()).getNextStartedActivity();
            assertEquals(screen.getValue().getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void customerServiceAsksThenDials() {
        MeFragment me = openMeTab();
        me.getView().findViewById(R.id.customServiceBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog shows the number with its dash, and the dialed URI drops it.
        assertEquals("确认拨打010-12345678？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending work so that the call Intent has been started before it is read.
        Screen.idle(0);
        Intent call = shadowOf(me.getActivity()).getNextStartedActivity();
        // ACTION_CALL places the call directly, so the in-app confirmation is the only step before
        // dialing.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01012345678", call.getDataString());
    }
}
