/*
 * Writes the third-party payment's log lines through KGLog under one tag, at error, warning, info
 * and debug levels, and holds the fixed message texts that callers pass in. Each method takes a
 * single message and adds nothing to it but the tag.
 */
package com.obterex.sdk.payment.thirdparty.util;

import com.lorlabex.tools.KGLog;

/** The third-party payment's log lines, and the texts of its usual ones. */
public final class PLog {
    /**
     * Every line shares this tag, so a log filter on it shows only third-party payment lines.
     */
    private static final String TAG = "sdk-log-pay-thirdparty";

    /**
     * Plain message texts for the methods below; none carries a format argument.
     */
    public static final String nullDelegateNotAllowed = "A null delegate is not allowed";
    public static final String notInitializedNoSetDelegate = "Not initialized: initialize the helper before setting its delegate";
    public static final String delegateAlreadySet = "The delegate is already set";
    public static final String delegateDone = "The delegate is set";
    public static final String onInitializing = "Initializing";
    public static final String onInitialized = "Initialized";
    public static final String initialError = "Not initialized: payment_app_id or payment_server_url is missing";
    public static final String notInitialized = "Not initialized";
    public static final String nullThroughCargoNotAllowed = "A null through cargo is not allowed";
    public static final String delegateNotSet = "No delegate is set: the purchase's result will not be reported";
    public static final String foundPendingOrder = "Found a pending order";

    public static void e(String message) {
        KGLog.e(TAG, message);
    }

    public static void w(String message) {
        KGLog.w(TAG, message);
    }

    public static void i(String message) {
        KGLog.i(TAG, message);
    }

    /**
     * v writes at debug level, not verbose.
     */
    public static void v(String message) {
        KGLog.d(TAG, message);
    }
}
