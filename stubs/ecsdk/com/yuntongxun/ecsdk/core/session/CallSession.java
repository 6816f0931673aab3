// Stand-in for the Yuntongxun IM/VoIP SDK class core.session.CallSession (the real SDK is not served): one
// VoIP call and its property map.
package com.yuntongxun.ecsdk.core.session;

import com.yuntongxun.ecsdk.core.storage.PropertySet;

public final class CallSession {
    private final String callId;
    private final PropertySet properties = new PropertySet();

    public CallSession(String callId) {
        this.callId = callId;
    }

    public String getCallId() {
        return callId;
    }

    public PropertySet getProperties() {
        return properties;
    }
}
