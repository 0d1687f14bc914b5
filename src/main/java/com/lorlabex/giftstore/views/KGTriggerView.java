package com.lorlabex.giftstore.views;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;

/**
 * Base of the trigger popups: one window, known to KGWindowManager by this class's name, in the
 * store's window group.
 */
public abstract class KGTriggerView extends KGViewGroup {

    public KGTriggerView() {
        super(KGTools.getActivity());
        setWindowGroup(KGGiftStore.GROUP_VIEW_ID);
        setWindowIdentifier(KGTriggerView.class.getName());
    }
}
