package com.obterex.sdk.account;

/** The game role that a bind to the user center names. */
public class FPRole {
    public String nickName;
    public String avatar;
}
