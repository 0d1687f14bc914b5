/*
 * Builds a "buy N send M" activity panel in code: a banner, a title and slogan, a question-mark
 * button that opens a description overlay, an end-time countdown, and a horizontal list of gift
 * package chains. initView lays out every child once. onAttached then pushes the tab data into the
 * adapter, restarts a countdown that posts itself every second on the main handler, and refreshes
 * the images and text. Clicks on item subviews change the shared mTabInfo in place: they flip a
 * chain's tip face or step through the packages in a chain. Purchase clicks are forwarded to
 * mItemClickListener. Scrolling reports the furthest visible chain to a listener.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.ActivityBuyNSendMGiftPkgAdapter;
import com.lorlabex.giftstore.impl.adapter.ActivityBuyNSendMGiftPkgHolder;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.widget.GifImageView;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.Set;

/**
 * The panel is also the adapter's item click listener, so all subview clicks inside list items
 * arrive in onItemClick below.
 */
public class ActivityBuyNSendMViewImpl extends KGActivityView implements OnItemClickListener {

    private GifImageView iv_banner;         // banner图片
    private TextView tv_title;              // 几送几标题
    private TextView tv_slogan;             // 活动slogan
    private View v_question_mark;           // 问号按钮
    private RecyclerView rv_gift_pkg_chain; // 礼包链recyclerview
    private TextView tv_end_time;           // 结束时间
    private ImageView iv_time_logo;         // 计时器logo

    /**
     * Created in initView, so updateData and updateUI must not run before initView has built the
     * views.
     */
    private ActivityBuyNSendMGiftPkgAdapter adapter;
    private LinearLayoutManager llm;

    /**
     * One reusable buffer for the countdown text; each tick clears it and fills it again instead
     * of allocating a new string.
     */
    private StringBuilder mEndTimeSb;
    /**
     * Highest last-visible position reported so far. It only grows, and it starts at 0, so a
     * last-visible position of 0 alone never triggers the listener.
     */
    private int maxVisibleItemPosition = 0;

    /**
     * 构造方法
     *
     * @param tabInfo     tab页数据
     */
    public ActivityBuyNSendMViewImpl(ActivityTabInfo tabInfo, String typeCode, int rightOffset) {
        super(tabInfo, typeCode, rightOffset);
        // A generated id is needed because showDescView adds overlay children whose alignment
        // rules refer to this view's own id.
        setId(VTools.getId());
    }

    /**
     * 构造方法
     *
     * @param tabInfo     tab页数据
     * @param isPopup     true：在弹窗里展示；false：主页面展示
     */
    public ActivityBuyNSendMViewImpl(ActivityTabInfo tabInfo, String typeCode, int rightOffset, boolean isPopup) {
        this(tabInfo, typeCode, rightOffset);
        // Assigned after the delegated constructor returns, so code reached from that constructor
        // sees the default value; updateUI reads this later to choose the popup backgrounds.
        this.isPopup = isPopup;
    }

    // 初始化view
    @Override
    protected void initView(int originRightOffset) {
        // Every size is in design units scaled by realSize; the panel is 916 by 510 units with a
        // 30-unit left margin.
        ViewGroup.MarginLayoutParams rootParams = new ViewGroup.MarginLayoutParams(KGGiftStore.realSize(916), KGGiftStore.realSize(510));
        rootParams.leftMargin = KGGiftStore.realSize(30);
        setLayoutParams(rootParams);

        BaseImgSource imgSrc = KGGiftStore.get().getConfig().baseImgSrc;

        iv_banner = new GifImageView(getContext());
        iv_banner.setId(VTools.getId());
        iv_banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The banner is 910 units wide and centered, which leaves (916 - 910) / 2 = 3 units on
        // each side; the end-time box reuses this gap below.
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(910), KGGiftStore.realSize(131));
        bannerParams.topMargin = KGGiftStore.realSize(4);
        bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(iv_banner, bannerParams);

