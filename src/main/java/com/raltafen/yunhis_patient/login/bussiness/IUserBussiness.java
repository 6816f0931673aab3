/*
 * Contract for checking a username and password and reporting the outcome to a listener.
 */
package com.raltafen.yunhis_patient.login.bussiness;

public interface IUserBussiness {
    void login(String username, String password, OnLoginListener loginListener);
}
