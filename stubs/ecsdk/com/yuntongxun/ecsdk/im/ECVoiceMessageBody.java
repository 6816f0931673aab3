// Stand-in for the Yuntongxun IM/VoIP SDK class im.ECVoiceMessageBody (the real SDK is not served): a voice
// recording in a file, and its length in seconds. ECChatManager.startVoiceRecording records into the file.
package com.yuntongxun.ecsdk.im;

import java.io.File;

public class ECVoiceMessageBody extends ECFileMessageBody {
    private static final long serialVersionUID = 1L;

    private int duration;

    public ECVoiceMessageBody(File file, int duration) {
        setFileName(file.getName());
        setLocalUrl(file.getAbsolutePath());
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
