/*
 * Its setters only store fields and return this, so nothing is built until show(), which lays out
 * every child from those fields and then hands the window to KGTools. Every tap on the close
 * button or a button goes through click(), which either closes the window or passes the window and
 * the tapped view to the listener. All pixel sizes pass through realSize, using the scale fixed
 * when the object is made.
 */
package com.lorlabex.common.view;

import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;

/**
 * A hint window built with create() and its setters, then show(): a panel with a title, a close
 * button, a scrolling message (its links can be tapped) and one or two buttons; the second shows
 * only when it has a text. A button or the close button without a listener closes the window.
 * Sizes are design values on a 1280 x 720 screen (720 x 1280 in portrait), scaled to this one.
 */
public class KGHintView extends KGViewGroup {
    /**
     * Picked once, at construction, by the screen's orientation then: a wider-than-tall screen
     * takes the 1280 x 720 design. A later rotation keeps this scale.
     */
    private final float scale = UIUtil.scWidth() >= UIUtil.scHeight()
            ? UIUtil.calculateScale(new int[]{1280, 720}) : UIUtil.calculateScale(new int[]{720, 1280});
    private CharSequence titleText;
    private CharSequence message;
    /**
     * Used unless setMessageGravity replaces it; its vertical part matters because the scroll
     * fills its viewport.
     */
    private int messageGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    /**
     * Default button images, used unless the matching setter replaces them.
     */
    private String firstBtnBackground = "android_asset://kg-common-view/sdk__pop_btn_3.png";
    private CharSequence firstBtnText;
    private String secondBtnBackground = "android_asset://kg-common-view/sdk__pop_btn_2.png";
    private CharSequence secondBtnText;
    private OnKGClickListener<KGHintView> firstBtnClickListener;
    private OnKGClickListener<KGHintView> secondBtnClickListener;
    /**
     * A null listener makes its button close the window.
     */
    private OnKGClickListener<KGHintView> closeBtnClickListener;

    public KGHintView() {
        super(KGTools.getActivity());
    }

    public static KGHintView create() {
        return new KGHintView();
    }

    public KGHintView setWindowGroupId(String group) {
        setWindowGroup(group);
        return this;
    }

    public KGHintView setWindowId(String id) {
        setWindowIdentifier(id);
        return this;
    }

    public KGHintView setTitleText(CharSequence titleText) {
        this.titleText = titleText;
        return this;
    }

    public KGHintView setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public KGHintView setMessageGravity(int gravity) {
        this.messageGravity = gravity;
        return this;
    }

    public KGHintView setFirstBtnBackground(String imgUrl) {
        this.firstBtnBackground = imgUrl;
        return this;
    }

    public KGHintView setFirstBtnText(CharSequence text) {
        this.firstBtnText = text;
        return this;
    }

    public KGHintView setSecondBtnBackground(String imgUrl) {
        this.secondBtnBackground = imgUrl;
        return this;
    }

    public KGHintView setSecondBtnText(CharSequence text) {
        this.secondBtnText = text;
        return this;
    }

    public KGHintView setFirstBtnClickListener(OnKGClickListener<KGHintView> listener) {
        this.firstBtnClickListener = listener;
        return this;
    }

    public KGHintView setSecondBtnClickListener(OnKGClickListener<KGHintView> listener) {
        this.secondBtnClickListener = listener;
        return this;
    }

    public KGHintView setCloseBtnClickListener(OnKGClickListener<KGHintView> listener) {
        this.closeBtnClickListener = listener;
        return this;
    }

    /** Builds the window from what was set and shows it over the current activity. */
    public void show() {
        // Clears earlier children so that calling show again rebuilds the window instead of
        // stacking a second copy.
        removeAllViews();
        // A translucent black backdrop over the whole window, behind the panel.
        setBackgroundColor(Color.parseColor("#99000000"));

        ImageView panel = new ImageView(getContext());
        // The panel needs an id because the title, close button and buttons are aligned to it by
        // rules.
        panel.setId(VTools.getId());
        panel.setScaleType(ImageView.ScaleType.FIT_XY);
        // 600 x 380 design units; at a scale of 1.5 this gives 900 x 570 pixels.
        LayoutParams lpPanel = new LayoutParams(realSize(600), realSize(380));
        lpPanel.addRule(CENTER_IN_PARENT);
        addView(panel, lpPanel);
        // The image is loaded at the panel's pixel size, and FIT_XY stretches it to fill the box.
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_window_bg.png")
                .size(lpPanel.width, lpPanel.height).into(panel);

        TextView title = new TextView(getContext());
        title.setId(VTools.getId());
        title.setSingleLine();
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(24));
        title.setTextColor(Color.rgb(243, 203, 110));
        title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The right padding of 60 keeps the single line clear of the close button, which is 50
        // wide and sits 5 in from the panel's right edge.
        title.setPadding(realSize(35), 0, realSize(60), 0);
        title.setText(titleText);
        // The title spans the panel's width and is 55 tall, pinned to the panel's top-left corner.
        LayoutParams lpTitle = new LayoutParams(lpPanel.width, realSize(55));
        lpTitle.addRule(ALIGN_LEFT, panel.getId());
        lpTitle.addRule(ALIGN_TOP, panel.getId());
        addView(title, lpTitle);

