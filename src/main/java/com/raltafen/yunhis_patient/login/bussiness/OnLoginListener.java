/*
 * Callback that receives the outcome of one login attempt: success or failure.
 */
package com.raltafen.yunhis_patient.login.bussiness;

public interface OnLoginListener {
    void loginSuccess();
    void loginFail();
}
