/*
 * Shows the image named by the "image_path" extra in a zoomable view, with a back button that
 * finishes. An existing local file is decoded directly. Any other string is requested over the
 * network with a Volley ImageRequest queued through GlobalApp.addRequest. While that request runs,
 * a screen-sized placeholder bitmap and a loading dialog are shown. The dialog closes on both
 * success and error, and a successful response replaces the placeholder.
 */
package com.raltafen.yunhis_patient.activity.upload;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.util.ZoomImageView;
import com.syvovex.loading.LoadingUtil;

import java.io.File;

public class ZoomImageActivity extends BaseActivity implements View.OnClickListener {

    private ZoomImageView zoomImageView;
    private Bitmap bitmap;
    /**
     * This dialog is used only on the network path; it stays null when the image is a local file.
     */
    Dialog loading;
    private static BaseActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_zoom_image);
        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        zoomImageView = (ZoomImageView) $(R.id.zoom_image_view);
        String imagePath = getIntent().getStringExtra("image_path");
        File file = new File(imagePath);
        if (file.exists()) {
            try {
                // decodeFile returns null for a file it cannot decode, in which case the view is
                // given null.
                bitmap = BitmapFactory.decodeFile(imagePath);
                zoomImageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            loading = LoadingUtil.createLoadingDialog(this, null);
            // 加载网络图片前先显示黑色背景
            ColorDrawable black = new ColorDrawable(Color.parseColor("#000000"));
            Display display = getWindowManager().getDefaultDisplay();
            // This local bitmap is separate from the field. At display size it is large: 1080 ×
            // 1920 pixels at 4 bytes each in ARGB_8888 comes to 8,294,400 bytes.
            Bitmap bitmap = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            black.draw(canvas);
            zoomImageView.setImageBitmap(bitmap);
            // The URL is the same "image_path" string that failed the file check. Max width and
            // height of 0 ask Volley to keep the full decoded size, and RGB_565 uses 2 bytes per
            // pixel instead of 4.
            GlobalApp.addRequest(new ImageRequest(imagePath, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    zoomImageView.setImageBitmap(response);
                    LoadingUtil.closeDialog(loading);
                }
            }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    LoadingUtil.closeDialog(loading);
                }
            }));
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
