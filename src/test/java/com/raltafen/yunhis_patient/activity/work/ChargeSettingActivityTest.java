/*
 * Drives the doctor's fee settings screen against the test server. The consultation price and the
 * free follow-up period are each chosen on a separate option screen, whose result is handed back
 * to this screen. The volunteer period's start and end dates are picked in date dialogs. Each
 * change is checked on screen and in the server's store. A date pick that would put the start
 * after the end must be refused with a toast and leave the stored value unchanged. A user id that
 * matches no doctor gets a doctor-not-found toast.
 */
package com.raltafen.yunhis_patient.activity.work;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.app.GlobalApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import backend.Store;

public class ChargeSettingActivityTest extends DoctorSide {

    @Test
    public void pickAPriceAndAFollowUpTime() {
        ChargeSettingActivity charge = open(ChargeSettingActivity.class);
        untilShows(charge, "50.0");
        click(charge, R.id.firstText);
        // The click only records the started Intent. The option screen is built from that Intent
        // by hand, and its result is fed back with giveBack.
        Intent request = started(charge, ChangeSettingDoubleActivity.class);
        ChangeSettingDoubleActivity prices = open(ChangeSettingDoubleActivity.class, request);
        clickRow(prices.findViewById(R.id.option_list), "80.0");
        giveBack(charge, request, prices);
        untilShows(charge, "80.0");
        // The price is kept in the first service entry of the logged-in doctor's row in the
        // doctors table.
        JsonObject clinic = server.store.find("doctors", "user_Id", DOCTOR).getAsJsonArray("srvs").get(0).getAsJsonObject();
        assertEquals(80, clinic.get("price").getAsInt());

        click(charge, R.id.freeFollowUpText);
        request = started(charge, ChangeSettingIntActivity.class);
        ChangeSettingIntActivity times = open(ChangeSettingIntActivity.class, request);
        clickRow(times.findViewById(R.id.option_list), "14");
        giveBack(charge, request, times);
        // The follow-up period is stored in settings row st2, so the test waits for the save to
        // reach the server before it checks the screen.
        Screen.until(() -> "14".equals(Store.str(server.store.find("settings", "id", "st2"), "range_Equal")));
        untilShows(charge, "14");
    }

    @Test
    public void volunteerDatesMustKeepTheirOrder() {
        ChargeSettingActivity charge = open(ChargeSettingActivity.class);
        // Waiting for the seeded end date confirms that the settings have loaded before any date
        // is picked.
        untilShows(charge, "2025/12/31");
        JsonObject volunteer = server.store.find("settings", "id", "st1");
        // a refused date is not kept: the next pick is checked against the saved one
        pickDate(charge, R.id.startDate, 2026, 1, 1);
        untilToast("开始日期不能晚于结束日期");
        // The stored start still holds its seeded value, so the refused start was not saved.
        assertEquals(1735689600000L, volunteer.get("valid_Time_Start").getAsLong());
        // updateDate counts months from 0, so month 0 is January. This picks 2026-01-15 as the
        // end, which is accepted because it stays after the start.
        pickDate(charge, R.id.endDate, 2026, 0, 15);
        // Date(String) parses the text as local midnight, and the stored end must equal that value
        // exactly.
        Screen.until(() -> volunteer.get("valid_Time_End").getAsLong() == new Date("2026/1/15").getTime());
        untilShows(charge, "2026/01/15");

        // Month 5 is June. An end of 2024-06-01 falls before the start, so it is refused with the
        // toast below and the stored end stays 2026-01-15.
        pickDate(charge, R.id.endDate, 2024, 5, 1);
        untilToast("结束日期不能早于开始日期");
        assertEquals(new Date("2026/1/15").getTime(), volunteer.get("valid_Time_End").getAsLong());
        // A start of 2025-06-01 is accepted because it is checked against the saved end,
        // 2026-01-15, not against the refused one.
        pickDate(charge, R.id.startDate, 2025, 5, 1);
        Screen.until(() -> volunteer.get("valid_Time_Start").getAsLong() == new Date("2025/6/1").getTime());
    }

    @Test
    public void onlyADoctorHasFeeSettings() {
        // Id 100 belongs to no doctor in the store, so loading the settings ends in the
        // doctor-not-found toast.
        GlobalApp.getUser_2().setId("100");
        open(ChargeSettingActivity.class);
        untilToast("医生不存在");
    }

    /**
     * Opens the date dialog behind the given field, sets the date with the month counted from 0,
     * and presses OK as a user would.
     */
    private static void pickDate(ChargeSettingActivity charge, int field, int year, int month, int day) {
        click(charge, field);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
