package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * A message into a channel's room: mtype 66 is chat, 67 a sticker; attrs carry the sender and style.
 */
public class RoomMessageBody {
    private String message;
    private String attrs;
    private long mtype;
    private Long roomID;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAttrs(String attrs) {
        this.attrs = attrs;
    }

    public void setMtype(long mtype) {
        this.mtype = mtype;
    }

    public void setRoomID(Long roomID) {
        this.roomID = roomID;
    }
}
