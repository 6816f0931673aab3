/*
 * Profile screen for the logged-in patient: it shows the cached avatar and name, sends taps to
 * other screens and saves edits to the server. save copies the global user, applies the edited
 * name and any newly uploaded avatar URL, wraps it with device info under "req" and posts it
 * through the Volley queue. On a 200 status the returned userInfo replaces the global user, the Me
 * fragment reloads, and the screen may close. The avatar path runs through the picture screen:
 * result code 100 with a URL triggers a save that keeps the screen open.
 */
package com.raltafen.yunhis_patient.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.activity.chat.ecgroup.GroupListActivity;
import com.raltafen.yunhis_patient.activity.index.QRCodeActivity;
import com.raltafen.yunhis_patient.activity.upload.PictureActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.LoginUser;
import com.raltafen.yunhis_patient.fragment.index.MeFragment;
import com.raltafen.yunhis_patient.util.FileCacheUtil;
import com.raltafen.yunhis_patient.util.LaunchUtil;
import com.raltafen.yunhis_patient.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;

import java.util.Map;

import org.json.JSONObject;

public class MeInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate and returned by getInstance, which supplies the Context for intents, the
     * loading dialog and toasts, including inside the Volley callbacks.
     */
    private static MeInfoActivity instance;

    /**
     * Sent as the REQUEST_CODE extra so the picture screen knows who launched it; the request code
     * actually passed to startActivityForResult is 0.
     */
    public static final int ME_INFO_ACTIVITY = 90;

    TextView qualifyBtn;
    TextView qrcodeBtn;
    TextView groupListBtn;
    TextView mainBtn;
    LinearLayout postBtn;
    RoundImageView postImage;
    TextView logoutBtn;
    TextView saveBtn;
    EditText userName;
    TextView changePasswordBtn;

    LoginUser user;

    /**
     * Avatar URL uploaded on this screen, null until onActivityResult gets result code 100; once
     * set, every later save sends it and reapplies it to the global user after success.
     */
    String img_Url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_info);
        instance = this;

        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        qualifyBtn = (TextView) $(R.id.qualifyBtn);
        qualifyBtn.setOnClickListener(this);
        qrcodeBtn = (TextView) $(R.id.qrcodeBtn);
        qrcodeBtn.setOnClickListener(this);
        groupListBtn = (TextView) $(R.id.groupListBtn);
        groupListBtn.setOnClickListener(this);
        mainBtn = (TextView) $(R.id.mainBtn);
        mainBtn.setOnClickListener(this);
        postBtn = (LinearLayout) $(R.id.postBtn);
        postBtn.setOnClickListener(this);
        postImage = (RoundImageView) $(R.id.postImage);
        // Avatar comes from the local cache file, not from the server.
        postImage.setImageBitmap(FileCacheUtil.loadBitmap(GlobalApp.postLocalPath));
        logoutBtn = (TextView) $(R.id.logoutBtn);
        logoutBtn.setOnClickListener(this);
        saveBtn = (TextView) $(R.id.saveBtn);
        saveBtn.setOnClickListener(this);
        userName = (EditText) $(R.id.userName);
        // Prefilled from the global user so an unedited save resends the same name.
        userName.setText(GlobalApp.getUser_2().getName());
        changePasswordBtn = (TextView) $(R.id.changePasswordBtn);
        changePasswordBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The mainBtn case does nothing.
        switch(v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.qualifyBtn:
                startActivity(new Intent(getInstance(), QualifyActivity.class));
                break;
            case R.id.qrcodeBtn:
                startActivity(new Intent(getInstance(), QRCodeActivity.class));
                break;
            case R.id.groupListBtn:
                startActivity(new Intent(getInstance(), GroupListActivity.class));
                break;
            case R.id.mainBtn:
                break;
            case R.id.postBtn:
                Intent intent = new Intent(getInstance(), PictureActivity.class);
                intent.putExtra("FILE_PATH", GlobalApp.postLocalPath);
                intent.putExtra("REQUEST_CODE", ME_INFO_ACTIVITY);
                // onActivityResult switches on the result code, so this request code of 0 is never
                // checked.
                startActivityForResult(intent, 0);
                break;
            case R.id.logoutBtn:
                LaunchUtil.logout(getInstance());
                break;
            case R.id.saveBtn:
                // true closes the screen after a successful save.
                save(true);
                break;
            case R.id.changePasswordBtn:
                Intent intent2 = new Intent(getInstance(), ChangePasswordActivity.class);
                intent2.putExtra("FORGET_OR_CHANGE", "CHANGE");
                startActivity(intent2);
                break;
        }
    }

    public static MeInfoActivity getInstance() {
        return instance;
    }

    /**
     * needFinish only matters on a 200 response; failures always leave the screen open.
     */
    public void save(final boolean needFinish){
        try{
            // The Gson round trip builds a separate LoginUser, so the edits below do not touch the
            // global user until the server confirms.
            user = new Gson().fromJson(new Gson().toJson(GlobalApp.getUser_2()), LoginUser.class);
            user.setName(userName.getText().toString());
            if(img_Url!=null){
                user.setImg_Url(img_Url);
            }

            // A dialog that is still open is reused; every exit path sets loading back to null so
            // the next save creates a fresh one.
            if(loading==null){
                loading = LoadingUtil.createLoadingDialog(getInstance(), null);
            }

            Map<String,Object> dataMap = GlobalApp.getDeviceInfo();
            dataMap.put("req", user);

            Gson gson = new Gson();
            // Gson produces the JSON text and org.json parses it, because JsonObjectRequest takes
            // a JSONObject body; with a non-null body Volley sends it as a POST.
            JSONObject jsonObject = new JSONObject(gson.toJson(dataMap));

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://www.clinic-service.example:8084/api/pat/info/update.json", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try{
                        // A status other than 200 shows the server's msg and keeps the screen
                        // open.
                        int status = response.getInt("status");
                        if (status == 200) {
                            JSONObject object = response.getJSONObject("object");
                            JSONObject userDataJo = object.getJSONObject("userInfo");

                            // Date fields in userInfo must match this pattern for Gson to parse
                            // them.
                            user = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                    .create()
                                    .fromJson(userDataJo.toString(), new TypeToken<LoginUser>() {
                                    }.getType());
                            GlobalApp.setUser_2(user);

                            //刷新缓存
                            if(img_Url!=null){
                                // Writes the uploaded URL over the server's copy so the cached
                                // user keeps the new avatar.
                                GlobalApp.getUser_2().setImg_Url(img_Url);
                            }

                            // The fragment may not exist; when it does, it reloads its patient
                            // data.
                            if(MeFragment.getInstance()!=null){
                                MeFragment.getInstance().getClinicPatient();
                            }

                            if(needFinish) {
                                finish();
                            }

                        } else {
                            Toast.makeText(getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP errors close the dialog and show a save-failed toast.
                    error.printStackTrace();
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    Toast.makeText(getInstance(), "保存失败", Toast.LENGTH_SHORT).show();
                }
            });

            GlobalApp.addRequest(jsonObjectRequest);
        }catch (Exception e){
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    public void setPost(){
        // Reloads the avatar from the cache path and reattaches the click listener.
        postImage.setImageBitmap(FileCacheUtil.loadBitmap(GlobalApp.postLocalPath));
        postBtn.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(resultCode){
            // 头像图片已上传
            case 100:
                // Shows the temporary cached image at once instead of waiting for the save to
                // finish.
                postImage.setImageBitmap(FileCacheUtil.loadBitmap(GlobalApp.postLocalPathTemp));
                img_Url = data.getStringExtra("URL");
                LaunchUtil.loadLocalPost();
                // false keeps the user on this screen after the avatar is saved.
                save(false);
                break;
        }

    }
}
