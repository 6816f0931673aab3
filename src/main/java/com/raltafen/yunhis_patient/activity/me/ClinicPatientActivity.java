/*
 * Shows the clinic-patient screen, whose back button finishes it and whose add button opens
 * ClinicPatientEditActivity.
 */
package com.raltafen.yunhis_patient.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;

public class ClinicPatientActivity extends BaseActivity implements View.OnClickListener {
  TextView addBtn;
  /**
   * Set in onCreate and used by getInstance as the Context for starting the edit screen; a newer
   * instance of this screen replaces it.
   */
  private static BaseActivity instance;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_clinic_patient);
    instance = this;
    backBtn = (LinearLayout) $(R.id.back_btn);
    backBtn.setOnClickListener(this);

    addBtn = (TextView) $(R.id.addBtn);
    addBtn.setOnClickListener(this);

  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.back_btn:
        finish();
        break;
      case R.id.addBtn:
        // Starts a new edit screen on top, so going back from it returns here.
        startActivity(new Intent(getInstance(), ClinicPatientEditActivity.class));
        break;

    }
  }

  public static BaseActivity getInstance() {
    return instance;
  }

}
