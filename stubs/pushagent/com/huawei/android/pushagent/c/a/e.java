// Stand-in for a class of the Huawei push SDK (com.huawei.android.pushagent.c.a.e, the push SDK is not
// served): its log, written through android.util.Log.
package com.huawei.android.pushagent.c.a;

import android.util.Log;

public class e {

    public static void b(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void c(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
