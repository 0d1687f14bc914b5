package com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftBean;

import java.util.List;
import java.util.Map;

/**
 * The gift catalogue of a streamer: the gift ids in order, the gifts by id, the quantities a gift
 * can be sent in and whether the viewer may type a quantity.
 */
public class GiftListEntity {
    public List<String> giftIds;
    public Map<String, GiftBean> giftsData;
    public List<Long> nums;
    public boolean diyNum;
}
