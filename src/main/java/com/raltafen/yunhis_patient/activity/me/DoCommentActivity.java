/*
 * Shows a screen with a back button and a comment button; tapping the comment button opens a
 * dialog that asks for confirmation with DO_COMMENT_CONFIRM_MESSAGE and offers OK and Cancel
 * buttons.
 */
package com.raltafen.yunhis_patient.activity.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;

public class DoCommentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned in onCreate and returned by getInstance, which supplies the dialog's Context.
     */
    private static BaseActivity instance = null;

    static final String DO_COMMENT_CONFIRM_MESSAGE = "确认评价?";

    LinearLayout commentBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_comment);
        instance = this;

        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        commentBtn = $(R.id.commentBtn);
        commentBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.commentBtn:
                // getInstance() is this activity once onCreate has run, so the dialog is attached
                // to this screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(getInstance());
                builder.setTitle("提示");
                builder.setMessage(DO_COMMENT_CONFIRM_MESSAGE);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // create() builds the dialog and show() displays it; AlertDialog buttons dismiss
                // it after their listener runs.
                builder.create().show();
                break;
        }
    }

    public  static BaseActivity getInstance(){
        return instance;
    }
}
