/*
 * Row holder that wraps a GroupGiftPkgViewImpl built in code. The view is aligned to the row's
 * right edge at its own width and height. The holder registers itself as the click listener of the
 * view's rl_price_parent. bindHolder(GiftPkgChainInfo) passes each item to the view's updateData.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.impl.views.GroupGiftPkgViewImpl;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

public class GroupGiftPkgHolder extends KGHolder<GroupGiftPkgHolder> implements View.OnClickListener {
    public final GroupGiftPkgViewImpl activitySingleGiftPkgView;
    private final RelativeLayout item;

    GroupGiftPkgHolder(View itemView) {
        super(itemView);
        item = (RelativeLayout) itemView;

        activitySingleGiftPkgView = new GroupGiftPkgViewImpl(false);
        activitySingleGiftPkgView.rl_price_parent.setOnClickListener(this);

        // The cast requires the view to already have MarginLayoutParams. Only the width and height
        // carry over to the new RelativeLayout params, and any margins are dropped.
        ViewGroup.MarginLayoutParams lpCPP = (ViewGroup.MarginLayoutParams) activitySingleGiftPkgView.getLayoutParams();
        RelativeLayout.LayoutParams lpACPP = new RelativeLayout.LayoutParams(lpCPP.width, lpCPP.height);
        lpACPP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The params are replaced before addView, so the view is added with the right-alignment
        // rule.
        activitySingleGiftPkgView.setLayoutParams(lpACPP);
        item.addView(activitySingleGiftPkgView);
    }


    public void bindHolder(GiftPkgChainInfo item, Object payloads) {
    }


    /**
     * Each bind hands the whole chain item to the view, which redraws its own content.
     */
    public void bindHolder(GiftPkgChainInfo item) {
        activitySingleGiftPkgView.updateData(item);
    }
}
