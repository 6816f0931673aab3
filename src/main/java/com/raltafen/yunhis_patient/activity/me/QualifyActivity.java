/*
 * Real-name verification screen. It shows the name, ID number and review status that the server
 * holds for the current user, and allows a submission when nothing is on file or the last attempt
 * failed. onCreate pre-fills the logged-in user's name, sets the not-verified state, then
 * getQualify queries the server. The query and the submission both go through post, whose success
 * path hands object.qualify to showQualify, so the form mirrors the server's latest record.
 * initStatus picks the label and decides whether the fields and the submit button are usable.
 */
package com.raltafen.yunhis_patient.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.syvovex.loading.LoadingUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 资质认证（实名认证）：显示当前用户提交的真实姓名、身份证号和审核状态；未提交或未通过时可填写提交
 */
public class QualifyActivity extends BaseActivity implements View.OnClickListener {

    /** 审核状态（0：待审核 1：已通过 2：未通过），没有记录为未认证 **/
    public static final int STATUS_NONE = -1;
    /**
     * These values match the status field of the server's qualify record; STATUS_NONE is used when
     * there is no record.
     */
    public static final int STATUS_UNREVIEW = 0;
    public static final int STATUS_PASSED = 1;
    public static final int STATUS_FAILED = 2;

    private static BaseActivity instance;

    TextView statusText;
    EditText nameText;
    EditText idCardText;
    TextView submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qualify);

        instance = this;

        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        statusText = (TextView) $(R.id.qualifyStatus);
        nameText = (EditText) $(R.id.qualifyName);
        idCardText = (EditText) $(R.id.qualifyIdCard);
        submitBtn = (TextView) $(R.id.submitBtn);
        submitBtn.setOnClickListener(this);

        // Pre-fill only. A qualify record from the server overwrites the name, and a reply without
        // one leaves it as it is.
        if (GlobalApp.getUser_2() != null) {
            nameText.setText(GlobalApp.getUser_2().getName());
        }
        initStatus(STATUS_NONE);

        getQualify();
    }

    /**
     * 按审核状态显示：待审核、已通过时只读
     */
    public void initStatus(int status) {
        // Example: status 2 shows the resubmit prompt and leaves the form editable, while status 0
        // shows the in-review text and locks it.
        switch (status) {
            case STATUS_UNREVIEW:
                statusText.setText("审核中");
                break;
            case STATUS_PASSED:
                statusText.setText("已认证");
                break;
            case STATUS_FAILED:
                statusText.setText("未通过，请重新提交");
                break;
            default:
                statusText.setText("未认证");
                break;
        }
        // Only NONE and FAILED allow editing. An unknown status such as 5 shows the not-verified
        // text yet leaves the form read-only with no submit button.
        boolean editable = status == STATUS_NONE || status == STATUS_FAILED;
        nameText.setEnabled(editable);
        idCardText.setEnabled(editable);
        submitBtn.setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示服务器返回的认证信息（object.qualify），没有则为未认证
     */
    public void showQualify(JSONObject object) {
        // A null object or a missing qualify key resets to STATUS_NONE and leaves the field
        // contents untouched.
        JSONObject qualify = object == null ? null : object.optJSONObject("qualify");
        if (qualify == null) {
            initStatus(STATUS_NONE);
            return;
        }
        nameText.setText(qualify.optString("name"));
        idCardText.setText(qualify.optString("id_Card"));
        // A record without a status field counts as STATUS_NONE, so the form stays editable.
        initStatus(qualify.optInt("status", STATUS_NONE));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.submitBtn:
                submit();
                break;
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }

    /**
     * 查询认证信息
     */
    public void getQualify() {
        Map<String, Object> req = new HashMap<>();
        // The user id is null when no user is logged in (see GlobalApp.getUserId_2).
        req.put("id", GlobalApp.getUserId_2());
        post("http://www.clinic-server.example:8084//api/pat/info/qualify/get.json", req, false);
    }

    /**
     * 提交认证
     */
    public void submit() {
        String name = nameText.getText().toString().trim();
        String idCard = idCardText.getText().toString().trim();
        if (name.equals("")) {
            Toast.makeText(getInstance(), "请输入真实姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        // Accepts exactly 18 characters: 17 digits, then a digit or X in either case. For example,
        // seventeen digits followed by x passes, and seventeen digits alone fail.
        if (!idCard.matches("\\d{17}[\\dXx]")) {
            Toast.makeText(getInstance(), "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> req = new HashMap<>();
        req.put("user_Id", GlobalApp.getUserId_2());
        req.put("name", name);
        // Upper-cased so that a trailing x is sent as X.
        req.put("id_Card", idCard.toUpperCase());
        post("http://www.clinic-server.example:8084//api/pat/info/qualify/post.json", req, true);
    }

    /**
     * isSubmit controls only the success toast; both the query and the submission refresh the form
     * from the reply.
     */
    private void post(String url, Map<String, Object> req, final boolean isSubmit) {
        try {
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }

            // getDeviceInfo returns a fresh map, so adding req here does not touch any other
            // request.
            Map<String, Object> reqMap = GlobalApp.getDeviceInfo();
            reqMap.put("req", req);

            JSONObject params = new JSONObject(new Gson().toJson(reqMap));
            GlobalApp.addRequest(new JsonObjectRequest(url, params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The dialog closes before parsing, so a bad reply cannot leave it
                            // open.
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            try {
                                if (response.getInt("status") == 200) {
                                    // After a submission, the form takes whatever status the
                                    // reply's record carries; it stays locked unless that status
                                    // is NONE or FAILED.
                                    showQualify(response.optJSONObject("object"));
                                    if (isSubmit) {
                                        Toast.makeText(getInstance(), "提交成功", Toast.LENGTH_SHORT).show();
                                    }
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
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            error.printStackTrace();
                        }
                    }
            ));
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }
}
