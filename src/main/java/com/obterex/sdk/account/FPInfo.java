/*
 * Holds the user center's settings as public fields, plus euChild behind a getter and setter.
 * gameArea starts as GLOBAL, and socialConfig is one JSON object made with each instance that the
 * final field never lets be replaced.
 */
package com.obterex.sdk.account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user center's settings as ObterexFpHelper fills them from the config's fp_user_center.
 */
public class FPInfo {
    public String AppId;
    public String ServerUrl;
    public String ApiKey;
    public String AppSecret;
    public byte[] ApiIV;
    public String lang;
    public String SmVAppid;
    public String SmVOrganization;
    public String pkgChannel;
    public boolean isShowAccountLogin;
    public FPAccountAreaEnum gameArea = FPAccountAreaEnum.GLOBAL;
    public final SocialConfig socialConfig = new SocialConfig();
    private int euChild;

    public int getEuChild() {
        return euChild;
    }

    public void setEuChild(int euChild) {
        this.euChild = euChild;
    }

    /** Platform name -> its app settings. */
    public static class SocialConfig extends JSONObject {
        /**
         * org.json throws a checked JSONException for a value it rejects, such as a non-finite
         * double. This put catches it and returns the same object, so callers can chain puts with
         * no try block.
         */
        @Override
        public JSONObject put(String name, Object value) {
            try {
                return super.put(name, value);
            } catch (JSONException e) {
                return this;
            }
        }
    }
}
