/*
 * Worker thread that calls f.a with the outer object's d and b(), then passes the result back to
 * the outer object when V() holds, and logs an error otherwise.
 */
package com.huawei.android.pushagent.b.b;

import com.huawei.android.pushagent.a.e;
import com.huawei.android.pushagent.c.c.f;

class b extends Thread {
    final a a_4;

    b(a outer, String threadName) {
        super(threadName);
        this.a_4 = outer;
    }

    @Override
    public void run() {
        try {
            e trsResult = f.a(this.a_4.d, this.a_4.b());
            if (trsResult == null) {
                // A null result is replaced by a new e built from d, so V() is never called on
                // null.
                trsResult = new e(this.a_4.d);
            }
            if (trsResult.V()) {
                a.access$2600(this.a_4, trsResult);
                return;
            }
            com.huawei.android.pushagent.c.a.e.b("PushLogSC2705", "query trs error:" + this.a_4.a());
        } catch (Exception ex) {
            // Any exception is only logged with its stack trace, so the thread ends without
            // passing a result back.
            com.huawei.android.pushagent.c.a.e.c("PushLogSC2705", ex.toString(), ex);
        }
    }
}
