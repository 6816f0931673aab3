/*
 * Declares the screen operations the login presenter calls: reading credentials, clearing fields,
 * toggling loading, navigating and showing errors.
 */
package com.raltafen.yunhis_patient.login.view;

public interface IUserLoginView {
    String getUsername();

    String getPassword();

    void clearUsername();

    void clearPassword();

    void showLoading();

    void hideLoading();

    void goMain();

    void showError();
}
