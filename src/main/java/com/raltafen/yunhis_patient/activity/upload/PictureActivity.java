/*
 * Shows one picture in a zoomable view and lets the user start a photo upload. The image comes
 * from one of three sources. With no FILE_PATH extra, a default drawable is shown. If the path is
 * an existing file, it is loaded directly. Otherwise FileCacheUtil.saveBitmap stores it under
 * GlobalApp.localImagePath on a worker thread, and the handler then displays the result. The
 * top-right button opens a popup whose two items call takePhoto or choosePhoto with the
 * REQUEST_CODE extra. When a started screen returns PreviewActivity.PREVIEW_ACTIVITY as its result
 * code, its data is passed on to the caller as PICTURE_ACTIVITY and this screen closes.
 */
package com.raltafen.yunhis_patient.activity.upload;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.util.DensityUtil;
import com.raltafen.yunhis_patient.util.FileCacheUtil;
import com.raltafen.yunhis_patient.util.ResourceUtil;
import com.raltafen.yunhis_patient.util.ZoomImageView;
import com.syvovex.loading.LoadingUtil;
import com.syvovex.popwindow.PopWindow;
import com.syvovex.popwindow.PopWindowItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 预览图片，可拍照或选择图片上传
 */
public class PictureActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout header;

    ImageView rightFloatBtn;
    ZoomImageView zoomImageView;
    String pictureFilePath;
    PopWindow popWindow;
    /**
     * Set by the worker thread in onCreate and read by the handler. The handler is only messaged
     * after the assignment, so it sees the saved path.
     */
    String localPath;
    /**
     * Assigned in onCreate and returned by getInstance(). It serves as the Context for the loading
     * dialog, the popup and the drawable lookups.
     */
    private static BaseActivity instance;
    /**
     * Comes from the REQUEST_CODE extra and is 0 when the extra is absent. It is forwarded
     * unchanged to takePhoto and choosePhoto.
     */
    int requestCodePictureActivity;
    public static final String FILE_PATH = "FILE_PATH";
    public static final String URL = "URL";
    public static final String REQUEST_CODE = "REQUEST_CODE";

    /**
     * Result code handed to setResult in onActivityResult, so the caller can tell that data
     * relayed from the preview step came back.
     */
    public static final int PICTURE_ACTIVITY = 100;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the UI thread where views may be touched. The message content is
     * ignored; any message means the save has finished.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingUtil.closeDialog(loading);
            // Clearing the inherited field lets the null check in onCreate create a fresh dialog
            // next time.
            loading = null;
            zoomImageView.setImageBitmap(FileCacheUtil.loadBitmap(localPath));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        instance = this;
        pictureFilePath = getIntent().getStringExtra(FILE_PATH);
        requestCodePictureActivity = getIntent().getIntExtra(REQUEST_CODE, 0);
        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        header = (LinearLayout) $(R.id.header);
        rightFloatBtn = (ImageView) $(R.id.right_float_btn);
        rightFloatBtn.setOnClickListener(this);
        zoomImageView = (ZoomImageView) $(R.id.zoom_image_view);

        if (pictureFilePath == null) {
            // 没有病历记录默认背景图
            zoomImageView.setImageBitmap(ResourceUtil.getDrawable(getInstance(), R.drawable.huanzhe_moren));
        } else {
            File file = new File(pictureFilePath);
            if (file.exists()) {
                zoomImageView.setImageBitmap(FileCacheUtil.loadBitmap(pictureFilePath));
            } else {
                zoomImageView.setImageBitmap(ResourceUtil.getDrawable(getInstance(), R.drawable.blank));
                // A dialog is created only if none is open, so a leftover one is not stacked.
                if (loading == null)
                    loading = LoadingUtil.createLoadingDialog(getInstance(), null);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A current-time string gives each saved copy a new name unless two saves
                        // fall in the same millisecond.
                        String fileName = System.currentTimeMillis() + "";
                        localPath = FileCacheUtil.saveBitmap(pictureFilePath, fileName, GlobalApp.localImagePath, true);
                        // Sent after localPath is assigned, so the UI thread reads the finished
                        // path, not a stale one.
                        handler.sendEmptyMessage(0);
                    }
                }).start();
            }
        }

        // The popup is built once here and reused each time the top-right button shows it.
        List<PopWindowItem> popWindowItems = new ArrayList<>();
        popWindowItems.add(new PopWindowItem("拍照上传", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(getInstance(), requestCodePictureActivity);
                // Dismissing after starting the pick or capture closes the popup before the next
                // screen covers this one.
                popWindow.dismiss();
            }
        }));
        popWindowItems.add(new PopWindowItem("选择图片", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhoto(getInstance(), requestCodePictureActivity);
                popWindow.dismiss();
            }
        }));
        popWindow = new PopWindow(getInstance(), null, popWindowItems);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= 18)
            builder.detectFileUriExposure();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.right_float_btn:
                // The popup anchors to the header at top-right, with a vertical offset of 70 dp
                // converted to pixels for the current screen density.
                popWindow.showAtLocation(header, Gravity.TOP | Gravity.RIGHT, 0, DensityUtil.dip2px(getInstance(), 70));
                break;
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This compares resultCode, not requestCode. Any started activity finishing with 101 has
        // its Intent relayed, and any other result leaves this screen open.
        if (resultCode == PreviewActivity.PREVIEW_ACTIVITY) {
            setResult(PICTURE_ACTIVITY, data);
            finish();
        }
    }

}
