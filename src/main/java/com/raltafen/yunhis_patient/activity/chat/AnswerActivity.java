/*
 * Edits the answer to one record question and saves it to the server. onCreate reads the EmrSheet
 * and Answer from the intent and fills the title and text fields. The save button copies the
 * edited text into the Answer and posts it along with the device info. On status 200 the activity
 * returns the question id as its result code and closes; otherwise it shows the server message or
 * a save-failed toast and stays open.
 */
package com.raltafen.yunhis_patient.activity.chat;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Answer;
import com.raltafen.yunhis_patient.bo.EmrSheet;
import com.google.gson.Gson;
import com.syvovex.loading.LoadingUtil;

import java.util.Map;

import org.json.JSONObject;

public class AnswerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Latest created instance, used as Context for the keyboard service, the loading dialog and
     * toasts.
     */
    private static BaseActivity instance;

    TextView answerTitleText;
    TextView saveBtn;
    EditText answerText;

    EmrSheet emrSheet;
    Answer answer;
    public static final String ANSWER_TEXT = "ANSWER_TEXT";
    InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);
        instance = this;
        imm = (InputMethodManager) getInstance().getSystemService(INPUT_METHOD_SERVICE);
        //返回按钮
        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        saveBtn = $(R.id.saveBtn);
        saveBtn.setOnClickListener(this);
        answerTitleText = $(R.id.answerTitleText);
        answerText = $(R.id.answerText);

        // run() is called directly rather than start(), so the keyboard request executes on the
        // main thread before the fields are filled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(answerText, InputMethodManager.RESULT_SHOWN);
            }
        }).run();

        emrSheet = (EmrSheet) getIntent().getSerializableExtra("EMRSHEET");
        // Both extras must be present; a missing ANSWER makes the next line throw inside onCreate.
        answer = (Answer) getIntent().getSerializableExtra("ANSWER");
        answerTitleText.setText(answer.getQuestion_Title());
        answerText.setText(answer.getAnswer_Content());
    }

    //保存回答
    public void saveAnswer() {
        try {
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }
            // The text is copied into answer before serialization, so the body carries the edited
            // content, and the object keeps it even if the request then fails.
            answer.setAnswer_Content(answerText.getText().toString());
            Map<String, Object> params = GlobalApp.getDeviceInfo();
            params.put("req", answer);
            JSONObject jsonParams = new JSONObject(new Gson().toJson(params));
            JsonObjectRequest myRequest = new JsonObjectRequest("http://clinic-server.example:8084//api/clinic/" + emrSheet.getClinic_Id() + "/emr/answer/update.json", jsonParams, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try {
                        int status = response.getInt("status");
                        if (status == 200) {
                            response.getJSONObject("object");
                            // The question id becomes the result code; parseInt throws on a
                            // non-numeric id, which the catch only logs, so the activity stays
                            // open.
                            setResult(Integer.parseInt(answer.getQuestion_Id()), null);
                            finish();
                        } else {
                            Toast.makeText(getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    Toast.makeText(getInstance(), "保存失败", Toast.LENGTH_SHORT).show();
                }
            });
            GlobalApp.addRequest(myRequest);
        } catch (Exception e) {
            // Reached only when building the request fails; no callback will run, so the dialog is
            // closed here.
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.saveBtn:
                saveAnswer();
                break;
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }
}
