// Stand-in for a class of the Huawei push SDK (com.huawei.android.pushagent.c.c.f, the push SDK is not
// served): the TRS query. a(context, url) asks the TRS service at url for the push server, which answers
// "host:port"; it returns null when the service can't be reached or answers something else.
package com.huawei.android.pushagent.c.c;

import com.huawei.android.pushagent.a.e;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class f {

    public static e a(Object context, Object url) {
        if (url == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String answer = reader.readLine();
            reader.close();
            int colon = answer == null ? -1 : answer.lastIndexOf(':');
            if (colon <= 0) {
                return null;
            }
            e result = new e(null);
            result.host = answer.substring(0, colon).trim();
            result.port = Integer.parseInt(answer.substring(colon + 1).trim());
            return result;
        } catch (IOException | NumberFormatException | ClassCastException ex) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
