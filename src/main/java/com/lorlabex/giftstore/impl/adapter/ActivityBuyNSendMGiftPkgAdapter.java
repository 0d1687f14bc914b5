/*
 * Feeds the buy-N-send-M activity's gift package chains to fixed 292 by 357 cells. updateData
 * copies the tab's chains and picks item margins from their count. Full binds pass the tab,
 * position and those margins to the holder, while payload binds pass only the first payload for a
 * partial refresh.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActivityBuyNSendMGiftPkgAdapter extends KGAdapter<ActivityBuyNSendMGiftPkgHolder> {


    private int firstLeftMargin;
    private int otherLeftMargin;

    private ActivityTabInfo                 mTabInfo;
    private List<GiftPkgChainInfo>          mData = new ArrayList();


    public ActivityBuyNSendMGiftPkgAdapter() {
    }


    /**
     * Does not notify the RecyclerView of the change; a null tabInfo leaves an empty list and a
     * null mTabInfo for later binds.
     */
    public void updateData(ActivityTabInfo tabInfo) {
        this.mTabInfo = tabInfo;
        this.mData.clear();
        if(mTabInfo != null) {
            this.mData.addAll(mTabInfo.giftPkgChainInfos);
        }

        // Fewer than four chains get wider spacing. Example: three chains give a first margin of 1
        // and 10 between items, while four or more give 0 and 3.
        if(mData.size() < 4) {
            this.otherLeftMargin = KGGiftStore.realSize(10);
            this.firstLeftMargin = KGGiftStore.realSize(1);
        }
        else {
            this.otherLeftMargin = KGGiftStore.realSize(3);
            this.firstLeftMargin = 0;
        }
    }


    @Override
    public List<GiftPkgChainInfo> getData() {
        return mData;
    }


    @Override
    public ActivityBuyNSendMGiftPkgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout  relativeLayout = new RelativeLayout(parent.getContext());
        relativeLayout.setLayoutParams(new RecyclerView.LayoutParams(KGGiftStore.realSize(292), KGGiftStore.realSize(357)));
        return new ActivityBuyNSendMGiftPkgHolder(relativeLayout).setAdapter(this);
    }


    @Override
    public void onBindViewHolder(ActivityBuyNSendMGiftPkgHolder holder, int position, List<Object> payLoad) {
        // An empty payload list means a full rebind with margins; otherwise only the first payload
        // object is used and any later ones are ignored.
        if(payLoad.isEmpty()) {
            onBindViewHolder(holder, position);
        }
        else {
            holder.bindHolder(mTabInfo, position, payLoad.get(0));
        }
    }


    @Override
    public void onBindViewHolder(ActivityBuyNSendMGiftPkgHolder holder, int position) {
        holder.bindHolder(mTabInfo, position, firstLeftMargin, otherLeftMargin);
    }


}
