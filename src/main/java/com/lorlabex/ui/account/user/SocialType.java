package com.lorlabex.ui.account.user;

/**
 * The platforms an account can have bound, by the name the passport's social info carries.
 */
public enum SocialType {
    Email("email"),
    Facebook("facebook"),
    GooglePlus("googleplus"),
    VK("vk"),
    WeChat("wechat"),
    Twitter("twitter"),
    HW("hw"),
    MG("mg"),
    LorlaBex("lorlabex");

    private final String typeName;

    SocialType(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }

    /** Null for a name no platform has. */
    public static SocialType fromString(String name) {
        for (SocialType type : values()) {
            if (type.typeName.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
