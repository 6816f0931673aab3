/*
 * Checks that the record template screen shows 17 tabs, one per section, with the chief complaint
 * first and the TCM syndrome differentiation last.
 */
package com.raltafen.yunhis_patient.activity.work;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;

import com.raltafen.yunhis_patient.R;

import org.junit.Test;

public class MedicalRecordTemplateActivityTest extends DoctorSide {

    @Test
    public void oneTabPerSectionOfTheRecord() {
        TabLayout tabs = open(MedicalRecordTemplateActivity.class).findViewById(R.id.mTabLayout);
        assertEquals(17, tabs.getTabCount());
        assertEquals("主诉 中医辨证", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(16).getText());
    }
}
