package com.lorlabex.privacy.impl.view;

import com.lorlabex.common.view.KGHintView;

/**
 * The Chinese consent dialog: a hint window that the back key doesn't close, so that the player
 * answers it with one of its buttons.
 */
public class KGLocalPrivacyPopView extends KGHintView {

    public KGLocalPrivacyPopView() {
        setCancelable(false);
    }
}
