package com.lorlabex.giftstore.interfaces;

import com.lorlabex.giftstore.data.PayParams;

/**
 * Starts the purchase of the package that PayParams names.
 */
public interface IStartBuy {
    void startBuy(PayParams payParams);
}
