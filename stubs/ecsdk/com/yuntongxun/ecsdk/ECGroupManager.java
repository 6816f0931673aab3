// Stand-in for the Yuntongxun IM/VoIP SDK class ECGroupManager (the real SDK is not served): groups of the
// logged-in account through the IM service (ECCloud). Listeners are called on the main looper.
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECAckType;
import com.yuntongxun.ecsdk.im.ECGroup;

import java.util.ArrayList;
import java.util.List;

public class ECGroupManager {

    /** which kind of groups queryOwnGroups lists */
    public enum Target {
        GROUP
    }

    public enum InvitationMode {
        /** the invited accounts are pulled in; a NEED_AUTH group still waits for them to accept */
        FORCE_PULL
    }

    public interface OnCreateGroupListener {
        void onCreateGroupComplete(ECError error, ECGroup group);
    }

    public interface OnInviteJoinGroupListener {
        /** waiting: the invited accounts that join only once they accept */
        void onInviteJoinGroupComplete(ECError error, String groupId, String[] waiting);
    }

    public interface OnAckInviteJoinGroupRequestListener {
        void onAckInviteJoinGroupRequestComplete(ECError error, String groupId);
    }

    public interface OnQueryOwnGroupsListener {
        void onQueryOwnGroupsComplete(ECError error, List<ECGroup> groups);
    }

    ECGroupManager() {
    }

    /** Creates group, owned by the logged-in account. */
    public void createGroup(ECGroup group, final OnCreateGroupListener listener) {
        String account = ECDevice.account();
        final ECGroup created = ECCloud.createGroup(account, group);
        final ECError error = new ECError(created != null ? ECError.SUCCESS
                : account == null ? ECError.NOT_LOGGED_IN : ECError.BAD_REQUEST);
        if (listener != null) {
            ECDevice.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCreateGroupComplete(error, created);
                }
            });
        }
    }

    /** Invites members (accounts) to groupId with the text declared. */
    public void inviteJoinGroup(final String groupId, String declared, String[] members, InvitationMode mode,
                                final OnInviteJoinGroupListener listener) {
        final List<String> waiting = new ArrayList<>();
        final ECError error = ECCloud.inviteJoinGroup(ECDevice.account(), groupId, declared, members, waiting);
        if (listener != null) {
            ECDevice.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInviteJoinGroupComplete(error, groupId, waiting.toArray(new String[0]));
                }
            });
        }
    }

    /** Answers the invitation of admin to groupId. */
    public void ackInviteJoinGroupRequest(final String groupId, ECAckType ack, String admin,
                                          final OnAckInviteJoinGroupRequestListener listener) {
        final ECError error = ECCloud.ackInviteJoinGroup(ECDevice.account(), groupId, ack, admin);
        if (listener != null) {
            ECDevice.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAckInviteJoinGroupRequestComplete(error, groupId);
                }
            });
        }
    }

    /** Lists the groups the logged-in account is a member of. */
    public void queryOwnGroups(Target target, final OnQueryOwnGroupsListener listener) {
        String account = ECDevice.account();
        final ECError error = new ECError(account != null ? ECError.SUCCESS : ECError.NOT_LOGGED_IN);
        final List<ECGroup> groups = account != null ? ECCloud.queryOwnGroups(account, false) : new ArrayList<ECGroup>();
        if (listener != null) {
            ECDevice.post(new Runnable() {
                @Override
                public void run() {
                    listener.onQueryOwnGroupsComplete(error, groups);
                }
            });
        }
    }
}
