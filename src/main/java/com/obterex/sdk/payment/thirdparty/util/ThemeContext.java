/*
 * Holds, in one shared instance, the resources, colors, font sizes and typefaces that the payment
 * window's views read, starting from the module's own defaults. Setters replace a value without
 * checks. The grid adapters read the instance for every cell they draw, so a change shows on the
 * next redraw rather than on cells already drawn. Typefaces start null, which leaves each view's
 * own.
 */
package com.obterex.sdk.payment.thirdparty.util;

import android.graphics.Color;
import android.graphics.Typeface;

import com.obterex.sdk.payment.thirdparty.R;

/**
 * The look of the payment window that a game may change through ObterexThirdpartyHelper's
 * setters: the loading window, the title (names), subtitle and special (prices) texts, the
 * window's background and buttons, and the icons shown where a gateway or package has none.
 */
public class ThemeContext {
    /**
     * Built when the class loads, so the defaults exist before any setter runs and every window
     * shares one theme.
     */
    private static final ThemeContext instance = new ThemeContext();

    /**
     * Holds a layout resource id; as a plain int, nothing checks that a replacement is one.
     */
    private int loadingWindowLayout = R.layout.fp__payment_thirdparty_loading;
    private int loadingWindowBackgroundResource = R.drawable.fp__payment_thirdparty_loading_bg;
    /**
     * Color.parseColor turns "#RRGGBB" into an opaque ARGB int, so the setters expect that packed
     * form, not a color resource id.
     */
    private int paymentWindowTitleColor = Color.parseColor("#2C3E50");
    /**
     * Read as sp: GatewayListAdapter.item applies it with COMPLEX_UNIT_SP, so 14 means 14 sp.
     */
    private int paymentWindowTitleFontSize = 14;
    /**
     * Null by default, and item sets a typeface only when this is not null.
     */
    private Typeface paymentWindowTitleFontTypeface;
    private int paymentWindowSubtitleColor = Color.parseColor("#7F8C8D");
    private int paymentWindowSubtitleFontSize = 12;
    private Typeface paymentWindowSubtitleFontTypeface;
    /**
     * The special color and size style the price text in grid cells, such as a package's "4.99
     * USD".
     */
    private int paymentWindowSpecialColor = Color.parseColor("#C0392B");
    private int paymentWindowSpecialFontSize = 12;
    private Typeface paymentWindowSpecialFontTypeface;
    /**
     * Drawable resource ids for the window's background and for its back and close buttons.
     */
    private int paymentWindowBackgroundResource = R.drawable.fp__payment_thirdparty_bg;
    private int paymentWindowBackBtnResource = R.drawable.fp__payment_thirdparty_back;
    private int paymentWindowCloseBtnResource = R.drawable.fp__payment_thirdparty_close;
    /**
     * Shown in a gateway cell while its icon loads, when loading fails, or when the gateway has no
     * icon.
     */
    private int paymentWindowDefaultGatewayIcon = R.drawable.fp__payment_thirdparty_gateway;
    /**
     * Plays the same role for package cells.
     */
    private int paymentWindowDefaultPackageIcon = R.drawable.fp__payment_thirdparty_package;

    public static ThemeContext getInstance() {
        return instance;
    }

    public int getLoadingWindowLayout() {
        return loadingWindowLayout;
    }

    public void setLoadingWindowLayout(int loadingWindowLayout) {
        this.loadingWindowLayout = loadingWindowLayout;
    }

    public int getLoadingWindowBackgroundResource() {
        return loadingWindowBackgroundResource;
    }

    public void setLoadingWindowBackgroundResource(int loadingWindowBackgroundResource) {
        this.loadingWindowBackgroundResource = loadingWindowBackgroundResource;
    }

    public int getPaymentWindowTitleColor() {
        return paymentWindowTitleColor;
    }

    /**
     * A new color applies to cells drawn after the call; cells already on screen keep the old one
     * until redrawn.
     */
    public void setPaymentWindowTitleColor(int paymentWindowTitleColor) {
        this.paymentWindowTitleColor = paymentWindowTitleColor;
    }

    public int getPaymentWindowTitleFontSize() {
        return paymentWindowTitleFontSize;
    }

