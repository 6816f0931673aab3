/*
 * Collects a pre-consultation record for one doctor and service and turns it into a clinic order.
 * onCreate reads the Service and DocInfo extras, wires every view to this class's click and
 * radio-group handlers, and fires two Volley requests: one loads the charging item and default
 * patient, the other loads the list of patients the user may book for. Picking another patient
 * clears the coupon and fetches the charging item again for that patient. Photos arrive through
 * onActivityResult, and the photoTarget field, set before the picker opens, decides which of the
 * four image slots receives the returned URL. submit checks three inputs, builds ten to twelve
 * question answers, posts them with patient, charging item and coupon ids, then opens payment for
 * the returned order.
 */
package com.raltafen.yunhis_patient.activity.doctor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.activity.pay.PayActivity;
import com.raltafen.yunhis_patient.activity.upload.PictureActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.ChargingItem;
import com.raltafen.yunhis_patient.bo.Coupon;
import com.raltafen.yunhis_patient.bo.DocInfo;
import com.raltafen.yunhis_patient.bo.MedicalRecordAnswer;
import com.raltafen.yunhis_patient.bo.Order;
import com.raltafen.yunhis_patient.bo.PatientInfo;
import com.raltafen.yunhis_patient.bo.Service;
import com.raltafen.yunhis_patient.util.DensityUtil;
import com.raltafen.yunhis_patient.util.FileCacheUtil;
import com.raltafen.yunhis_patient.util.NetworkUtil;
import com.raltafen.yunhis_patient.util.TypeAndStatusUtil;
import com.raltafen.yunhis_patient.util.ViewUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.actionsheet.ActionSheet;
import com.syvovex.loading.LoadingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance handles every button click through onClick and all three yes/no radio groups
 * through onCheckedChanged; both dispatch on the view or group id.
 */
