/*
 * Checks a server for a newer app version, asks the user whether to upgrade, downloads the
 * package, checks that it has the installed app's package name and signing certificates, and opens
 * the system installer. All state is held in static fields. checkUpdate sets thisActivity, which
 * every later step uses. The server response fills versionInfo, which the download reads. apkFile
 * is set only after the check passes and is read by installApk. Background threads report to the
 * handler through message codes, and the handler shows the upgrade dialog or an error toast, so
 * checkUpdate must be called before anything else here.
 */
package com.raltafen.yunhis_patient.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.util.update.DownLoadManager;
import com.raltafen.yunhis_patient.util.update.VersionInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

public class UpdateUtil {
    /**
     * Compared with the server version by plain string equality, so any difference, even an older
     * server version, leads to the upgrade prompt.
     */
    private static String localVersion;
    private static final String TAG = "UpdateUtil";
    private static VersionInfo versionInfo;

    private static final int UPDATA_CLIENT = 1;
    private static final int GET_UNDATAINFO_ERROR = 2;
    private static final int SDCARD_NOMOUNTED = 3;
    private static final int DOWN_ERROR = 4;
    private static final int UPDATA_NONEED = 0;
    private static File apkFile;
    private static Activity thisActivity;


    /**
     * Stores the activity for every later step, reads the installed version name, and runs the
     * version check on a new thread. Any failure here is only printed.
     */
    public static void checkUpdate(Activity activity) {
        thisActivity = activity;
        try {
            localVersion = getVersionName();
            CheckVersionTask cv = new CheckVersionTask();
            // The thread only builds and queues a Volley request; the result comes back later
            // through the request's listeners.
            new Thread(cv).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Depends on thisActivity having been set, so it fails if called before checkUpdate.
     */
    public static String getVersionName() throws Exception {
        // 用于获取安装包信息
        PackageManager packageManager = thisActivity.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(thisActivity.getPackageName(), 0);
        return packInfo.versionName;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that first initialises this class,
     * so UI work in handleMessage runs on that thread. That is the main thread when checkUpdate is
     * first called from an activity.
     */
    static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATA_CLIENT:
                    showUpdataDialog();
                    break;
                case GET_UNDATAINFO_ERROR:
                    // 获取更新信息失败
                    Toast toast3 = Toast.makeText(thisActivity.getApplicationContext(), "获取服务器更新信息失败", Toast.LENGTH_SHORT);
                    Object v2 = toast3.getView();
                    // The text is enlarged only where the toast has its default view (a
                    // LinearLayout whose first child is the TextView); from Android 11 it has none.
                    if (v2 instanceof LinearLayout) {
                        TextView tv2 = (TextView) ((LinearLayout) v2).getChildAt(0);
                        tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    }
                    toast3.show();
                    break;

                case DOWN_ERROR:
                    // 下载apk失败
                    Toast toast4 = Toast.makeText(thisActivity.getApplicationContext(), "下载新版本失败", Toast.LENGTH_SHORT);
                    Object v3 = toast4.getView();
                    if (v3 instanceof LinearLayout) {
                        TextView tv3 = (TextView) ((LinearLayout) v3).getChildAt(0);
                        tv3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    }
                    toast4.show();
                    break;
                case UPDATA_NONEED:
                    Toast toast = Toast.makeText(thisActivity.getApplicationContext(), "已是最新版本", Toast.LENGTH_SHORT);
                    Object v = toast.getView();
                    if (v instanceof LinearLayout) {
                        TextView tv = (TextView) ((LinearLayout) v).getChildAt(0);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    }
                    break;
                default:
                    break;
            }

        }

    };
    /* 显示提示更新对话框 */


