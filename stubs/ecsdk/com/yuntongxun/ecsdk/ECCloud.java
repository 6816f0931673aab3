// Stand-in for the Yuntongxun cloud service behind the IM/VoIP SDK (the real SDK and its servers are not
// served): one in-process registry that keeps each account's messages, the groups with their members and
// pending invitations, and the VoIP calls. What is addressed to the account logged in on this device
// (ECDevice.login) is handed to ECDevice, which calls its listeners on the main looper; what is addressed to
// an account that is not logged in here waits and is handed over when that account logs in.
// The ECDevice managers act as the logged-in account; a test acting as the other side (a doctor) calls the
// public methods here with its own account. Like the real service, it reports each message sent to the app's
// server, at the address set in its console (setReportUrl).
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.sdk.SdkContext;
import com.yuntongxun.ecsdk.im.ECAckType;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECPreviewMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.group.ECInviterMsg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ECCloud {
    private static final String TAG = Logger.getTag(ECCloud.class);

    private static final class Call {
        final String id;
        final String caller;
        final String callee;
        final ECVoIPCallManager.CallType type;
        ECVoIPCallManager.CallState state = ECVoIPCallManager.CallState.ALERTING;

        Call(String id, String caller, String callee, ECVoIPCallManager.CallType type) {
            this.id = id;
            this.caller = caller;
            this.callee = callee;
            this.type = type;
        }
    }

    private static final Map<String, List<ECMessage>> messages = new HashMap<>();
    private static final Map<String, List<ECMessage>> pendingMessages = new HashMap<>();
    private static final Map<String, List<ECInviterMsg>> pendingInvitations = new HashMap<>();
    private static final Map<String, ECGroup> groups = new LinkedHashMap<>();
    private static final Map<String, Set<String>> members = new HashMap<>();
    /** group id -> invited account -> invitation */
    private static final Map<String, Map<String, ECInviterMsg>> invitations = new HashMap<>();
    private static final Map<String, Call> calls = new HashMap<>();
    private static int groupCount;
    private static int callCount;
    private static String reportUrl;

    private ECCloud() {
    }

    // ---- messages

    /**
     * Sends message as account from: uploads a file body, keeps the message for the sender and a copy for
     * each receiver (the account named by getTo(), or every other member of that group), and delivers it.
     */
    public static synchronized ECError sendMessage(String from, ECMessage message) {
        if (from == null || from.isEmpty()) {
            return new ECError(ECError.NOT_LOGGED_IN);
        }
        if (message == null || message.getTo() == null || message.getTo().isEmpty() || message.getBody() == null) {
            return new ECError(ECError.BAD_REQUEST);
        }
        String to = message.getTo();
        List<String> receivers = new ArrayList<>();
        if (groups.containsKey(to)) {
            Set<String> groupMembers = members.get(to);
            if (!groupMembers.contains(from)) {
                return new ECError(ECError.FORBIDDEN);
            }
            for (String member : groupMembers) {
                if (!member.equals(from)) {
                    receivers.add(member);
                }
            }
        } else {
            receivers.add(to);
        }
        if (message.getBody() instanceof ECFileMessageBody && !upload(message.getMsgId(), (ECFileMessageBody) message.getBody())) {
            return new ECError(ECError.BAD_REQUEST);
        }
        message.setForm(from);
        message.setDirection(ECMessage.Direction.SEND);
        message.setSessionId(to);
        messagesOf(from).add(message.copy());
        for (String receiver : receivers) {
            ECMessage received = message.copy();
            received.setDirection(ECMessage.Direction.RECEIVE);
            received.setSessionId(groups.containsKey(to) ? to : from);
            messagesOf(receiver).add(received);
            if (!ECDevice.deliverMessage(receiver, received)) {
                keepPending(receiver, received);
            }
        }
        report(message);
        return new ECError(ECError.SUCCESS);
    }

    /** Where each message sent is reported (the app's server, as its console names it); null reports none. */
    public static synchronized void setReportUrl(String url) {
        reportUrl = url;
    }

    /** Posts a message sent to the report address, as JSON: who sent it to whom, its type and its body. */
    private static void report(ECMessage message) {
        if (reportUrl == null) {
            return;
        }
        JsonObject report = new JsonObject();
        report.addProperty("from", message.getForm());
        report.addProperty("to", message.getTo());
        report.addProperty("type", message.getType().name());
        ECMessageBody body = message.getBody();
        if (body instanceof ECTextMessageBody) {
            report.addProperty("text", ((ECTextMessageBody) body).getMessage());
        } else if (body instanceof ECFileMessageBody) {
            report.addProperty("remoteUrl", ((ECFileMessageBody) body).getRemoteUrl());
            report.addProperty("fileName", ((ECFileMessageBody) body).getFileName());
        } else if (body instanceof ECPreviewMessageBody) {
            report.addProperty("url", ((ECPreviewMessageBody) body).getUrl());
            report.addProperty("title", ((ECPreviewMessageBody) body).getTitle());
            report.addProperty("desc", ((ECPreviewMessageBody) body).getDescContent());
        }
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(reportUrl).openConnection();
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = http.getOutputStream()) {
                out.write(report.toString().getBytes(StandardCharsets.UTF_8));
            }
            http.getResponseCode();
            http.disconnect();
        } catch (IOException e) {
            Logger.printErrStackTrace(TAG, e, "report to " + reportUrl + " failed, ");
        }
    }

    /** Every message the account sent or received, oldest first. */
    public static synchronized List<ECMessage> getMessages(String account) {
        return new ArrayList<>(messagesOf(account));
    }

    static synchronized void keepPending(String account, ECMessage message) {
        List<ECMessage> pending = pendingMessages.get(account);
        if (pending == null) {
            pending = new ArrayList<>();
            pendingMessages.put(account, pending);
        }
        pending.add(message);
    }

    static synchronized void keepPending(String account, ECInviterMsg invitation) {
        List<ECInviterMsg> pending = pendingInvitations.get(account);
        if (pending == null) {
            pending = new ArrayList<>();
            pendingInvitations.put(account, pending);
        }
        pending.add(invitation);
    }

    /** Hands what waited for account to ECDevice, which has just logged it in. */
    static synchronized void deliverPending(String account) {
        List<ECMessage> pending = pendingMessages.remove(account);
        if (pending != null) {
            for (ECMessage message : pending) {
                if (!ECDevice.deliverMessage(account, message)) {
                    keepPending(account, message);
                }
            }
        }
        List<ECInviterMsg> pendingInvites = pendingInvitations.remove(account);
        if (pendingInvites != null) {
            for (ECInviterMsg invitation : pendingInvites) {
                if (!ECDevice.deliverInvitation(account, invitation)) {
                    keepPending(account, invitation);
                }
            }
        }
    }

    private static List<ECMessage> messagesOf(String account) {
        List<ECMessage> list = messages.get(account);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(account, list);
        }
        return list;
    }

    private static boolean upload(String msgId, ECFileMessageBody body) {
        if (body.getLocalUrl() == null) {
            return false;
        }
        File local = new File(body.getLocalUrl());
        if (!local.isFile()) {
            Logger.error(TAG, "upload: no file %s", body.getLocalUrl());
            return false;
        }
        File stored = new File(new File(storeDir(), msgId), local.getName());
        stored.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(local); OutputStream out = new FileOutputStream(stored)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Logger.printErrStackTrace(TAG, e, "upload " + local + " failed, ");
            return false;
        }
        body.setRemoteUrl(Uri.fromFile(stored).toString());
        return true;
    }

    private static File storeDir() {
        Context context = SdkContext.getAppContext();
        File base = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
        return new File(base, "ecsdk_cloud");
    }

    // ---- groups

    /** Creates a group owned by owner, its first member. Returns the stored group, or null. */
    public static synchronized ECGroup createGroup(String owner, ECGroup group) {
        if (owner == null || owner.isEmpty() || group == null) {
            return null;
        }
        ECGroup stored = copy(group);
        stored.setGroupId("g" + (++groupCount));
        stored.setOwner(owner);
        groups.put(stored.getGroupId(), stored);
        Set<String> groupMembers = new LinkedHashSet<>();
        groupMembers.add(owner);
        members.put(stored.getGroupId(), groupMembers);
        return copy(stored);
    }

    /**
     * A member (admin) invites accounts to a group. Into a group whose permission is NEED_AUTH the invited
     * accounts get an invitation and join once they accept: they are added to waiting. Otherwise they join
     * at once.
     */
    public static synchronized ECError inviteJoinGroup(String admin, String groupId, String declared,
                                                       String[] invited, List<String> waiting) {
        if (admin == null || admin.isEmpty()) {
            return new ECError(ECError.NOT_LOGGED_IN);
        }
        ECGroup group = groups.get(groupId);
        if (group == null) {
            return new ECError(ECError.NOT_FOUND);
        }
        Set<String> groupMembers = members.get(groupId);
        if (!groupMembers.contains(admin)) {
            return new ECError(ECError.FORBIDDEN);
        }
        if (invited == null || invited.length == 0) {
            return new ECError(ECError.BAD_REQUEST);
        }
        for (String account : invited) {
            if (account == null || account.isEmpty() || groupMembers.contains(account)) {
                continue;
            }
            if (group.getPermission() == ECGroup.Permission.NEED_AUTH) {
                ECInviterMsg invitation = new ECInviterMsg(groupId, admin, declared);
                Map<String, ECInviterMsg> groupInvitations = invitations.get(groupId);
                if (groupInvitations == null) {
                    groupInvitations = new HashMap<>();
                    invitations.put(groupId, groupInvitations);
                }
                groupInvitations.put(account, invitation);
                waiting.add(account);
                if (!ECDevice.deliverInvitation(account, invitation)) {
                    keepPending(account, invitation);
                }
            } else {
                groupMembers.add(account);
            }
        }
        return new ECError(ECError.SUCCESS);
    }

    /** The invited account answers the invitation to groupId; AGREE makes it a member. */
    public static synchronized ECError ackInviteJoinGroup(String account, String groupId, ECAckType ack, String admin) {
        if (account == null || account.isEmpty()) {
            return new ECError(ECError.NOT_LOGGED_IN);
        }
        if (!groups.containsKey(groupId)) {
            return new ECError(ECError.NOT_FOUND);
        }
        Map<String, ECInviterMsg> groupInvitations = invitations.get(groupId);
        ECInviterMsg invitation = groupInvitations == null ? null : groupInvitations.get(account);
        if (invitation == null || (admin != null && !admin.equals(invitation.getAdmin()))) {
            return new ECError(ECError.FORBIDDEN);
        }
        groupInvitations.remove(account);
        if (ack == ECAckType.AGREE) {
            members.get(groupId).add(account);
        }
        return new ECError(ECError.SUCCESS);
    }

    /** The groups (discuss false) or discussions (discuss true) that account is a member of. */
    public static synchronized List<ECGroup> queryOwnGroups(String account, boolean discuss) {
        List<ECGroup> result = new ArrayList<>();
        for (ECGroup group : groups.values()) {
            if (group.isDiscuss() == discuss && members.get(group.getGroupId()).contains(account)) {
                result.add(copy(group));
            }
        }
        return result;
    }

    public static synchronized List<String> getGroupMembers(String groupId) {
        Set<String> groupMembers = members.get(groupId);
        return groupMembers == null ? new ArrayList<String>() : new ArrayList<>(groupMembers);
    }

    private static ECGroup copy(ECGroup group) {
        ECGroup copy = new ECGroup();
        copy.setGroupId(group.getGroupId());
        copy.setName(group.getName());
        copy.setOwner(group.getOwner());
        copy.setDeclare(group.getDeclare());
        copy.setScope(group.getScope());
        copy.setPermission(group.getPermission());
        copy.setIsDiscuss(group.isDiscuss());
        return copy;
    }

    // ---- calls

    /** caller calls callee: the call alerts until the callee accepts or either side ends it. */
    public static synchronized String makeCall(String caller, String callee, ECVoIPCallManager.CallType type) {
        if (caller == null || caller.isEmpty() || callee == null || callee.isEmpty() || caller.equals(callee)) {
            return null;
        }
        Call call = new Call("call" + (++callCount), caller, callee, type);
        calls.put(call.id, call);
        notifyCall(call);
        return call.id;
    }

    /** The callee answers an alerting call. */
    public static synchronized boolean acceptCall(String account, String callId) {
        Call call = calls.get(callId);
        if (call == null || call.state != ECVoIPCallManager.CallState.ALERTING || !call.callee.equals(account)) {
            return false;
        }
        call.state = ECVoIPCallManager.CallState.ANSWERED;
        notifyCall(call);
        return true;
    }

    /** The callee turns an alerting call down; the call ends. */
    public static synchronized boolean rejectCall(String account, String callId, int reason) {
        Call call = calls.get(callId);
        if (call == null || call.state != ECVoIPCallManager.CallState.ALERTING || !call.callee.equals(account)) {
            return false;
        }
        Logger.debug(TAG, "call %s rejected by %s, reason %d", callId, account, reason);
        call.state = ECVoIPCallManager.CallState.RELEASED;
        notifyCall(call);
        return true;
    }

    /** Either side ends the call. */
    public static synchronized boolean releaseCall(String account, String callId) {
        Call call = calls.get(callId);
        if (call == null || call.state == ECVoIPCallManager.CallState.RELEASED
                || !(call.caller.equals(account) || call.callee.equals(account))) {
            return false;
        }
        call.state = ECVoIPCallManager.CallState.RELEASED;
        notifyCall(call);
        return true;
    }

    /** The state of a call, or null for an unknown id. */
    public static synchronized ECVoIPCallManager.CallState getCallState(String callId) {
        Call call = calls.get(callId);
        return call == null ? null : call.state;
    }

    /** The two sides of a call, caller first, or null for an unknown id. */
    public static synchronized List<String> getCallParties(String callId) {
        Call call = calls.get(callId);
        return call == null ? null : Arrays.asList(call.caller, call.callee);
    }

    private static void notifyCall(Call call) {
        ECDevice.deliverCallEvent(call.caller, call.id, call.type, call.callee, false, call.state);
        ECDevice.deliverCallEvent(call.callee, call.id, call.type, call.caller, true, call.state);
    }

    /** Forgets every account, message, group and call and the report address, and logs this device out (for tests). */
    public static synchronized void reset() {
        ECDevice.logout();
        messages.clear();
        pendingMessages.clear();
        pendingInvitations.clear();
        groups.clear();
        members.clear();
        invitations.clear();
        calls.clear();
        groupCount = 0;
        callCount = 0;
        reportUrl = null;
    }
}
