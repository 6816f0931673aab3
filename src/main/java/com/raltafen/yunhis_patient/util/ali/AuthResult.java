/*
 * Reads an Alipay authorization result map into its status, memo and raw result, then scans the
 * result string for result_code and auth_code. A null map leaves every field null; a null result
 * leaves the two codes null.
 */
package com.raltafen.yunhis_patient.util.ali;

import java.util.Map;

/**
 * 支付宝授权结果：resultStatus、memo、result，以及从 result 的 key=value&key=value 中取出的 result_code、auth_code
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;

    /**
     * @param removeBrackets 值两边带 " 时去掉
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        if (result == null) {
            return;
        }
        // Pairs without '=' are skipped, and a value is everything after the first '=', so
        // "auth_code=a=b" gives "a=b". A repeated key keeps its last value.
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            // A value wrapped in double quotes loses them. A lone quote character has length 1 and
            // is kept as it is.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            // Other keys are ignored, and key matching is case-sensitive.
            if (key.equals("result_code")) {
                resultCode = value;
            } else if (key.equals("auth_code")) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
