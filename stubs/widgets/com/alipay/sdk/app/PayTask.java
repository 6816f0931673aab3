// Stand-in for com.alipay.sdk.app.PayTask of the Alipay SDK (not served by a registry). Billing
// stand-in: it never takes money and never reports a payment by itself. payV2 answers "6001" (用户取消,
// the user cancelled), which the app treats as not paid; only a test's own call to
// setPaidForTest(true) makes it answer "9000" (paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paidForTest = false;

    public PayTask(Activity activity) {
    }

    /** Test hook: true makes later payV2 calls answer paid, false (the default) unpaid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * Pays the order given as Alipay's signed order string. Answers the result map the SDK gives:
     * resultStatus ("9000" is paid, anything else is not), memo and result.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (paidForTest) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", orderInfo == null ? "" : orderInfo);
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户取消");
            result.put("result", "");
        }
        return result;
    }
}
