// Stand-in for the Yuntongxun IM/VoIP SDK class im.ECImageMessageBody (the real SDK is not served): an image
// file.
package com.yuntongxun.ecsdk.im;

public class ECImageMessageBody extends ECFileMessageBody {
    private static final long serialVersionUID = 1L;

    private String fileExt;

    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }
}
