// Stand-in for the Yuntongxun IM/VoIP SDK class core.sdk.SdkContext (the real SDK is not served): holds the
// application Context and its AudioManager; ECDevice.login calls init.
package com.yuntongxun.ecsdk.core.sdk;

import android.content.Context;
import android.media.AudioManager;

public final class SdkContext {
    private static final SdkContext INSTANCE = new SdkContext();

    public AudioManager audioManager;
    private Context appContext;

    private SdkContext() {
    }

    public static SdkContext getInstance() {
        return INSTANCE;
    }

    public static Context getAppContext() {
        return INSTANCE.appContext;
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        INSTANCE.appContext = app != null ? app : context;
        INSTANCE.audioManager = (AudioManager) INSTANCE.appContext.getSystemService(Context.AUDIO_SERVICE);
    }
}
