/*
 * Builds and drives a pop-up window that offers up to two coupons. The constructor lays out a
 * fixed frame: a translucent backdrop, a background panel, a character image, close and info
 * icons, a title, a coupon area, a tips line and two buttons. updateData then fills that frame
 * from a JSON object. It reads theme images and texts and rebuilds the coupon area with one or two
 * cards from getCouponContentLayout. For a time-limited coupon it starts a CountDownTimer whose
 * ticks rewrite that card's countdown line through handleTimeAndCount. Both buttons close the
 * window and report the choice to the UseCouponCallback, which must be set before a tap; detaching
 * the view cancels the timer.
 */
package com.lorlabex.giftstore.impl.views;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.SpanUtil;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;

import kg.sdk.giftstore.R;

import org.json.JSONObject;

/**
 * Root of the pop-up; every size below is given in design units passed through
 * KGGiftStore.realSize, so the worked numbers in these comments are in those units.
 */
public class PopViewCouponView extends KGViewGroup {

    /**
     * Rules text taken from theme_source.activity_detail and kept so the info icon can show it
     * later; stays null until updateData sees a theme_source.
     */
    private String themeDetail;

    private ImageView roleImage;

    private RelativeLayout couponLayout;

    private TextView titleTextView;

    private TextView commitButton;

    private TextView noUseButton;

    private RelativeLayout bgLayout;

    /**
     * Card of the time-limited coupon from the latest data, or null; handleTimeAndCount looks up
     * the countdown text inside it, so ticks do nothing while it is null.
     */
    private View timeLimitLayout;

    /**
     * At most one timer is kept here: updateData cancels the old one before startTime replaces it,
     * and onDetached cancels and clears it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Reused buffer for the formatted remaining time; handleTimeAndCount empties it with
     * setLength(0) on each tick before Util.conversion writes into it.
     */
    private StringBuilder timeAndCount;

    /**
     * Width of the content column, set in createContextView; updateData also uses it as the card
     * width when only one coupon is shown.
     */
    private int contentLayoutWidth;

    /**
     * Receives the user's choice from the two buttons; it is called without a null check, so it
     * must be set before either button can be tapped.
     */
    private UseCouponCallback useCouponCallback;

    @Override
    protected void onDetached() {
        // Cancelling here stops onTick from updating views after the window is gone; clearing the
        // field makes the next updateData skip its cancel call.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDetached();
    }

    public PopViewCouponView(Activity activity) {
        super(activity);
        // Both the window identifier and the window group use the class name, so every instance of
        // this pop-up shares one identity.
        this.setWindowIdentifier(PopViewCouponView.class.getName());
        this.setWindowGroup(PopViewCouponView.class.getName());
        // The root itself carries the translucent backdrop behind the panel.
        this.setBackgroundColor(UIUtil.getColor(getContext(), "kg_tools__translucent"));
        initView();
    }

