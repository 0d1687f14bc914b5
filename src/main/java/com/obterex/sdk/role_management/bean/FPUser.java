/*
 * Plain data bean for the account passed to FunRole.showRoleManager and passed back with
 * onSwitchRole. RoleManagementApi sends its fpUid and sessionKey to the role server.
 */
package com.obterex.sdk.role_management.bean;

/** The account whose roles the picker lists, and the role it is logged in with. */
public class FPUser {
    /**
     * Sent as "fp_uid".
     */
    private long fpUid;
    private String accountName;
    /**
     * Sent as "session_key" alongside the uid.
     */
    private String sessionKey;
    private long loggedRoleId;

    public long getFpUid() {
        return fpUid;
    }

    public void setFpUid(long fpUid) {
        this.fpUid = fpUid;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public long getLoggedRoleId() {
        return loggedRoleId;
    }

    public void setLoggedRoleId(long loggedRoleId) {
        this.loggedRoleId = loggedRoleId;
    }
}
