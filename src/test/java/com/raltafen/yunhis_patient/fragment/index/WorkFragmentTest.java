/*
 * Checks the workbench fragment's icon grid against the screens its icons open. A blank host
 * activity holds the fragment, and each icon is clicked in turn through helpers inherited from
 * DoctorSide. After each click, the helper `started` is asked about the screen paired with that
 * icon.
 */
package com.raltafen.yunhis_patient.fragment.index;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BlankActivity;
import com.raltafen.yunhis_patient.activity.index.ArticleActivity;
import com.raltafen.yunhis_patient.activity.patient.InquiryListMineActivity;
import com.raltafen.yunhis_patient.activity.work.ChargeSettingActivity;
import com.raltafen.yunhis_patient.activity.work.DoctorSide;
import com.raltafen.yunhis_patient.activity.work.MedicalRecordTemplateActivity;
import com.raltafen.yunhis_patient.activity.work.PlanActivity;
import com.raltafen.yunhis_patient.activity.work.PrescriptionListActivity;
import com.raltafen.yunhis_patient.activity.work.QuickReplyActivity;
import com.raltafen.yunhis_patient.activity.work.TeamListActivity;

import org.junit.Test;

public class WorkFragmentTest extends DoctorSide {

    /** No screen of this build hosts the workbench; a blank screen holds it here. */
    @Test
    public void eachIconOpensItsScreen() {
        BlankActivity host = open(BlankActivity.class);
        // commitNow adds the fragment synchronously, so its icons exist before the first click. A
        // plain commit would leave them unattached at that point.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, WorkFragment.newInstance()).commitNow();
        // icons and screens are parallel arrays: icons[i] must open screens[i]. A new icon needs
        // its screen inserted at the same index, or every later pair is checked against the wrong
        // screen.
        int[] icons = {R.id.icon_team_list, R.id.icon_prescription_template, R.id.icon_charge_setting, R.id.icon_medical_record_template,
                R.id.icon_inquiry_list, R.id.icon_plan, R.id.icon_article, R.id.icon_quick_reply};
        Class<?>[] screens = {TeamListActivity.class, PrescriptionListActivity.class, ChargeSettingActivity.class,
                MedicalRecordTemplateActivity.class, InquiryListMineActivity.class, PlanActivity.class, ArticleActivity.class,
                QuickReplyActivity.class};
        for (int i = 0; i < icons.length; i++) {
            click(host, icons[i]);
            // asSubclass throws ClassCastException if a class that is not an Activity is put into
            // screens.
            started(host, screens[i].asSubclass(android.app.Activity.class));
        }
    }
}
