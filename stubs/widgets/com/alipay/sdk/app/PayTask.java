// Stand-in for com.alipay.sdk.app.PayTask of the Alipay SDK (not served by a registry). Billing
// stand-in: it never takes money and never reports a payment by itself. payV2 answers "6001" (用户取消,
// the user cancelled), which the app treats as not paid; only a test's own call to
// setPaidForTest(true) makes it answer "9000" (paid), and then, as Alipay's servers do, it posts the
// payment notice (out_trade_no, trade_status, total_amount) to the notify_url of the order string.
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paidForTest = false;

    /**
     * The activity is ignored here, unlike the real PayTask, which opens Alipay's payment page
     * from it; this stub shows no page and asks the user nothing.
     */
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
            notifyMerchant(orderInfo);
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

    /** Alipay's asynchronous notice to the merchant's notify_url; a failed notice is dropped. */
    private static void notifyMerchant(String orderInfo) {
        try {
            Map<String, String> fields = new HashMap<String, String>();
            for (String pair : (orderInfo == null ? "" : orderInfo).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            if (fields.get("notify_url") == null || fields.get("biz_content") == null) {
                return;
            }
            JSONObject biz = new JSONObject(fields.get("biz_content"));
            String form = "out_trade_no=" + URLEncoder.encode(biz.getString("out_trade_no"), "UTF-8")
                    + "&total_amount=" + URLEncoder.encode(biz.getString("total_amount"), "UTF-8")
                    + "&trade_status=TRADE_SUCCESS&app_id=" + URLEncoder.encode(String.valueOf(fields.get("app_id")), "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(fields.get("notify_url")).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
