package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.tools.imgloader.ImgLoader;

/**
 * A popup that so far shows its tab's title and a close button: the popups whose own content (the
 * default pack popup, first charge, accumulated spending) stands for the popups part.
 */
abstract class PlainPopView extends KGPopView {
    private TextView tv_title;

    PlainPopView(TabInfo tabInfo) {
        super(tabInfo);
    }

    @Override
    public boolean isActivityView() {
        return mTabInfo.windowType == 2;
    }

    @Override
    protected void initView() {
        RelativeLayout box = new RelativeLayout(getContext());
        LayoutParams boxParams = new LayoutParams(KGGiftStore.realSize(820), KGGiftStore.realSize(492));
        boxParams.addRule(CENTER_IN_PARENT);
        addView(box, boxParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__big_pop_hint_bg.png").asDrawable().into(box);

        tv_title = new TextView(getContext());
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setTextColor(Color.parseColor("#FFFFE3"));
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(30));
        tv_title.setTypeface(TypefaceManager.getCalistBFont());
        box.addView(tv_title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ImageView iv_close = new ImageView(getContext());
        LayoutParams closeParams = new LayoutParams(KGGiftStore.realSize(53), KGGiftStore.realSize(53));
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        box.addView(iv_close, closeParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png").into(iv_close);
        iv_close.setOnClickListener(v -> closeCurrentWindow());
    }

    @Override
    protected void initData() {
        updateUI();
    }

    @Override
    public void updateData() {
        for (TabInfo tabInfo : KGGiftStore.get().getConfig().tabInfos()) {
            if (tabInfo.windowId.equals(mTabInfo.windowId)) {
                mTabInfo = tabInfo;
            }
        }
    }

    @Override
    public void updateUI() {
        hideLoading();
        tv_title.setText(mTabInfo.title);
    }

    @Override
    public void loadErrorView() {
        hideLoading();
    }

    @Override
    public void notifyUIDataChanged() {
        updateUI();
    }
}
