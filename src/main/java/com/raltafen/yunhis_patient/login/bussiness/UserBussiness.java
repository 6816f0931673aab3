/*
 * Checks login credentials and reports the result to an OnLoginListener through two paths started
 * in the same call. A Handler posts a comparison against fixed literal values that runs two
 * seconds later. A Volley request runs alongside it and maps the status field of its response to
 * success or failure. Each path notifies the listener on its own.
 */
package com.raltafen.yunhis_patient.login.bussiness;

import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.app.GlobalApp;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBussiness implements IUserBussiness {
    @Override
    public void login(final String username, final String password, final OnLoginListener onLoginListener) {
        // A Handler created with no arguments binds to the current thread's Looper, so login has
        // to be called from a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(username.equals("15012345678") && password.equals("1")){
                    onLoginListener.loginSuccess();
                }else{
                    onLoginListener.loginFail();
                }
            }
        }, 2000);
        JSONObject params = new JSONObject();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Here success means status 1, not the 200 that the list screens
                            // check; a missing status field is only logged, and this path then
                            // calls neither listener method.
                            if(jsonObject.getInt("status") == 1){
                                onLoginListener.loginSuccess();
                            }else {
                                onLoginListener.loginFail();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                    }
                }
        );
        GlobalApp.addRequest(jsonObjectRequest);
    }
}
