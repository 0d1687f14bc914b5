package com.obterex.sdk.account;

import com.obterex.sdk.account.utils.SdkTool;

/**
 * The kinds of account a session can hold. Each carries the number Unity uses for it (the same
 * numbering as ObterexAccountWrapper's name table, where that table has a name), its lower-case
 * name (fromString) and its group: Express and Email accounts belong to the passport itself,
 * Social ones are signed in through a platform helper whose key is getSocialType().
 */
public enum ObterexAccountType {
    Express(0, "express", Group.Express),
    Email(1, "email", Group.Email),
    Facebook(2, "facebook", Group.Social),
    VK(3, "vk", Group.Social),
    WeChat(4, "wechat", Group.Social),
    GooglePlus(5, "googleplus", Group.Social),
    Mobile(6, "mobile", Group.Email),
    LorlaBex(7, "lorlabex", Group.Social),
    MG(8, "mg", Group.Social),
    Twitter(11, "twitter", Group.Social),
    HW(13, "hw", Group.Social);

    public enum Group {
        Express, Email, Social
    }

    private final int intType;
    private final String typeName;
    private final Group group;

    ObterexAccountType(int intType, String typeName, Group group) {
        this.intType = intType;
        this.typeName = typeName;
        this.group = group;
    }

    /** Null for a name that no type has (the wrapper's table has empty names). */
    public static ObterexAccountType fromString(String name) {
        for (ObterexAccountType type : values()) {
            if (type.typeName.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    /** Null for a number that no type has. */
    public static ObterexAccountType fromIntType(int intType) {
        for (ObterexAccountType type : values()) {
            if (type.intType == intType) {
                return type;
            }
        }
        return null;
    }

    public int getIntType() {
        return intType;
    }

    public Group getGroup() {
        return group;
    }

    /** The social helper's key (ObterexSocial looks helpers up by it); null outside Social. */
    public String getSocialType() {
        return group == Group.Social ? typeName : null;
    }

    /** The platform name BI events carry. */
    public String getSocialPlatform() {
        return SdkTool.toBiName(this);
    }
}
