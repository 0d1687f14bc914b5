/*
 * Lists the gifts in the bag as pairs of gift id and count.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import java.util.List;

/**
 * The viewer's bag: the gifts held and how many.
 */
public class PropertiesBean {
    /**
     * Null when unset; each PropertyBean's num is a Long, so it is also null when unset, unlike
     * PropertyEntity's primitive count.
     */
    private List<PropertyBean> properties;

    public List<PropertyBean> getProperties() {
        return properties;
    }

    public static class PropertyBean {
        private String giftID;
        private Long num;

        public String getGiftID() {
            return giftID;
        }

        public Long getNum() {
            return num;
        }
    }
}
