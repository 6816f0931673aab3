// Stand-in for the Yuntongxun IM/VoIP SDK class im.ECAckType (the real SDK is not served): the answer to a
// group invitation.
package com.yuntongxun.ecsdk.im;

public enum ECAckType {
    AGREE
}
