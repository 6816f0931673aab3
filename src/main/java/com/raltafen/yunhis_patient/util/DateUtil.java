package com.raltafen.yunhis_patient.util;

import java.text.SimpleDateFormat;

/**
 * 共用的日期格式。SimpleDateFormat 不是线程安全的，只在主线程上用。
 */
public class DateUtil {

    /** 日期，如生日：2019-05-20 **/
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /** 服务器返回的时间字符串，与 Gson 的 setDateFormat 相同：2019-05-20 14:30:00 **/
    public static SimpleDateFormat StringDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
}
