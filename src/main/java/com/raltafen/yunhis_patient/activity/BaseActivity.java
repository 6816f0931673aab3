/*
 * Shared base for the app's screens, offering a typed view lookup, a keyboard-shown hook and a
 * photo pick-and-preview path. takePhoto or choosePhoto starts the camera or gallery with the
 * caller's code packed under a source tag. onActivityResult here unpacks it, turns the result into
 * a local file path and opens PreviewActivity with the bare caller code. That preview's result
 * then reaches the subclass's own onActivityResult. The layout listener in onCreate tracks
 * keyBoardUp across layout passes, so OnKeyBoardUp fires once each time the keyboard opens.
 */
package com.raltafen.yunhis_patient.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.raltafen.yunhis_patient.activity.upload.PreviewActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.util.RealPathFromUriUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 所有页面的基类：查找控件、返回按钮、加载框、软键盘弹出的回调，以及拍照/选图后预览上传
 */
public class BaseActivity extends AppCompatActivity {
    public View backBtn;
    public Dialog loading;

    /**
     * Last seen keyboard state, kept so the hook runs only on a hidden-to-shown change.
     */
    private boolean keyBoardUp = false;

    /** 拍照、选图的请求码：第12-15位标记来源，低12位是调用者给的请求码 **/
    private static final int TAKE_PHOTO = 0x1000;
    private static final int CHOOSE_PHOTO = 0x2000;
    private static final int CALLER_CODE_MASK = 0x0FFF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int height = decorView.getRootView().getHeight();
                // The keyboard counts as up when more than a quarter of the root height lies below
                // the visible frame. A 1920-pixel root with its visible bottom at 1100 hides 820,
                // which is above 480. A zero height counts as not up.
                boolean up = height > 0 && height - rect.bottom > height / 4;
                if (up && !keyBoardUp) {
                    OnKeyBoardUp();
                }
                keyBoardUp = up;
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    /**
     * 软键盘弹出时调用，子类可重写
     */
    public void OnKeyBoardUp() {
    }

    /**
     * 用相机拍照，然后打开预览上传页（PreviewActivity）；上传结果以 requestCode 返回给 activity 的 onActivityResult
     */
    public static void takePhoto(BaseActivity activity, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startForPhoto(activity, intent, TAKE_PHOTO | (requestCode & CALLER_CODE_MASK));
    }

    /**
     * 从相册选择图片，然后打开预览上传页（PreviewActivity）；上传结果以 requestCode 返回给 activity 的 onActivityResult
     */
    public static void choosePhoto(BaseActivity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startForPhoto(activity, intent, CHOOSE_PHOTO | (requestCode & CALLER_CODE_MASK));
    }

    private static void startForPhoto(BaseActivity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可用的应用", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clearing the low 12 bits leaves the tag, so 0x1005 gives 0x1000. Codes below 0x1000,
        // including the preview's bare caller code, give 0 and are left to subclasses.
        int source = requestCode & ~CALLER_CODE_MASK;
        if ((source != TAKE_PHOTO && source != CHOOSE_PHOTO) || resultCode != RESULT_OK || data == null) {
            return;
        }
        String path = source == TAKE_PHOTO ? saveCameraThumbnail(data)
                : RealPathFromUriUtils.copyToLocal(this, data.getData());
        if (path == null) {
            Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        int callerCode = requestCode & CALLER_CODE_MASK;
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra(PreviewActivity.FILE_PATH, path);
        intent.putExtra(PreviewActivity.REQUEST_CODE, callerCode);
        startActivityForResult(intent, callerCode);
    }

    /**
     * 相机在 "data" 里返回的照片存为 GlobalApp.localImagePath 下的 jpg，返回路径
     */
    private String saveCameraThumbnail(Intent data) {
        Bundle extras = data.getExtras();
        // Only a Bitmap in the camera's "data" extra is used; anything else yields null and the
        // failure toast.
        Object bitmap = extras == null ? null : extras.get("data");
        if (!(bitmap instanceof Bitmap)) {
            return null;
        }
        File file = new File(GlobalApp.localImagePath, System.currentTimeMillis() + ".jpg");
        try {
            // Written as JPEG at quality 100. The stream is closed in finally even if compress
            // throws, and an IOException yields null.
            OutputStream out = new FileOutputStream(file);
            try {
                ((Bitmap) bitmap).compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
