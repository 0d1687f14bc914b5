package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.TabInfo;

/**
 * The default pack popup (window type 1); its title only so far (PlainPopView).
 */
public class PopViewGiftPkgImpl extends PlainPopView {

    public PopViewGiftPkgImpl(TabInfo tabInfo) {
        super(tabInfo);
    }
}
