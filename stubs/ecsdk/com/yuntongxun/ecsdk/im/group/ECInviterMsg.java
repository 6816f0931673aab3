// Stand-in for the Yuntongxun IM/VoIP SDK class im.group.ECInviterMsg (the real SDK is not served): an
// invitation to join a group: the group, the inviting account (admin) and the invitation text.
package com.yuntongxun.ecsdk.im.group;

public class ECInviterMsg {
    private final String groupId;
    private final String admin;
    private final String declared;

    public ECInviterMsg(String groupId, String admin, String declared) {
        this.groupId = groupId;
        this.admin = admin;
        this.declared = declared;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getAdmin() {
        return admin;
    }

    public String getDeclared() {
        return declared;
    }
}
