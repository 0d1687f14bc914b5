package com.obterex.sdk.account;

/**
 * The user center's fixed facts: the customer-service phone prefix and the agreement pages of its
 * server, in the center's language.
 */
public class FPAPISDK {
    private static final FPAPISDK instance = new FPAPISDK();

    public static FPAPISDK getInstance() {
        return instance;
    }

    /** The calling code of the game's area; "" before the center is set up. */
    public String getCscPhoneDefault() {
        FPInfo info = FPAccountSDK.getInstance().getInfo();
        if (info == null) {
            return "";
        }
        return info.gameArea == FPAccountAreaEnum.CN ? "86" : "1";
    }

    public String getPrivacyAgreement() {
        return agreement("privacy");
    }

    public String getUserAgreement() {
        return agreement("user");
    }

    private String agreement(String name) {
        FPInfo info = FPAccountSDK.getInstance().getInfo();
        if (info == null || info.ServerUrl == null || info.ServerUrl.isEmpty()) {
            return null;
        }
        return info.ServerUrl + "/agreement/" + name + "?app_id=" + info.AppId + "&lang=" + info.lang;
    }
}
