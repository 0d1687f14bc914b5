/*
 * Stand-in for the RTM messaging SDK's structures (com.rtmsdk), which the registry does not serve:
 * an answer (error code and message) and a message as the RTM server pushes it.
 */
package com.rtmsdk;

public class RTMStruct {
    public static class RTMAnswer {
        public int errorCode;
        public String errorMsg = "";

        public RTMAnswer() {
        }

        public RTMAnswer(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        public String getErrInfo() {
            return errorCode + " " + errorMsg;
        }
    }

    public static class RTMMessage {
        public long fromUid;
        public long toId;
        public byte messageType;
        public long messageId;
        public String stringMessage;
        public String attrs;
        public long modifiedTime;

        public String getInfo() {
            return "fromUid " + fromUid + " toId " + toId + " mtype " + messageType + " mid " + messageId
                    + " message " + stringMessage + " attrs " + attrs;
        }
    }
}
