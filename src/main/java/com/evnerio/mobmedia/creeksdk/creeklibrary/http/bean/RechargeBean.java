/*
 * Nests products three deep: data holds rechargeList, each entry has a productID and its props,
 * and each prop has a name, an icon and a count.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import java.util.List;

/**
 * The gold products the viewer can buy, with what each gives.
 */
public class RechargeBean {
    /**
     * Integer, so null when unset, unlike BaseModel's int code.
     */
    private Integer code;
    private String message;
    private DataBean data;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Reaching a prop takes getData().getRechargeList().get(i).getProps(), and any level may be
     * null when its field was unset.
     */
    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<RechargeListBean> rechargeList;

        public List<RechargeListBean> getRechargeList() {
            return rechargeList;
        }

        public static class RechargeListBean {
            private String productID;
            private List<PropsBean> props;

            public String getProductID() {
                return productID;
            }

            public List<PropsBean> getProps() {
                return props;
            }

            public static class PropsBean {
                private String name;
                private String icon;
                /**
                 * Long, so null when unset.
                 */
                private Long num;

                public String getName() {
                    return name;
                }

                public String getIcon() {
                    return icon;
                }

                public Long getNum() {
                    return num;
                }
            }
        }
    }
}
