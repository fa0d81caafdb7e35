/*
 * Mutable holder of the account, role and server identity an order is paid for. Each field starts
 * as an empty string, so reads return null only after a setter was given null.
 */
package com.selteto.common.model;

/**
 * The game role an order is paid for.
 */
public class RoleInfo {
    /**
     * Empty defaults let an unset role be joined or serialized without null checks.
     */
    private String userId = "";
    private String roleId = "";
    private String roleName = "";
    private String serverId = "";
    private String serverName = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

}
