/*
 * Manages the patient's login session. login posts the credentials, together with device info,
 * through GlobalApp's Volley queue; on a status of 200 it stores the LoginUser, the login flag and
 * the login name, starts the avatar download, signs into IM through IMUtil and opens
 * IndexActivity. logout clears the user, the avatar file and the IM state, then resets the task to
 * the login screen. withAccount gates actions on GlobalApp.getIsLogin, and the two avatar methods
 * keep the file at GlobalApp.postLocalPath in step with either the temporary upload or the server
 * copy.
 */
package com.raltafen.yunhis_patient.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.activity.index.IndexActivity;
import com.raltafen.yunhis_patient.activity.login.LoginLaunchActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.LoginUser;
import com.raltafen.yunhis_patient.fragment.index.MeFragment;
import com.syvovex.loading.LoadingUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录、退出登录、检查是否已登录、更新本地头像
 */
public class LaunchUtil {

    /**
     * 需要登录的操作：已登录时调用 hasAccount()，未登录时调用 noAccount()
     */
    public interface Account {
        void hasAccount();

        void noAccount();
    }

    /**
     * 用户名和 MD5 后的密码登录，成功后进入首页并关闭登录页
     */
    public static void login(final BaseActivity activity, final String loginName, String md5Password) {
        // The dialog is closed on every outcome: a response, a Volley error, or a failure while
        // building the request.
        final Dialog loading = LoadingUtil.createLoadingDialog(activity, null);
        try {
            // The device-info map becomes the outer body, with the credentials nested under "req",
            // as in {…device fields…, "req": {"loginName": …, "password": …}}. Converting through
            // Gson is what turns the nested Maps into a JSONObject.
            Map<String, Object> dataMap = GlobalApp.getDeviceInfo();
            Map<String, Object> reqMap = new HashMap<>();
            reqMap.put("loginName", loginName);
            reqMap.put("password", md5Password);
            dataMap.put("req", reqMap);
            JSONObject param = new JSONObject(new Gson().toJson(dataMap));

            GlobalApp.addRequest(new JsonObjectRequest("http://www.clinic-server.example:8084//api/pat/account/login.json", param, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LoadingUtil.closeDialog(loading);
                    try {
                        // This is the status field in the JSON body, not the HTTP status. Any
                        // other value shows the server's msg and leaves the user on the page.
                        if (response.getInt("status") == 200) {
                            JSONObject userInfo = response.getJSONObject("object").getJSONObject("userInfo");
                            // The date pattern matches the server's time strings, so LoginUser's
                            // Date fields parse.
                            LoginUser user = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                    .create()
                                    .fromJson(userInfo.toString(), LoginUser.class);
                            // The user is stored before the avatar and IM steps that read its
                            // fields, and IMUtil.login uses the user's id as the IM account.
                            GlobalApp.setUser_2(user);
                            GlobalApp.setIsLogin(true);
                            GlobalApp.setSP("patient.LOGIN_NAME", loginName);
                            // Returns at once; the download runs on its own thread and may finish
                            // after IndexActivity is shown.
                            loadServerPost(user.getImg_Url());
                            IMUtil.login(activity, user.getId());

                            activity.startActivity(new Intent(activity, IndexActivity.class));
                            // Finishing the activity takes the login page off the back stack.
                            activity.finish();
                        } else {
                            Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // A parse failure is only logged; the dialog is already closed and no
                        // navigation happens.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LoadingUtil.closeDialog(loading);
                    error.printStackTrace();
                    // Volley reports both network failures and non-2xx HTTP statuses here.
                    Toast.makeText(activity, "登录失败，请检查网络", Toast.LENGTH_SHORT).show();
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
            // The request was never queued, so no listener will close the dialog; it is closed
            // here instead.
            LoadingUtil.closeDialog(loading);
        }
    }

    /**
     * 退出登录：清除用户、退出 IM，回到登录页
     */
    public static void logout(BaseActivity activity) {
        GlobalApp.setUser_2(null);
        GlobalApp.setIsLogin(false);
        // The local avatar is deleted so that the next account does not show this user's picture.
        new File(GlobalApp.postLocalPath).delete();
        IMUtil.logout();

        Intent intent = new Intent(activity, LoginLaunchActivity.class);
        // NEW_TASK together with CLEAR_TASK clears every activity in the task, so Back cannot
        // return to a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 已登录时执行 hasAccount()；未登录时执行 noAccount() 并提示登录
     */
    public static void withAccount(final BaseActivity activity, Account account) {
        if (GlobalApp.getIsLogin()) {
            // The early return keeps the login prompt from showing.
            account.hasAccount();
            return;
        }
        // noAccount runs before the prompt and whatever the user then chooses.
        account.noAccount();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage(R.string.no_account);
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(activity, LoginLaunchActivity.class));
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    /**
     * 把刚上传的头像（postLocalPathTemp）作为用户头像（postLocalPath），并刷新“我”页面的头像
     */
    public static void loadLocalPost() {
        File post = new File(GlobalApp.postLocalPath);
        // Without the temporary upload file, the current avatar and the Me page are left
        // unchanged.
        if (!new File(GlobalApp.postLocalPathTemp).isFile()) {
            return;
        }
        // exactName keeps the target's own file name, so the copy overwrites postLocalPath. The
        // copy runs synchronously on the caller's thread.
        FileCacheUtil.saveBitmap(GlobalApp.postLocalPathTemp, post.getName(), post.getParent(), true);
        // The Me page is refreshed only if an instance exists; otherwise it shows the new file
        // whenever it next loads it.
        if (MeFragment.getInstance() != null) {
            MeFragment.getInstance().setPost();
        }
    }

    /**
     * 登录后把服务器上的头像下载为本地头像（postLocalPath），没有头像时删除上一个用户的
     */
    private static void loadServerPost(final String imgUrl) {
        final File post = new File(GlobalApp.postLocalPath);
        // A missing or non-http(s) URL means the user has no server avatar, so the previous user's
        // file is removed.
        if (imgUrl == null || !(imgUrl.startsWith("http://") || imgUrl.startsWith("https://"))) {
            post.delete();
            return;
        }
        // The download runs on a background thread because Android forbids network calls on the
        // main thread; nothing reports back when it finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileCacheUtil.saveBitmap(imgUrl, post.getName(), post.getParent(), true);
            }
        }).start();
    }
}
