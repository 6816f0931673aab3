/*
 * Keeps the signed-in IM account and routes everything the ECDevice SDK delivers. login stores the
 * application context and the account, registers the VoIP listener and hands the chat listener to
 * ECDevice.login; logout undoes these steps and clears all static state. Incoming messages pass
 * through receive, which uses sendAccount (the session of the chat on screen, set by code
 * elsewhere) to choose between live delivery and the offlineMessage list, and getOfflineMessage
 * drains that list one session at a time. All state is static and shared across the process.
 */
package com.raltafen.yunhis_patient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.raltafen.yunhis_patient.activity.chat.ChatActivity;
import com.raltafen.yunhis_patient.activity.chat.VoIPCallActivity;
import com.raltafen.yunhis_patient.activity.chat.ecgroup.GroupListActivity;
import com.raltafen.yunhis_patient.fragment.chat.ChatFragment;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.im.group.ECInviterMsg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 即时通讯（云通讯 IM/VoIP）：登录帐户，分发收到的消息、群组邀请和来电。
 * A message of the chat that is open (its session is sendAccount) goes to ChatFragment or ChatActivity;
 * any other is kept in offlineMessage for the red dots until its chat is opened (getOfflineMessage).
 */
public class IMUtil {
    /**
     * Intent extra keys for VoIPCallActivity; onCallStateChanged reads EXTRA_CALL_ID back to match
     * a screen to its call.
     */
    public static final String EXTRA_CALL_TYPE = "com.ccp.phone.call_type";
    public static final String EXTRA_CALL_ID = "com.ccp.phone.callId";
    public static final String EXTRA_CALLER = "com.ccp.phone.caller";

    /** 当前登录的IM帐户（用户Id） */
    public static String account;
    /** 当前对话的对方帐户或群组Id */
    public static String sendAccount = "";
    /** 收到的群组邀请 */
    public static List<ECInviterMsg> inviteMessage = new ArrayList<>();
    /** 未读的离线消息，按会话（发送者或群组）取出 */
    public static List<ECMessage> offlineMessage = new ArrayList<>();

    /**
     * Kept so that the listeners can start activities no matter which activity called login.
     */
    private static Context appContext;

    private static final ECDevice.OnChatReceiveListener RECEIVER = new ECDevice.OnChatReceiveListener() {
        @Override
        public void onReceivedMessage(ECMessage message) {
            receive(message);
        }

        @Override
        public void onReceivedGroupInvitation(ECInviterMsg invitation) {
            // The invitation is stored before the refresh so that a refreshed list includes it.
            // The refresh happens only when the group list screen is alive; otherwise the screen
            // picks up inviteMessage later.
            inviteMessage.add(invitation);
            GroupListActivity groupList = GroupListActivity.getInstance();
            if (groupList != null && !groupList.isFinishing() && !groupList.isDestroyed()) {
                groupList.initInviteList();
            }
        }
    };

    private static final ECVoIPCallManager.OnVoIPListener CALLS = new ECVoIPCallManager.OnVoIPListener() {
        @Override
        public void onIncomingCall(String callId, ECVoIPCallManager.CallType type, String caller) {
            // 来电：打开通话界面（未标记为呼出，界面显示接听/拒绝）
            Intent intent = new Intent(appContext, VoIPCallActivity.class);
            // NEW_TASK is needed because the activity is started from an application context
            // rather than from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_CALL_TYPE, type);
            intent.putExtra(EXTRA_CALL_ID, callId);
            intent.putExtra(EXTRA_CALLER, caller);
            appContext.startActivity(intent);
        }

        @Override
        public void onCallStateChanged(String callId, ECVoIPCallManager.CallState state) {
            // 对方挂断或拒绝：关闭该通话的界面
            if (state != ECVoIPCallManager.CallState.RELEASED) {
                return;
            }
            Activity call = VoIPCallActivity.getInstance();
            if (call != null && !call.isFinishing() && !call.isDestroyed()
                    && callId.equals(call.getIntent().getStringExtra(EXTRA_CALL_ID))) {
                call.finish();
            }
        }
    };

    /**
     * 登录IM帐户：之后收到的消息、群组邀请和来电由本类分发，登录前留在服务端的消息随即送达。
     */
    public static void login(Context context, String userAccount) {
        // The application context is preferred so that the listeners do not hold the calling
        // activity; context itself is used only when getApplicationContext returns null.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        account = userAccount;
        // The VoIP listener is registered before ECDevice.login so that it is in place as soon as
        // login starts delivering.
        ECDevice.getECVoIPCallManager().setOnVoIPListener(CALLS);
        ECDevice.login(appContext, userAccount, RECEIVER);
    }

    /**
     * 退出IM帐户，清除离线消息和群组邀请。
     */
    public static void logout() {
        // The listener is removed first, so a call that arrives during or after logout opens no
        // screen.
        ECDevice.getECVoIPCallManager().setOnVoIPListener(null);
        ECDevice.logout();
        account = null;
        // Resetting to "" leaves no session matching, so later messages go to offlineMessage.
        sendAccount = "";
        offlineMessage.clear();
        inviteMessage.clear();
    }

    /**
     * 取出某会话（发送者或群组Id）的离线消息，取出后不再计为未读。
     */
    public static ArrayList<ECMessage> getOfflineMessage(String sessionId) {
        ArrayList<ECMessage> messages = new ArrayList<>();
        // The iterator's remove is used because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<ECMessage> it = offlineMessage.iterator();
        while (it.hasNext()) {
            ECMessage message = it.next();
            // Messages whose session is null are never returned here, so they stay in
            // offlineMessage.
            if (message.getSessionId() != null && message.getSessionId().equals(sessionId)) {
                messages.add(message);
                it.remove();
            }
        }
        return messages;
    }

    /**
     * 某会话（发送者或群组Id）是否有离线消息。
     */
    public static boolean hasOfflineMessage(String sessionId) {
        // A null session has no messages, which also avoids calling equals on null.
        if (sessionId == null) {
            return false;
        }
        for (ECMessage message : offlineMessage) {
            if (sessionId.equals(message.getSessionId())) {
                return true;
            }
        }
        return false;
    }

    private static void receive(ECMessage message) {
        String session = message.getSessionId();
        // Messages for the open chat go to ChatFragment first, then to ChatActivity.
        if (session != null && session.equals(sendAccount)) {
            ChatFragment chatFragment = ChatFragment.getInstance();
            if (chatFragment != null) {
                chatFragment.handleMessage(message);
                return;
            }
            ChatActivity chat = ChatActivity.getInstance();
            if (chat != null) {
                chat.handleMessage(message);
                return;
            }
        }
        // This is also reached when the message belongs to the open chat but neither instance
        // exists, so the message is kept rather than dropped.
        offlineMessage.add(message);
        RedDotUtil.setListRedDotAndListItem(View.INVISIBLE);
    }
}
