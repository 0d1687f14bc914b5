package com.obterex.sdk.payment.rustoreiab.callback;

import com.obterex.sdk.payment.StorePaymentHelper;

/** The RuStore helper's results: the products at its start, then each purchase's outcome. */
public interface RuStoreCallback extends StorePaymentHelper.StoreDelegate {
}