    private void initView() {
        // 占位
        View view = new View(getContext());
        view.setId(VTools.getId());
        // A 1-wide, full-height view centered horizontally gives a reference line at the center,
        // which bgLayout is positioned against.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(1, -1);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(view, p);

        bgLayout = new RelativeLayout(getContext());
        bgLayout.setId(VTools.getId());
        p = new RelativeLayout.LayoutParams(KGGiftStore.realSize(867), KGGiftStore.realSize(476));
        // RIGHT_OF the center line plus a negative left margin of 299 pulls the panel left, so of
        // its 867 width, 299 lies left of center and 568 lies right of it.
        p.leftMargin = -KGGiftStore.realSize(299);
        p.addRule(RelativeLayout.RIGHT_OF, view.getId()); // 占位控件作为中心点
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(bgLayout, p);

        // 添加角色
        roleImage = new ImageView(getContext());
        roleImage.setId(VTools.getId());
        roleImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The character is 566 tall against the 476-tall panel and bottom-aligned to it, so it
        // rises 90 above the panel; the -176 left margin lets it stick out past the panel's left
        // edge, and being added after bgLayout it draws over the panel.
        p = new RelativeLayout.LayoutParams(KGGiftStore.realSize(606), KGGiftStore.realSize(566));
        p.leftMargin = -KGGiftStore.realSize(176);
        p.addRule(RelativeLayout.ALIGN_LEFT, bgLayout.getId());
        p.addRule(RelativeLayout.ALIGN_BOTTOM, bgLayout.getId());
        addView(roleImage, p);

        ImageView closeView = new ImageView(getContext());
        closeView.setId(VTools.getId());
        closeView.setScaleType(ImageView.ScaleType.FIT_XY);
        int closeSize = KGGiftStore.realSize(40);
        p = new RelativeLayout.LayoutParams(closeSize, closeSize);
        // The close icon is placed inside the panel, 17 from its top and 77 from its right edge.
        p.topMargin = KGGiftStore.realSize(17);
        p.rightMargin = KGGiftStore.realSize(77);
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bgLayout.addView(closeView, p);

        ImageView showWaring = new ImageView(getContext());
        showWaring.setId(VTools.getId());
        showWaring.setScaleType(ImageView.ScaleType.FIT_XY);
        p = new RelativeLayout.LayoutParams(KGGiftStore.realSize(31), KGGiftStore.realSize(31));
        p.topMargin = KGGiftStore.realSize(55);
        p.rightMargin = KGGiftStore.realSize(135);
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bgLayout.addView(showWaring, p);
        // The exclamation icon opens the rules dialog built from themeDetail.
        showWaring.setOnClickListener(v -> showWaring());

        // 创建右侧礼包的内容
        createContextView(bgLayout);

        // The close icon is decoded at the same closeSize as its layout box.
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png").size(closeSize).into(closeView);
        ImgLoader.load("android_asset://kg-gift-store/sdk__exclamation_mark.png").into(showWaring);

        closeView.setOnClickListener(v -> closeCurrentWindow());
        // Created here so handleTimeAndCount always has a buffer once the constructor has
        // finished.
        timeAndCount = new StringBuilder();

    }

