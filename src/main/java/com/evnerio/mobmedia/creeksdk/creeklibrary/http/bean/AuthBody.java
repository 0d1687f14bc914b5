package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * What init sends to the auth request.
 */
public class AuthBody {
    public String appKey;
    public String gameToken;
    public String gameEnv;
    public String pkgChannel;
    public String regionID;
    public String abFactor;
    public String language;
}
