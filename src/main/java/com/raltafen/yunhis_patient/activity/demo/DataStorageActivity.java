/*
 * A demo screen whose buttons write a fixed string to internal or external storage through
 * FileCacheUtil, read it back into a TextView, save an image fetched from a URL, and load that
 * image for display. Text saving and loading both use the file name "data_file.txt", with the
 * external pair also passing the same package string. Image saving runs on a worker thread that
 * stores the returned path in the static IMAGEPATH, then posts a COMPLETED message. A Handler on
 * the UI thread reads that path to show it. The private saveData and loadData methods work
 * directly on a separate file, data.txt, through openFileOutput and openFileInput.
 */
package com.raltafen.yunhis_patient.activity.demo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.activity.upload.ZoomImageActivity;
import com.raltafen.yunhis_patient.util.FileCacheUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class DataStorageActivity extends BaseActivity {


    /**
     * Used only by saveData and loadData; the buttons go through FileCacheUtil with
     * "data_file.txt", so the two routes touch different files.
     */
    private static final String FILENAME = "data.txt";

    /**
     * Message code the image-saving thread sends to signal that saveBitmap has returned.
     */
    private static final int COMPLETED = 0;

    private TextView dataView;
    private Button loadButton;
    private Button saveButton;
    private Button loadExternalButton;
    private Button saveExternalButton;
    private Button loadImageButton;
    private Button saveImageButton;
    private ImageView imageView;
    private TextView imagePath;

    private final static String TAG = "DataStorageActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_storage);
        dataView = $(R.id.data_view);
        saveButton = $(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Exceptions from FileCacheUtil are only printed, so on failure no toast appears
                // and the screen does not change.
                try {
                    FileCacheUtil.setCache("保存数据到内部存储通过FileCacheUtil", getApplicationContext(), "data_file.txt",Context.MODE_PRIVATE);
                    Toast.makeText(DataStorageActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        });

        saveExternalButton = $(R.id.save_external_button);
        saveExternalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The string returned by setExternalCache is appended to the success toast.
                    String result = FileCacheUtil.setExternalCache("保存数据到外部存储通过FileCacheUtil", "data_file.txt", true,"com.raltafen.yunhis_patient");
                    Toast.makeText(DataStorageActivity.this, "保存成功: " + result, Toast.LENGTH_SHORT).show();
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        });

        loadButton = $(R.id.load_button);
        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reads back the file the internal save button writes, replacing whatever
                    // dataView showed.
                    dataView.setText(FileCacheUtil.getCache(getApplicationContext(), "data_file.txt"));
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        });

        loadExternalButton = $(R.id.load_external_button);
        loadExternalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Uses the same file name and package string as the external save button.
                    dataView.setText(FileCacheUtil.getCacheExternal("data_file.txt","com.raltafen.yunhis_patient"));
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        });

        imageView = $(R.id.image_view);
        imagePath = $(R.id.image_path);
        saveImageButton = $(R.id.save_image_button);
        // Built on the UI thread in onCreate, so handleMessage runs on the main thread, where
        // updating views is allowed.
        Handler saveImageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // IMAGEPATH was assigned before the message was sent, so the handler reads the
                // path the worker stored.
                if (msg.what == COMPLETED){
                    Toast.makeText(DataStorageActivity.this, "保存成功: " + IMAGEPATH, Toast.LENGTH_SHORT).show();
                    imagePath.setText(IMAGEPATH);
                }
            }
        };
        saveImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image comes from a URL, so the work runs on a new thread rather than the UI
                // thread. Its result reaches the screen only through the handler message.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        IMAGEPATH = FileCacheUtil.saveBitmap("https://source.unsplash.com/random", "myImage", "com.raltafen.yunhis_patient", false);
                        Message msg = new Message();
                        msg.what = COMPLETED;
                        saveImageHandler.sendMessage(msg);

                    }
                }).start();
            }
        });

        loadImageButton = $(R.id.load_image_button);
        loadImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the external storage root, the package string and "myImage.jpg", matching
                // the name and package passed to saveBitmap; for a root of /sdcard this gives
                // /sdcard/com.raltafen.yunhis_patient/myImage.jpg.
                final String filePath = Environment.getExternalStorageDirectory()
                        + "/" + "com.raltafen.yunhis_patient" + "/" + "myImage.jpg";
                Bitmap image = FileCacheUtil.loadBitmap(filePath);
                imageView.setImageBitmap(image);
                // Each load replaces the click listener, so a tap opens ZoomImageActivity with the
                // latest path under the "image_path" extra.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), ZoomImageActivity.class);
                        intent.putExtra("image_path", filePath);
                        startActivity(intent);
                    }
                });
            }
        });

    }

    /**
     * Static, so the value outlives this activity instance. It is written by the worker thread and
     * read by the handler.
     */
    private static String IMAGEPATH = "";


    /**
     * MODE_APPEND adds to the end of data.txt, so repeated calls join the text rather than
     * replacing it.
     */
    private void saveData() throws Exception{
        FileOutputStream fos = openFileOutput(FILENAME,Context.MODE_APPEND);//获取FileOutputStream
        Writer osw = new OutputStreamWriter(fos);//将流连接到OutputStreamWriter
        try{
            osw.write("来自保存在内部存储设备的数据");//向流中写数据
        }finally {
            // Closing the writer also closes the underlying FileOutputStream.
            osw.close();//最后不要忘记关闭流
        }
    }

    /**
     * If data.txt does not exist, the catch shows a fallback message instead of throwing.
     */
    private void loadData() throws Exception{
        FileInputStream fis = null;
        BufferedReader br = null;
        String line = null;
        StringBuilder result = new StringBuilder();
        try {
            fis = openFileInput(FILENAME);//获取FileInputStream
            Log.i(TAG, fis.toString());
            br = new BufferedReader(new InputStreamReader(fis));//将流连接到BufferedReader
            line = new String();
            // readLine drops line terminators, so lines are joined with no separator; a file
            // holding "a\nb" shows "ab".
            while ((line = br.readLine()) != null) {//循环读
                result.append(line);//添加到result中
            }
            dataView.setText(result);//将数据显示到TextView中
        }catch (FileNotFoundException fnf){//未找到指定文件
            dataView.setText("没有发现保存的数据");
        }finally {
            // br is null when openFileInput throws. Closing br also closes fis.
            if (br != null) {
                br.close();//关闭流
            }
        }
    }

}
