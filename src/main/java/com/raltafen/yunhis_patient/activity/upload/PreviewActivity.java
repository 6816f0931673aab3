/*
 * Previews a local image and uploads it as a multipart POST. The request is a
 * VolleyMultipartRequest queued through GlobalApp.addRequest. The form carries userId, plus an
 * action chosen by the REQUEST_CODE extra. The file part is named "file" and holds the file's name
 * and the bytes read by FileCacheUtil.loadbyte. On a JSON reply with status 200, data.url is saved
 * locally by a worker thread. The url, serverName and local path then go back with result code
 * PREVIEW_ACTIVITY and the screen finishes. Another status shows the server's msg; parse or
 * network errors only close the loading dialog.
 */
package com.raltafen.yunhis_patient.activity.upload;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.util.FileCacheUtil;
import com.raltafen.yunhis_patient.util.ZoomImageView;
import com.raltafen.yunhis_patient.util.upload.VolleyMultipartRequest;
import com.githang.statusbar.StatusBarCompat;
import com.syvovex.loading.LoadingUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传文件预览
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener {
    ZoomImageView zoomImageView;
    LinearLayout saveBtn;
    private String filePath;
    private static BaseActivity instance;
    /**
     * Read from the REQUEST_CODE extra and defaulting to 0. It selects both the action form field
     * and where the returned image is saved.
     */
    int requestCodePreviewActivity;

    public static final String URL = "URL";
    public static final String FILE_PATH = "FILE_PATH";
    public static final String SERVER_NAME = "SERVER_NAME";
    public static final String REQUEST_CODE = "REQUEST_CODE";
    /**
     * Result code that PictureActivity.onActivityResult checks before passing this screen's data
     * onward.
     */
    public static final int PREVIEW_ACTIVITY = 101;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#000000"));
        setContentView(R.layout.activity_preview);
        instance = this;
        filePath = getIntent().getStringExtra(FILE_PATH);
        requestCodePreviewActivity = getIntent().getIntExtra(REQUEST_CODE, 0);
        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        zoomImageView = (ZoomImageView) $(R.id.zoom_image_view);
        // The image is loaded once at startup; the upload later reads the same path again as
        // bytes.
        zoomImageView.setImageBitmap(FileCacheUtil.loadBitmap(filePath));
        saveBtn = (LinearLayout) $(R.id.saveBtn);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.saveBtn:
                File file = new File(filePath);
                // Only the file name is passed here. The image bytes are read from filePath when
                // Volley asks for the body through getByteData.
                saveProfileAccount("http://upload.example:8085/file/upload.do", file.getName());
                break;
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }

    /**
     * 上传图片，成功后下载到本地并返回结果
     */
    private void saveProfileAccount(String postUrl, final String filename) {
        if (loading == null)
            loading = LoadingUtil.createLoadingDialogEternity(getInstance(), null);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, postUrl,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // The body is decoded with the platform default charset before JSON
                        // parsing.
                        String resultResponse = new String(response.data);
                        try {
                            JSONObject result = new JSONObject(resultResponse);
                            // getInt throws JSONException if status is missing or not numeric, so
                            // the catch below handles that case too.
                            if (result.getInt("status") == 200) {
                                JSONObject js = result.getJSONObject("data");
                                final String url = js.getString("url");
                                final String serverName = js.getString("serverName");
                                // The save runs off the Volley response callback thread, which is
                                // the main thread, so whatever saveBitmap does with url does not
                                // block the UI.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String path = null;
                                        switch (requestCodePreviewActivity) {
                                            // For code 90, the image goes to the fixed name
                                            // GlobalApp.postLocalFileName under localBasePath, so
                                            // each upload replaces the previous file. The url is
                                            // also stored under the preference key
                                            // "patient.POST_URL".
                                            case 90:
                                                path = FileCacheUtil.saveBitmap(url,
                                                        GlobalApp.postLocalFileName, GlobalApp.localBasePath, true);
                                                GlobalApp.setSP("patient.POST_URL", url);
                                                break;
                                            default:
                                                // Every other code gets a current-time name under
                                                // localImagePath, so earlier copies are kept.
                                                path = FileCacheUtil.saveBitmap(url, System.currentTimeMillis() + "",
                                                        GlobalApp.localImagePath, true);
                                                break;
                                        }
                                        Intent data = new Intent();
                                        data.putExtra(URL, url);
                                        data.putExtra(SERVER_NAME, serverName);
                                        data.putExtra(FILE_PATH, path);
                                        // The same PREVIEW_ACTIVITY code is used whichever branch
                                        // ran; only FILE_PATH differs.
                                        setResult(PREVIEW_ACTIVITY, data);
                                        finish();
                                    }
                                }).start();
                            } else {
                                // On a non-200 status the server's msg text is shown and the
                                // dialog is closed, so the user can press save again.
                                Toast.makeText(getInstance(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                                LoadingUtil.closeDialog(loading);
                                loading = null;
                            }
                        } catch (JSONException e) {
                            // A malformed reply closes the dialog without telling the user
                            // anything.
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures likewise just close the dialog, leaving the screen open
                // for a retry.
                error.printStackTrace();
                LoadingUtil.closeDialog(loading);
                loading = null;
            }
        }) {

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                params.put("file", new DataPart(filename, FileCacheUtil.loadbyte(filePath), "image/jpeg"));
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The variable named responseCode holds the user id from GlobalApp.getUserId_2(),
                // sent as the userId field.
                String responseCode = GlobalApp.getUserId_2();
                params.put("userId", responseCode);
                // Code 80 sends "sheet", 30 sends "doc_article" and 90 sends "doc_face". Any other
                // code, including the default 0, adds no action field.
                switch (requestCodePreviewActivity) {
                    case 80:
                        params.put("action", "sheet");
                        break;
                    case 30:
                        params.put("action", "doc_article");
                        break;
                    case 90:
                        params.put("action", "doc_face");
                        break;
                }
                return params;
            }
        };
        GlobalApp.addRequest(multipartRequest);
    }
}
