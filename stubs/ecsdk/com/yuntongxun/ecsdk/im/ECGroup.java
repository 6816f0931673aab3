// Stand-in for the Yuntongxun IM/VoIP SDK class im.ECGroup (the real SDK is not served): an IM group. The
// creator fills name, declaration, scope, permission and the discussion flag; the IM service sets the id and
// the owner. With permission NEED_AUTH an invited account joins only once it accepts.
package com.yuntongxun.ecsdk.im;

public class ECGroup {

    public enum Scope {
        TEMP
    }

    public enum Permission {
        NEED_AUTH
    }

    private String groupId;
    private String name;
    private String owner;
    private String declare;
    private Scope scope;
    private Permission permission;
    private boolean isDiscuss;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getDeclare() {
        return declare;
    }

    public void setDeclare(String declare) {
        this.declare = declare;
    }

    public Scope getScope() {
        return scope;
    }

    public void setScope(Scope scope) {
        this.scope = scope;
    }

    public Permission getPermission() {
        return permission;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }

    public boolean isDiscuss() {
        return isDiscuss;
    }

    public void setIsDiscuss(boolean isDiscuss) {
        this.isDiscuss = isDiscuss;
    }
}
