package com.lorlabex.giftstore.interfaces;

/**
 * A window that a purchase runs from: BuyProcessUtil shows and hides its loading view while it
 * talks to the server and has it redraw when the data changed.
 */
public interface IBuyProcessView {
    void showLoading();

    void hideLoading();

    void notifyUIDataChanged();
}