        // 问号按钮
        v_question_mark = new View(getContext());
        v_question_mark.setId(VTools.getId());
        int size = KGGiftStore.realSize(38);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.topMargin = KGGiftStore.realSize(10);
        // originRightOffset is added so the button moves left of anything the caller places over
        // the right edge.
        params.rightMargin = KGGiftStore.realSize(15) + originRightOffset;
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(v_question_mark, params);

        String questionMark = imgSrc.buy_n_send_m_question_mark();
        // Loads into a plain View as a drawable, so the image becomes its background; the bundled
        // asset is used if the load fails.
        ImgLoader.load(ImgToUrl.keyToUrl(questionMark))
                 .setCustomKey(questionMark)
                 .asDrawable()
                 .size(size)
                 .error("android_asset://kg-gift-store/sdk__question_mark.png")
                 .into(v_question_mark);
        v_question_mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDescView();
            }
        });

        // Loaded once and shared by the end-time, title and slogan text views.
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/CALIST.TTF");

        // 活动结束时间
        tv_end_time = new TextView(getContext());
        tv_end_time.setId(VTools.getId());
        tv_end_time.setSingleLine();
        tv_end_time.setIncludeFontPadding(false);
        tv_end_time.setTextColor(Color.rgb(0, 189, 44));

        int time_hPadding = KGGiftStore.realSize(30);
        // The 30-unit left padding keeps the countdown text clear of the 26-unit-wide hourglass
        // drawn over the left end of the box.
        tv_end_time.setPadding(time_hPadding, 0, time_hPadding, 0);
        tv_end_time.setGravity(Gravity.CENTER_VERTICAL);
        tv_end_time.setTypeface(typeface);

        RelativeLayout.LayoutParams endTimeParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(185), KGGiftStore.realSize(31));
        endTimeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The right margin equals the banner's side gap, for example (916 - 910) / 2 = 3 units, so
        // the box's right edge lines up with the banner's right edge.
        endTimeParams.rightMargin = (rootParams.width - bannerParams.width) / 2;
        endTimeParams.topMargin = KGGiftStore.realSize(70);
        addView(tv_end_time, endTimeParams);

        String timeBg = imgSrc.buy_n_send_m_time_background();
        // The image is loaded as a drawable into the TextView and sized to the box, so it fills
        // the box behind the countdown text.
        ImgLoader.load(ImgToUrl.keyToUrl(timeBg)).setCustomKey(timeBg)
                 .size(endTimeParams.width, endTimeParams.height)
                 .asDrawable()
                 .into(tv_end_time);

        // 计时器logo
        iv_time_logo = new ImageView(getContext());
        iv_time_logo.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams timeLogoParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(26), KGGiftStore.realSize(31));
        // ALIGN_TOP and ALIGN_LEFT against tv_end_time stack the hourglass over the box's left
        // end, inside its left padding.
        timeLogoParams.addRule(RelativeLayout.ALIGN_TOP, tv_end_time.getId());
        timeLogoParams.addRule(RelativeLayout.ALIGN_LEFT, tv_end_time.getId());
        addView(iv_time_logo, timeLogoParams);

        String timeLogo = imgSrc.buy_n_send_m_time_hourglass();
        ImgLoader.load(ImgToUrl.keyToUrl(timeLogo))
                 .setCustomKey(timeLogo)
                 .size(timeLogoParams.width, timeLogoParams.height)
                 .into(iv_time_logo);

        // 几送几标题
        tv_title = new TextView(getContext());
        tv_title.setId(VTools.getId());
        tv_title.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        tv_title.setSingleLine();
        tv_title.setTextColor(Color.parseColor("#FFFFF4DF"));
        tv_title.setTypeface(typeface);
        tv_title.setShadowLayer(1, 1, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);

        int activityTitleHPadding = KGGiftStore.realSize(18);
        tv_title.setPadding(activityTitleHPadding, 0, 0, 0);
        // The title is as wide as the banner and its top lines up with the question-mark button,
        // so both sit on the same strip across the banner.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(bannerParams.width, KGGiftStore.realSize(55));
        titleParams.addRule(RelativeLayout.ALIGN_TOP, v_question_mark.getId());
        addView(tv_title, titleParams);

        // 活动slogan
        tv_slogan = new TextView(getContext());
        tv_slogan.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        tv_slogan.setSingleLine();
        tv_slogan.setTextColor(Color.parseColor("#FFFFE48E"));
        tv_slogan.setTypeface(typeface);
        tv_slogan.setShadowLayer(1, 1, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);

        // The right padding covers the timer's margin plus its width, for example 3 + 185 = 188
        // units, so slogan text stops before it reaches the countdown box.
        int activitySloganRightPadding = endTimeParams.rightMargin + endTimeParams.width;
        tv_slogan.setPadding(activityTitleHPadding, 0, activitySloganRightPadding, 0);
        RelativeLayout.LayoutParams sloganParams = new RelativeLayout.LayoutParams(bannerParams.width, KGGiftStore.realSize(36));
        // The slogan sits directly below the title and starts at the same left edge, so the two
        // texts share one left padding.
        sloganParams.addRule(RelativeLayout.ALIGN_LEFT, tv_title.getId());
        sloganParams.addRule(RelativeLayout.BELOW, tv_title.getId());
        addView(tv_slogan, sloganParams);

        rv_gift_pkg_chain = new RecyclerView(getContext());
        // Turning off clipping lets items draw inside the padding area while the list scrolls.
        rv_gift_pkg_chain.setClipToPadding(false);
        rv_gift_pkg_chain.setHasFixedSize(true);
        // With no item animator, notifyItemChanged calls from onItemClick redraw items at once
        // without the default change animation.
        rv_gift_pkg_chain.setItemAnimator(null);
        rv_gift_pkg_chain.setOverScrollMode(View.OVER_SCROLL_NEVER);
        llm = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        rv_gift_pkg_chain.setLayoutManager(llm);
        // The list is 20 units narrower than the panel and centered, so it keeps 10 units on each
        // side, 8 units below the banner.
        RelativeLayout.LayoutParams recyclerViewParams = new RelativeLayout.LayoutParams(rootParams.width - KGGiftStore.realSize(20), KGGiftStore.realSize(357));
        recyclerViewParams.topMargin = KGGiftStore.realSize(8);
        recyclerViewParams.addRule(RelativeLayout.BELOW, iv_banner.getId());
        recyclerViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(rv_gift_pkg_chain, recyclerViewParams);

        adapter = new ActivityBuyNSendMGiftPkgAdapter();
        adapter.setOnItemClickListener(this);
        rv_gift_pkg_chain.setAdapter(adapter);
        // Checking only when scrolling settles avoids reporting every intermediate position during
        // a fling.
        rv_gift_pkg_chain.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkMaxVisibleItemPosition();
                }
            }
        });
        // The countdown writes into this buffer, so it must exist before onAttached first runs the
        // countdown.
        mEndTimeSb = new StringBuilder();
    }

    @Override
    protected void onAttached() {
        // Data goes in first so that the countdown and updateUI read the current mTabInfo.
        updateData(mTabInfo);
        // Removing pending callbacks first means a repeated attach restarts a single one-second
        // chain instead of adding a second one.
        ThreadPools.getInstance().getMainHandler().removeCallbacks(countdown);
        // Running the countdown at once shows the remaining time right away instead of after the
        // first one-second delay.
        countdown.run();
        updateUI();
    }

    /**
     * Self-rescheduling timer that redraws the remaining time each second from the server-synced
     * clock.
     */
    private Runnable countdown = new Runnable() {
        @Override
        public void run() {
            // The field is read into a local once, so one tick works on a single tab object
            // throughout.
            ActivityTabInfo tabInfo = mTabInfo;
            if (tabInfo != null) {
                mEndTimeSb.setLength(0);
                long curTime = KGGiftStore.get().getConfig().syncServerTime();
                // Millisecond difference truncated to whole seconds, for example an end time 5,500
                // ms ahead gives 5. The result is negative once the end time has passed.
                int seconds = (int) ((tabInfo.endTime - curTime) / 1000);
                Util.conversion(mEndTimeSb, seconds, Integer.MAX_VALUE, true);
                // If conversion leaves the buffer empty, the timer box and hourglass are hidden;
                // the visibility checks avoid calling setVisibility on every tick.
                if (TextUtils.isEmpty(mEndTimeSb)) {
                    if (tv_end_time.getVisibility() == View.VISIBLE) {
                        tv_end_time.setVisibility(View.INVISIBLE);
                        iv_time_logo.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // The size is reset to 25 units before fitting, so each tick fits from full
                    // size instead of from the last tick's shrunken size.
                    tv_end_time.getPaint().setTextSize(KGGiftStore.realSizeF(25));
                    ViewGroup.LayoutParams params = tv_end_time.getLayoutParams();
                    TvUtil.autoFitText(tv_end_time, mEndTimeSb.toString(), params.width, params.height);
                    if (tv_end_time.getVisibility() != View.VISIBLE) {
                        tv_end_time.setVisibility(View.VISIBLE);
                        iv_time_logo.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Rescheduling stops only once the view reports it is detached; otherwise the timer
            // posts itself again after 1000 ms.
            if (!isDetached()) {
                ThreadPools.getInstance().getMainHandler().postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void updateData(ActivityTabInfo tabInfo) {
        // Stores the data and hands it to the adapter without redrawing; the list only changes
        // when updateUI calls notifyDataSetChanged.
        mTabInfo = tabInfo;
        adapter.updateData(tabInfo);
    }

    // 更新UI
    @Override
    public void updateUI() {
        adapter.notifyDataSetChanged();
        BaseImgSource imgSrc = KGGiftStore.get().getConfig().baseImgSrc;
        ViewGroup.LayoutParams rootParams = getLayoutParams();
        // The big background appears only in a popup, with a bundled default image if loading
        // fails; on the main page it is cleared.
        if (isPopup) {
            String bg = imgSrc.buy_n_send_m_big_background();
            ImgLoader.load(ImgToUrl.keyToUrl(bg)).setCustomKey(bg)
                     .asDrawable()
                     .size(rootParams.width, rootParams.height)
                     .error("android_asset://kg-gift-store/sdk__def_buy_n_send_m_bg.png")
                     .into(this);
        } else {
            setBackground(null);
        }

        if (isPopup) {
            RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) iv_banner.getLayoutParams();
            // With no tab data an empty key is loaded, which leaves the configured default banner,
            // loaded as the error image, to fill the slot.
            String banner = mTabInfo == null ? "" : mTabInfo.banner();
            ImgLoader.load(ImgToUrl.keyToUrl(banner)).setCustomKey(banner)
                     .asGif()
                     .error(ImgToUrl.keyToUrl(imgSrc.buy_n_send_m_banner()))
                     .size(bannerParams.width, bannerParams.height)
                     .into(iv_banner);
        } else {
            iv_banner.setBackground(null);
        }

        ViewGroup.LayoutParams titleParams = tv_title.getLayoutParams();
        // The starting size is reset before autoFitText so text that was shrunk for a longer title
        // can grow again; the same applies to the slogan.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(36));
        TvUtil.autoFitText(tv_title, mTabInfo == null ? "" : mTabInfo.activityTitle, titleParams.width, titleParams.height);

        ViewGroup.LayoutParams sloganParams = tv_slogan.getLayoutParams();
        tv_slogan.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22));
        TvUtil.autoFitText(tv_slogan, mTabInfo == null ? "" : mTabInfo.activitySlogan, sloganParams.width, sloganParams.height);

        // Posting defers the check until after the list has laid out the new data, so
        // findLastVisibleItemPosition sees real children.
        rv_gift_pkg_chain.post(new Runnable() {
            @Override
            public void run() {
                checkMaxVisibleItemPosition();
            }
        });

        // The button appears only when there is detail text, which showDescView reads from
        // mTabInfo.activityDetail.
        if (mTabInfo == null || TextUtils.isEmpty(mTabInfo.activityDetail)) {
            v_question_mark.setVisibility(View.INVISIBLE);
        } else {
            v_question_mark.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public String getActivityType() {
        // Fixed type key that identifies this panel among the activity views.
        return "buy_n_send_m";
    }

    @Override
    public String getBgImagePath() {
        // Resolves the configured big background key to the URL that updateUI loads for popups.
        return ImgToUrl.keyToUrl(KGGiftStore.get().getConfig().baseImgSrc.buy_n_send_m_big_background());
    }

    // 检查可见范围内的最后一个礼包链是否改变（向右滑动）
    private void checkMaxVisibleItemPosition() {
        // With no listener nothing is recorded, so the positions seen before a listener is set are
        // not counted.
        if (mMaxItemPositionChangedListener == null) {return;}
        // Example: the max is 0 and positions up to 3 are visible, so 3 is stored and reported;
        // scrolling back so that 2 is last reports nothing.
        int lastVisibleItemPosition = llm.findLastVisibleItemPosition();
        if (lastVisibleItemPosition > maxVisibleItemPosition) {
            maxVisibleItemPosition = lastVisibleItemPosition;
            mMaxItemPositionChangedListener.onMaxItemPositionChanged(lastVisibleItemPosition);
        }
    }

    /**
     * The description overlay and its back button are created lazily by showDescView and kept
     * afterwards.
     */
    private TextView tv_desc;
    private ImageView iv_back;

    // 显示活动说明
    private void showDescView() {
        // Built only on the first open; later opens reuse the same views and only change
        // visibility and text.
        if (tv_desc == null) {
            tv_desc = new TextView(getContext());
            int hPadding = KGGiftStore.realSize(34);
            int topPadding = KGGiftStore.realSize(58);
            int bottomPadding = KGGiftStore.realSize(25);
            tv_desc.setPadding(hPadding, topPadding, hPadding, bottomPadding);
            tv_desc.setTextColor(Color.rgb(226, 214, 172));
            tv_desc.setGravity(Gravity.START);
            tv_desc.setLineSpacing(0, 1.2f);
            tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
            tv_desc.setMovementMethod(ScrollingMovementMethod.getInstance());
            ViewGroup.LayoutParams rootParams = getLayoutParams();
            // The overlay is the panel's full size, so it covers all other children while it is
            // shown.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rootParams.width, rootParams.height);
            params.addRule(RelativeLayout.ALIGN_LEFT, getId());
            params.addRule(RelativeLayout.ALIGN_TOP, getId());
            // The overlay is added after the other children, so it draws on top of them and
            // receives their touches.
            addView(tv_desc, params);

            BaseImgSource imgSrc = KGGiftStore.get().getConfig().baseImgSrc;

            String descBg = imgSrc.buy_n_send_m_big_mask_layer();
            ImgLoader.load(ImgToUrl.keyToUrl(descBg)).setCustomKey(descBg)
                     .asDrawable()
                     .size(params.width, params.height)
                     .error("android_asset://kg-gift-store/sdk__big_desc_bg.png")
                     .placeholder("android_asset://kg-gift-store/sdk__big_desc_bg.png")
                     .into(tv_desc);

            iv_back = new ImageView(getContext());
            iv_back.setScaleType(ImageView.ScaleType.FIT_XY);
            int padding = KGGiftStore.realSize(14);
            // Size is 34 + 2 × 14 = 62 units; the padding enlarges the touch area while the icon
            // stays at 34 units.
            int size = KGGiftStore.realSize(34) + padding * 2;
            iv_back.setPadding(padding, padding, padding, padding);
            RelativeLayout.LayoutParams paramsBack = new RelativeLayout.LayoutParams(size, size);
            paramsBack.addRule(RelativeLayout.ALIGN_TOP, getId());
            paramsBack.addRule(RelativeLayout.ALIGN_LEFT, getId());
            addView(iv_back, paramsBack);

            String desc = imgSrc.buy_n_send_m_back_button();
            ImgLoader.load(ImgToUrl.keyToUrl(desc)).setCustomKey(desc)
                     .size(size)
                     .placeholder("android_asset://kg-gift-store/sdk__desc_back.png")
                     .error("android_asset://kg-gift-store/sdk__desc_back.png")
                     .into(iv_back);

            // Closing hides both views at once, then sets a 200 ms fade-out animation on the
            // description.
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_back.setVisibility(View.GONE);
                    tv_desc.setVisibility(View.GONE);
                    Animation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setDuration(200);
                    animation.setRepeatCount(0);
                    animation.setFillAfter(false);
                    tv_desc.setAnimation(animation);
                }
            });
        }

        // Each open makes both views visible again and fades the description in over 200 ms.
        iv_back.setVisibility(View.VISIBLE);
        tv_desc.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(200);
        animation.setRepeatCount(0);
        animation.setFillAfter(false);
        tv_desc.setAnimation(animation);
        // The text is parsed as HTML on every open, so it always shows the current tab's
        // activityDetail.
        tv_desc.setText(Html.fromHtml(mTabInfo.activityDetail));
    }

    @Override
    public void onItemClick(KGHolder holder, View v, int position) {
        // Only holders from this panel's adapter are handled; any other holder type is ignored.
        if (holder instanceof ActivityBuyNSendMGiftPkgHolder) {
            ActivityBuyNSendMGiftPkgHolder h = (ActivityBuyNSendMGiftPkgHolder) holder;
            if (v == h.iv_tip) { // tip
                // At most one chain shows its back face at a time. The first chain with isFront
                // false is turned front again before the clicked one is flipped, so if chain 2
                // shows its back and chain 4's tip is clicked, chain 2 turns front and chain 4
                // turns back.
                int lastIndex = -1;
                // 找出当前有背面朝前的tip进行背面朝后
                for (int i = 0; i < mTabInfo.giftPkgChainInfos.size(); i++) {
                    if (!mTabInfo.giftPkgChainInfos.get(i).isFront) {
                        lastIndex = i;
                        break;
                    }
                }
                if (lastIndex >= 0) {
                    mTabInfo.giftPkgChainInfos.get(lastIndex).isFront = true;
                    // The "reverse" payload requests a partial rebind of just that item rather
                    // than a full rebind.
                    holder.getAdapter().notifyItemChanged(lastIndex, "reverse");
                }
                mTabInfo.giftPkgChainInfos.get(position).isFront = false;
                holder.getAdapter().notifyItemChanged(position, "reverse");
                // Reports to BiUtil that props were viewed for this chain position, tagged with
                // actionFrom.
                BiUtil.get().clickLookProps(mTabInfo, position, actionFrom);
            } else if (v == h.iv_back) {
                mTabInfo.giftPkgChainInfos.get(position).isFront = true;
                holder.getAdapter().notifyItemChanged(position, "reverse");
            } else if (v == h.tv_price) { // 购买
                // Purchase clicks are not handled here; they go to the outer listener only when
                // one is set.
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(holder, v, position);
                }
            } else if (v == h.iv_left_arrow) { // 点击箭头，向左滑
                GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(position);
                // The index stays in range: left steps only above 0 and right steps only below
                // size - 1, so a chain of 3 packages moves within 0 to 2.
                if (chainInfo.curGiftPkgIndex > 0) {
                    chainInfo.curGiftPkgIndex -= 1;
                    holder.getAdapter().notifyItemChanged(position);
                }
            } else if (v == h.iv_right_arrow) { // 点击箭头，向右滑
                GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(position);
                if (chainInfo.curGiftPkgIndex < chainInfo.giftPkgInfos.size() - 1) {
                    chainInfo.curGiftPkgIndex += 1;
                    holder.getAdapter().notifyItemChanged(position);
                }
            }
        }
    }

    @Override
    public int findFirstVisibleItemPosition() {
        // Returns -1 when there is no tab data or no chains, without asking the layout manager.
        if (mTabInfo == null || mTabInfo.giftPkgChainInfos.isEmpty()) {
            return -1;
        }
        return llm.findFirstVisibleItemPosition();
    }

    @Override
    public int findLastVisibleItemPosition() {
        // Same guard as above: -1 when there is no tab data or no chains.
        if (mTabInfo == null || mTabInfo.giftPkgChainInfos.isEmpty()) {
            return -1;
        }
        return llm.findLastVisibleItemPosition();
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        return null;
    }
}
