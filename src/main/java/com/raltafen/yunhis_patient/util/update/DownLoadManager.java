/*
 * Downloads an update package over HTTP into a fixed update.apk in the app's files directory, and
 * shows the kilobytes received on a ProgressDialog. The whole transfer runs on the calling thread.
 * It throws IOException on a non-2xx status or a stream failure, and the connection is
 * disconnected in every case.
 */
package com.raltafen.yunhis_patient.util.update;

import android.app.ProgressDialog;

import com.raltafen.yunhis_patient.app.GlobalApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包
 */
public class DownLoadManager {

    /**
     * 下载文件到应用的外部文件目录（没有时用内部目录），进度（KB）显示在 pd 上，返回下载的文件
     */
    public static File getFileFromServer(String downloadUrl, ProgressDialog pd) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
        connection.setConnectTimeout(15 * 1000);
        connection.setReadTimeout(15 * 1000);
        try {
            // Integer division by 100 groups the status code: 200–299 give 2 and pass, while 404
            // gives 4 and throws.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + downloadUrl);
            }
            int length = connection.getContentLength();
            // The length is -1 when the server gives none, and the dialog's max is then left
            // unchanged. Otherwise 5,000,000 bytes sets the max to 4882.
            if (length > 0) {
                pd.setMax(length / 1024);
            }
            File dir = GlobalApp.getInstance().getExternalFilesDir(null);
            if (dir == null) {
                dir = GlobalApp.getInstance().getFilesDir();
            }
            dir.mkdirs();
            // Every download writes the same file name, so it replaces any earlier package.
            File file = new File(dir, "update.apk");
            InputStream in = connection.getInputStream();
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    int total = 0;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        total += len;
                        // Progress is counted in whole kilobytes, matching the max, so 3,000 bytes
                        // shows as 2.
                        pd.setProgress(total / 1024);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return file;
        } finally {
            connection.disconnect();
        }
    }
}
