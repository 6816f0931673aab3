/*
 * Application-wide state kept in statics that onCreate fills: a private preferences store, the
 * server base URL, local storage folders and a single Volley queue. toServer replaces the scheme
 * and host of every request on that queue with serverUrl, so the hosts written in activities only
 * supply the path. The login flag and the user live in memory only, while string preferences
 * persist through setSP. None of these statics are usable before onCreate runs.
 */
package com.raltafen.yunhis_patient.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.bo.LoginUser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GlobalApp extends Application {
    private static GlobalApp instance;
    private static SharedPreferences sp;

    /**
     * Null until onCreate; calling addRequest before that throws a NullPointerException.
     */
    public static RequestQueue mQueue;
    /** 后台地址：所有请求都发往这里（只保留路径） **/
    public static String serverUrl;

    public static int version = Build.VERSION.SDK_INT;

    public static String localBasePath;
    public static String localImagePath;
    public static String localVoicePath;
    public static String localAlbumPath;
    public static String inquiryLocalPath;
    public static String postLocalFileName = "post_temp.jpg";
    public static String postLocalPath;
    public static String postLocalPathTemp;

    private static boolean isLogin = false;
    private static LoginUser user;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sp = getSharedPreferences("yunhis_patient", Context.MODE_PRIVATE);
        serverUrl = getString(R.string.server_url);

        localBasePath = getFilesDir().getAbsolutePath();
        localImagePath = mkdirs(localBasePath + "/image");
        localVoicePath = mkdirs(localBasePath + "/voice");
        localAlbumPath = mkdirs(localBasePath + "/album");
        inquiryLocalPath = mkdirs(localBasePath + "/inquiry");
        postLocalPath = localBasePath + "/post.jpg";
        postLocalPathTemp = localBasePath + "/" + postLocalFileName;

        mQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return toServer(originalUrl);
            }
        }));
    }

    /** 把代码里的主机换成设置的后台地址，保留路径并合并重复的斜杠 **/
    static String toServer(String originalUrl) {
        String path = originalUrl.replaceFirst("^[a-zA-Z]+://[^/]*", "");
        return serverUrl + ("/" + path).replaceAll("/{2,}", "/");
    }

    /** 建目录，返回以 "/" 结尾的路径（调用处直接在后面接文件名） **/
    private static String mkdirs(String path) {
        // The result of mkdirs is ignored, so a folder that already exists is fine and the path is
        // returned either way.
        new File(path).mkdirs();
        return path + "/";
    }

    public static GlobalApp getInstance() {
        return instance;
    }

    public static <T> void addRequest(Request<T> request) {
        mQueue.add(request);
    }

    public static Map<String, Object> getDeviceInfo() {
        // Builds a new map on each call, so callers may add keys such as req.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("deviceType", "android");
        map.put("deviceModel", Build.MODEL);
        map.put("osVersion", Build.VERSION.RELEASE);
        return map;
    }

    public static boolean getIsLogin() {
        return isLogin;
    }

    public static void setIsLogin(boolean login) {
        isLogin = login;
    }

    public static LoginUser getUser_2() {
        return user;
    }

    public static void setUser_2(LoginUser loginUser) {
        user = loginUser;
    }

    public static String getUserId_2() {
        // Null when no user is set.
        return user == null ? null : user.getId();
    }

    public static String getSP(String key) {
        return sp.getString(key, null);
    }

    public static void setSP(String key, String value) {
        // apply writes to disk in the background, and getSP sees the new value at once.
        sp.edit().putString(key, value).apply();
    }
}