    private void createContextView(RelativeLayout parent) {
        // The column width of 411 is shared by the title, the coupon area and the tips box.
        contentLayoutWidth = KGGiftStore.realSize(411);
        RelativeLayout contentView = new RelativeLayout(getContext());
        contentView.setId(VTools.getId());
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(contentLayoutWidth, KGGiftStore.realSize(405));
        // The column sits 159 from the panel's right edge and 40 from its top; the title, coupon
        // area, tips and buttons stack inside it through BELOW rules.
        p.rightMargin = KGGiftStore.realSize(159);
        p.topMargin = KGGiftStore.realSize(40);
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        parent.addView(contentView, p);

        titleTextView = new TextView(getContext());
        titleTextView.setId(VTools.getId());
        titleTextView.setMaxLines(1);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setIncludeFontPadding(false);
        titleTextView.setTypeface(TypefaceManager.getCalistBFont());
        titleTextView.setTextColor(Color.parseColor("#FFCAB261"));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(28));
        // Adds a small dark shadow under the gold title text.
        titleTextView.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(1), Color.parseColor("#FF543C22"));
        p = new RelativeLayout.LayoutParams(contentLayoutWidth, KGGiftStore.realSize(38));
        contentView.addView(titleTextView, p);

        // Left empty here; updateData clears and refills it with coupon cards on each call.
        couponLayout = new RelativeLayout(getContext());
        couponLayout.setId(VTools.getId());
        p = new RelativeLayout.LayoutParams(contentLayoutWidth, KGGiftStore.realSize(265));
        p.topMargin = KGGiftStore.realSize(2);
        p.addRule(RelativeLayout.BELOW, titleTextView.getId());
        contentView.addView(couponLayout, p);

        TextView description = new TextView(getContext());
        description.setId(VTools.getId());
        description.setTextColor(Color.parseColor("#FFF29D49"));
        description.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(15));
        description.setPadding(KGGiftStore.realSize(8), KGGiftStore.realSize(4), KGGiftStore.realSize(8), KGGiftStore.realSize(4));
        // Arabic text is right-aligned and every other language is left-aligned, judged by
        // isArLang.
        if (isArLang()) {
            description.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            description.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        int tipsColor = Color.parseColor("#5F141E24");
        int roundLeftTop = KGGiftStore.realSize(10);
        // The same radius is passed for each of the four values, so the tips box is rounded
        // evenly.
        description.setBackground(SpanUtil.createRectangleDrawable(tipsColor, tipsColor, 0,
                new float[]{roundLeftTop, roundLeftTop, roundLeftTop, roundLeftTop}));
        p = new RelativeLayout.LayoutParams(contentLayoutWidth, KGGiftStore.realSize(54));
        p.addRule(RelativeLayout.BELOW, couponLayout.getId());
        contentView.addView(description, p);
        // The tips text does not depend on the JSON data, so it is fitted once to its 411 by 54
        // box at construction.
        TvUtil.autoFitMoreLineWithNoPadding(description, UIUtil.getString(getContext(), "kg_gift_store__coupon_tips"), p.width, p.height);

        commitButton = new TextView(getContext());
        commitButton.setId(VTools.getId());
        commitButton.setIncludeFontPadding(false);
        commitButton.setSingleLine();
        commitButton.setPadding(KGGiftStore.realSize(6), 0, KGGiftStore.realSize(6), 0);
        commitButton.setGravity(Gravity.CENTER);
        commitButton.setTextColor(Color.parseColor("#FFFFFCF8"));
        commitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(24));
        commitButton.setTypeface(TypefaceManager.getCalistBFont());
        // Each button is a 180 by 69 text view whose background image is loaded as a drawable.
        p = new RelativeLayout.LayoutParams(KGGiftStore.realSize(180), KGGiftStore.realSize(69));
        p.topMargin = KGGiftStore.realSize(2);
        p.leftMargin = KGGiftStore.realSize(13);
        p.addRule(RelativeLayout.BELOW, description.getId());
        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        contentView.addView(commitButton, p);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_coupon_button_ok.png")
                .asDrawable().into(commitButton);
        // Closes the window first, then reports true to the callback.
        commitButton.setOnClickListener(v -> {
            closeCurrentWindow();
            useCouponCallback.useCoupon(true);
        });


        noUseButton = new TextView(getContext());
        noUseButton.setId(VTools.getId());
        noUseButton.setIncludeFontPadding(false);
        noUseButton.setGravity(Gravity.CENTER);
        noUseButton.setSingleLine();
        noUseButton.setPadding(KGGiftStore.realSize(6), 0, KGGiftStore.realSize(6), 0);
        noUseButton.setTextColor(Color.parseColor("#FFFFFCF8"));
        noUseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(24));
        noUseButton.setTypeface(TypefaceManager.getCalistBFont());
        p = new RelativeLayout.LayoutParams(KGGiftStore.realSize(180), KGGiftStore.realSize(69));
        // The second button sits right of the first with a 20 gap and shares its top margin.
        p.addRule(RelativeLayout.RIGHT_OF, commitButton.getId());
        p.addRule(RelativeLayout.BELOW, description.getId());
        p.topMargin = KGGiftStore.realSize(2);
        p.leftMargin = KGGiftStore.realSize(20);
        contentView.addView(noUseButton, p);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_coupon_button_no.png")
                .asDrawable().into(noUseButton);
        // Closes the window, then reports false to the callback.
        noUseButton.setOnClickListener(v -> {
            closeCurrentWindow();
            useCouponCallback.useCoupon(false);
        });
    }

    /**
     * Can be called more than once: it re-fits the button labels, applies theme_source, clears the
     * coupon area and rebuilds the cards, and restarts the timer when a time-limited coupon is
     * present. A missing theme_source leaves the panel, character and title as they were.
     */
    public void updateData(JSONObject data) {
        String backgroundUrl = null, npcPicUrl = null, deerRight = null, deerLeft = null, txtBackgroundUrl = null, itemBackgroundUrl = null;
        ViewGroup.LayoutParams layoutParams = noUseButton.getLayoutParams();
        // Button labels are fitted to their 180 by 69 boxes here rather than in the constructor.
        TvUtil.autoFitTextWithNoPadding(noUseButton, UIUtil.getString(getContext(), "kg_gift_store__no_use"), layoutParams.width, layoutParams.height);
        layoutParams = commitButton.getLayoutParams();
        TvUtil.autoFitTextWithNoPadding(commitButton, UIUtil.getString(getContext(), "kg_gift_store__coupon_use"), layoutParams.width, layoutParams.height);
        // Without theme_source the image keys stay null; inside it, optString gives an empty
        // string for any missing key.
        JSONObject themeSource = data.optJSONObject("theme_source");
        if (themeSource != null) {
            backgroundUrl = themeSource.optString("background");
            npcPicUrl = themeSource.optString("npc_pic");
            String activityTitle = themeSource.optString("activity_title");
            themeDetail = themeSource.optString("activity_detail");
            deerLeft = themeSource.optString("deer_left");
            deerRight = themeSource.optString("deer_right");
            txtBackgroundUrl = themeSource.optString("txt_background");
            itemBackgroundUrl = themeSource.optString("item_background");
            RelativeLayout.LayoutParams params;
            // The background loads at the panel's own 867 by 476 size and falls back to a bundled
            // asset on error; the character and deer images use the same fallback.
            params = (RelativeLayout.LayoutParams) bgLayout.getLayoutParams();
            ImgLoader.load(ImgToUrl.keyToUrl(backgroundUrl)).asDrawable().setCustomKey(backgroundUrl)
                    .size(params.width, params.height).error("android_asset://kg-gift-store/sdk__pop_coupon_default_icon.png")
                    .into(bgLayout);
            params = (RelativeLayout.LayoutParams) roleImage.getLayoutParams();
            ImgLoader.load(ImgToUrl.keyToUrl(npcPicUrl)).setCustomKey(npcPicUrl).size(params.width, params.height)
                    .error("android_asset://kg-gift-store/sdk__pop_coupon_default_icon.png").into(roleImage);
            params = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
            TvUtil.autoFitTextWithNoPadding(titleTextView, activityTitle, params.width, params.height);
        }

        // Resetting here means that a timer left over from earlier data finds nothing to update if
        // the new data has no time-limited coupon.
        timeLimitLayout = null;
        couponLayout.removeAllViews();
        View limitView = null, packView = null;

        JSONObject timeCoupon = data.optJSONObject("time_limit_coupon");
        JSONObject commonCoupon = data.optJSONObject("universal_coupon");
        //是否同时显示两个优惠券
        int itemWidth = contentLayoutWidth;
        if (timeCoupon != null && commonCoupon != null) {
            itemWidth = KGGiftStore.realSize(205);
        }
        if (timeCoupon != null) {
            String productId = timeCoupon.optString("product_id");
            String name = timeCoupon.optString("name");
            String icon = timeCoupon.optString("icon");
            int nums = timeCoupon.optInt("nums");
            long serverTime = KGGiftStore.get().getConfig().syncServerTime();
            long endTime = timeCoupon.optLong("end_time");
            // The time-limited card starts with an empty countdown that the timer fills in, and
            // gets the price from price(productId) as its gear text.
            timeLimitLayout = getCouponContentLayout(itemWidth, icon, name, String.valueOf(nums), "", price(productId),
                    itemBackgroundUrl, txtBackgroundUrl);
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            //接取结束时间
            startTime(endTime * 1000 - serverTime);
            countDownTimer.start();
        }
        if (commonCoupon != null) {
            String name = commonCoupon.optString("name");
            String icon = commonCoupon.optString("icon");
            int nums = commonCoupon.optInt("nums");
            // The universal card gets a fixed placeholder countdown and a null plan, so its gear
            // line is hidden.
            packView = getCouponContentLayout(itemWidth, icon, name, String.valueOf(nums), "--:--:--", null,
                    itemBackgroundUrl, txtBackgroundUrl);
        }
        //只显示一个优惠券
        if (timeLimitLayout == null || packView == null) {
            // With exactly one coupon, limitView is that card; with neither coupon object present
            // it is null, and the area stays empty.
            limitView = timeLimitLayout == null ? packView : timeLimitLayout;
            if (limitView != null) {
                ImageView deerLeftView = new ImageView(getContext());
                deerLeftView.setId(VTools.getId());
                deerLeftView.setScaleType(ImageView.ScaleType.FIT_XY);
                int leftDeerWidth = KGGiftStore.realSize(86), leftDeerHeight = KGGiftStore.realSize(126);
                int deerTopMargin = KGGiftStore.realSize(52);
                // Both deer images are 86 by 126, sit 52 from the top and are pinned to opposite
                // edges of the coupon area.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(leftDeerWidth, leftDeerHeight);
                params.topMargin = deerTopMargin;
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                couponLayout.addView(deerLeftView, params);

                ImageView deerRightView = new ImageView(getContext());
                deerRightView.setId(VTools.getId());
                deerRightView.setScaleType(ImageView.ScaleType.FIT_XY);
                params = new RelativeLayout.LayoutParams(leftDeerWidth, leftDeerHeight);
                params.topMargin = deerTopMargin;
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                couponLayout.addView(deerRightView, params);

                params = new RelativeLayout.LayoutParams(-1, -1);
                // The card fills the whole area and is added after the two deer images, so it
                // draws on top of them.
                couponLayout.addView(limitView, params);

                ImgLoader.load(ImgToUrl.keyToUrl(deerLeft)).setCustomKey(deerLeft).size(leftDeerWidth, leftDeerHeight)
                        .error("android_asset://kg-gift-store/sdk__pop_coupon_default_icon.png").into(deerLeftView);
                ImgLoader.load(ImgToUrl.keyToUrl(deerRight)).setCustomKey(deerRight).size(leftDeerWidth, leftDeerHeight)
                        .error("android_asset://kg-gift-store/sdk__pop_coupon_default_icon.png").into(deerRightView);
            }
        } else {
            // With both coupons, the time-limited card goes on the left and the universal card on
            // the right, each itemWidth wide and full height.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, -1);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            couponLayout.addView(timeLimitLayout, params);
            params = new RelativeLayout.LayoutParams(itemWidth, -1);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            couponLayout.addView(packView, params);
        }
    }

    /**
     * Builds one card as a RelativeLayout: the name on top, then a frame image with the coupon
     * icon over it, a count line, an optional gear line and a countdown line, all stacked by BELOW
     * rules. url is the icon key, count the quantity, time the initial countdown text and plan the
     * gear value; item is the frame image key and txt the count line's background key.
     */
    private View getCouponContentLayout(int width, String url, String name, String count, String time, String plan,
                                        String item, String txt) {
        RelativeLayout.LayoutParams layoutParams;
        RelativeLayout rl = new RelativeLayout(getContext());
        TextView gearText, nameView = new TextView(getContext());
        nameView.setId(VTools.getId());
        nameView.setMaxLines(2);
        nameView.setGravity(Gravity.CENTER);
        nameView.setTextColor(Color.parseColor("#FFDECDA6"));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(17));
        layoutParams = new RelativeLayout.LayoutParams(width, KGGiftStore.realSize(40));
        rl.addView(nameView, layoutParams);
        // The name may wrap to two lines and is shrunk to fit width by 40.
        TvUtil.autoFitMoreLine(nameView, name, layoutParams.width, layoutParams.height);
        ImageView imageView = new ImageView(getContext());
        imageView.setId(VTools.getId());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        layoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(144), KGGiftStore.realSize(174));
        layoutParams.topMargin = KGGiftStore.realSize(5);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW, nameView.getId());
        rl.addView(imageView, layoutParams);
        ImageView imageIconView = new ImageView(getContext());
        imageIconView.setId(VTools.getId());
        imageIconView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(KGGiftStore.realSize(131), KGGiftStore.realSize(129));
        iconParam.topMargin = KGGiftStore.realSize(8);
        iconParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The icon is aligned to the frame's top with an 8 margin; because it is added after the
        // frame, it draws over it.
        iconParam.addRule(RelativeLayout.ALIGN_TOP, imageView.getId());
        rl.addView(imageIconView, iconParam);
        TextView textView = new TextView(getContext());
        textView.setId(VTools.getId());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(17));
        RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(KGGiftStore.realSize(111), KGGiftStore.realSize(24));
        textParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textParam.addRule(RelativeLayout.BELOW, imageIconView.getId());
        rl.addView(textView, textParam);
        // The count line shows the label and the quantity in two colors, fitted into 111 by 24.
        TvUtil.autoFitHtml(textView, getColorString(UIUtil.getString(getContext(), "kg_gift_store__coupon_number"), count),
                textParam.width, textParam.height);

        gearText = new TextView(getContext());
        gearText.setId(VTools.getId());
        gearText.setMaxLines(2);
        gearText.setGravity(Gravity.CENTER);
        gearText.setTextColor(Color.parseColor("#FFDECDA6"));
        gearText.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(15));
        // The gear line wraps its content in height and is sized by the fitting calls below.
        RelativeLayout.LayoutParams gearTextParam = new RelativeLayout.LayoutParams(width, -2);
        gearTextParam.topMargin = KGGiftStore.realSize(5);
        gearTextParam.addRule(RelativeLayout.BELOW, textView.getId());
        rl.addView(gearText, gearTextParam);
        if (TextUtils.isEmpty(plan)) {
            // An empty or null plan makes the line INVISIBLE rather than GONE, so it still keeps
            // its place in the layout above the countdown line.
            gearText.setVisibility(View.INVISIBLE);
        } else {
            gearText.setVisibility(View.VISIBLE);
            String showPlan = UIUtil.getString(getContext(), "kg_gift_store__coupon_gear");
            // spanFormat puts the plan, colored, in place of {0} in the template; when it returns
            // null, the plain template is shown instead.
            Spannable builder = SpanUtil.spanFormat(showPlan, Color.parseColor("#FFDB6E"), "{0}", plan);
            if (builder == null) {
                TvUtil.autoFitMoreLine(gearText, showPlan, gearTextParam.width, KGGiftStore.realSize(50));
            } else {
                TvUtil.autoFitMoreLineHtml(gearText, builder, gearTextParam.width, KGGiftStore.realSize(50));
            }
        }
        RelativeLayout.LayoutParams couponTime = new RelativeLayout.LayoutParams(width, KGGiftStore.realSize(35));
        couponTime.addRule(RelativeLayout.BELOW, gearText.getId());
        TextView couponTimeView = new TextView(getContext());
        // Every card gets this same fixed ID; handleTimeAndCount finds the right one by searching
        // only inside timeLimitLayout.
        couponTimeView.setId(R.id.kg_gift_store__pop_view_coupon_time_id);
        couponTimeView.setMaxLines(1);
        couponTimeView.setGravity(Gravity.CENTER);
        couponTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(15));
        rl.addView(couponTimeView, couponTime);
        couponTimeView.setText(getColorString(UIUtil.getString(getContext(), "kg_gift_store__coupon_countdown"), time));
        ImgLoader.load(ImgToUrl.keyToUrl(txt))
                .setCustomKey(txt)
                .size(textParam.width, textParam.height)
                .error("android_asset://kg-gift-store/sdk__pop_coupon_default_icon.png")
                .asDrawable().into(textView);
        // layoutParams still holds the frame image's 144 by 174 params at this point, so the frame
        // is decoded at that size.
        ImgLoader.load(ImgToUrl.keyToUrl(item)).setCustomKey(item)
                .size(layoutParams.width, layoutParams.height)
                .error("android_asset://kg-gift-store/sdk__pop_coupon_default_icon.png")
                .into(imageView);
        // Only the icon also shows a placeholder while loading, besides the error fallback.
        ImgLoader.load(ImgToUrl.keyToUrl(url)).setCustomKey(url).size(iconParam.width, iconParam.height)
                .error("android_asset://kg-gift-store/sdk__pop_coupon_default_icon.png")
                .placeholder("android_asset://kg-gift-store/sdk__pop_coupon_default_icon.png").into(imageIconView);
        return rl;
    }

    /**
     * Opens a separate hint view titled with the rules string; a null or empty themeDetail is
     * shown as an empty message.
     */
    private void showWaring() {
        KGTools.showKGView(new KGNewHintView(KGTools.getActivity())
                .setTitle(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__cumulative_rules"))
                .setMessage(getHtml(TextUtils.isEmpty(themeDetail) ? "" : themeDetail)));
    }

    /**
     * Newlines are turned into <br> because HTML parsing treats raw newlines as spaces; null or
     * empty input is returned as given, without parsing.
     */
    public static CharSequence getHtml(String html) {
        if (!TextUtils.isEmpty(html)) {
            return HtmlCompat.fromHtml(html.replace("\n", "<br>"), 63);
        }
        return html;
    }

    /**
     * Must be called before the user can tap either button, since both button handlers call the
     * callback directly.
     */
    public void setUseCouponCallback(UseCouponCallback useCouponCallback) {
        this.useCouponCallback = useCouponCallback;
    }

    /**
     * Single-method callback for the pop-up's result; it is called after the window has been
     * closed.
     */
    public interface UseCouponCallback {

        /**
         * @param use true 使用, false 不使用
         */
        void useCoupon(boolean use);
    }

    /**
     * Looks up the product's price row and returns entry 4 when the config uses diamonds,
     * otherwise entry 0. It returns an empty string when no row is found or the chosen entry is
     * null, which hides the card's gear line.
     */
    public String price(String productId) {
        String plan = null;
        KGConfig kgConfig = KGGiftStore.get().getConfig();
        String[] byProductId = kgConfig.findPriceInfoByProductId(productId);
        if (byProductId != null) {
            if (kgConfig.isUseDiamond()) {
                plan = byProductId[4];
            } else {
                plan = byProductId[0];
            }
        }
        return plan == null ? "" : plan;
    }

    /**
     * Joins a label and a value as two font-colored HTML spans, with a space after the label. The
     * two-argument Html.fromHtml exists only from API 24 (N), so older devices use the
     * one-argument form.
     */
    private Spanned getColorString(String str1, String str2) {
        String color = "<font color='#DECDA6'>" + str1 + " </font>" +
                "<font color='#FFDB6E'>" + str2 + "</font>";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(color, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(color);
        }
    }

    /**
     * A negative mis marks expiry, and onFinish passes -1 for that case. Otherwise the
     * milliseconds are truncated to whole seconds (90999 becomes 90), and Util.conversion writes
     * the formatted time into timeAndCount.
     */
    private void handleTimeAndCount(long mis) {
        if (timeLimitLayout != null) {
            TextView limit = timeLimitLayout.findViewById(R.id.kg_gift_store__pop_view_coupon_time_id);
            if (limit != null) {
                // Clears the text from the previous tick before this tick's text is built.
                timeAndCount.setLength(0);
                Spanned stringHtml;
                if (mis < 0) {
                    stringHtml = getColorString(UIUtil.getString(getContext(), "kg_gift_store__coupon_countdown"),
                            UIUtil.getString(getContext(), "kg_gift_store__coupon_expired"));
                } else {
                    int second = (int) (mis / 1000);
                    Util.conversion(timeAndCount, second, Integer.MAX_VALUE);
                    stringHtml = getColorString(UIUtil.getString(getContext(), "kg_gift_store__coupon_countdown"), timeAndCount.toString());
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) limit.getLayoutParams();
                // The countdown text is re-fitted to its box on every tick, since its length can
                // change from one tick to the next.
                TvUtil.autoFitHtml(limit, stringHtml, layoutParams.width, layoutParams.height);
            }
        }
    }

    /**
     * Only builds the timer, with a 1000 ms interval; the caller must call start(). onTick passes
     * the remaining milliseconds, and onFinish signals expiry with -1.
     */
    private void startTime(final long sTime) {
        countDownTimer = new CountDownTimer(sTime, 1000L) {
            @Override
            public void onTick(long l) {
                handleTimeAndCount(l);
            }

            @Override
            public void onFinish() {
                handleTimeAndCount(-1);
            }
        };
    }

    /**
     * Reads the lang property and returns true only when it is a String starting with ar, AR or
     * Ar; any other prefix, a null value or a non-String value gives false.
     */
    public boolean isArLang() {

        Object language = KGTools.getProperties("lang");
        if (language instanceof String) {
            String lang = (String) language;
            return lang.startsWith("ar") || lang.startsWith("AR") || lang.startsWith("Ar");
        }
        return false;
    }

}
