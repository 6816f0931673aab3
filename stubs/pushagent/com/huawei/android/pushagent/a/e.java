// Stand-in for a class of the Huawei push SDK (com.huawei.android.pushagent.a.e, the push SDK is not
// served): the answer of a TRS query, the push server to connect to. new e(context) reads the answer
// saved last time; V() says whether it names a usable server.
package com.huawei.android.pushagent.a;

import android.content.Context;
import android.content.SharedPreferences;

public class e {
    static final String PREFS = "pushagent_trs";

    public String host;
    public int port;

    public e(Object context) {
        if (context instanceof Context) {
            SharedPreferences prefs = ((Context) context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            host = prefs.getString("host", null);
            port = prefs.getInt("port", 0);
        }
    }

    public boolean V() {
        return host != null && !host.isEmpty() && port > 0 && port <= 65535;
    }

    public void save(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("host", host).putInt("port", port).apply();
    }
}
