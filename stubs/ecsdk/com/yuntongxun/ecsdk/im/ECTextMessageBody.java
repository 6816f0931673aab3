// Stand-in for the Yuntongxun IM/VoIP SDK class im.ECTextMessageBody (the real SDK is not served): a text.
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

public class ECTextMessageBody extends ECMessageBody {
    private static final long serialVersionUID = 1L;

    private final String message;

    public ECTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
