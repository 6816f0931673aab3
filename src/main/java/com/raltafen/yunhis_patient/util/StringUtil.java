package com.raltafen.yunhis_patient.util;

/**
 * 列表里显示的长文本截短。
 */
public class StringUtil {

    /**
     * 超过 length 个字符时取前 length 个加 "..."，否则原样返回；null 返回 ""。
     * 例：("擅长治疗各种常见病", 4) → "擅长治疗..."。
     */
    public static String getStringByLength(String text, int length) {
        if (text == null) {
            return "";
        }
        // Text exactly length characters long comes back without "...". length must not be
        // negative, or substring throws.
        if (text.length() <= length) {
            return text;
        }
        return text.substring(0, length) + "...";
    }
}
