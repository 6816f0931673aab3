/*
 * Declares an empty activity with no layout or behavior of its own.
 */
package com.raltafen.yunhis_patient.activity.demo;

import android.app.Activity;

public class CalendarActivity extends Activity {
}
