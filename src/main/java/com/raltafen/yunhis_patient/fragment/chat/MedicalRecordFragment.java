/*
 * Shows one clinic visit's medical record inside ChatActivity. onCreateView reads the clinic and
 * user ids from the host activity, starts getMedicalRecord and binds the header, list and answer
 * views. getMedicalRecord posts device info to the clinic's record endpoint through GlobalApp's
 * request queue. On a 200 status it parses the sheet, answers, inquiry forms and diagnoses with
 * Gson into the shared fields and fills the views through the init methods. Taps open the
 * prescription, diagnosis, template or follow-up screens, or open AnswerActivity for one of
 * seventeen question ids; onActivityResult updates three text fields directly and reloads the
 * record after edits.
 */
package com.raltafen.yunhis_patient.fragment.chat;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BlankActivity;
import com.raltafen.yunhis_patient.activity.chat.AnswerActivity;
import com.raltafen.yunhis_patient.activity.chat.ChatActivity;
import com.raltafen.yunhis_patient.activity.chat.DiagnoseListActivity;
import com.raltafen.yunhis_patient.activity.chat.InquiryFormMedicalRecordActivity;
import com.raltafen.yunhis_patient.activity.chat.PrescriptionActivity;
import com.raltafen.yunhis_patient.activity.work.MedicalRecordTemplateActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Answer;
import com.raltafen.yunhis_patient.bo.Diagnose;
import com.raltafen.yunhis_patient.bo.EmrSheet;
import com.raltafen.yunhis_patient.bo.InquiryForm;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MedicalRecordFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MedicalRecordFragment extends Fragment implements View.OnClickListener {

    /**
     * Intent extra keys: INQUIRY_FORM carries the tapped inquiry form, EMRSHEET the current sheet,
     * ANSWER the answer being edited and DIAGNOSE the diagnosis list.
     */
    public static final String INQUIRY_FORM = "INQUIRY_FORM";
    public static final String EMRSHEET = "EMRSHEET";
    public static final String ANSWER = "ANSWER";
    public static final String DIAGNOSE = "DIAGNOSE";

    /**
     * Codes 1 to 3 are matched against resultCode in onActivityResult, which then reads the text
     * extra keyed by the code's decimal string.
     */
    public static final int COMPLAIN_ACTIVITY = 1;
    public static final int PRESENT_ILLNESS_ACTIVITY = 2;
    public static final int PAST_ILLNESS_ACTIVITY = 3;
    /**
     * PRESCRIPTION_ACTIVITY and DIAGNOSE_LIST_ACTIVITY both hold 4, so onActivityResult's request
     * code check reloads the record after returning from the prescription, diagnosis list or
     * template screens alike.
     */
    public static final int PRESCRIPTION_ACTIVITY = 4;
    public static final int DIAGNOSE_LIST_ACTIVITY = 4;

    MedicalRecordFragment instance = null;

    TextView patientName;
    TextView patientPhone;
    TextView clinicTime;
    TextView doctorName;
    LinearLayout inquiryList;
    LinearLayout diagnoseList;
    LinearLayout prescriptionList;

    LinearLayout diagnoseListBtn;
    LinearLayout followUpBtn;
    LinearLayout prescriptionBtn;
    TextView prescriptionBtn2;
    TextView diagnoseListBtn2;
    TextView medicalRecordBtn;
    LinearLayout complainBtn;
    LinearLayout presentIllnessBtn;
    LinearLayout pastIllnessBtn;

    LinearLayout marriageBtn;
    LinearLayout pregnancyBtn;
    LinearLayout menstruationBtn;
    LinearLayout allergyBtn;
    LinearLayout familyBtn;
    LinearLayout courseBtn;
    LinearLayout examinationBtn;
    LinearLayout curingBtn;
    LinearLayout adviceBtn;
    LinearLayout diseaseTimeBtn;
    LinearLayout clinicTimeBtn;
    LinearLayout furtherConsultationBtn;
    LinearLayout doctorBtn;
    LinearLayout differentiationBtn;

    /**
     * Ids of the seventeen answer rows in question-id order 10001 to 10017; onClick uses
     * membership in this list to decide whether a tap goes on to open AnswerActivity after the
     * first switch.
     */
    List<Integer> answerBtnId = Arrays.asList(
            R.id.complainBtn, R.id.presentIllnessBtn, R.id.pastIllnessBtn,
            R.id.marriageBtn, R.id.pregnancyBtn, R.id.menstruationBtn,
            R.id.allergyBtn, R.id.familyBtn, R.id.courseBtn,
            R.id.examinationBtn, R.id.curingBtn, R.id.adviceBtn,
            R.id.diseaseTimeBtn, R.id.clinicTimeBtn, R.id.furtherConsultationBtn,
            R.id.doctorBtn, R.id.differentiationBtn
    );

    TextView complainText;
    TextView presentIllnessText;
    TextView pastIllnessText;

    /**
     * Text view ids in the same order as answerBtnId, so index i in either list refers to question
     * 10001 + i.
     */
    List<Integer> answerTextId = Arrays.asList(
            R.id.complainText, R.id.presentIllnessText, R.id.pastIllnessText,
            R.id.marriageText, R.id.pregnancyText, R.id.menstruationText,
            R.id.allergyText, R.id.familyText, R.id.courseText,
            R.id.examinationText, R.id.curingText, R.id.adviceText,
            R.id.diseaseTimeText, R.id.clinicTimeText, R.id.furtherConsultationText,
            R.id.doctorText, R.id.differentiationText
    );

    TextView marriageText;
    TextView pregnancyText;
    TextView menstruationText;

    TextView allergyText;
    TextView familyText;
    TextView courseText;
    TextView examinationText;
    TextView curingText;
    TextView adviceText;
    TextView diseaseTimeText;
    TextView clinicTimeText;
    TextView furtherConsultationText;
    TextView doctorText;
    TextView differentiationText;

    /**
     * Loading dialog for the request in flight; null means none is open, and every exit path of
     * getMedicalRecord sets it back to null so the next call creates a fresh one.
     */
    Dialog loading;
    /**
     * Copied from the host ChatActivity in onCreateView; of the three, only clinicId is read in
     * this class, to build the request URL.
     */
    String userId, userName, clinicId;

    /**
     * Uses the same pattern as the Gson date format applied when parsing the response, so parsed
     * and displayed dates share one layout.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Record data replaced wholesale on each successful load; emrSheet starts as an empty sheet,
     * so a tap before the first response still passes a non-null sheet to the next screen.
     */
    ArrayList<InquiryForm> inquiryItems = new ArrayList<>();
    EmrSheet emrSheet = new EmrSheet();
    ArrayList<Answer> answerItems = new ArrayList<>();
    ArrayList<Diagnose> diagnoseItems = new ArrayList<>();
    ArrayList<String> prescriptionItems = new ArrayList<>();

    public MedicalRecordFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with no arguments; all of its data comes from the host activity and the
     * server.
     */
    public static MedicalRecordFragment newInstance() {
        MedicalRecordFragment fragment = new MedicalRecordFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        // The host must be a ChatActivity; any other host makes these casts throw
        // ClassCastException before the view is inflated.
        userId = ((ChatActivity)getActivity()).userId;
        userName = ((ChatActivity)getActivity()).userName;
        clinicId = ((ChatActivity)getActivity()).clinicId;
        View view = inflater.inflate(R.layout.fragment_medical_record, container, false);

        // Started before the views are bound, which works because Volley delivers the response on
        // the main thread after onCreateView has returned and the fields below are set. clinicId
        // must already be assigned above because it goes into the URL.
        getMedicalRecord();

        // Test data
        for (int i = 1; i < (int)(Math.random() * 20) + 3; i++) {
            prescriptionItems.add("diagnose " + i);
        }

        // Header and list containers later filled by initEmrSheet, initInquiryList and
        // initDiagnoseList.
        patientName     = (TextView)view.findViewById(R.id.patientName);
        patientPhone    = (TextView)view.findViewById(R.id.patientPhone);
        clinicTime      = (TextView)view.findViewById(R.id.clinicTime);
        doctorName      = (TextView)view.findViewById(R.id.doctorName);
        inquiryList     = (LinearLayout)view.findViewById(R.id.inquiryList);
        diagnoseList    = (LinearLayout)view.findViewById(R.id.diagnoseList);
        prescriptionList= (LinearLayout)view.findViewById(R.id.prescriptionList);

        // Every button routes to this fragment's onClick, which dispatches on the view id.
        followUpBtn         = (LinearLayout)view.findViewById(R.id.followUpBtn);
        followUpBtn.setOnClickListener(this);
        prescriptionBtn     = (LinearLayout)view.findViewById(R.id.prescriptionBtn);
        prescriptionBtn.setOnClickListener(this);
        prescriptionBtn2    = (TextView)view.findViewById(R.id.prescriptionBtn2);
        prescriptionBtn2.setOnClickListener(this);
        diagnoseListBtn     = (LinearLayout)view.findViewById(R.id.diagnoseListBtn);
        diagnoseListBtn.setOnClickListener(this);
        diagnoseListBtn2    = (TextView)view.findViewById(R.id.diagnoseListBtn2);
        diagnoseListBtn2.setOnClickListener(this);
        medicalRecordBtn    = (TextView)view.findViewById(R.id.medicalRecordBtn);
        medicalRecordBtn.setOnClickListener(this);
        complainBtn         = (LinearLayout)view.findViewById(R.id.complainBtn);
        complainBtn.setOnClickListener(this);
        presentIllnessBtn   = (LinearLayout)view.findViewById(R.id.presentIllnessBtn);
        presentIllnessBtn.setOnClickListener(this);
        pastIllnessBtn      = (LinearLayout)view.findViewById(R.id.pastIllnessBtn);
        pastIllnessBtn.setOnClickListener(this);

        marriageBtn         = (LinearLayout)view.findViewById(R.id.marriageBtn);
        marriageBtn.setOnClickListener(this);
        pregnancyBtn        = (LinearLayout)view.findViewById(R.id.pregnancyBtn);
        pregnancyBtn.setOnClickListener(this);
        menstruationBtn     = (LinearLayout)view.findViewById(R.id.menstruationBtn);
        menstruationBtn.setOnClickListener(this);
        allergyBtn          = (LinearLayout)view.findViewById(R.id.allergyBtn);
        allergyBtn.setOnClickListener(this);
        familyBtn           = (LinearLayout)view.findViewById(R.id.familyBtn);
        familyBtn.setOnClickListener(this);
        courseBtn           = (LinearLayout)view.findViewById(R.id.courseBtn);
        courseBtn.setOnClickListener(this);
        examinationBtn      = (LinearLayout)view.findViewById(R.id.examinationBtn);
        examinationBtn.setOnClickListener(this);
        curingBtn           = (LinearLayout)view.findViewById(R.id.curingBtn);
        curingBtn.setOnClickListener(this);
        adviceBtn           = (LinearLayout)view.findViewById(R.id.adviceBtn);
        adviceBtn.setOnClickListener(this);
        diseaseTimeBtn      = (LinearLayout)view.findViewById(R.id.diseaseTimeBtn);
        diseaseTimeBtn.setOnClickListener(this);
        clinicTimeBtn       = (LinearLayout)view.findViewById(R.id.clinicTimeBtn);
        clinicTimeBtn.setOnClickListener(this);
        furtherConsultationBtn = (LinearLayout)view.findViewById(R.id.furtherConsultationBtn);
        furtherConsultationBtn.setOnClickListener(this);
        doctorBtn           = (LinearLayout)view.findViewById(R.id.doctorBtn);
        doctorBtn.setOnClickListener(this);
        differentiationBtn  = (LinearLayout)view.findViewById(R.id.differentiationBtn);
        differentiationBtn.setOnClickListener(this);

        // Answer text views, filled by initAnswerList through getTextViewByQuestionId; the first
        // three are also set directly by onActivityResult.
        complainText        = (TextView)view.findViewById(R.id.complainText);
        presentIllnessText  = (TextView)view.findViewById(R.id.presentIllnessText);
        pastIllnessText     = (TextView)view.findViewById(R.id.pastIllnessText);

        marriageText        = (TextView)view.findViewById(R.id.marriageText);
        pregnancyText       = (TextView)view.findViewById(R.id.pregnancyText);
        menstruationText    = (TextView)view.findViewById(R.id.menstruationText);

        allergyText         = (TextView)view.findViewById(R.id.allergyText);
        familyText          = (TextView)view.findViewById(R.id.familyText);
        courseText          = (TextView)view.findViewById(R.id.courseText);
        examinationText     = (TextView)view.findViewById(R.id.examinationText);
        curingText          = (TextView)view.findViewById(R.id.curingText);
        adviceText          = (TextView)view.findViewById(R.id.adviceText);
        diseaseTimeText     = (TextView)view.findViewById(R.id.diseaseTimeText);
        clinicTimeText      = (TextView)view.findViewById(R.id.clinicTimeText);
        furtherConsultationText = (TextView)view.findViewById(R.id.furtherConsultationText);
        doctorText          = (TextView)view.findViewById(R.id.doctorText);
        differentiationText = (TextView)view.findViewById(R.id.differentiationText);

        return view;
    }

    /**
     * Fetches the full record for clinicId and refreshes every section on success. It runs on view
     * creation and again from onActivityResult after edits. An exception while building the
     * request closes the dialog the same way the error listener does.
     */
    public void getMedicalRecord() {
        // Reuses a dialog that is already open, so repeated calls while a request is pending don't
        // stack dialogs.
        if (loading == null) {
            loading = LoadingUtil.createLoadingDialog(getActivity(), null);
        }

        try {
            // The request body is the device info map turned into JSON by Gson and re-parsed into
            // a JSONObject, because JsonObjectRequest takes an org.json body.
            Map<String, Object> deviceInfo = GlobalApp.getDeviceInfo();
            Gson gson = new Gson();
            String deviceInfoJson = gson.toJson(deviceInfo);
            JSONObject jsonRequest = new JSONObject(deviceInfoJson);

            // The clinic id is spliced into the path; a null clinicId becomes the literal text
            // null in the URL.
            String url = "http://emr-server.example:8084/api/clinic/"+clinicId+"/emr/get.json";

            // With a non-null body, Volley sends this request as a POST.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is closed before parsing, so it goes away even when the body
                        // is malformed.
                        LoadingUtil.closeDialog(loading);
                        loading = null;

                        try {
                            int status = response.getInt("status");
                            // Only status 200 updates the record; any other status leaves the
                            // previous data and views as they were.
                            if (status == 200) {
                                JSONObject object = response.getJSONObject("object");

                                // All five lookups run before any parsing, so a missing key throws
                                // JSONException into the catch below and nothing is updated. Past
                                // this point, a failure in one step skips the steps after it.
                                JSONObject sheet = object.getJSONObject("emr").getJSONObject("emrsheet");
                                JSONArray answers = object.getJSONObject("emr").getJSONArray("answers");
                                JSONArray inquiryForms = object.getJSONArray("emrsheets");
                                JSONArray diagnoses = object.getJSONArray("diagnoses");
                                JSONArray prescriptions = object.getJSONArray("clinicRecipes");

                                // Each section is parsed and then rendered at once, in a fixed
                                // order: sheet header, answers, inquiry forms, diagnoses. Gson
                                // reads date fields in the beans with the given layout.
                                emrSheet = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(sheet.toString(), new TypeToken<EmrSheet>() {}.getType());
                                initEmrSheet();
                                // Gson builds a new list here, so Answer objects handed to
                                // AnswerActivity earlier are no longer the ones held in
                                // answerItems.
                                answerItems = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(answers.toString(), new TypeToken<List<Answer>>() {}.getType());
                                initAnswerList();
                                inquiryItems = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(inquiryForms.toString(), new TypeToken<List<InquiryForm>>() {}.getType());
                                initInquiryList();
                                diagnoseItems = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(diagnoses.toString(), new TypeToken<List<Diagnose>>() {}.getType());
                                initDiagnoseList();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors only log and close the dialog; the views keep
                        // whatever they showed before.
                        error.printStackTrace();
                        LoadingUtil.closeDialog(loading);
                        loading = null;
                    }
                });

            // GlobalApp.addRequest queues the request; the listeners above run once it completes.
            GlobalApp.addRequest(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();

            LoadingUtil.closeDialog(loading);
            loading = null;
        }

    }

    /**
     * Fills the header from emrSheet; the creation time goes through new Date and
     * simpleDateFormat. It must run after the header views are bound in onCreateView.
     */
    public void initEmrSheet() {
        patientName.setText(emrSheet.getPatient_Name());
        clinicTime.setText(simpleDateFormat.format(new Date(emrSheet.getCreate_Time())));
        doctorName.setText(emrSheet.getDoc_User_Name());
    }

    /**
     * Writes each answer's content into the text view for its question id. Each id must be one of
     * 10001 to 10017: any other id makes getTextViewByQuestionId return null, setText throws, and
     * the onResponse catch skips the inquiry and diagnosis lists. Rows with no answer keep their
     * previous text.
     */
    public void initAnswerList() {
        for(int i = 0; i < answerItems.size(); i++) {
            final Answer item = answerItems.get(i);
            TextView textView = getTextViewByQuestionId(item.getQuestion_Id());
            textView.setText(item.getAnswer_Content());
        }
    }


    /**
     * Rebuilds the inquiry rows from scratch; clearing first keeps a reload from appending
     * duplicates. Each row shows the title, the status converted to text and the creation time,
     * and opens InquiryFormMedicalRecordActivity with its own form.
     */
    public void initInquiryList() {
        inquiryList.removeAllViews();

        for(int i = 0; i < inquiryItems.size(); i++) {
            // Final so the click listener below captures this row's form rather than the loop
            // variable.
            final InquiryForm inquiryForm = inquiryItems.get(i);
            View view = View.inflate(getActivity(), R.layout.list_inquiry_medical_record, null);
            TextView inquiry_name = view.findViewById(R.id.inquiry_name);
            inquiry_name.setText(inquiryForm.getTitle());
            TextView inquiry_status = view.findViewById(R.id.inquiry_status);
            inquiry_status.setText(inquiryForm.getStatus()+"");
            TextView inquiry_time = view.findViewById(R.id.inquiry_time);
            inquiry_time.setText(simpleDateFormat.format(new Date(inquiryForm.getCreate_Time())));
            inquiryList.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), InquiryFormMedicalRecordActivity.class);
                    // The form travels as an Intent extra, so InquiryForm must be Serializable or
                    // Parcelable.
                    intent.putExtra(INQUIRY_FORM, inquiryForm);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Uses the same clear-and-rebuild approach as initInquiryList but shows only each diagnosis
     * name; these rows get no click handler.
     */
    public void initDiagnoseList() {
        diagnoseList.removeAllViews();
        for(int i = 0; i < diagnoseItems.size(); i++) {
            final Diagnose diagnose = diagnoseItems.get(i);
            View view = View.inflate(getActivity(), R.layout.list_diagnose_medical_record, null);
            TextView diagnose_name = view.findViewById(R.id.diagnose_name);
            diagnose_name.setText(diagnose.getDiagnosis_Name());
            diagnoseList.addView(view);
        }
    }

    /**
     * Works in two phases. The first switch handles navigation buttons; then any id not in
     * answerBtnId returns, so only the seventeen answer rows reach the second switch. None of the
     * navigation ids are in answerBtnId, so a single tap never triggers both phases.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.followUpBtn:
                startActivity(new Intent(getActivity(), BlankActivity.class));
                break;
            // prescriptionBtn and prescriptionBtn2 open the same screen with the current sheet;
            // returning from it triggers a reload in onActivityResult.
            case R.id.prescriptionBtn: {
                Intent intent = new Intent(getActivity(), PrescriptionActivity.class);
                intent.putExtra(EMRSHEET, emrSheet);
                startActivityForResult(intent, PRESCRIPTION_ACTIVITY);
            }   break;
            case R.id.prescriptionBtn2: {
                Intent intent = new Intent(getActivity(), PrescriptionActivity.class);
                intent.putExtra(EMRSHEET, emrSheet);
                startActivityForResult(intent, PRESCRIPTION_ACTIVITY);
            }   break;
            // Passes the current diagnosis list along with the sheet; the request code equals
            // PRESCRIPTION_ACTIVITY, so returning also reloads the record.
            case R.id.diagnoseListBtn: {
                Intent intent = new Intent(getActivity(), DiagnoseListActivity.class);
                intent.putExtra(EMRSHEET, emrSheet);
                intent.putExtra(DIAGNOSE, diagnoseItems);
                startActivityForResult(intent, DIAGNOSE_LIST_ACTIVITY);
            }   break;
            case R.id.diagnoseListBtn2: {
                Intent intent = new Intent(getActivity(), DiagnoseListActivity.class);
                intent.putExtra(EMRSHEET, emrSheet);
                intent.putExtra(DIAGNOSE, diagnoseItems);
                startActivityForResult(intent, DIAGNOSE_LIST_ACTIVITY);
            }   break;
            case R.id.medicalRecordBtn:{
                // Opens the template screen with no extras; its request code is also 4, so
                // returning reloads the record.
                startActivityForResult(new Intent(getActivity(), MedicalRecordTemplateActivity.class), DIAGNOSE_LIST_ACTIVITY);
            }   break;
        }

        if (answerBtnId.indexOf(view.getId()) == -1) return;

        // For answer rows, AnswerActivity receives the sheet plus either the stored answer for the
        // row's question id or a new blank one.
        Intent intent = new Intent(getActivity(), AnswerActivity.class);
        intent.putExtra(EMRSHEET, emrSheet);
        Answer answer = null;
        switch (view.getId()) {
            // Example: tapping complainBtn with no stored answer builds an Answer with question id
            // 10001, empty content, sheet type 0 and the current sheet's id. If answerItems
            // already holds one with id 10001, that object is sent instead. Every case below
            // repeats this with its own id and title.
            case R.id.complainBtn: {
                answer = getAnswerByQusetionId("10001");
                if (answer == null) {
                    answer = new Answer();
                    answer.setAnswer_Content("");
                    answer.setQuestion_Id("10001");
                    answer.setQuestion_Title("主诉");
                    answer.setSheet_Type(0);
                    answer.setSheet_Id(emrSheet.getId());
                }
            }   break;
            case R.id.presentIllnessBtn:{
                answer = getAnswerByQusetionId("10002");
                if (answer == null) {
                    answer = new Answer();
                    answer.setAnswer_Content("");
                    answer.setQuestion_Id("10002");
                    answer.setQuestion_Title("现病史");
                    answer.setSheet_Type(0);
                    answer.setSheet_Id(emrSheet.getId());
                }
            }   break;
            case R.id.pastIllnessBtn:{
                answer = getAnswerByQusetionId("10003");
                if (answer == null) {
                    answer = new Answer();
                    answer.setAnswer_Content("");
                    answer.setQuestion_Id("10003");
                    answer.setQuestion_Title("既往史");
                    answer.setSheet_Type(0);
                    answer.setSheet_Id(emrSheet.getId());
                }
            }   break;
            case R.id.marriageBtn:{
                answer = getAnswerByQusetionId("10004");
                if (answer == null) {
                    answer = new Answer();
                    answer.setAnswer_Content("");
                    answer.setQuestion_Id("10004");
                    answer.setQuestion_Title("婚姻");
                    answer.setSheet_Type(0);
                    answer.setSheet_Id(emrSheet.getId());
                }
            }   break;
            case R.id.pregnancyBtn:{
                answer = getAnswerByQusetionId("10005");
                if (answer == null) {
                    answer = new Answer();
                    answer.setAnswer_Content("");
                    answer.setQuestion_Id("10005");
                    answer.setQuestion_Title("婚孕史");
                    answer.setSheet_Type(0);
                    answer.setSheet_Id(emrSheet.getId());
                }
            }   break;
            case R.id.menstruationBtn:{
                answer = getAnswerByQusetionId("10006");
                if (answer == null) {
                    answer = new Answer();
                    answer.setAnswer_Content("");
                    answer.setQuestion_Id("10006");
                    answer.setQuestion_Title("月经史");
                    answer.setSheet_Type(0);
                    answer.setSheet_Id(emrSheet.getId());
                }
            }   break;
            case R.id.allergyBtn:{
                answer = getAnswerByQusetionId("10007");
                if (answer == null) {
                    answer = new Answer();
                    answer.setAnswer_Content("");
                    answer.setQuestion_Id("10007");
                    answer.setQuestion_Title("过敏史");
                    answer.setSheet_Type(0);
                    answer.setSheet_Id(emrSheet.getId());
                }
            }   break;
            case R.id.familyBtn:{
                answer = getAnswerByQusetionId("10008");
                if (answer == null) {
                    answer = new Answer();
                    answer.setAnswer_Content("");
                    answer.setQuestion_Id("10008");
                    answer.setQuestion_Title("家族史");
                    answer.setSheet_Type(0);
                    answer.setSheet_Id(emrSheet.getId());
                }
            }   break;
            case R.id.courseBtn:{
                answer = getAnswerByQusetionId("10009");
                if (answer == null) {
                    answer = new Answer();
                    answer.setAnswer_Content("");
                    answer.setQuestion_Id("10009");
                    answer.setQuestion_Title("病程");
                    answer.setSheet_Type(0);
                    answer.setSheet_Id(emrSheet.getId());
                }
            }   break;
            case R.id.examinationBtn:{
                answer = getAnswerByQusetionId("10010");
                if (answer == null) {
                    answer = new Answer();
                    answer.setAnswer_Content("");
                    answer.setQuestion_Id("10010");
                    answer.setQuestion_Title("体检");
                    answer.setSheet_Type(0);
                    answer.setSheet_Id(emrSheet.getId());
                }
            }   break;
            case R.id.curingBtn:{
                answer = getAnswerByQusetionId("10011");
                if (answer == null) {
                    answer = new Answer();
                    answer.setAnswer_Content("");
                    answer.setQuestion_Id("10011");
                    answer.setQuestion_Title("处理");
                    answer.setSheet_Type(0);
                    answer.setSheet_Id(emrSheet.getId());
                }
            }   break;
            case R.id.adviceBtn:{
                answer = getAnswerByQusetionId("10012");
                if (answer == null) {
                    answer = new Answer();
                    answer.setAnswer_Content("");
                    answer.setQuestion_Id("10012");
                    answer.setQuestion_Title("建议");
                    answer.setSheet_Type(0);
                    answer.setSheet_Id(emrSheet.getId());
                }
            }   break;
            case R.id.diseaseTimeBtn:{
                answer = getAnswerByQusetionId("10013");
                if (answer == null) {
                    answer = new Answer();
                    answer.setAnswer_Content("");
                    answer.setQuestion_Id("10013");
                    answer.setQuestion_Title("发病时间");
                    answer.setSheet_Type(0);
                    answer.setSheet_Id(emrSheet.getId());
                }
            }   break;
            case R.id.clinicTimeBtn:{
                answer = getAnswerByQusetionId("10014");
                if (answer == null) {
                    answer = new Answer();
                    answer.setAnswer_Content("");
                    answer.setQuestion_Id("10014");
                    answer.setQuestion_Title("就诊时间");
                    answer.setSheet_Type(0);
                    answer.setSheet_Id(emrSheet.getId());
                }
            }   break;
            case R.id.furtherConsultationBtn:{
                answer = getAnswerByQusetionId("10015");
                if (answer == null) {
                    answer = new Answer();
                    answer.setAnswer_Content("");
                    answer.setQuestion_Id("10015");
                    answer.setQuestion_Title("复诊就诊");
                    answer.setSheet_Type(0);
                    answer.setSheet_Id(emrSheet.getId());
                }
            }   break;
            case R.id.doctorBtn:{
                answer = getAnswerByQusetionId("10016");
                if (answer == null) {
                    answer = new Answer();
                    answer.setAnswer_Content("");
                    answer.setQuestion_Id("10016");
                    answer.setQuestion_Title("医生");
                    answer.setSheet_Type(0);
                    answer.setSheet_Id(emrSheet.getId());
                }
            }   break;
            case R.id.differentiationBtn:{
                answer = getAnswerByQusetionId("10017");
                if (answer == null) {
                    answer = new Answer();
                    answer.setAnswer_Content("");
                    answer.setQuestion_Id("10017");
                    answer.setQuestion_Title("中医辨证");
                    answer.setSheet_Type(0);
                    answer.setSheet_Id(emrSheet.getId());
                }
            }   break;
        }

        // Each of the seventeen cases sets answer, so it can only be null here if an id is added
        // to answerBtnId without a case above. Request code 0 is not checked in onActivityResult,
        // so any reload depends on the result code AnswerActivity returns.
        if (answer != null) {
            intent.putExtra(ANSWER, answer);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * The first two checks react to the result code, not the request code. Result codes 1 to 3
     * copy a string extra keyed by the code itself; for example, resultCode 2 reads extra "2" into
     * presentIllnessText.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case COMPLAIN_ACTIVITY:
                // data is read without a null check, so a result code of 1 to 3 must come with an
                // Intent.
                complainText.setText(data.getStringExtra(resultCode+""));
                break;
            case PRESENT_ILLNESS_ACTIVITY:
                presentIllnessText.setText(data.getStringExtra(resultCode+""));
                break;
            case PAST_ILLNESS_ACTIVITY:
                pastIllnessText.setText(data.getStringExtra(resultCode+""));
                break;
        }

        // Result codes from 10001 to 10016 count as answer edits and reload the record; for
        // example, 10007 reloads, while 10017 or 0 does not.
        if (resultCode >= 10001 && resultCode <= 10016) {
            getMedicalRecord();
        }

        // Matches request code 4, which the prescription, diagnosis list and template screens
        // share; if the result code also falls in the range above, the record is fetched twice.
        if (requestCode == PRESCRIPTION_ACTIVITY) {
            getMedicalRecord();
        }
    }

    /**
     * Maps a question id string to its text view and returns null for any other id. A null
     * questionId makes the string switch throw NullPointerException.
     */
    public TextView getTextViewByQuestionId(String questionId) {
        // 主诉                 10001
        // 现病史               10002
        // 既往史               10003
        // 婚姻                 10004
        // 婚孕史               10005
        // 月经史               10006
        // 过敏史               10007
        // 家族史               10008
        // 病程                 10009
        // 体检                 10010
        // 处理                 10011
        // 建议                 10012
        // 发病时间             10013
        // 就诊时间             10014
        // 复诊就诊             10015
        // 医生                 10016
        // 中医辨证             10017

        TextView textView = null;
        switch (questionId) {
            case "10001": textView = complainText; break;
            case "10002": textView = presentIllnessText; break;
            case "10003": textView = pastIllnessText; break;
            case "10004": textView = marriageText; break;
            case "10005": textView = pregnancyText; break;
            case "10006": textView = menstruationText; break;
            case "10007": textView = allergyText; break;
            case "10008": textView = familyText; break;
            case "10009": textView = courseText; break;
            case "10010": textView = examinationText; break;
            case "10011": textView = curingText; break;
            case "10012": textView = adviceText; break;
            case "10013": textView = diseaseTimeText; break;
            case "10014": textView = clinicTimeText; break;
            case "10015": textView = furtherConsultationText; break;
            case "10016": textView = doctorText; break;
            case "10017": textView = differentiationText; break;
        }

        return textView;
    }

    /**
     * Scans linearly and returns the first answer whose question id equals the argument, or null
     * if none matches; onClick treats null as the cue to build a blank answer. An Answer with a
     * null question id throws here.
     */
    public Answer getAnswerByQusetionId(String questionId) {
        for(Answer answer : answerItems) {
            if (answer.getQuestion_Id().equals(questionId)) {
                return answer;
            }
        }
        return null;
    }

}
