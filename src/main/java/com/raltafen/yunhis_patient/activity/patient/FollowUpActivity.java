/*
 * Builds a follow-up message screen from the current user's grouped patient list. On creation it
 * requests the groups and renders each one as a collapsible block of selectable patient rows. The
 * inquiry, article and text areas each open a picker screen with request code 0. onActivityResult
 * tells the returned choices apart by result code, stores them in inquiryForm, article or text,
 * and shows their titles. Selected patients collect in patients, and patientItemView keeps rows
 * for the same patient in different groups in step. The static instance serves as the Context for
 * dialogs, inflaters, toasts and intents.
 */
package com.raltafen.yunhis_patient.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Article;
import com.raltafen.yunhis_patient.bo.Follower;
import com.raltafen.yunhis_patient.bo.Group;
import com.raltafen.yunhis_patient.bo.InquiryForm;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// 随访计划界面
public class FollowUpActivity extends BaseActivity implements View.OnClickListener{
    LinearLayout groupList;
    LinearLayout inquiryBtn;
    LinearLayout articleBtn;
    LinearLayout textBtn;
    TextView inquiryText;
    TextView articleText;
    TextView textText;
    TextView sendBtn;

    /**
     * Set in onCreate and returned by getInstance. Because it is static, it refers to the most
     * recently created screen of this class, which every method here uses as its Context.
     */
    private static BaseActivity instance;

    /**
     * Free text returned by the text input screen. It is passed back to that screen as the TEXT
     * extra, so editing starts from the current value.
     */
    String text;

