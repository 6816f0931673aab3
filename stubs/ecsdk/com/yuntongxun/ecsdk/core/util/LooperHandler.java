// Stand-in for the Yuntongxun IM/VoIP SDK class core.util.LooperHandler (the real SDK is not served): a
// Handler on a given Looper that posts and removes delayed tasks.
package com.yuntongxun.ecsdk.core.util;

import android.os.Handler;
import android.os.Looper;

public class LooperHandler extends Handler {

    public LooperHandler(Looper looper) {
        super(looper);
    }

    public final void postTaskDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public final void removeTask(Runnable task) {
        removeCallbacks(task);
    }
}
