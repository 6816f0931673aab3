/*
 * Lets the user create or edit a patient's basic health profile (name, relation, phone, address,
 * birthday, gender, height, weight) and submit it to the server. onCreate reads the mode and an
 * optional PatientInfo from the Intent, binds the views and, in EDIT mode, pre-fills them through
 * initPatientInfo. Taps on the relation and birthday fields open an action sheet or a date picker
 * that write text back into those views. save later reads every view, validates it and posts a
 * fresh PatientInfo. A successful response refreshes MeFragment's patient list, sets result code
 * 10 and closes the screen.
 */
package com.raltafen.yunhis_patient.activity.me;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.PatientInfo;
import com.raltafen.yunhis_patient.fragment.index.MeFragment;
import com.raltafen.yunhis_patient.util.DateUtil;
import com.raltafen.yunhis_patient.util.TypeAndStatusUtil;
import com.google.gson.Gson;
import com.syvovex.actionsheet.ActionSheet;
import com.syvovex.loading.LoadingUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class HealthRecordBasicEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Most recently created instance, used as the Context for toasts and the date picker through
     * getInstance.
     */
    private static BaseActivity instance;

    /**
     * Intent extra key whose value, EDIT or ADD, decides whether onCreate pre-fills the form and
     * which endpoint and pid handling save uses.
     */
    public static final String EDIT_OR_ADD = "EDIT_OR_ADD";
    public static final String EDIT = "EDIT";
    public static final String ADD = "ADD";
    public static final String PATIENT_INFO = "PATIENT_INFO";

    /**
     * Result code set on a successful save so the caller can tell this screen closed after a
     * change.
     */
    public static final int HEALTH_RECORD_BASIC_EDIT_ACTIVITY = 10;
    String action;

    EditText userName;
    TextView userRelation;
    EditText userTel;
    TextView userBirth;
    EditText userHeight;
    EditText userWeight;
    EditText userAddress;
    RadioGroup userGender;
    RadioButton userGenderMale;
    RadioButton userGenderFemale;

    TextView saveBtn;

    /**
     * Record passed in by the caller; read only in EDIT mode, for pre-filling and for its pid when
     * updating.
     */
    PatientInfo patientInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_record_basic_edit);

        instance = this;

        action = getIntent().getStringExtra(EDIT_OR_ADD);
        patientInfo = (PatientInfo) getIntent().getSerializableExtra(PATIENT_INFO);

        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        saveBtn = (TextView) $(R.id.saveBtn);
        saveBtn.setOnClickListener(this);

        userName = (EditText) $(R.id.userName);
        userRelation = (TextView) $(R.id.userRelation);
        userRelation.setOnClickListener(this);
        userTel = (EditText) $(R.id.userTel);
        userAddress = (EditText) $(R.id.userAddress);
        userBirth = (TextView) $(R.id.userBirth);
        userBirth.setOnClickListener(this);
        userGender = (RadioGroup) $(R.id.userGender);
        userGenderMale = (RadioButton) $(R.id.userGenderMale);
        userGenderFemale = (RadioButton) $(R.id.userGenderFemale);
        userHeight = (EditText) $(R.id.userHeight);
        userWeight = (EditText) $(R.id.userWeight);

        // Digits only, so height and weight can hold no sign or decimal point; save's
        // Integer.parseInt then sees a non-negative whole number or fails on empty or overlong
        // text.
        userHeight.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
        userWeight.setKeyListener(DigitsKeyListener.getInstance("1234567890"));

        // ADD leaves the form blank; EDIT relies on patientInfo having been supplied in the
        // Intent.
        switch (action) {
            case EDIT:
                initPatientInfo();
                break;
            case ADD:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                this.finish();
                break;
            case R.id.saveBtn:
                save();
                break;
            case R.id.userRelation:
                showUserRelationActionSheet();
                break;
            case R.id.userBirth:
                // The picker opens on today's date.
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog dpdBirth = new DatePickerDialog(HealthRecordBasicEditActivity.this.getInstance(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        try {
                            // DatePicker months are zero-based, hence the +1: picking 5 March 2020
                            // builds "2020-3-5", which is parsed and re-formatted so the field
                            // shows text in DateUtil.dateFormat, the same format save parses back.
                            Date birth = DateUtil.dateFormat.parse(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            userBirth.setText(DateUtil.dateFormat.format(birth));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // Caps the picker at the current moment so no future birthday can be chosen.
                dpdBirth.getDatePicker().setMaxDate(new Date().getTime());
                dpdBirth.show();
                break;
        }
    }

    public void showUserRelationActionSheet() {
        // The chosen label becomes the field's text and is sent unchanged as the relation in save.
        final String[] items = {"本人", "家属"};
        ActionSheet actionSheet = new ActionSheet(this);
        actionSheet.setCancelButtonTitle("cancel");
        actionSheet.addItems(items);
        actionSheet.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                userRelation.setText(items[itemPosition]);
            }
        });
        actionSheet.setCancelableOnTouchMenuOutside(true);
        actionSheet.showMenu();
    }

    /**
     * Returns the static instance, which is null until onCreate first runs.
     */
    public static BaseActivity getInstance() {
        return instance;
    }

    /**
     * 保存编辑后的基本健康信息
     */
    public void save() {
        // Checks run in order and each failure returns before the loading dialog is created or any
        // request is sent; any exception, including parse failures on empty height, weight or
        // birthday text, lands in the outer catch, which logs it and drops the dialog.
        try {
            if(userGender.getCheckedRadioButtonId() == R.id.userGenderOther){
                Toast.makeText(HealthRecordBasicEditActivity.this.getInstance(), "请选择性别", Toast.LENGTH_SHORT).show();
                return;
            }

            String url = "http://www.health-record.example:8084//api/pat/relation/pat/update.json";
            // A new object rather than the passed-in one, so only the fields set below are sent.
            PatientInfo patientInfo = new PatientInfo();

            // ADD posts to the create endpoint without a pid; any other mode updates the record
            // identified by the original pid.
            if(action.equals(ADD)) {
                url = "http://www.health-record.example:8084//api/pat/relation/pat/post.json";
            } else {
                patientInfo.setPid(this.patientInfo.getPid());
            }

            int height = Integer.parseInt(userHeight.getText().toString());
            // Accepted range is 1 to 250 inclusive: 0 or 251 shows a toast and stops.
            if(height < 1 || height > 250){
                Toast.makeText(HealthRecordBasicEditActivity.this.getInstance(), "请选择输入正确的身高", Toast.LENGTH_SHORT).show();
                return;
            }

            int weight = Integer.parseInt(userWeight.getText().toString());
            // Weight accepts 1 to 500 inclusive, with the same handling as height.
            if(weight < 1 || weight > 500){
                Toast.makeText(HealthRecordBasicEditActivity.this.getInstance(), "请选择输入正确的体重", Toast.LENGTH_SHORT).show();
                return;
            }

            // Reused if an earlier dialog was not cleared; every completion path below sets it
            // back to null.
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(HealthRecordBasicEditActivity.this.getInstance(), null);
            }

            // The device-info map forms the request envelope, and the patient goes under the "req"
            // key.
            Map<String, Object> params = GlobalApp.getDeviceInfo();

            patientInfo.setRegister_Id(GlobalApp.getUserId_2());
            patientInfo.setName(userName.getText().toString());
            patientInfo.setHeight(height);
            patientInfo.setWeight(weight);
            patientInfo.setRelation(userRelation.getText().toString());
            patientInfo.setTel(userTel.getText().toString());
            patientInfo.setLive_Addr(userAddress.getText().toString());
            // Birthday is sent as the epoch milliseconds of the parsed field text.
            patientInfo.setBirthday(DateUtil.dateFormat.parse(userBirth.getText().toString()).getTime());

            // Looks up the checked button and maps its label text to the numeric gender code.
            RadioButton radioButton = (RadioButton) $(userGender.getCheckedRadioButtonId());
            patientInfo.setGender(TypeAndStatusUtil.getGenderInt(radioButton.getText().toString()));

            params.put("req", patientInfo);

            Gson gson = new Gson();
            // Gson serialises the map with the nested PatientInfo, and the text is reparsed into
            // the JSONObject Volley needs; with a non-null body JsonObjectRequest sends a POST.
            JSONObject data = new JSONObject(gson.toJson(params));

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    LoadingUtil.closeDialog(loading);
                    loading = null;

                    try {
                        // Only status 200 counts as success; otherwise the server's msg is shown
                        // and the form stays open for another try.
                        if (response.getInt("status") == 200) {
                            // Refreshes the Me tab's patient list when that fragment exists, so
                            // the change shows there.
                            if(MeFragment.getInstance() != null) {
                                MeFragment.getInstance().getClinicPatient();
                            }
                            HealthRecordBasicEditActivity.this.setResult(HealthRecordBasicEditActivity.HEALTH_RECORD_BASIC_EDIT_ACTIVITY);
                            HealthRecordBasicEditActivity.this.finish();
                        } else {
                            Toast.makeText(HealthRecordBasicEditActivity.this.getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP failure: dismiss the dialog and show a generic failure
                    // toast, keeping the user's input in the form.
                    error.printStackTrace();

                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    Toast.makeText(HealthRecordBasicEditActivity.this.getInstance(), "保存失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });

            // Queued asynchronously; the listeners above run when the server answers.
            GlobalApp.addRequest(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();

            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    public void initPatientInfo() {
        userName.setText(patientInfo.getName());
        // Appending "" turns the number into text before it reaches setText.
        userHeight.setText(patientInfo.getHeight() + "");
        userWeight.setText(patientInfo.getWeight() + "");
        userRelation.setText(patientInfo.getRelation());
        userTel.setText(patientInfo.getTel());
        userAddress.setText(patientInfo.getLive_Addr());
        userBirth.setText(DateUtil.dateFormat.format(patientInfo.getBirthday()));
        // 1 = male, 2 = female
        switch (patientInfo.getGender()){
            case 1:
                userGenderMale.setChecked(true);
                break;
            case 2:
                userGenderFemale.setChecked(true);
                break;
        }
    }
}
