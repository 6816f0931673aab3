/*
 * Lets the user edit a piece of text and hands it back to the screen that opened this one. The
 * current value arrives in the TEXT extra and fills the editor. Confirming returns the edited text
 * under the same TEXT key with result code FOLLOW_UP_INPUT_TEXT, while back closes the screen
 * without setting a result.
 */
package com.raltafen.yunhis_patient.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;

public class FollowUpInputTextActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result code set only on confirm; back leaves the default cancelled code.
     */
    public static final int FOLLOW_UP_INPUT_TEXT = 30;
    public static final String TEXT = "TEXT";

    EditText editText;
    TextView confirmBtn;
    private static BaseActivity instance;
    String lastInput;
    InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up_input_text);

        instance = this;

        lastInput = getIntent().getStringExtra(TEXT);

        imm = (InputMethodManager) getInstance().getSystemService(INPUT_METHOD_SERVICE);

        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        confirmBtn = $(R.id.confirmBtn);
        confirmBtn.setOnClickListener(this);
        editText = $(R.id.editText);
        // A missing extra gives null, which TextView shows as empty text.
        editText.setText(lastInput);

        // Asks for the soft keyboard at once, so the user can type without first tapping the
        // field.
        imm.showSoftInput(editText, 2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.confirmBtn:
                Intent intent = new Intent();
                // The text is returned as typed, even when it is empty.
                intent.putExtra(TEXT, editText.getText().toString());
                setResult(FOLLOW_UP_INPUT_TEXT, intent);
                finish();
                break;
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }

}
