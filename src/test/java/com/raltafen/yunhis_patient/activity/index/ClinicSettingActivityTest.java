/*
 * Edits a doctor's consultation days and hours on the clinic-setting screen and checks the row
 * saved in the store. The activity is built without being set up, its openClinicSetting and
 * validTime fields are assigned, and only then is setup run, so the lifecycle sees those values.
 * pickTime opens the time dialog for a field, sets a time and confirms it. A start time later than
 * the end time is rejected with a toast.
 */
package com.raltafen.yunhis_patient.activity.index;

import static org.junit.Assert.assertEquals;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.activity.work.DoctorSide;
import com.raltafen.yunhis_patient.bo.Setting;
import com.raltafen.yunhis_patient.bo.ValidTime;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

public class ClinicSettingActivityTest extends DoctorSide {

    /** Nothing in the code gives the screen the setting it shows, so the test hands it the seeded one. */
    @Test
    public void saveTheConsultationDaysAndHours() {
        // buildActivity alone creates the instance without running its lifecycle. That is what
        // allows the fields to be set before setup.
        ActivityController<ClinicSettingActivity> screen = Robolectric.buildActivity(ClinicSettingActivity.class);
        ClinicSettingActivity clinic = screen.get();
        clinic.openClinicSetting = new Setting();
        clinic.openClinicSetting.setId("st3");
        clinic.openClinicSetting.setRange_Equal(1);
        clinic.validTime = new ValidTime();
        clinic.validTime.setD1(1);
        clinic.validTime.setStart_Time("08:00");
        clinic.validTime.setEnd_Time("17:00");
        screen.setup();

        // 18:00 is later than the 17:00 end, so it is rejected. 09:30 is then accepted.
        pickTime(clinic, R.id.startTime, 18, 0);
        untilToast("开始时间不可晚于结束时间");
        pickTime(clinic, R.id.startTime, 9, 30);
        // Turning the switch off is saved as range_Equal "0".
        clinic.switchBtn.setChecked(false);
        ((CheckBox) clinic.findViewById(R.id.dayCheck_6)).setChecked(true);
        click(clinic, R.id.saveBtn);
        Screen.until(clinic::isFinishing);
        JsonObject row = server.store.find("settings", "id", "st3");
        assertEquals("0", Store.str(row, "range_Equal"));
        JsonObject days = row.getAsJsonObject("validtime");
        // d1 stays 1 from the given setting, d2 was never checked and is 0, d6 was checked and is
        // 1, the start time changed and the end time did not.
        assertEquals("1 0 1 09:30 17:00", Store.str(days, "d1") + " " + Store.str(days, "d2") + " " + Store.str(days, "d6")
                + " " + Store.str(days, "start_Time") + " " + Store.str(days, "end_Time"));
    }

    private static void pickTime(ClinicSettingActivity clinic, int field, int hour, int minute) {
        click(clinic, field);
        // The latest dialog is the one the field's click just opened.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
