/*
 * Builds a modal hint panel: a translucent full-screen background with a fixed-size, centered
 * content box holding a title strip along the top, a close button in the top-right corner and a
 * scrollable message area below the title. All sizes pass through KGGiftStore.realSize, and the
 * box background and close icon are loaded from bundled assets by ImgLoader. Callers construct it
 * with an Activity and then chain setTitle and setMessage, which both return the view itself.
 * Tapping the close button calls closeCurrentWindow.
 */
package com.lorlabex.giftstore.impl.views;

import android.app.Activity;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;

public class KGNewHintView extends KGViewGroup {

    private TextView titleTv;
    private final TextView messageTv;

    public KGNewHintView(Activity context) {
        super(context);

        setWindowGroup(KGGiftStore.class.getName());

        int hintWidth  = KGGiftStore.realSize(550f);
        int hintHeight = KGGiftStore.realSize(330f);

        setBackgroundColor(UIUtil.getColor(context, "kg_tools__transparent_150"));

        RelativeLayout content = new RelativeLayout(getContext());

        // The box is 550 by 330 before the realSize conversion, and CENTER_IN_PARENT keeps it in
        // the middle of the translucent backdrop.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(hintWidth, hintHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(content, lp);

        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_hint_bg.png").asDrawable().into(content);

        titleTv = new TextView(getContext());
        // An id is needed because the message's BELOW rule points to this view by id.
        titleTv.setId(VTools.getId());
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setTextColor(Color.parseColor("#E2CDA0"));
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(23f));

        // The title strip is 55 high, and the message area starts directly beneath it.
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, KGGiftStore.realSize(55f));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        content.addView(titleTv, lp);

        TextView closeBtn = new TextView(getContext());
        closeBtn.setId(VTools.getId());

        // The close button is added after the title, so the RelativeLayout draws it on top of the
        // title strip where the two overlap.
        lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(37f), KGGiftStore.realSize(37f));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.topMargin   = KGGiftStore.realSize(9f);
        lp.rightMargin = KGGiftStore.realSize(17f);
        content.addView(closeBtn, lp);

        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png").asDrawable().into(closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

        int padding = KGGiftStore.realSize(20f);

        messageTv = new TextView(getContext());
        messageTv.setId(VTools.getId());
        messageTv.setGravity(Gravity.START);
        messageTv.setTextColor(Color.parseColor("#8692A4"));
        messageTv.setPadding(padding, padding, padding, padding);
        messageTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(17f));
        // The box has a fixed height, so a long message scrolls inside its own area instead of
        // growing the panel.
        messageTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        // MATCH_PARENT height combined with BELOW fills whatever height of the box the title
        // leaves.
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, titleTv.getId());
        content.addView(messageTv, lp);
    }

    /**
     * Returns this so setTitle and setMessage can be chained after the constructor.
     */
    public KGNewHintView setTitle(String title) {
        titleTv.setText(title);
        return this;
    }

    public KGNewHintView setMessage(CharSequence message) {
        messageTv.setText(message);
        return this;
    }
}
