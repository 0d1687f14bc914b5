/*
 * Builds a consent pop-up: a fixed panel holding a title bar, a close button, a scrolling area
 * with the message and two underlined link labels, and two buttons below it. initView creates and
 * positions every view once. layoutViews then fills in the title, message and link texts from the
 * parent's fields, so it needs initView to have run. Taps are not handled here; each is forwarded
 * to a parent listener field read at tap time, along with this view and the matching link data.
 * Sizes are design values passed through realSize, against the base that calculateScale picks.
 */
package com.lorlabex.privacy.impl.view;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlabex.privacy.view.JP_PrivacyPopView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public class JP_PrivacyPopViewImpl extends JP_PrivacyPopView {
    /**
     * These are kept as fields because layoutViews sets their text after initView.
     */
    private TextView tvMessage;
    private TextView tvUseTerms;
    private TextView tvPrivacyPolicy;
    private TextView tvTitle;

    @Override
    public float calculateScale() {
        int width = 540;
        int height = 1168;
        // The portrait base is 540 by 1168. In landscape the pair is swapped to 1168 by 540 before
        // UIUtil.calculateScale gets it.
        int[] base = isLandscape ? new int[]{height, width} : new int[]{width, height};
        return UIUtil.calculateScale(base);
    }

    @Override
    protected int getTitleHeight() {
        // The title's layout params use this value, so the title bar always has this height.
        return realSize(55);
    }

    @Override
    protected void initView() {
        ImageView noticePopBg = new ImageView(getContext());
        // The panel needs an id because the title and buttons anchor to it through RelativeLayout
        // rules.
        noticePopBg.setId(VTools.getId());
        noticePopBg.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lpNoticePopBg = new RelativeLayout.LayoutParams(realSize(600), realSize(380));
        lpNoticePopBg.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(noticePopBg, lpNoticePopBg);
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_window_bg.png")
                 .skipMemoryCache().size(lpNoticePopBg.width, lpNoticePopBg.height).into(noticePopBg);

        // One inset shared by the message padding, the button margins and the line width.
        int focusMargin = realSize(40);

        tvTitle = new TextView(getContext());
        tvTitle.setId(VTools.getId());
        tvTitle.setSingleLine();
        tvTitle.getPaint().setTextSize(realSize(24));
        tvTitle.setTextColor(Color.rgb(243, 203, 110));
        tvTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        int titleHorizontalPadding = realSize(35);
        tvTitle.setPadding(titleHorizontalPadding, 0, titleHorizontalPadding, 0);
        // Same width as the panel and aligned to its top-left corner, so the title bar lies over
        // the panel's top edge.
        RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(lpNoticePopBg.width, getTitleHeight());
        lpTitle.addRule(RelativeLayout.ALIGN_LEFT, noticePopBg.getId());
        lpTitle.addRule(RelativeLayout.ALIGN_TOP, noticePopBg.getId());
        addView(tvTitle, lpTitle);

        ImageView closeBtn = new ImageView(getContext());
        closeBtn.setId(VTools.getId());
        closeBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        int closeBtnSize = realSize(50);
        RelativeLayout.LayoutParams lpCloseBtn = new RelativeLayout.LayoutParams(closeBtnSize, closeBtnSize);
        // Sits in the title bar's top-right corner, inset 3 from the top and 5 from the right.
        lpCloseBtn.topMargin = realSize(3);
        lpCloseBtn.rightMargin = realSize(5);
        lpCloseBtn.addRule(RelativeLayout.ALIGN_TOP, tvTitle.getId());
        lpCloseBtn.addRule(RelativeLayout.ALIGN_RIGHT, tvTitle.getId());
        addView(closeBtn, lpCloseBtn);
        closeBtn.setOnClickListener(v -> mCloseBtnListener.onClick(self(), v));
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_close.png")
                 .skipMemoryCache().size(closeBtnSize).into(closeBtn);

        // Height of the scroll area; the backing strip's height is derived from it.
        int messageHeight = realSize(260);

        View line = new View(getContext());
        // One and a half insets narrower than the panel. Taking realSize as identity, the strip is
        // 600 - 40*3/2 = 540 wide and 260 - 5 = 255 high; integer division drops any half pixel.
        int lineWidth = lpNoticePopBg.width - focusMargin * 3 / 2;
        int lineHeight = messageHeight - realSize(5);
        RelativeLayout.LayoutParams lpLine = new RelativeLayout.LayoutParams(lineWidth, lineHeight);
        lpLine.addRule(RelativeLayout.BELOW, tvTitle.getId());
        lpLine.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // It is added before the scroll view, so it is drawn beneath the message as a translucent
        // dark strip.
        addView(line, lpLine);
        line.setBackgroundColor(Color.parseColor("#28000000"));

        ScrollView messageScrollView = new ScrollView(getContext());
        messageScrollView.setVerticalScrollBarEnabled(false);
        // Fill viewport stretches the inner layout to at least the scroll height when the text is
        // short.
        messageScrollView.setFillViewport(true);
        messageScrollView.setId(VTools.getId());
        int verticalPadding = realSize(5);
        // The bottom padding is twice the top: 5 above and 10 below.
        messageScrollView.setPadding(0, verticalPadding, 0, verticalPadding * 2);
        RelativeLayout.LayoutParams lpScrollView = new RelativeLayout.LayoutParams(lpNoticePopBg.width, messageHeight);
        lpScrollView.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpScrollView.addRule(RelativeLayout.BELOW, tvTitle.getId());
        addView(messageScrollView, lpScrollView);

        LinearLayout messageLinearLayout = new LinearLayout(getContext());
        messageLinearLayout.setId(VTools.getId());
        messageLinearLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams lpMessageLinearLayout = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        messageScrollView.addView(messageLinearLayout, lpMessageLinearLayout);

        tvMessage = new TextView(getContext());
        tvMessage.setId(VTools.getId());
        // Adds 15% extra line spacing.
        tvMessage.setLineSpacing(0, 1.15f);
        tvMessage.getPaint().setTextSize(realSizeF(20));
        tvMessage.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Without this, ClickableSpans in mContent would show but not react to taps.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        tvMessage.setTextColor(Color.rgb(173, 164, 147));
        int messageTextPadding = realSize(10);
        tvMessage.setPadding(focusMargin, messageTextPadding, focusMargin, messageTextPadding);
        LinearLayout.LayoutParams lpMessage = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageLinearLayout.addView(tvMessage, lpMessage);

        tvUseTerms = new TextView(getContext());
        tvUseTerms.setId(VTools.getId());
        tvUseTerms.setSingleLine();
        tvUseTerms.setGravity(Gravity.CENTER);
        // Size and colors are copied from tvMessage, so tvMessage must be set up first.
        tvUseTerms.getPaint().setTextSize(tvMessage.getTextSize());
        tvUseTerms.setTextColor(tvMessage.getTextColors());
        LinearLayout.LayoutParams lpUseTerms = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpUseTerms.topMargin = realSize(10);
        lpUseTerms.gravity = Gravity.CENTER_HORIZONTAL;
        messageLinearLayout.addView(tvUseTerms, lpUseTerms);
        // mUseTermsData is read at tap time, so a value assigned after initView is what gets
        // passed.
        tvUseTerms.setOnClickListener(v -> mClickLinkListener.onClick(self(), mUseTermsData));

        tvPrivacyPolicy = new TextView(getContext());
        tvPrivacyPolicy.setId(VTools.getId());
        tvPrivacyPolicy.setSingleLine();
        tvPrivacyPolicy.setGravity(Gravity.CENTER);
        tvPrivacyPolicy.getPaint().setTextSize(tvMessage.getTextSize());
        // Takes its colors from tvUseTerms, which already match tvMessage.
        tvPrivacyPolicy.setTextColor(tvUseTerms.getTextColors());
        LinearLayout.LayoutParams lpPrivacyPolicy = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpPrivacyPolicy.topMargin = realSize(10);
        // Only the last label has a bottom margin, which keeps space at the end of the scroll
        // content.
        lpPrivacyPolicy.bottomMargin = realSize(10);
        lpPrivacyPolicy.gravity = Gravity.CENTER_HORIZONTAL;
        messageLinearLayout.addView(tvPrivacyPolicy, lpPrivacyPolicy);
        tvPrivacyPolicy.setOnClickListener(v -> mClickLinkListener.onClick(self(), mPrivacyPolicyData));

        int btnWidth = realSize(220);
        int btnHeight = realSize(50);

        TextView firstBtn = new TextView(getContext());
        firstBtn.setId(VTools.getId());
        firstBtn.setSingleLine();
        firstBtn.setGravity(Gravity.CENTER);
        firstBtn.getPaint().setTextSize(realSize(22));
        firstBtn.setTextColor(Color.rgb(235, 229, 217));
        RelativeLayout.LayoutParams lpFirstBtn = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
        // Both buttons sit below the scroll area. This one aligns to the panel's left edge plus
        // the inset; the second aligns to the right edge minus the inset.
        lpFirstBtn.addRule(RelativeLayout.BELOW, messageScrollView.getId());
        lpFirstBtn.addRule(RelativeLayout.ALIGN_LEFT, noticePopBg.getId());
        lpFirstBtn.leftMargin = focusMargin;
        addView(firstBtn, lpFirstBtn);
        firstBtn.setOnClickListener(v -> mFirstBtnListener.onClick(self(), v));
        ImgLoader.load("android_asset://kg-common-view/sdk__btn_2.png")
                 .skipMemoryCache().asDrawable().size(lpFirstBtn.width, lpFirstBtn.height).into(firstBtn);
        String firstText = UIUtil.getString(getContext(),"kg_privacy_police_jp_disagree");
        // Passes the button box so TvUtil.autoFitText can fit the localized label within it.
        TvUtil.autoFitText(firstBtn, firstText, btnWidth, btnHeight);

        TextView secondBtn = new TextView(getContext());
        secondBtn.setId(VTools.getId());
        secondBtn.setSingleLine();
        secondBtn.setGravity(Gravity.CENTER);
        // Matches the first button's text size and colors, so firstBtn must be configured first.
        secondBtn.getPaint().setTextSize(firstBtn.getTextSize());
        secondBtn.setTextColor(firstBtn.getTextColors());
        RelativeLayout.LayoutParams lpSecondBtn = new RelativeLayout.LayoutParams(
                btnWidth, btnHeight);
        lpSecondBtn.addRule(RelativeLayout.BELOW, messageScrollView.getId());
        lpSecondBtn.addRule(RelativeLayout.ALIGN_RIGHT, noticePopBg.getId());
        lpSecondBtn.rightMargin = focusMargin;
        addView(secondBtn, lpSecondBtn);
        secondBtn.setOnClickListener(v -> mSecondBtnListener.onClick(self(), v));
        String secondText = UIUtil.getString(getContext(),"kg_privacy_police_jp_agree");
        TvUtil.autoFitText(secondBtn, secondText, btnWidth, btnHeight);
        ImgLoader.load("android_asset://kg-common-view/sdk__btn_3.png")
                 .skipMemoryCache().asDrawable().size(lpSecondBtn.width, lpSecondBtn.height).into(secondBtn);
    }


    @Override
    protected void layoutViews() {
        // Writes into views that initView created; before initView they would still be null.
        tvTitle.setText(mTitleText);
        tvMessage.setText(mContent);
        SpannableString tvUseTermsStr = new SpannableString(mUseTermsData.getValue());
        // Underlines the whole label, from index 0 to its length.
        tvUseTermsStr.setSpan(new UnderlineSpan(), 0, tvUseTermsStr.length(), 0);
        tvUseTerms.setText(tvUseTermsStr);

        SpannableString tvPrivacyPolicyStr = new SpannableString(mPrivacyPolicyData.getValue());
        tvPrivacyPolicyStr.setSpan(new UnderlineSpan(), 0, tvPrivacyPolicyStr.length(), 0);
        tvPrivacyPolicy.setText(tvPrivacyPolicyStr);
    }
}