    /**
     * Groups parsed from the last successful response; each success replaces the list rather than
     * merging into it.
     */
    ArrayList<Group> items = new ArrayList<>();
    /**
     * Every patient row inflated by initGroupList, across all groups. A patient who belongs to two
     * groups has two rows here, each tagged with the same patient id.
     */
    ArrayList<View> patientItemView = new ArrayList<>();
    /**
     * Followers currently chosen. Removal goes through ArrayList.remove(Object), so it matches by
     * Follower.equals, and a follower is added on each unchecked-to-checked tap.
     */
    ArrayList<Follower> patients = new ArrayList<>();
    /**
     * Both stay null until the matching picker returns a result.
     */
    InquiryForm inquiryForm = null;
    Article article = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up);
        instance = this;

        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        sendBtn = $(R.id.sendBtn);
        sendBtn.setOnClickListener(this);

        inquiryText = $(R.id.inquiryText);

        inquiryBtn = $(R.id.inquiryBtn);
        inquiryBtn.setOnClickListener(this);

        articleText = $(R.id.articleText);
        articleBtn = $(R.id.articleBtn);
        articleBtn.setOnClickListener(this);

        textText = $(R.id.textText);
        textBtn = $(R.id.textBtn);
        textBtn.setOnClickListener(this);

        groupList = $(R.id.group_list);

        // The group list loads once per creation; no other method here calls getGroupList.
        getGroupList();
    }

    public static BaseActivity getInstance() {
        return instance;
    }

    // 获取分组随访者列表
    public void getGroupList(){
        // Reuses a dialog that is already open instead of stacking a second one. Every completion
        // path below sets loading back to null, so the next call creates a fresh dialog.
        if (loading == null)
        {
            loading = LoadingUtil.createLoadingDialog(getInstance(), null);
        }

        try {
            // The request body is the device info map converted to JSON through Gson, because
            // Volley's JsonObjectRequest takes an org.json object.
            Map<String, Object> info = GlobalApp.getDeviceInfo();
            String json = new Gson().toJson(info);
            JSONObject allInfo = new JSONObject(json);

            JsonObjectRequest request = new JsonObjectRequest(
                    "http://api.service.example:8084//api/doc/" + GlobalApp.getUserId_2()  + "/group/pats.json",
                    allInfo,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse (JSONObject response){
                            // The dialog is closed on any parsed response, and also in the error
                            // listener when the request fails.
                            LoadingUtil.closeDialog(loading);
                            loading = null;

                            try {
                                int status = response.getInt("status");

                                // Any other status leaves items and the rendered list unchanged
                                // and shows the user no message.
                                if (status == 200) {
                                    // Expects object.list; a missing key throws and is caught
                                    // below, after the dialog has already closed.
                                    JSONArray objects = response.getJSONObject("object").getJSONArray("list");

                                    // Timestamp strings in the payload are read with this pattern
                                    // when Gson maps them onto Group.
                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                    items = gson.fromJson(objects.toString(), new TypeToken<List<Group>>() {}.getType());

                                    initGroupList();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse (VolleyError error){
                            error.printStackTrace();
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            Toast.makeText(getInstance(), "获取分组列表失败", Toast.LENGTH_SHORT).show();
                        }
                    }
            );

            GlobalApp.addRequest(request);
        } catch (Exception e) {
            // Reached only if building the body fails before the request is queued, so the dialog
            // is closed here instead of in a listener.
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    public void initGroupList(){
        // Clears the old group blocks so a re-render does not duplicate them.
        groupList.removeAllViews();

        for (Group group : items){
            final View view = LayoutInflater.from(getInstance()).inflate(R.layout.list_follow_up, null);

            TextView group_name = (TextView) view.findViewById(R.id.group_name);
            group_name.setText(group.getGroup_Name());

            TextView group_number = (TextView) view.findViewById(R.id.group_number);
            // Shows the member count, so a group with 3 users shows "3"; getUsers() must be
            // non-null here and in the loop below.
            group_number.setText(group.getUsers().size() + "");

            final ImageView arrow_down = (ImageView) view.findViewById(R.id.arrow_down);
            final ImageView arrow_up = (ImageView) view.findViewById(R.id.arrow_up);

            final LinearLayout patientList = view.findViewById(R.id.patientList);

            for (final Follower follower : group.getUsers()) {
                final View patientView = LayoutInflater.from(getInstance()).inflate(R.layout.list_follow_up_patient, null);

                TextView patient_name = (TextView) patientView.findViewById(R.id.patient_name);
                patient_name.setText(follower.getName());

                patientList.addView(patientView);
                // The click handler matches on this id tag to find the same patient's rows in
                // other groups.
                patientView.setTag(R.id.patient_id, follower.getId());

                // 保存所有患者item view
                patientItemView.add(patientView);

                // 设置选择患者的默认处理
                patientView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checkbox state before the tap decides the toggle: checked means
                        // deselect, unchecked means select.
                        CheckBox checkBox = (CheckBox) patientView.findViewById(R.id.patient_check);
                        Boolean tag = false;
                        if (checkBox.isChecked()){
                            tag = false;
                            patients.remove(follower);
                        } else {
                            tag = true;
                            patients.add(follower);
                        }
                        // 同步该患者在所有分组中的选中状态
                        for (View view1 : patientItemView){
                            // For example, a patient in groups A and B who is tapped in A while
                            // unchecked is added to patients once, and the boxes in both rows
                            // become checked.
                            if (view1.getTag(R.id.patient_id).equals(follower.getId())){
                                ((CheckBox) view1.findViewById(R.id.patient_check)).setChecked(tag);
                            }
                        }
                    }
                });
            }

            // 设置分组展开收起
            final LinearLayout finalPatientList = patientList;
            // Tapping the group header toggles the patient list, and any visibility other than
            // GONE or VISIBLE leaves it alone. The arrows swap so that arrow_up shows while the
            // list is expanded.
            view.findViewById(R.id.group_info).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (finalPatientList.getVisibility() == View.GONE){
                                finalPatientList.setVisibility(View.VISIBLE);
                                arrow_up.setVisibility(View.VISIBLE);
                                arrow_down.setVisibility(View.GONE);
                            } else if (finalPatientList.getVisibility() == View.VISIBLE){
                                finalPatientList.setVisibility(View.GONE);
                                arrow_up.setVisibility(View.GONE);
                                arrow_down.setVisibility(View.VISIBLE);
                            }
                        }
                    });

            groupList.addView(view);
        }
    }

    public void initInquiryForm(){
        // Requires inquiryForm to be set; onActivityResult calls this right after assigning it,
        // and so do the two methods below for their fields.
        inquiryText.setText(inquiryForm.getTitle());
    }

    public void initArticleItem(){
        articleText.setText(article.getTitle_Txt());
    }

    public void initText(){
        textText.setText(text);
    }

    @Override
    public void onClick(View v) {
        // All three pickers use request code 0, so onActivityResult can tell their results apart
        // only by result code.
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.sendBtn:
                send();
                break;
            case R.id.inquiryBtn:
                Intent inquiryIntent = new Intent(getInstance(), FollowUpChooseInquiryActivity.class);
                startActivityForResult(inquiryIntent, 0);
                break;
            case R.id.articleBtn:
                Intent articleIntent = new Intent(getInstance(), FollowUpChooseArticleActivity.class);
                startActivityForResult(articleIntent, 0);
                break;
            case R.id.textBtn:
                Intent intent = new Intent(getInstance(), FollowUpInputTextActivity.class);
                intent.putExtra("TEXT", text);
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each picker reports its choice with its own result code. A cancel or any other code
        // falls to default and keeps the previous choices.
        switch (resultCode){
            // The inquiry picker finishes with FOLLOW_UP_CHOOSE_INQUIRY_FORM, whose value 10
            // equals this label, so its result lands here.
            case FollowUpChooseInquiryActivity.INQUIRY_FORM_BEFORE_SEND_CONFIRM:
                inquiryForm = (InquiryForm) data.getSerializableExtra(FollowUpChooseInquiryActivity.INQUIRY_FORM);
                initInquiryForm();
                break;
            // The article picker forwards the article confirmed in its detail screen with result
            // code 20.
            case FollowUpChooseArticleActivity.FOLLOW_UP_CHOOSE_ARTICLE:
                article = (Article) data.getSerializableExtra(FollowUpChooseArticleActivity.ARTICLE_ITEM);
                initArticleItem();
                break;
            // Reads the TEXT extra, the same key onClick uses when it opens
            // FollowUpInputTextActivity.
            case 30:
                text = data.getStringExtra("TEXT");
                initText();
                break;
            default:
                break;
        }
    }

    // 发送随访信息处理
    public void send(){

    }
}
