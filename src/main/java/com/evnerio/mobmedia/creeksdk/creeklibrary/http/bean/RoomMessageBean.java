package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * The answer to a room message: code 0 when the room took it, with the message as sent.
 */
public class RoomMessageBean {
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
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
