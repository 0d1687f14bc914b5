package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

/**
 * A dialog the server pushes: its text and button.
 */
public class RTMDialogBean {
    private String content;
    private String btnText;

    public String getContent() {
        return content;
    }

    public String getBtnText() {
        return btnText;
    }}
