// Stand-in for a class of the Huawei push SDK (com.huawei.android.pushagent.b.b.a, the push SDK is not
// served): asks the TRS service (url) which push server to use, on the thread b, and keeps the answer.
package com.huawei.android.pushagent.b.b;

import android.content.Context;

import com.huawei.android.pushagent.a.e;

public class a {
    final Context d;
    private final String trsUrl;
    private volatile e server;

    public a(Context context, String trsUrl) {
        this.d = context;
        this.trsUrl = trsUrl;
    }

    /** Starts the query; server() has the answer once it succeeded. */
    public void query() {
        new b(this, "PushTrsQuery").start();
    }

    public e server() {
        return server;
    }

    String a() {
        return trsUrl;
    }

    String b() {
        return trsUrl;
    }

    static void access$2600(a outer, e result) {
        outer.server = result;
        if (outer.d != null) {
            result.save(outer.d);
        }
    }
}
