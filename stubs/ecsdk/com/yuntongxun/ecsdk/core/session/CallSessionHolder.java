// Stand-in for the Yuntongxun IM/VoIP SDK class core.session.CallSessionHolder (the real SDK is not served):
// the call in progress on this device, or null; ECVoIPCallManager sets and clears it.
package com.yuntongxun.ecsdk.core.session;

public final class CallSessionHolder {
    private static volatile CallSession current;

    private CallSessionHolder() {
    }

    public static CallSession getCurrentSession() {
        return current;
    }

    public static void setCurrentSession(CallSession session) {
        current = session;
    }
}
