package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.TriggerInfo;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.views.KGTriggerView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.util.List;

/**
 * The popup of the triggers of one event (or of the pop triggers, fromPopup): so far each trigger's
 * name and its chain's packs with their prices, and a close button; their purchase stands for the
 * triggers part.
 */
public class PopTriggerActivityView extends KGTriggerView {

    public PopTriggerActivityView(List<TriggerInfo> triggerInfos, boolean fromPopup) {
        setBackgroundColor(UIUtil.getColor(KGTools.getActivity(), "kg_tools__transparent_150"));
        RelativeLayout box = new RelativeLayout(getContext());
        LayoutParams boxParams = new LayoutParams(KGGiftStore.realSize(820), KGGiftStore.realSize(492));
        boxParams.addRule(CENTER_IN_PARENT);
        addView(box, boxParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__big_pop_hint_bg.png").asDrawable().into(box);

        StringBuilder text = new StringBuilder();
        for (TriggerInfo info : triggerInfos) {
            text.append(text.length() == 0 ? "" : "\n\n").append(info.icon_name);
            if (info.chainInfo != null && info.chainInfo.giftPkgInfos != null) {
                for (GiftPkgInfo pkg : info.chainInfo.giftPkgInfos) {
                    text.append('\n').append(info.chainInfo.name).append("  ").append(pkg.price(false));
                }
            }
        }
        TextView tv_content = new TextView(getContext());
        tv_content.setGravity(Gravity.CENTER);
        tv_content.setTextColor(Color.parseColor("#FFFFE3"));
        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(26));
        tv_content.setTypeface(TypefaceManager.getCalistBFont());
        tv_content.setText(text);
        box.addView(tv_content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ImageView iv_close = new ImageView(getContext());
        LayoutParams closeParams = new LayoutParams(KGGiftStore.realSize(53), KGGiftStore.realSize(53));
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        box.addView(iv_close, closeParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png").into(iv_close);
        iv_close.setOnClickListener(v -> closeCurrentWindow());
    }
}
