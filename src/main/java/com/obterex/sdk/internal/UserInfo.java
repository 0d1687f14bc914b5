package com.obterex.sdk.internal;

/**
 * The logged-in user: the account's uid (fpid), and the game's own id, name and avatar of the
 * user where the account server gave them.
 */
public class UserInfo {
    private final String uid;
    private String gameUserId;
    private String gameUserName;
    private String gameUserAvatar;
    private String socialType;
    private String snsId;
    private String email;
    private String createdTs;
    private String gameServerId;
    private String level;
    private String vipLevel;
    private boolean paidUser;

    public UserInfo(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getGameUserName() {
        return gameUserName;
    }

    public String getGameUserAvatar() {
        return gameUserAvatar;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public String getLevel() {
        return level;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public boolean isPaidUser() {
        return paidUser;
    }

    /** Records the social account the user came in with and when the uid was created. */
    public void update(String socialType, String snsId, String email, String createdTs) {
        this.socialType = socialType;
        this.snsId = snsId;
        this.email = email;
        this.createdTs = createdTs;
    }
}
