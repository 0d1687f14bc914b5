/*
 * Holds the data of one gift banner. Every field has a plain getter and setter, with no checks.
 * sortNum is boxed, so getSortNum returns null until setSortNum runs, and unboxing it before then
 * throws.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

/**
 * A gift banner: who sent which gift, its combo group, and the time it sorts by.
 */
public class Gift {
    private String userName;
    private String userAvatar;
    private String giftName;
    private String giftImage;
    private String giftAnimeImage;
    /**
     * group is the combo group banners are matched by. It is a primitive int, so it is 0 until
     * set.
     */
    private int group;
    /**
     * Boxed while the setter takes a primitive long, so the only way to get null here is never
     * setting it.
     */
    private Long sortNum;
    private long manaNum;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftImage() {
        return giftImage;
    }

    public void setGiftImage(String giftImage) {
        this.giftImage = giftImage;
    }

    public String getGiftAnimeImage() {
        return giftAnimeImage;
    }

    public void setGiftAnimeImage(String giftAnimeImage) {
        this.giftAnimeImage = giftAnimeImage;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public Long getSortNum() {
        return sortNum;
    }

    /**
     * The argument is boxed on assignment, so once set, sortNum can never go back to null.
     */
    public void setSortNum(long sortNum) {
        this.sortNum = sortNum;
    }

    public long getManaNum() {
        return manaNum;
    }

    public void setManaNum(long manaNum) {
        this.manaNum = manaNum;
    }
}