        // No id is set, since nothing is laid out relative to the close button.
        ImageView close = new ImageView(getContext());
        close.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams lpClose = new LayoutParams(realSize(50), realSize(50));
        lpClose.topMargin = realSize(3);
        lpClose.rightMargin = realSize(5);
        lpClose.addRule(ALIGN_TOP, panel.getId());
        lpClose.addRule(ALIGN_RIGHT, panel.getId());
        addView(close, lpClose);
        close.setOnClickListener(v -> click(closeBtnClickListener, v));
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_close.png").size(lpClose.width).into(close);

        // Only secondBtnText decides this; a second background or listener set alone adds nothing.
        // With one button, the first is centred (-1), otherwise it goes left and the second right.
        boolean twoButtons = secondBtnText != null;
        TextView first = button(firstBtnText, firstBtnBackground, panel.getId(), twoButtons ? ALIGN_LEFT : -1);
        first.setOnClickListener(v -> click(firstBtnClickListener, v));
        if (twoButtons) {
            TextView second = button(secondBtnText, secondBtnBackground, panel.getId(), ALIGN_RIGHT);
            second.setOnClickListener(v -> click(secondBtnClickListener, v));
        }

        ScrollView scroll = new ScrollView(getContext());
        // fillViewport stretches a short message to the scroll's height, so the vertical part of
        // messageGravity can centre it.
        scroll.setFillViewport(true);
        scroll.setVerticalScrollBarEnabled(false);
        // The height of 0 is replaced by the BELOW and ABOVE rules, which stretch the scroll from
        // the title down to the first button. Being 80 narrower than the panel and centred leaves
        // 40 on each side.
        LayoutParams lpScroll = new LayoutParams(lpPanel.width - realSize(80), 0);
        lpScroll.addRule(CENTER_HORIZONTAL);
        lpScroll.addRule(BELOW, title.getId());
        // Anchored on the first button only; both buttons share the same bottom alignment and
        // height, so this also clears the second.
        lpScroll.addRule(ABOVE, first.getId());
        lpScroll.topMargin = realSize(10);
        lpScroll.bottomMargin = realSize(15);
        addView(scroll, lpScroll);

        TextView text = new TextView(getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(20));
        text.setLineSpacing(0, 1.15f);
        text.setTextColor(Color.rgb(173, 164, 147));
        text.setGravity(messageGravity);
        // Lets the ClickableSpans of a message react to taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setText(message);
        scroll.addView(text, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Shown only after every child and its rules are in place.
        KGTools.showKGView(this);
    }

    /** A button at the panel's foot: at its left or right edge (alignRule), or in its middle (-1). */
    private TextView button(CharSequence label, String background, int panelId, int alignRule) {
        TextView button = new TextView(getContext());
        button.setId(VTools.getId());
        button.setSingleLine();
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(22));
        button.setTextColor(Color.rgb(235, 229, 217));
        // 220 x 50 design units; the label goes in through TvUtil.autoFitText, given this box in
        // pixels.
        LayoutParams params = new LayoutParams(realSize(220), realSize(50));
        TvUtil.autoFitText(button, label, params.width, params.height);
        params.addRule(ALIGN_BOTTOM, panelId);
        // Places the button's bottom edge 25 design units above the panel's bottom.
        params.bottomMargin = realSize(25);
        if (alignRule == -1) {
            params.addRule(CENTER_HORIZONTAL);
        } else {
            params.addRule(alignRule, panelId);
            // Both margins are set because only the one on the aligned side counts: ALIGN_LEFT
            // uses leftMargin and ALIGN_RIGHT uses rightMargin.
            params.leftMargin = realSize(40);
            params.rightMargin = realSize(40);
        }
        addView(button, params);
        ImgLoader.load(background).asDrawable().size(params.width, params.height).into(button);
        return button;
    }

    /**
     * Shared by the close button and both buttons.
     */
    private void click(OnKGClickListener<KGHintView> listener, View view) {
        if (listener == null) {
            // With a listener the window stays open unless the listener itself closes it.
            closeCurrentWindow();
        } else {
            listener.onClick(this, view);
        }
    }

    /**
     * Rounds to the nearest pixel: at a scale of 0.75, realSize(22) is round(16.5) = 17.
     */
    private int realSize(float size) {
        return Math.round(size * scale);
    }
}
