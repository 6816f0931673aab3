// Stand-in for the Yuntongxun IM/VoIP SDK class ECError (the real SDK is not served): the outcome of an SDK
// request; errorCode 200 means it succeeded.
package com.yuntongxun.ecsdk;

public class ECError {
    public static final int SUCCESS = 200;
    /** the request names no target, no body, or a file that isn't there */
    public static final int BAD_REQUEST = 400;
    /** no account is logged in on this device */
    public static final int NOT_LOGGED_IN = 401;
    /** the account may not do this (not a member of the group, no invitation) */
    public static final int FORBIDDEN = 403;
    /** no such group */
    public static final int NOT_FOUND = 404;

    public int errorCode;

    public ECError(int errorCode) {
        this.errorCode = errorCode;
    }
}
