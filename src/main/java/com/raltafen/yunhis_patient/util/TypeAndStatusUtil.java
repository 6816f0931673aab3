/*
 * Converts the app's numeric and letter codes for gender, article review state, clinic type,
 * clinic status and time of day into Chinese display text, converts gender text back to a number,
 * and computes an age in years. Each lookup is a switch that starts from a fallback value and
 * returns it unchanged when no case matches. For most lookups the fallback is an empty string. For
 * gender text it is the unknown text, and for the gender number it is 0.
 */
package com.raltafen.yunhis_patient.util;

import java.util.Date;

public class TypeAndStatusUtil {

    /**
     * These gender texts are both the output of getGenderText and the only inputs getGenderInt
     * recognises, so changing them changes what getGenderInt accepts.
     */
    public static final String MALE_TEXT = "男";
    public static final String FEMALE_TEXT = "女";
    public static final String UNKNOW_TEXT = "未知";
    public static final String MALE_TEXT_FLAG = "M";
    public static final String FEMALE_TEXT_FLAG = "F";
    public static final int MALE_INT_FLAG = 1;
    public static final int FEMALE_INT_FLAG = 2;

    public static final String QUESTION_ID_QUICK_REPLY = "20000";


    public static final int SHARE_TYPE_MYSELF = 1;
    public static final int SHARE_TYPE_PLATFORM = 2;
    public static final int SHARE_TYPE_ORGAN = 3;
    public static final int SHARE_TYPE_DEPT = 4;
    public static final int SHARE_TYPE_TEAM = 5;

    public static final String FALSE = "FALSE";
    public static final String TRUE = "TRUE";

    public static final int ARTICLE_VALID = 1;
    public static final int ARTICLE_UNREVIEW = 2;



    public static final int ANNOUNCEMENT_CHECKED = 1;
    public static final int ANNOUNCEMENT_UNCHECKED = 2;


    // 问诊类型 10 问诊 15 随访 20 转诊
    public static final int CLINIC_TYPE_INQUIRY = 10; // 问诊
    public static final int CLINIC_TYPE_FOLLOW_UP = 15; // 随访
    public static final int CLINIC_TYPE_EXTRACTING = 20; // 转诊

    // 问诊 0  已退诊 17 待接诊 20 问诊中 45 随访中 46 结束问诊 47 随访结束
    public static final int CLINIC_STATUS_CANCEL = 0;
    public static final int CLINIC_STATUS_READY_FOR_CLINIC = 17;
    public static final int CLINIC_STATUS_IN_CLINIC = 20;
    public static final int CLINIC_STATUS_IN_FOLLOW_UP = 45;
    public static final int CLINIC_STATUS_AFTER_CLINIC = 46;
    public static final int CLINIC_STATUS_AFTER_FOLLOW_UP = 47;


    /**
     * Only codes 1 and 2 produce text; every other code gives an empty string.
     */
    public static String getArticleStatus(int status) {
        String statusText = "";
        switch (status) {
            case ARTICLE_VALID:
                statusText = "已审核";
                break;
            case ARTICLE_UNREVIEW:
                statusText = "待审核";
                break;
            default:
        }
        return statusText;
    }

    /**
     * A referral (20) maps to an empty string, the same as an unrecognised code, so callers cannot
     * tell the two apart from the result.
     */
    public static String getClinicType(int type) {
        String typeText = "";
        switch (type) {
            case CLINIC_TYPE_EXTRACTING:
                typeText = "";
                break;
            case CLINIC_TYPE_FOLLOW_UP:
                typeText = "随访";
                break;
            case CLINIC_TYPE_INQUIRY:
                typeText = "问诊";
                break;
            default:
        }
        return typeText;
    }

    /**
     * Covers the six clinic statuses declared above; any other value gives an empty string.
     */
    public static String getClinicStatus(int status) {
        String statusText = "";
        switch (status) {
            case CLINIC_STATUS_AFTER_CLINIC:
                statusText = "结束问诊";
                break;
            case CLINIC_STATUS_AFTER_FOLLOW_UP:
                statusText = "随访结束";
                break;
            case CLINIC_STATUS_CANCEL:
                statusText = "已退诊";
                break;
            case CLINIC_STATUS_IN_CLINIC:
                statusText = "问诊中";
                break;
            case CLINIC_STATUS_IN_FOLLOW_UP:
                statusText = "随访中";
                break;
            case CLINIC_STATUS_READY_FOR_CLINIC:
                statusText = "待接诊";
                break;
            default:
        }
        return statusText;
    }

    /**
     * Matching is case-sensitive, so "m" gives the unknown text, and a null argument throws
     * NullPointerException from the string switch.
     */
    public static String getGenderText(String gender) {
        String genderText = UNKNOW_TEXT;
        switch (gender) {
            case MALE_TEXT_FLAG:
                genderText = MALE_TEXT;
                break;
            case FEMALE_TEXT_FLAG:
                genderText = FEMALE_TEXT;
                break;
            default:

        }
        return genderText;
    }

    /**
     * 0 and any value other than 1 or 2 give the unknown text.
     */
    public static String getGenderText(int gender) {
        String genderText = UNKNOW_TEXT;
        switch (gender) {
            case MALE_INT_FLAG:
                genderText = MALE_TEXT;
                break;
            case FEMALE_INT_FLAG:
                genderText = FEMALE_TEXT;
                break;
            default:

        }
        return genderText;
    }

    /**
     * This is the reverse of getGenderText: it matches the Chinese text rather than the letter
     * flags, so "M" returns 0, and a null argument throws NullPointerException.
     */
    public static int getGenderInt(String gender) {
        int genderFlag = 0;
        switch (gender) {
            case MALE_TEXT:
                genderFlag = MALE_INT_FLAG;
                break;
            case FEMALE_TEXT:
                genderFlag = FEMALE_INT_FLAG;
                break;
            default:
        }
        return genderFlag;
    }


    /**
     * Uses the deprecated Date getters in the device's local time zone. getYear is offset from
     * 1900 in both dates, so the offset cancels in the difference. Example: the years differ by
     * 24, the birth month equals the current month, and the birth day is 15 against today's 14, so
     * the result is 23.
     */
    public static String getAge(long birthday) {
        Date now = new Date();
        Date birthDate = new Date(birthday);
        int age = now.getYear() - birthDate.getYear();
        // 今年生日还没到则减一岁
        if (birthDate.getMonth() > now.getMonth() || birthDate.getMonth() == now.getMonth() && birthDate.getDate() > now.getDate()) {
            age = age - 1;
        }
        // Returned as text. A birthday in the future yields a negative number.
        return age + "";
    }

    /**
     * Null gives an empty string. "pm" and "night" get their own text, and anything else,
     * including "am" or an unknown value, gives the morning text.
     */
    public static String getAMPM(String time) {
        if (time == null) return "";
        String ampm = "上午";
        switch (time) {
            case "pm":
                ampm = "下午";
                break;
            case "night":
                ampm = "晚上";
                break;
            default:

        }
        return ampm;
    }

}