    protected static void showUpdataDialog() {

        // A new dialog is built on every call. Confirming starts the download, and cancelling only
        // closes the dialog.
        AlertDialog.Builder builer = new AlertDialog.Builder(thisActivity);
        builer.setTitle("版本升级");
        builer.setMessage("检测到新版本，是否需要升级");
        // 当点确定按钮时从服务器上下载 新的apk 然后安装
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "下载apk,更新");
                downLoadApk();
            }
        });
        builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builer.create();
        // Skips showing the dialog when the activity is finishing, because adding a window to a
        // finishing activity raises a BadTokenException.
        if (!thisActivity.isFinishing() && !dialog.isShowing())
            dialog.show();

    }

    /*
     * 下载apk
     */

    protected static void downLoadApk() {
        // Declared final so the download thread below can update and dismiss it. It is handed to
        // DownLoadManager together with the URL.
        final ProgressDialog pd; // 进度条对话框
        pd = new ProgressDialog(thisActivity);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        // Not cancelable, so the user cannot dismiss it while the download is running.
        pd.setCancelable(false);
        pd.show();

        new Thread() {
            @Override
            public void run() {
                try {
                    // versionInfo must already have been filled by the version check, which
                    // happens before the upgrade dialog can appear.
                    File file = DownLoadManager.getFileFromServer(versionInfo.getDownload_Url(), pd);
                    // The check runs before apkFile is assigned, so installApk only ever sees a
                    // package that passed it.
                    if (!isSignedAsInstalledApp(file)) {
                        pd.dismiss();
                        // The exception falls into the catch block below, which posts DOWN_ERROR
                        // so the user sees the download-failure toast.
                        throw new IllegalStateException("downloaded package does not match the installed app");
                    }
                    apkFile = file;
                    sleep(3000);
                    // Either opens the installer or asks for install permission. In the permission
                    // case apkFile stays set, so installApk can be called again once permission is
                    // granted.
                    checkIsAndroidO();
                    // 取消下载对话框显示
                    pd.dismiss();
                } catch (Exception e) {
                    pd.dismiss();
                    Message msg = new Message();
                    msg.what = DOWN_ERROR;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Returns false for a null file, an archive the package manager cannot parse, a different
     * package name, or a package with no signatures. Otherwise the certificate arrays must match
     * element by element in the same order and length. A missing installed package throws
     * NameNotFoundException to the caller.
     */
    private static boolean isSignedAsInstalledApp(File file) throws PackageManager.NameNotFoundException {
        if (file == null) {
            return false;
        }
        PackageManager packageManager = thisActivity.getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || !thisActivity.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        PackageInfo installedInfo = packageManager.getPackageInfo(thisActivity.getPackageName(), PackageManager.GET_SIGNATURES);
        Signature[] archiveSignatures = archiveInfo.signatures;
        Signature[] installedSignatures = installedInfo.signatures;
        if (archiveSignatures == null || archiveSignatures.length == 0 || installedSignatures == null) {
            return false;
        }
        return Arrays.equals(archiveSignatures, installedSignatures);
    }

    /**
     * Posts the device info as the request body. On status 200 it parses "object" into a
     * VersionInfo and posts either UPDATA_NONEED or UPDATA_CLIENT. A parse failure, including a
     * null version, posts GET_UNDATAINFO_ERROR. A non-200 status posts nothing, and a network
     * error is only printed.
     */
    public static class CheckVersionTask implements Runnable {
        public void run() {
            try {
                // 从服务器获取版本信息
                Map<String, Object> info = GlobalApp.getDeviceInfo();
                // The map is turned into JSON text by Gson and then into a JSONObject, because
                // JsonObjectRequest takes its body as a JSONObject.
                String json = new Gson().toJson(info);
                JSONObject params = new JSONObject(json);
                JsonObjectRequest request = new JsonObjectRequest("http://api.example:8084//api/v2/app/pat/version/get/android.json", params
                        , new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int status = response.getInt("status");
                            if (status == 200) {
                                JSONObject object = response.getJSONObject("object");
                                // This pattern is applied to any date fields in the version
                                // object.
                                Gson gson = new GsonBuilder()
                                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                        .create();
                                versionInfo = gson.fromJson(object.toString(), new TypeToken<VersionInfo>() {
                                }.getType());
                                if (versionInfo.getVersion().equals(localVersion)) {
                                    Log.i(TAG, "版本号相同, 当前版本为" + versionInfo.getVersion());
                                    Message msg = new Message();
                                    msg.what = UPDATA_NONEED;
                                    handler.sendMessage(msg);
                                } else {
                                    Log.i(TAG, "版本号不相同, 最新版本为" + versionInfo.getVersion());
                                    Message msg = new Message();
                                    msg.what = UPDATA_CLIENT;
                                    handler.sendMessage(msg);
                                }
                            }
                        } catch (Exception e) {
                            Message msg = new Message();
                            msg.what = GET_UNDATAINFO_ERROR;
                            handler.sendMessage(msg);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });
                GlobalApp.addRequest(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * From Android 8.0 the app needs the user's permission to install packages. Without it the
     * install is not started here, and a permission request with code 100 is made instead.
     */
    public static void checkIsAndroidO() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = thisActivity.getPackageManager().canRequestPackageInstalls();
            if (b) {
                installApk();
            } else {
                //请求安装未知应用来源的权限
                ActivityCompat.requestPermissions(thisActivity, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 100);
            }
        } else {
            installApk();
        }
    }

    public static void installApk() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(thisActivity, "com.raltafen.yunhis_patient.fileprovider", apkFile);//在AndroidManifest中的android:authorities值
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        thisActivity.startActivity(intent);
    }

}
