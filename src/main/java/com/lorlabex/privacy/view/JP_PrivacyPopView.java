package com.lorlabex.privacy.view;

import android.graphics.Color;

import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGViewGroup;

/**
 * The Japanese consent popup's window: a subclass builds its views (initView) and fills in the
 * title, message and the two terms (layoutViews) from the fields set here; its taps go to the
 * listeners, read at tap time. Sizes are design values scaled by calculateScale.
 */
public abstract class JP_PrivacyPopView extends KGViewGroup {
    /** Taps on a terms link: the window and the terms tapped. */
    public interface OnClickLinkListener {
        void onClick(JP_PrivacyPopView window, PrivacyBean bean);
    }

    protected boolean isLandscape;
    protected CharSequence mTitleText;
    protected CharSequence mContent;
    protected PrivacyBean mUseTermsData;
    protected PrivacyBean mPrivacyPolicyData;
    protected OnKGClickListener<JP_PrivacyPopView> mCloseBtnListener;
    protected OnKGClickListener<JP_PrivacyPopView> mFirstBtnListener;
    protected OnKGClickListener<JP_PrivacyPopView> mSecondBtnListener;
    protected OnClickLinkListener mClickLinkListener;
    private float scale = 1f;

    public JP_PrivacyPopView() {
        super(KGTools.getActivity());
    }

    public abstract float calculateScale();

    protected abstract int getTitleHeight();

    protected abstract void initView();

    protected abstract void layoutViews();

    public JP_PrivacyPopView setTitleText(CharSequence titleText) {
        mTitleText = titleText;
        return this;
    }

    public JP_PrivacyPopView setContent(CharSequence content) {
        mContent = content;
        return this;
    }

    public JP_PrivacyPopView setTerms(PrivacyBean useTerms, PrivacyBean privacyPolicy) {
        mUseTermsData = useTerms;
        mPrivacyPolicyData = privacyPolicy;
        return this;
    }

    /** first: the left button (disagree), second: the right one (agree), close: the close button. */
    public JP_PrivacyPopView setListeners(OnKGClickListener<JP_PrivacyPopView> first, OnKGClickListener<JP_PrivacyPopView> second,
                                          OnKGClickListener<JP_PrivacyPopView> close, OnClickLinkListener link) {
        mFirstBtnListener = first;
        mSecondBtnListener = second;
        mCloseBtnListener = close;
        mClickLinkListener = link;
        return this;
    }

    /** Builds the views for the screen as it is now and shows the window over the game. */
    public void show() {
        isLandscape = UIUtil.scWidth() >= UIUtil.scHeight();
        scale = calculateScale();
        removeAllViews();
        setBackgroundColor(Color.parseColor("#99000000"));
        initView();
        layoutViews();
        KGTools.showKGView(this);
    }

    public int realSize(float size) {
        return Math.round(size * scale);
    }

    public float realSizeF(float size) {
        return size * scale;
    }

    public JP_PrivacyPopView self() {
        return this;
    }
}
