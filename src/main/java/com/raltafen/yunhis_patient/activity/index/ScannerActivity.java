/*
 * Reads a QR code or barcode from a photo the user takes or picks. Button taps start the camera or
 * gallery with code 1 or 2. onActivityResult turns the result into a bitmap and decodes it with
 * ZXing. On success it returns the text under "result" with RESULT_OK; when reading or decoding
 * fails it shows a toast and stays open.
 */
package com.raltafen.yunhis_patient.activity.index;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：用系统相机拍照或从相册选一张图片，识别其中的二维码/条码，识别出的文字以 "result" 返回
 */
public class ScannerActivity extends BaseActivity implements View.OnClickListener {

    public static final String RESULT = "result";
    public static final String NO_CODE = "未识别到二维码";

    /**
     * These small codes stay clear of the tags BaseActivity packs above the low 12 bits. Its
     * onActivityResult, reached through super, masks 1 or 2 to 0 and ignores these results.
     */
    private static final int TAKE_PHOTO = 1;
    private static final int CHOOSE_PHOTO = 2;
    /** 相册图片解码后的最大边长，过大的图片按 2 的倍数缩小 **/
    private static final int MAX_SIZE = 1600;

    private static BaseActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        instance = this;

        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        $(R.id.takePhotoBtn).setOnClickListener(this);
        $(R.id.choosePhotoBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.takePhotoBtn:
                start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
                break;
            case R.id.choosePhotoBtn:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                start(intent, CHOOSE_PHOTO);
                break;
        }
    }

    private void start(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getInstance(), "没有可用的应用", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode != TAKE_PHOTO && requestCode != CHOOSE_PHOTO) || resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = requestCode == TAKE_PHOTO ? cameraBitmap(data) : galleryBitmap(data.getData());
        if (bitmap == null) {
            Toast.makeText(getInstance(), "读取图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        String text = decode(bitmap);
        if (text == null) {
            Toast.makeText(getInstance(), NO_CODE, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(RESULT, text);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 相机在 "data" 里返回的照片
     */
    private Bitmap cameraBitmap(Intent data) {
        Bundle extras = data.getExtras();
        // Only a Bitmap in the camera's "data" extra is used; anything else gives null.
        Object bitmap = extras == null ? null : extras.get("data");
        return bitmap instanceof Bitmap ? (Bitmap) bitmap : null;
    }

    /**
     * 读取相册选中的图片
     */
    private Bitmap galleryBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size without allocating pixels, so a large
            // picture can be scaled down before it is decoded.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            int sample = 1;
            // Doubles the sample until the longer side fits MAX_SIZE. For 4000 by 3000, the longer
            // side goes 4000, then 2000, then 1000, so sample is 4. If the size could not be read
            // the sides are -1 and sample stays 1.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
                sample *= 2;
            }
            // New options clear inJustDecodeBounds, and the stream is reopened because the first
            // pass consumed it.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 识别图片中的二维码/条码，没有则返回 null
     */
    public static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // ZXing's RGB source takes the packed ARGB pixels row by row, with the stride equal to the
        // width.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER trades speed for a more thorough search, which suits a single still image.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(binaryBitmap, hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }
}
