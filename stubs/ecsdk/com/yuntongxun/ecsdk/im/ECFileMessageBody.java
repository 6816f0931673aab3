// Stand-in for the Yuntongxun IM/VoIP SDK class im.ECFileMessageBody (the real SDK is not served): a body
// carrying a file. The sender sets the local file; sending uploads it to the IM service, which sets the
// remote URL (a file:// URL of the stored copy, whose last segment is the local file's name).
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

public abstract class ECFileMessageBody extends ECMessageBody {
    private static final long serialVersionUID = 1L;

    private String fileName;
    private String localUrl;
    private String remoteUrl;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }
}
