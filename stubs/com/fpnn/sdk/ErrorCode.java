/*
 * Stand-in for the FPNN transport's error codes (com.fpnn.sdk), which the RTM SDK answers with;
 * the registry does not serve it. Only the codes that the SDK and the RTM stand-in use.
 */
package com.fpnn.sdk;

public enum ErrorCode {
    FPNN_EC_OK(0),
    FPNN_EC_CORE_INVALID_CONNECTION(20012),
    FPNN_EC_CORE_FORBIDDEN(20015);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
