package com.raltafen.yunhis_patient.util;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * 输入校验。只判断，不提示：调用方自己决定是否 Toast（登录、注册页在输入时也调用）。
 */
public class VerifyUtil {

    /** 大陆手机号：1 开头，第二位 3-9，共 11 位数字 **/
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * phone 是否为 11 位大陆手机号；null 或带空格等其他字符的返回 false。
     */
    public static boolean verifyPhoneNumber(Context context, String phone) {
        // matches() needs the whole string to fit, so a "+86" prefix, a space or a twelfth digit
        // all give false.
        return phone != null && PHONE_NUMBER.matcher(phone).matches();
    }
}
