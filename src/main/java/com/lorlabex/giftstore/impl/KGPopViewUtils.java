/*
 * Builds the pop-up view for a store tab from its TabInfo. windowType 1 chooses a gift package
 * view, and packageTpl 2 selects the group variant. windowType 2 treats the tab as an
 * ActivityTabInfo and picks a view by its activityType string. Any other windowType or activity
 * type yields null, and only a created view gets its window identifier and group set.
 */
package com.lorlabex.giftstore.impl;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.views.PopViewActivityAccumulatedSpendNVewImpl;
import com.lorlabex.giftstore.impl.views.PopViewActivityCumulativeVewImpl;
import com.lorlabex.giftstore.impl.views.PopViewActivityOptionalGiftVewImpl;
import com.lorlabex.giftstore.impl.views.PopViewBuyNSendMActivityImpl;
import com.lorlabex.giftstore.impl.views.PopViewFirstChargeViewImpl;
import com.lorlabex.giftstore.impl.views.PopViewGiftPkgImpl;
import com.lorlabex.giftstore.impl.views.PopViewGroupGiftPkgActivityImpl;
import com.lorlabex.giftstore.impl.views.PopViewSingleBuyNSendMViewImpl;
import com.lorlabex.giftstore.impl.views.PopViewSingleGiftPkgActivityImpl;
import com.lorlabex.giftstore.views.KGPopView;

public class KGPopViewUtils {

    public static KGPopView create(TabInfo info) {
        KGPopView   wndView = null;
        if(info.windowType == 1) {
            if(info.packageTpl == 2) {
                wndView = new PopViewGroupGiftPkgActivityImpl(info);
            }
            else {
                wndView = new PopViewGiftPkgImpl(info);
            }
        }
        else if(info.windowType == 2) {
            //活动信息
            ActivityTabInfo activityTabInfo = (ActivityTabInfo) info;

            // The cast above throws ClassCastException if a windowType 2 tab is not an
            // ActivityTabInfo, and a null activityType makes this string switch throw
            // NullPointerException.
            switch (activityTabInfo.activityType) {
                case "first_charge": {
                    wndView = new PopViewFirstChargeViewImpl(activityTabInfo);
                }break;

                case "buy_n_send_m": {
                    wndView = new PopViewBuyNSendMActivityImpl(activityTabInfo);
                }break;

                case "single_buy_n_send_m": {
                    wndView = new PopViewSingleBuyNSendMViewImpl(activityTabInfo);
                }break;

                case "single_group_sales": {
                    wndView = new PopViewSingleGiftPkgActivityImpl(activityTabInfo);
                }break;

                case "optional_package": {
                    wndView = new PopViewActivityOptionalGiftVewImpl(activityTabInfo);
                }break;
                case "pay_progress": {//累计充值
                    wndView = new PopViewActivityCumulativeVewImpl(activityTabInfo);
                }
                break;
                // As the last case it needs no break to avoid falling through.
                case "accumulated_spend_n":{
                    //礼包多个,累计消耗充值
                    wndView = new PopViewActivityAccumulatedSpendNVewImpl(activityTabInfo);
                }
            }
        }


        // Every created view gets the same identifier and group names, both taken from class names
        // rather than from the tab itself.
        if(wndView != null) {
            wndView.setWindowIdentifier(KGPopView.class.getName());
            wndView.setWindowGroup(KGGiftStore.class.getName());
        }

        return wndView;
    }

}
