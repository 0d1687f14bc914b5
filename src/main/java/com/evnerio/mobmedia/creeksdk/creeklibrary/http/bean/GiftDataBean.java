package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * A send of the gift panel waiting for its batch: a catalogue gift or a bag gift, with its body.
 */
public class GiftDataBean {
    private GiftBean giftBean;
    private PropertyEntity propertyBean;
    private final SendBeanBody sendBeanBody;

    public GiftDataBean(GiftBean giftBean, SendBeanBody sendBeanBody) {
        this.giftBean = giftBean;
        this.sendBeanBody = sendBeanBody;
    }

    public GiftDataBean(PropertyEntity propertyBean, SendBeanBody sendBeanBody) {
        this.propertyBean = propertyBean;
        this.sendBeanBody = sendBeanBody;
    }

    public GiftBean getGiftBean() {
        return giftBean;
    }

    public PropertyEntity getPropertyBean() {
        return propertyBean;
    }

    public SendBeanBody getSendBeanBody() {
        return sendBeanBody;
    }
}
