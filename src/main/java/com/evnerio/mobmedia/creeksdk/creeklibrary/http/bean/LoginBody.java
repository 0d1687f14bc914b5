package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * The viewer's login: the game's token for them.
 */
public class LoginBody {
    public String gameToken;
}
