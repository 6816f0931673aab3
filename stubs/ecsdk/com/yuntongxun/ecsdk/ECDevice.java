// Stand-in for the Yuntongxun IM/VoIP SDK class ECDevice (the real SDK is not served): the entry point. One
// account at a time is logged in on this device; what the IM service (ECCloud) has for it reaches its
// listeners on the main looper, and what waited while it was logged out arrives at login.
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yuntongxun.ecsdk.core.sdk.SdkContext;
import com.yuntongxun.ecsdk.core.session.CallSession;
import com.yuntongxun.ecsdk.core.session.CallSessionHolder;
import com.yuntongxun.ecsdk.im.group.ECInviterMsg;

public class ECDevice {
    private static final ECChatManager chatManager = new ECChatManager();
    private static final ECGroupManager groupManager = new ECGroupManager();
    private static final ECVoIPCallManager voIPCallManager = new ECVoIPCallManager();

    private static volatile String account;
    private static volatile OnChatReceiveListener receiveListener;

    /** What reaches the logged-in account: messages and group invitations. */
    public interface OnChatReceiveListener {
        void onReceivedMessage(ECMessage message);

        void onReceivedGroupInvitation(ECInviterMsg invitation);
    }

    public static ECChatManager getECChatManager() {
        return chatManager;
    }

    public static ECGroupManager getECGroupManager() {
        return groupManager;
    }

    public static ECVoIPCallManager getECVoIPCallManager() {
        return voIPCallManager;
    }

    /**
     * Logs userId in on this device (the one before is logged out) and starts delivering to listener.
     */
    public static void login(Context context, String userId, OnChatReceiveListener listener) {
        SdkContext.init(context);
        synchronized (ECCloud.class) {
            if (account != null && !account.equals(userId)) {
                logout();
            }
            account = userId;
            receiveListener = listener;
            ECCloud.deliverPending(userId);
        }
    }

    /** Ends a call in progress and stops delivering; what arrives from now on waits for the next login. */
    public static void logout() {
        synchronized (ECCloud.class) {
            String loggedIn = account;
            if (loggedIn == null) {
                return;
            }
            CallSession session = CallSessionHolder.getCurrentSession();
            if (session != null) {
                ECCloud.releaseCall(loggedIn, session.getCallId());
                voIPCallManager.endCall(session.getCallId());
            }
            chatManager.cancelVoiceRecording();
            account = null;
            receiveListener = null;
        }
    }

    public static boolean isLoggedIn() {
        return account != null;
    }

    static String account() {
        return account;
    }

    // ---- called by ECCloud, which holds its lock

    static boolean deliverMessage(final String to, final ECMessage message) {
        if (!to.equals(account)) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                OnChatReceiveListener listener = receiveListener;
                if (to.equals(account) && listener != null) {
                    listener.onReceivedMessage(message);
                } else {
                    ECCloud.keepPending(to, message);
                }
            }
        });
        return true;
    }

    static boolean deliverInvitation(final String to, final ECInviterMsg invitation) {
        if (!to.equals(account)) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                OnChatReceiveListener listener = receiveListener;
                if (to.equals(account) && listener != null) {
                    listener.onReceivedGroupInvitation(invitation);
                } else {
                    ECCloud.keepPending(to, invitation);
                }
            }
        });
        return true;
    }

    static void deliverCallEvent(String to, String callId, ECVoIPCallManager.CallType type, String peer,
                                 boolean incoming, ECVoIPCallManager.CallState state) {
        if (to.equals(account)) {
            voIPCallManager.onCallEvent(to, callId, type, peer, incoming, state);
        }
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