public class MedicalRecordActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Passed as the request code to takePhoto and choosePhoto, and as the REQUEST_CODE extra when
     * a thumbnail opens PictureActivity.
     */
    public static final int MEDICAL_RECORD_ACTIVITY = 80;

    /**
     * Question_Type values set on each MedicalRecordAnswer in submit: photo answers get this one,
     * all others get QUESTION_TYPE_TEXT.
     */
    public static final String QUESTION_TYPE_PICTURE = "picture";

    public static final String QUESTION_TYPE_TEXT = "text";

    /**
     * FACE, EXAM_SHEET, TONGUE_BASE and TONGUE_COAT are the values photoTarget takes, and
     * uploadImage switches on them to pick the list and container for a new URL.
     */
    public static final String FACE = "FACE";

    /**
     * DOCTOR_ITEM and SERVICE_ITEM are the Intent extra keys read in onCreate; the callers must
     * put a serializable DocInfo and Service under them.
     */
    public static final String DOCTOR_ITEM = "DOCTOR_ITEM";

    public static final String EXAM_SHEET = "EXAM_SHEET";

    public static final String SERVICE_ITEM = "SERVICE_ITEM";

    public static final String TONGUE_BASE = "TONGUE_BASE";

    public static final String TONGUE_COAT = "TONGUE_COAT";

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.back_btn:{
                // Leaving asks first because nothing typed here is kept; the positive button
                // finishes the activity, and the empty negative listener only lets the dialog
                // close.
                AlertDialog.Builder builder=new AlertDialog.Builder(getInstance());
                builder.setTitle("提示");
                builder.setMessage("病历尚未保存，是否退出?");
                builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setNegativeButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog= builder.create();
                dialog.show();
                break;
            }
            case R.id.clinicPatientBtn://就诊患者
                showClinicPatientActionSheet();
                break;
            case R.id.clinic_time://就诊时间
                showClinicActionSheet();
                break;
            case R.id.couponBtn://卡券
                // The picker gets the current charging price so it can be compared against coupon
                // terms; its result comes back in onActivityResult under
                // CouponActivity.COUPON_ACTIVITY. chargingItem is set only once a settings
                // response has been parsed.
                Intent intent=new Intent(getInstance(),CouponActivity.class);
                intent.putExtra("IS_CHOOSE",true);
                intent.putExtra("CURRENT_PRICE",chargingItem.getPrice());
                startActivityForResult(intent,0);
                break;
            case R.id.disease_duration://疾病时长
                showDurationActionSheet();
                break;
            case R.id.examSheetAdd://检查单
                // Each photo category takes at most one image: the size check stops a second pick,
                // and uploadImage also hides the add button after the first upload.
                if(examSheetUrl.size()<1) {
                    photoTarget=EXAM_SHEET;
                    showPhotoActionSheet();
                }
                break;
            case R.id.faceAdd://面部
                if(faceUrl.size()<1) {
                    photoTarget=FACE;
                    showPhotoActionSheet();
                }
                break;
            case R.id.submitBtn://提交预问诊
                submit();
                break;
            case R.id.tongueBaseAdd://舌底
                if(tongueBaseUrl.size()<1) {
                    photoTarget=TONGUE_BASE;
                    showPhotoActionSheet();
                }
                break;
            case R.id.tongueCoatAdd://舌苔
                if(tongueCoatUrl.size()<1) {
                    photoTarget=TONGUE_COAT;
                    showPhotoActionSheet();
                }
                break;
        }
    }

    GridView helpList;
    /**
     * Labels for the help checkboxes; CustomAdapter shows one checkbox per entry, so the grid
     * length follows this array.
     */
    String[] helpDefault = {"病情咨询","检查报告解读","用药建议","诊后指导"};
    CustomAdapter helpAdapter;
    /**
     * Texts of the checked help boxes in the order they were checked; submit refuses to send while
     * it is empty and joins it into one answer.
     */
    ArrayList<String> chosenHelp=new ArrayList<>();

    RadioGroup clinicExist;
    RadioGroup doctorHistory;
    RadioGroup diseaseConfirm;
    RadioButton clinicExistDefault;
    RadioButton doctorHistoryDefault;
    RadioButton diseaseConfirmDefault;
    /**
     * Set by onCheckedChanged from the checked button of each group; the performClick calls in
     * onCreate make sure all three are non-null before submit reads their text and ids.
     */
    RadioButton chosenClinicExist;
    RadioButton chosenDoctorHistory;
    RadioButton chosenDiseaseConfirm;

    TextView patientName;
    TextView patientAge;
    TextView patientGender;
    TextView chargePrice;
    TextView couponText;
    TextView diseaseDuration;
    TextView clinicTime;
    TextView submitBtn;

    EditText diseaseText;
    EditText helpText;

    LinearLayout couponBtn;
    LinearLayout clinicPatientBtn;
    LinearLayout clinicExistArea;
    LinearLayout diseaseConfirmArea;

    LinearLayout tongueCoatList;
    ImageView tongueCoatAdd;
    LinearLayout tongueBaseList;
    ImageView tongueBaseAdd;
    LinearLayout faceList;
    ImageView faceAdd;
    LinearLayout examSheetList;
    ImageView examSheetAdd;

    /**
     * Which image slot the next upload result belongs to; set just before a picker or
     * PictureActivity is opened and read in uploadImage. It starts as an empty string, which
     * matches no case, so a result before any choice is ignored.
     */
    String photoTarget="";

    /**
     * Static reference to the most recently created instance, returned by getInstance and used as
     * the Context for dialogs, inflation, toasts and intents throughout.
     */
    private static BaseActivity instance;
    public static BaseActivity getInstance(){
        return instance;
    }

    Service service;
    DocInfo docInfo;
    PatientInfo currentPatient;
    /**
     * Filled by getClinicPatient's response; until it arrives the patient action sheet has no
     * items.
     */
    ArrayList<PatientInfo> patientInfos=new ArrayList<>();
    ChargingItem chargingItem;
    Coupon couponItem;
    /**
     * The patient returned by the prepare request; it becomes currentPatient only when none has
     * been picked yet.
     */
    PatientInfo patientInfo;
    /**
     * Each list is replaced with a fresh one holding a single URL on upload; submit sends element
     * 0 or an empty string.
     */
    ArrayList<String> tongueCoatUrl=new ArrayList<>();
    ArrayList<String> tongueBaseUrl=new ArrayList<>();
    ArrayList<String> faceUrl=new ArrayList<>();
    ArrayList<String> examSheetUrl=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_record);
        // Must be assigned before anything below runs, since the loading dialog, adapter and
        // requests all take their Context from getInstance().
        instance=this;

        // Both extras are dereferenced in every request (doctor id and service type), so the
        // activity depends on the caller passing them.
        service= (Service) getIntent().getSerializableExtra(SERVICE_ITEM);
        docInfo= (DocInfo) getIntent().getSerializableExtra(DOCTOR_ITEM);

        backBtn=$(R.id.back_btn);
        backBtn.setOnClickListener(this);

        submitBtn=$(R.id.submitBtn);
        submitBtn.setOnClickListener(this);

        diseaseDuration=$(R.id.disease_duration);
        diseaseDuration.setOnClickListener(this);

        clinicExistArea=$(R.id.clinicExistArea);

        clinicExist=$(R.id.clinicExist);
        // The listener is registered before the default button is clicked, so the click reaches
        // onCheckedChanged, sets chosenClinicExist and hides the clinic time area; reversing the
        // order would leave chosenClinicExist null at submit.
        clinicExist.setOnCheckedChangeListener(this);

        clinicTime=$(R.id.clinic_time);
        clinicTime.setOnClickListener(this);

        clinicExistDefault=$(R.id.clinicExistDefault);
        clinicExistDefault.performClick();

        doctorHistory=$(R.id.doctorHistory);
        doctorHistory.setOnCheckedChangeListener(this);

        doctorHistoryDefault=$(R.id.doctorHistoryDefault);
        doctorHistoryDefault.performClick();

        diseaseConfirmArea=$(R.id.diseaseConfirmArea);

        diseaseConfirm=$(R.id.diseaseConfirm);
        diseaseConfirm.setOnCheckedChangeListener(this);

        diseaseText=$(R.id.diseaseText);
        helpText=$(R.id.helpText);

        diseaseConfirmDefault=$(R.id.diseaseConfirmDefault);
        diseaseConfirmDefault.performClick();

        couponBtn=$(R.id.couponBtn);
        couponBtn.setOnClickListener(this);
        couponText=$(R.id.couponText);

        patientName=$(R.id.patientName);
        patientAge=$(R.id.patientAge);
        patientGender=$(R.id.patientGender);
        chargePrice=$(R.id.chargePrice);

        clinicPatientBtn=$(R.id.clinicPatientBtn);
        clinicPatientBtn.setOnClickListener(this);

        tongueCoatList=$(R.id.tongueCoatList);
        tongueCoatAdd=$(R.id.tongueCoatAdd);
        tongueCoatAdd.setOnClickListener(this);

        tongueBaseList=$(R.id.tongueBaseList);
        tongueBaseAdd=$(R.id.tongueBaseAdd);
        tongueBaseAdd.setOnClickListener(this);

        faceList=$(R.id.faceList);
        faceAdd=$(R.id.faceAdd);
        faceAdd.setOnClickListener(this);

        examSheetList=$(R.id.examSheetList);
        examSheetAdd=$(R.id.examSheetAdd);
        examSheetAdd.setOnClickListener(this);

        // The two requests run at the same time and share the loading field: the second call sees
        // the dialog already created and reuses it, and whichever response arrives first closes it
        // and clears the field.
        getDefaultSetting();
        getClinicPatient();

        helpList=$(R.id.helpList);
        helpAdapter=new CustomAdapter();
        helpList.setAdapter(helpAdapter);
        ViewUtil.setListViewHeightBasedOnChildren(helpList,2);

    }

    /**
     * Adapter backing helpList: each row is a checkbox labelled from helpDefault whose state is
     * mirrored into chosenHelp.
     */
    public class CustomAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return helpDefault.length;
        }

        @Override
        public Object getItem(int position) {
            return helpDefault[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call and a fresh listener attached to its checkbox.
            View v=View.inflate(getInstance(), R.layout.medical_record_checkbox,null);
            CheckBox b=v.findViewById(R.id.checkBox);
            b.setText(helpDefault[position]);
            b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The label text is the list entry: checking 用药建议 and then 病情咨询 gives [用药建议,
                    // 病情咨询]; unchecking removes the first entry equal to the label.
                    if(isChecked){
                        chosenHelp.add(buttonView.getText().toString());
                    }
                    else{
                        chosenHelp.remove(buttonView.getText().toString());
                    }
                }
            });
            return v;
        }
    }

    /**
     * Shows four duration choices; the chosen label replaces diseaseDuration's text, which is what
     * lets the first check in submit pass.
     */
    public void showDurationActionSheet(){
        final String[] s=new String[]{"一周内","一周到两周","两周到一月","一月以上"};
        ActionSheet actionSheet = new ActionSheet(this);
        actionSheet.setCancelButtonTitle("取消");
        actionSheet.addItems(s);
        actionSheet.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                diseaseDuration.setText(s[itemPosition]);
            }
        });
        actionSheet.setCancelableOnTouchMenuOutside(true);
        actionSheet.showMenu();
    }

    /**
     * Uses the same four options as the duration sheet but writes into clinicTime; submit turns
     * clinicTime's text back into an empty answer while it still reads 就诊时间.
     */
    public void showClinicActionSheet(){
        final String[] s=new String[]{"一周内","一周到两周","两周到一月","一月以上"};
        ActionSheet actionSheet = new ActionSheet(this);
        actionSheet.setCancelButtonTitle("取消");
        actionSheet.addItems(s);
        actionSheet.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                clinicTime.setText(s[itemPosition]);
            }
        });
        actionSheet.setCancelableOnTouchMenuOutside(true);
        actionSheet.showMenu();
    }

    public void showClinicPatientActionSheet(){
        // Names are added in the same order as patientInfos, so the tapped itemPosition indexes
        // straight back into that list.
        final List<String> names=new ArrayList<String>();
        for(int i=0;i<patientInfos.size();i++){
            names.add(patientInfos.get(i).getName());
        }
        ActionSheet actionSheet = new ActionSheet(this);
        actionSheet.setCancelButtonTitle("取消");
        actionSheet.addItems(names.toArray(new String[0]));
        actionSheet.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                // A new patient drops any chosen coupon and resets its label, then
                // getFurtherSetting asks for the charging item for the new pid and redraws the
                // header.
                currentPatient=patientInfos.get(itemPosition);
                couponItem=null;
                initCoupon();
                getFurtherSetting();
            }
        });
        actionSheet.setCancelableOnTouchMenuOutside(true);
        actionSheet.showMenu();
    }

    public void showPhotoActionSheet(){
        final String[] s=new String[]{"拍照","从相册中选择"};
        ActionSheet actionSheet = new ActionSheet(this);
        actionSheet.setCancelButtonTitle("取消");
        actionSheet.addItems(s);
        actionSheet.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                // Position 0 takes a new photo and position 1 picks one from the album; both
                // report back through onActivityResult, where uploadImage routes the URL by
                // photoTarget.
                switch (itemPosition){
                    case 0:
                        takePhoto(getInstance(),MedicalRecordActivity.MEDICAL_RECORD_ACTIVITY);
                        break;
                    case 1:
                        choosePhoto(getInstance(),MedicalRecordActivity.MEDICAL_RECORD_ACTIVITY);
                        break;
                }
            }
        });
        actionSheet.setCancelableOnTouchMenuOutside(true);
        actionSheet.showMenu();
    }

    /**
     * Requests the charging item and default patient for this doctor and service type. The body
     * map is wrapped under "req" in the device info map, converted to a JSON string by Gson and
     * parsed into the JSONObject that JsonObjectRequest needs.
     */
    public void getDefaultSetting(){
        try {
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }

            Map<String, Object> m = GlobalApp.getDeviceInfo();

            Map<String,Object> map=new HashMap<String,Object>();
            map.put("docId",docInfo.getUser_Id());
            map.put("type",service.getType());
            // Before a patient is chosen the user's own id is sent as patId; afterwards the chosen
            // patient's pid is sent.
            if(currentPatient==null){
                map.put("patId", GlobalApp.getUserId_2());
            }
            else{
                map.put("patId",currentPatient.getPid());
            }

            m.put("req", map);
            Gson gson = new Gson();
            String json = gson.toJson(m);
            JSONObject jsonObject = new JSONObject(json);

            JsonObjectRequest request = new JsonObjectRequest("http://api.clinic-service.example:8084//api/clinic/prepare.json",
                    jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The dialog is closed before the status is checked, so it goes away on
                    // success, on a non-200 status and on a parse failure alike.
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try {
                        if (response.getInt("status") == 200) {
                            JSONObject obj = response.getJSONObject("object");
                            // A missing object or chargingitem key throws and lands in the outer
                            // catch, leaving the previous chargingItem in place and the header not
                            // refreshed.
                            JSONObject chargingItem = obj.getJSONObject("chargingitem");
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            MedicalRecordActivity.this.chargingItem = gson.fromJson(chargingItem.toString(), new TypeToken<ChargingItem>() {
                            }.getType());
                            // Parsing patientinfo has its own try: if it fails, chargingItem is
                            // already updated but currentPatient and the header stay unchanged.
                            try{
                                JSONObject patientinfo=obj.getJSONObject("patientinfo");
                                Gson gson2 = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                patientInfo=gson2.fromJson(patientinfo.toString(), new TypeToken<PatientInfo>() {
                                }.getType());
                                // Only fills in the first time, so a patient already picked from
                                // the action sheet is not overwritten by the default.
                                if(currentPatient==null){
                                    currentPatient=patientInfo;
                                }
                                initDefaultSetting();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            // On a non-200 status the whole response JSON is shown as the toast
                            // text.
                            Toast.makeText(getInstance(), response.toString(), Toast.LENGTH_SHORT).show();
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
                }
            });

            GlobalApp.addRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * Sends the same body as getDefaultSetting to a different endpoint and reads only chargingitem
     * from the reply. It runs after a patient is picked, so currentPatient is non-null and patId
     * is that patient's pid.
     */
    public void getFurtherSetting(){
        try {
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }

            Map<String, Object> m = GlobalApp.getDeviceInfo();

            Map<String,Object> map=new HashMap<String,Object>();
            map.put("docId",docInfo.getUser_Id());
            map.put("type",service.getType());
            if(currentPatient==null){
                map.put("patId", GlobalApp.getUserId_2());
            }
            else{
                map.put("patId",currentPatient.getPid());
            }

            m.put("req", map);
            Gson gson = new Gson();
            String json = gson.toJson(m);
            JSONObject jsonObject = new JSONObject(json);

            JsonObjectRequest request = new JsonObjectRequest("http://api.clinic-service.example:8084//api/clinic/prepare/checkFirstFurther.json",
                    jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try {
                        if (response.getInt("status") == 200) {
                            JSONObject obj = response.getJSONObject("object");
                            JSONObject chargingItem = obj.getJSONObject("chargingitem");
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            MedicalRecordActivity.this.chargingItem = gson.fromJson(chargingItem.toString(), new TypeToken<ChargingItem>() {
                            }.getType());
                            // Redraws name, age, gender and price from the newly chosen
                            // currentPatient and the new chargingItem.
                            initDefaultSetting();
                        } else {
                            Toast.makeText(getInstance(), response.toString(), Toast.LENGTH_SHORT).show();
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
                }
            });

            GlobalApp.addRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * Loads the patients linked to the logged-in user, keyed by the user id, into patientInfos for
     * showClinicPatientActionSheet.
     */
    public void getClinicPatient(){
        try {
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }

            Map<String, Object> m = GlobalApp.getDeviceInfo();

            Map<String,Object> map=new HashMap<String,Object>();

            map.put("id", GlobalApp.getUserId_2());

            m.put("req", map);
            Gson gson = new Gson();
            String json = gson.toJson(m);
            JSONObject jsonObject = new JSONObject(json);

            JsonObjectRequest request = new JsonObjectRequest("http://api.clinic-service.example:8084//api/pat/relation/pat/list.json",
                    jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try {
                        if (response.getInt("status") == 200) {
                            JSONObject obj = response.getJSONObject("object");
                            JSONArray list = obj.getJSONArray("list");
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            // The whole list is replaced rather than merged, and a failed request
                            // leaves the previous list in place.
                            patientInfos=gson.fromJson(list.toString(), new TypeToken<List<PatientInfo>>() {
                            }.getType());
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
                }
            });

            GlobalApp.addRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * Both currentPatient and chargingItem must be set; the response handlers call this only after
     * assigning them.
     */
    public void initDefaultSetting(){
        patientName.setText(currentPatient.getName());
        // Age and price are turned into strings first because TextView.setText(int) would treat an
        // int as a string resource id.
        patientAge.setText(currentPatient.getAge()+"");
        patientGender.setText(TypeAndStatusUtil.getGenderText(currentPatient.getGender()));
        chargePrice.setText(chargingItem.getPrice()+"");
    }

    /**
     * Three checks run in order and the first failure shows a dialog and returns before any
     * request or loading dialog is created.
     */
    public void submit(){
        try{
            // Passes once diseaseDuration holds anything other than the exact text 患病时长, such as
            // an option set by showDurationActionSheet.
            if(diseaseDuration.getText().toString().equals("患病时长")){
                AlertDialog.Builder builder=new AlertDialog.Builder(getInstance());
                builder.setTitle("提示");
                builder.setMessage("患病时长不能为空，无法提交");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog= builder.create();
                dialog.show();
                return;
            }

            // At least one help checkbox must be ticked.
            if(chosenHelp.size()==0){
                AlertDialog.Builder builder=new AlertDialog.Builder(getInstance());
                builder.setTitle("提示");
                builder.setMessage("详细描述不能为空，无法提交");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog= builder.create();
                dialog.show();
                return;
            }

            // Only an exactly empty complaint is refused; text made of spaces passes.
            if(helpText.getText().toString().equals("")){
                AlertDialog.Builder builder=new AlertDialog.Builder(getInstance());
                builder.setTitle("提示");
                builder.setMessage("病情描述不能为空，无法提交");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog= builder.create();
                dialog.show();
                return;
            }

            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }

            // Each answer pairs a Question_Id with its title and a Dis_Order. Answers 3 and 6 are
            // added only when the non-default radio button is chosen, so the order values can
            // skip: with both defaults the list runs 1, 2, 4, 5, 7 to 12.
            ArrayList<MedicalRecordAnswer> answers=new ArrayList<>();

            MedicalRecordAnswer answer1=new MedicalRecordAnswer();
            answer1.setQuestion_Id("30001");
            answer1.setQuestion_Title("患病时长");
            answer1.setQuestion_Type(QUESTION_TYPE_TEXT);
            answer1.setAnswer_Content(diseaseDuration.getText().toString());
            answer1.setDis_Order(1);
            answers.add(answer1);

            MedicalRecordAnswer answer2=new MedicalRecordAnswer();
            answer2.setQuestion_Id("30002");
            answer2.setQuestion_Title("是否去过医院");
            answer2.setQuestion_Type(QUESTION_TYPE_TEXT);
            answer2.setAnswer_Content(chosenClinicExist.getText().toString());
            answer2.setDis_Order(2);
            answers.add(answer2);

            // The last-visit time is sent only when the user said they had been to a hospital; if
            // no time was picked the answer content is an empty string.
            if(chosenClinicExist.getId()!=R.id.clinicExistDefault){
                MedicalRecordAnswer answer3=new MedicalRecordAnswer();
                answer3.setQuestion_Id("30003");
                answer3.setQuestion_Title("上次就诊时间");
                answer3.setQuestion_Type(QUESTION_TYPE_TEXT);
                answer3.setAnswer_Content(clinicTime.getText().toString().equals("就诊时间")?"":clinicTime.getText().toString());
                answer3.setDis_Order(3);
                answers.add(answer3);
            }

            MedicalRecordAnswer answer4=new MedicalRecordAnswer();
            answer4.setQuestion_Id("30004");
            answer4.setQuestion_Title("是否看过该医生");
            answer4.setQuestion_Type(QUESTION_TYPE_TEXT);
            answer4.setAnswer_Content(chosenDoctorHistory.getText().toString());
            answer4.setDis_Order(4);
            answers.add(answer4);

            MedicalRecordAnswer answer5=new MedicalRecordAnswer();
            answer5.setQuestion_Id("30005");
            answer5.setQuestion_Title("疾病是否确诊");
            answer5.setQuestion_Type(QUESTION_TYPE_TEXT);
            answer5.setAnswer_Content(chosenDiseaseConfirm.getText().toString());
            answer5.setDis_Order(5);
            answers.add(answer5);

            // The confirmed-disease text is sent only when the non-default diagnosis button is
            // checked, and it is sent even if the field is empty.
            if(chosenDiseaseConfirm.getId()!=R.id.diseaseConfirmDefault){
                MedicalRecordAnswer answer6=new MedicalRecordAnswer();
                answer6.setQuestion_Id("30006");
                answer6.setQuestion_Title("确诊病");
                answer6.setQuestion_Type(QUESTION_TYPE_TEXT);
                answer6.setAnswer_Content(diseaseText.getText().toString());
                answer6.setDis_Order(6);
                answers.add(answer6);
            }

            // Joins the chosen help labels with a full-width comma after each one, so [病情咨询, 用药建议]
            // becomes 病情咨询，用药建议，with the trailing separator kept.
            String chosenHelpText="";
            for(int i=0;i<chosenHelp.size();i++){
                chosenHelpText+=chosenHelp.get(i)+"，";
            }

            MedicalRecordAnswer answer7=new MedicalRecordAnswer();
            answer7.setQuestion_Id("30007");
            answer7.setQuestion_Title("主诉");
            answer7.setQuestion_Type(QUESTION_TYPE_TEXT);
            answer7.setAnswer_Content(helpText.getText().toString());
            answer7.setDis_Order(7);
            answers.add(answer7);

            MedicalRecordAnswer answer8=new MedicalRecordAnswer();
            // Question ids and display orders are set separately here: this answer has id 30012
            // but order 8.
            answer8.setQuestion_Id("30012");
            answer8.setQuestion_Title("需要哪方面帮助");
            answer8.setQuestion_Type(QUESTION_TYPE_TEXT);
            answer8.setAnswer_Content(chosenHelpText);
            answer8.setDis_Order(8);
            answers.add(answer8);

            // The four photo answers follow one pattern: the slot's single URL, or an empty string
            // when nothing was uploaded.
            MedicalRecordAnswer answer9=new MedicalRecordAnswer();
            answer9.setQuestion_Id("30008");
            answer9.setQuestion_Title("舌苔");
            answer9.setQuestion_Type(QUESTION_TYPE_PICTURE);
            if(tongueCoatUrl.size()>0){
                answer9.setAnswer_Content(tongueCoatUrl.get(0));
            }
            else{
                answer9.setAnswer_Content("");
            }
            answer9.setDis_Order(9);
            answers.add(answer9);

            MedicalRecordAnswer answer10=new MedicalRecordAnswer();
            answer10.setQuestion_Id("30009");
            answer10.setQuestion_Title("舌底");
            answer10.setQuestion_Type(QUESTION_TYPE_PICTURE);
            if(tongueBaseUrl.size()>0){
                answer10.setAnswer_Content(tongueBaseUrl.get(0));
            }
            else{
                answer10.setAnswer_Content("");
            }
            answer10.setDis_Order(10);
            answers.add(answer10);

            MedicalRecordAnswer answer11=new MedicalRecordAnswer();
            answer11.setQuestion_Id("30010");
            answer11.setQuestion_Title("素面照");
            answer11.setQuestion_Type(QUESTION_TYPE_PICTURE);
            if(faceUrl.size()>0){
                answer11.setAnswer_Content(faceUrl.get(0));
            }
            else{
                answer11.setAnswer_Content("");
            }
            answer11.setDis_Order(11);
            answers.add(answer11);

            MedicalRecordAnswer answer12=new MedicalRecordAnswer();
            answer12.setQuestion_Id("30011");
            answer12.setQuestion_Title("检查单");
            answer12.setQuestion_Type(QUESTION_TYPE_PICTURE);
            if(examSheetUrl.size()>0){
                answer12.setAnswer_Content(examSheetUrl.get(0));
            }
            else{
                answer12.setAnswer_Content("");
            }
            answer12.setDis_Order(12);
            answers.add(answer12);

            Map<String, Object> m = GlobalApp.getDeviceInfo();

            Map<String,Object> map=new HashMap<String,Object>();

            Map<String,Object> clinicInfo=new HashMap<String,Object>();
            clinicInfo.put("register_Id",GlobalApp.getUserId_2());//病人id
            clinicInfo.put("doctor_Id",docInfo.getUser_Id());//医生id

            // Name, gender and pid come from currentPatient, which may be the default patient or
            // one picked from the sheet.
            Map<String,Object> patientInfo=new HashMap<String,Object>();
            patientInfo.put("pid",currentPatient.getPid());
            patientInfo.put("name",currentPatient.getName());
            patientInfo.put("gender",currentPatient.getGender());

            Map<String,Object> chargingItemId=new HashMap<String,Object>();
            chargingItemId.put("id",chargingItem.getId());

            // With no coupon this stays an empty map, so the coupon key is always in the request,
            // holding an empty object.
            Map<String,Object> couponId=new HashMap<String,Object>();
            if(couponItem!=null){
                couponId.put("id",couponItem.getId());
            }

            map.put("clinicInfo",clinicInfo);
            map.put("patientinfo",patientInfo);
            map.put("answers",answers);
            map.put("chargingitem",chargingItemId);
            map.put("coupon",couponId);
            map.put("type",service.getType());

            m.put("req", map);
            // Gson serializes the answers list from the MedicalRecordAnswer fields together with
            // the nested maps into one JSON body under "req".
            Gson gson = new Gson();
            String json = gson.toJson(m);
            JSONObject jsonObject = new JSONObject(json);

            JsonObjectRequest request = new JsonObjectRequest("http://api.clinic-service.example:8084//api/clinic/post.json",
                    jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try {
                        // On success the returned Order is passed to PayActivity as ORDER_ITEM
                        // with ORDER_TYPE CLINIC, then this screen and the HomePageActivity
                        // instance are both finished.
                        if (response.getInt("status") == 200) {
                            JSONObject orderItem=response.getJSONObject("object");
                            Gson obj=new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            Order clinicOrder=obj.fromJson(orderItem.toString(),new TypeToken<Order>(){}.getType());
                            Intent intent=new Intent(MedicalRecordActivity.getInstance(),PayActivity.class);
                            intent.putExtra("ORDER_ITEM",clinicOrder);
                            intent.putExtra("ORDER_TYPE","CLINIC");
                            startActivity(intent);
                            finish();
                            HomePageActivity.getInstance().finish();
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
                    // Unlike the settings requests, a failed submit tells the user with a toast,
                    // so they can press submit again.
                    Toast.makeText(getInstance(), "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });

            GlobalApp.addRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * Handles a photo result: the returned URL becomes the only entry of the slot named by
     * photoTarget, a thumbnail is drawn from it, and that slot's add button is hidden.
     */
    public void uploadImage(Intent data){
        String url=data.getStringExtra("URL");
        data.getStringExtra("SERVER_NAME");
        data.getStringExtra("FILE_PATH");

        // photoTarget is never null, as it starts as an empty string and is only given the four
        // constants, so this switch on a String cannot throw; an empty value falls to default and
        // the URL is dropped.
        switch (photoTarget){
            case EXAM_SHEET:
                examSheetUrl=new ArrayList<String>();
                examSheetUrl.add(url);
                initNetworkPicture(examSheetList,url);
                examSheetAdd.setVisibility(View.GONE);
                break;
            case FACE:
                faceUrl=new ArrayList<String>();
                faceUrl.add(url);
                initNetworkPicture(faceList,url);
                faceAdd.setVisibility(View.GONE);
                break;
            case TONGUE_BASE:
                tongueBaseUrl=new ArrayList<String>();
                tongueBaseUrl.add(url);
                initNetworkPicture(tongueBaseList,url);
                tongueBaseAdd.setVisibility(View.GONE);
                break;
            case TONGUE_COAT:
                tongueCoatUrl=new ArrayList<String>();
                tongueCoatUrl.add(url);
                initNetworkPicture(tongueCoatList,url);
                tongueCoatAdd.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Draws one 50dp square thumbnail per local file path, with a 10dp right margin, after
     * clearing the container; tapping a thumbnail opens PictureActivity with that path.
     */
    public void initPicture(LinearLayout target,String... paths){
        target.removeAllViews();
        for(String filePath:paths){
            ImageView img=new ImageView(getInstance());
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(DensityUtil.dip2px(getInstance(),50),DensityUtil.dip2px(getInstance(),50));
            lp.setMargins(0,0,DensityUtil.dip2px(getInstance(),10),0);
            img.setLayoutParams(lp);
            // View.setBackground needs API 16, so on older devices the thumbnail is shown without
            // the border drawable.
            if(Build.VERSION.SDK_INT>=16){
                img.setBackground(getResources().getDrawable(R.drawable.border_black));
            }
            img.setImageBitmap(FileCacheUtil.loadBitmap(filePath));
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getInstance(),PictureActivity.class);
                    intent.putExtra("REQUEST_CODE",MEDICAL_RECORD_ACTIVITY);
                    intent.putExtra("FILE_PATH",filePath);
                    startActivityForResult(intent,0);
                }
            });
            target.addView(img);
        }
    }

    /**
     * Same layout as initPicture, but images are loaded from URLs by Glide, and only when
     * NetworkUtil.isImagesTrue accepts the URL; otherwise the ImageView stays empty.
     */
    public void initNetworkPicture(LinearLayout target,String... urls){
        target.removeAllViews();
        for(String url:urls){
            ImageView img=new ImageView(getInstance());
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(DensityUtil.dip2px(getInstance(),50),DensityUtil.dip2px(getInstance(),50));
            lp.setMargins(0,0,DensityUtil.dip2px(getInstance(),10),0);
            img.setLayoutParams(lp);
            if(Build.VERSION.SDK_INT>=16){
                img.setBackground(getResources().getDrawable(R.drawable.border_black));
            }
            if( NetworkUtil.isImagesTrue(url) ){
                Glide.with(getInstance()).load(url).apply(new RequestOptions().placeholder(R.drawable.dianjishangchuan).error(R.drawable.dianjishangchuan)).into(img);
            }
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped container decides the slot, so a new image chosen in
                    // PictureActivity replaces the photo it came from: a thumbnail in faceList
                    // sets FACE, and any container that is not one of the first three maps to
                    // EXAM_SHEET.
                    photoTarget=target==tongueCoatList?TONGUE_COAT:target==tongueBaseList?TONGUE_BASE:target==faceList?FACE:EXAM_SHEET;
                    Intent intent=new Intent(getInstance(),PictureActivity.class);
                    intent.putExtra("REQUEST_CODE",MEDICAL_RECORD_ACTIVITY);
                    intent.putExtra("FILE_PATH",url);
                    startActivityForResult(intent,0);
                }
            });
            target.addView(img);
        }
    }

    /**
     * Shows the coupon name, or 暂无 when none is chosen; called after a coupon result and after a
     * patient change clears the coupon.
     */
    public void initCoupon(){
        couponText.setText(couponItem==null?"暂无":couponItem.getCoupon_Name());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()){
            case R.id.clinicExist:
                // The checked button is looked up again by id, so the chosen field always matches
                // the group's current selection.
                chosenClinicExist=$(group.getCheckedRadioButtonId());
                // When the default button is checked, the last-visit time picker is disabled and
                // its area hidden, matching submit, which then skips answer 3.
                clinicTime.setEnabled(!(chosenClinicExist.getId()==R.id.clinicExistDefault));
                if(chosenClinicExist.getId()==R.id.clinicExistDefault){
                    clinicExistArea.setVisibility(View.GONE);
                }
                else{
                    clinicExistArea.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.doctorHistory:
                chosenDoctorHistory=$(group.getCheckedRadioButtonId());
                break;
            case R.id.diseaseConfirm:
                chosenDiseaseConfirm=$(group.getCheckedRadioButtonId());
                // Same pattern for the diagnosis group: the default button disables and hides the
                // disease text, and submit then skips answer 6.
                diseaseText.setEnabled(!(chosenDiseaseConfirm.getId()==R.id.diseaseConfirmDefault));
                if(chosenDiseaseConfirm.getId()==R.id.diseaseConfirmDefault){
                    diseaseConfirmArea.setVisibility(View.GONE);
                }
                else{
                    diseaseConfirmArea.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // The switch is on resultCode, not requestCode, so the camera/album results and the coupon
        // result are told apart by the code each screen returns.
        switch (resultCode){
            // photo results from camera or album
            case 100:
                uploadImage(data);
                break;
            case 101:
                uploadImage(data);
                break;
            // coupon chosen
            case CouponActivity.COUPON_ACTIVITY:
                // Stores the picked coupon for submit and updates its label; the coupon is cleared
                // again if the patient changes.
                couponItem=(Coupon)data.getSerializableExtra("COUPON_ITEM");
                initCoupon();
                break;
            default:
                break;
        }
    }
}