    /**
     * Any int is accepted, and item passes it to setTextSize unchanged.
     */
    public void setPaymentWindowTitleFontSize(int paymentWindowTitleFontSize) {
        this.paymentWindowTitleFontSize = paymentWindowTitleFontSize;
    }

    public Typeface getPaymentWindowTitleFontTypeface() {
        return paymentWindowTitleFontTypeface;
    }

    /**
     * Null is allowed and means no typeface is applied.
     */
    public void setPaymentWindowTitleFontTypeface(Typeface paymentWindowTitleFontTypeface) {
        this.paymentWindowTitleFontTypeface = paymentWindowTitleFontTypeface;
    }

    public int getPaymentWindowSubtitleColor() {
        return paymentWindowSubtitleColor;
    }

    public void setPaymentWindowSubtitleColor(int paymentWindowSubtitleColor) {
        this.paymentWindowSubtitleColor = paymentWindowSubtitleColor;
    }

    public int getPaymentWindowSubtitleFontSize() {
        return paymentWindowSubtitleFontSize;
    }

    public void setPaymentWindowSubtitleFontSize(int paymentWindowSubtitleFontSize) {
        this.paymentWindowSubtitleFontSize = paymentWindowSubtitleFontSize;
    }

    public Typeface getPaymentWindowSubtitleFontTypeface() {
        return paymentWindowSubtitleFontTypeface;
    }

    public void setPaymentWindowSubtitleFontTypeface(Typeface paymentWindowSubtitleFontTypeface) {
        this.paymentWindowSubtitleFontTypeface = paymentWindowSubtitleFontTypeface;
    }

    public int getPaymentWindowSpecialColor() {
        return paymentWindowSpecialColor;
    }

    public void setPaymentWindowSpecialColor(int paymentWindowSpecialColor) {
        this.paymentWindowSpecialColor = paymentWindowSpecialColor;
    }

    public int getPaymentWindowSpecialFontSize() {
        return paymentWindowSpecialFontSize;
    }

    public void setPaymentWindowSpecialFontSize(int paymentWindowSpecialFontSize) {
        this.paymentWindowSpecialFontSize = paymentWindowSpecialFontSize;
    }

    public Typeface getPaymentWindowSpecialFontTypeface() {
        return paymentWindowSpecialFontTypeface;
    }

    public void setPaymentWindowSpecialFontTypeface(Typeface paymentWindowSpecialFontTypeface) {
        this.paymentWindowSpecialFontTypeface = paymentWindowSpecialFontTypeface;
    }

    public int getPaymentWindowBackgroundResource() {
        return paymentWindowBackgroundResource;
    }

    public void setPaymentWindowBackgroundResource(int paymentWindowBackgroundResource) {
        this.paymentWindowBackgroundResource = paymentWindowBackgroundResource;
    }

    public int getPaymentWindowBackBtnResource() {
        return paymentWindowBackBtnResource;
    }

    public void setPaymentWindowBackBtnResource(int paymentWindowBackBtnResource) {
        this.paymentWindowBackBtnResource = paymentWindowBackBtnResource;
    }

    public int getPaymentWindowCloseBtnResource() {
        return paymentWindowCloseBtnResource;
    }

    public void setPaymentWindowCloseBtnResource(int paymentWindowCloseBtnResource) {
        this.paymentWindowCloseBtnResource = paymentWindowCloseBtnResource;
    }

    public int getPaymentWindowDefaultGatewayIcon() {
        return paymentWindowDefaultGatewayIcon;
    }

    /**
     * Also serves as the gateway cell's loading and failure image, so the new id applies to icons
     * loaded after the call.
     */
    public void setPaymentWindowDefaultGatewayIcon(int paymentWindowDefaultGatewayIcon) {
        this.paymentWindowDefaultGatewayIcon = paymentWindowDefaultGatewayIcon;
    }

    public int getPaymentWindowDefaultPackageIcon() {
        return paymentWindowDefaultPackageIcon;
    }

    /**
     * Same for package cells, whose icons loaded after the call use the new id.
     */
    public void setPaymentWindowDefaultPackageIcon(int paymentWindowDefaultPackageIcon) {
        this.paymentWindowDefaultPackageIcon = paymentWindowDefaultPackageIcon;
    }
}
