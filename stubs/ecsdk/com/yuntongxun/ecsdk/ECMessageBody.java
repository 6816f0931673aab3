// Stand-in for the Yuntongxun IM/VoIP SDK class ECMessageBody (the real SDK is not served): the base of the
// message bodies. Serializable, as the app passes lists of ECMessage in Intent extras.
package com.yuntongxun.ecsdk;

import java.io.Serializable;

public abstract class ECMessageBody implements Serializable {
    private static final long serialVersionUID = 1L;
}
