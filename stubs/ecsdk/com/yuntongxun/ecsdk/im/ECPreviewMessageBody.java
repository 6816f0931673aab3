// Stand-in for the Yuntongxun IM/VoIP SDK class im.ECPreviewMessageBody (the real SDK is not served): a link
// card (url, title, description, thumbnail). Its URLs are sent as given; no file is uploaded.
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

public class ECPreviewMessageBody extends ECMessageBody {
    private static final long serialVersionUID = 1L;

    private String url;
    private String title;
    private String descContent;
    private String localUrl;
    private String remoteUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescContent() {
        return descContent;
    }

    public void setDescContent(String descContent) {
        this.descContent = descContent;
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
