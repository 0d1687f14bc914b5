/*
 * Gives an exchange's int code and message, and in data the game balance and silver left
 * afterwards.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * The answer to an exchange: code 0 with the balances after it.
 */
public class ExchangeBean {
    /**
     * Primitive int, so an unset code reads as 0, the success value.
     */
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Both balances are Long and null when unset.
         */
        private Long gameBalance;
        private Long silver;

        public Long getGameBalance() {
            return gameBalance;
        }

        public Long getSilver() {
            return silver;
        }
    }
}
