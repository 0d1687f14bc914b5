/*
 * A mutable holder for one bag gift: count, id, name, image url and combo cool-down, each with a
 * getter and a setter; GiftDataBean can hold one of these in place of a GiftBean.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * A gift in the viewer's bag, as the gift panel shows it.
 */
public class PropertyEntity {
    /**
     * A primitive long that reads 0 by default, while comboCD is a Long and stays null until
     * setComboCD is called.
     */
    private long count;
    private String id;
    private String name;
    private String url;
    private Long comboCD;

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getComboCD() {
        return comboCD;
    }

    public void setComboCD(Long comboCD) {
        this.comboCD = comboCD;
    }}
