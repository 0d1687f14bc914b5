/*
 * Builds in code the full view tree of one large gift-package card inside a RelativeLayout item
 * view, then fills it from a GiftPkgChainInfo. The constructor lays out every child from the
 * item's preset pixel width and height and from sizes passed through KGGiftStore.realSize.
 * bindHolder(info) draws either the front face (banner, price, discount, gold, bonus, label, time
 * and count text, item list) or the description face, chosen by info.isFront. bindHolder(info,
 * payload) handles partial updates: "desc" flips faces with a 200 ms fade, and "update_time"
 * rebuilds only the countdown text. The description view and its back button are created lazily by
 * showDesc and shared by both bind paths.
 */
package com.lorlabex.giftstore.impl.adapter;

import static android.widget.RelativeLayout.ABOVE;
import static android.widget.RelativeLayout.ALIGN_LEFT;
import static android.widget.RelativeLayout.ALIGN_RIGHT;
import static android.widget.RelativeLayout.ALIGN_TOP;
import static android.widget.RelativeLayout.BELOW;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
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

import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.views.component.VoucherView;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.Request;
import com.lorlabex.tools.imgloader.interfaces.ITransformBitmap;
import com.lorlabex.tools.imgloader.transgorm.TransformBitmap;
import com.lorlabex.tools.imgloader.widget.GifImageView;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.List;

import kg.sdk.giftstore.R;

/**
 * 大的礼包商品样式.
 */

public final class BigGiftPkgHolder extends KGHolder<BigGiftPkgHolder>
        implements View.OnClickListener {

    /**
     * The item view cast to RelativeLayout; every child is added to it, so the holder only works
     * when the row view is a RelativeLayout whose layout params carry explicit pixel sizes.
     */
    private final RelativeLayout item;

    private final ImageView iv_bg;
    private final ImageView iv_discount;
    /**
     * Shown only while the bound chain has a non-empty desc; clicks go to this holder's click
     * handler.
     */
    public  final View      v_question_mark;

    private final TextView tv_time_and_count;
    /**
     * Visible only for coupon chains that have a coupon icon for the package's pay id and whose
     * package is not free; otherwise GONE.
     */
    private final VoucherView voucherView;
    private final TextView  tv_gift_pkg_chain_name;

    /**
     * Price button inside the button row; tv_price is its only child and fills it.
     */
    public final RelativeLayout rl_price_btn;
    private final TextView tv_price;  // 价格

    /**
     * Both arrows start INVISIBLE and are shown or hidden per bind by handleLeftAndRightArrow from
     * curGiftPkgIndex.
     */
    public  final ImageView iv_left_arrow;
    public  final ImageView iv_right_arrow;

    /**
     * Feeds the vertical item list with the giftPkgItemInfos of the chain's current package on
     * every front bind.
     */
    private final BigGiftPkgPropAdapter adapter;
    private final TextView tv_bonus;  // 赠送的金币

    private final TextView tv_discount;         // 折扣

    private final TextView tv_gold;             // 金币
    /**
     * Each shadow view shares its text view's bounds and, on bind, receives the same text and
     * fitted size, so the two glyph runs overlap exactly.
     */
    private final TextView tv_discount_shadow;  // 折扣阴影
    private final TextView tv_gold_shadow;      // 金币后面的阴影

    private final TextView tv_label;
    private final ImageView  iv_label_icon;   // 标签图标

    /**
     * Applied to every banner load in bindHolder before the bitmap reaches iv_banner.
     */
    private final ITransformBitmap transformBanner;

    /**
     * Both stay null until the first showDesc call; every use outside showDesc checks for null
     * except the back-face branches, which call showDesc first.
     */
    private TextView  tv_desc;
    public  ImageView iv_desc_back;



    private final GifImageView iv_banner;

    /**
     * Reused across binds; handleTimeAndCount clears it before appending, so no text leaks from
     * one chain to the next.
     */
    private final StringBuilder timeAndCount;

    /**
     * Children are added in a fixed order and a RelativeLayout draws them in that order, so later
     * views (banner over background, text over its shadow, label over its icon) paint on top of
     * earlier ones.
     */
    BigGiftPkgHolder(View itemView) {
        super(itemView);

        item = (RelativeLayout) itemView;
        Context context = itemView.getContext();

        // These are the values from the item's layout params, not measured sizes; a MATCH_PARENT
        // or WRAP_CONTENT value here would turn the size arithmetic below negative.
        int totalWidth  = item.getLayoutParams().width;
        int totalHeight = item.getLayoutParams().height;

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");


        // The background is inset by these amounts from the item's top-left corner, while the
        // banner added next starts at the corner itself and spans the full height, so the banner
        // sticks out past the background's left and top edges.
        int leftPadding = KGGiftStore.realSize(66);
        int topPadding  = KGGiftStore.realSize(30);

        iv_bg = new ImageView(context); {
            iv_bg.setId(VTools.getId());
            iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams bg_params = new RelativeLayout.LayoutParams(totalWidth - leftPadding, totalHeight - topPadding);
            bg_params.leftMargin = leftPadding;
            bg_params.topMargin = topPadding;
            item.addView(iv_bg, bg_params);
        }

        // The banner's width is derived from the item's height, not its width, so it keeps a
        // near-square shape when the card height changes.
        int bannerW = totalHeight - KGGiftStore.realSize(30);
        iv_banner = new GifImageView(context); {
            RelativeLayout.LayoutParams banner_params = new RelativeLayout.LayoutParams(bannerW, totalHeight);
            item.addView(iv_banner, banner_params);
        }


        int len = KGGiftStore.realSize(42);
        v_question_mark = new View(context);
        RelativeLayout.LayoutParams v_q_params = new RelativeLayout.LayoutParams(len, len);
        v_q_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        v_q_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        v_q_params.rightMargin = KGGiftStore.realSize(10);
        // Adding topPadding measures the offset from the background's top edge, so the mark sits
        // the same distance from the background's top as from the item's right edge.
        v_q_params.topMargin = v_q_params.rightMargin + topPadding;
        item.addView(v_question_mark, v_q_params);
        String path = "android_asset://kg-gift-store/sdk__question_mark.png";
        ImgLoader
                .load(path)
                .size(v_q_params.width, v_q_params.height)
                .asDrawable()
                .into(v_question_mark);

        v_question_mark.setOnClickListener(this);


        // A fixed-size panel aligned to the right edge and placed offsetTop below the background's
        // top; tv_bonus, tv_gold and the item list all take their left edge from it.
        int offsetTop = KGGiftStore.realSize(145);

        int rightOffset = KGGiftStore.realSize(15);

        ImageView iv_item_area = new ImageView(context);
        iv_item_area.setId(VTools.getId());
        RelativeLayout.LayoutParams item_area_params = new RelativeLayout.LayoutParams(KGGiftStore.realSize(477), KGGiftStore.realSize(290));
        item_area_params.topMargin = topPadding + offsetTop;
        item_area_params.rightMargin = rightOffset;
        item_area_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        item.addView(iv_item_area, item_area_params);
        ImgLoader
                .load("android_asset://kg-gift-store/sdk__item_area_bg.png")
                .size(item_area_params.width, item_area_params.height)
                .into(iv_item_area);

        RelativeLayout.LayoutParams d_params;
        /********************************* 折扣区域 **********************************/
        {
            iv_discount = new ImageView(context);
            iv_discount.setId(VTools.getId());

            // The discount badge is pinned to the top-right corner, and both discount text views
            // align to its top-left so they cover the same square.
            d_params = new RelativeLayout.LayoutParams(KGGiftStore.realSize(152), KGGiftStore.realSize(151));

            int tR = KGGiftStore.realSize(8);
            d_params.topMargin = topPadding + KGGiftStore.realSize(36);
            d_params.rightMargin = tR;
            d_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            d_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            item.addView(iv_discount, d_params);


            // Used only to end the discount gradient this many pixels above the bottom of the text
            // box.
            int offset = KGGiftStore.realSize(10);

            tv_discount_shadow = new TextView(context);
            tv_discount_shadow.setId(VTools.getId());
            tv_discount_shadow.setGravity(Gravity.CENTER);
            tv_discount_shadow.setSingleLine();
            tv_discount_shadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(35));
            // The shadow's rotation, size and typeface are the reference values that tv_discount
            // copies below, so changing them here changes both views.
            tv_discount_shadow.setRotation(-20);
            tv_discount_shadow.setTypeface(typeface);
            tv_discount_shadow.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            RelativeLayout.LayoutParams d_s_params = new RelativeLayout.LayoutParams(d_params.width, d_params.height);
            d_s_params.addRule(ALIGN_LEFT, iv_discount.getId());
            d_s_params.addRule(ALIGN_TOP, iv_discount.getId());
            item.addView(tv_discount_shadow, d_s_params);


            tv_discount = new TextView(context);
            // tv_discount has no id and copies padding, size, rotation and typeface from the
            // shadow; keeping these equal is what lines the gradient text up over its shadow.
            tv_discount.setPadding(tv_discount_shadow.getPaddingLeft(), tv_discount_shadow.getPaddingTop(), tv_discount_shadow.getPaddingRight(), tv_discount_shadow.getPaddingBottom());
            tv_discount.setGravity(Gravity.CENTER);
            tv_discount.setSingleLine();
            tv_discount.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_discount_shadow.getTextSize());
            tv_discount.setRotation(tv_discount_shadow.getRotation());
            tv_discount.setTypeface(tv_discount_shadow.getTypeface());
            tv_discount.setTextColor(Color.rgb(255, 185, 110));
            RelativeLayout.LayoutParams d_d_params = new RelativeLayout.LayoutParams(d_s_params.width, d_s_params.height);
            d_d_params.addRule(ALIGN_LEFT, tv_discount_shadow.getId());
            d_d_params.addRule(ALIGN_TOP, tv_discount_shadow.getId());
            item.addView(tv_discount, d_d_params);

            // The gradient runs vertically from y = 0 to height − offset; stops at 0 and 0.3 mean
            // the first 30% of that span blends light yellow into orange, and CLAMP keeps orange
            // below it. With a height of 151 and offset 10 the span is 141 px and the blend ends
            // near 42 px.
            int[] colors = new int[]{Color.rgb(255, 255, 162), Color.rgb(255, 185, 110)};
            float[] positions = new float[]{0.0f, 0.3f};
            LinearGradient backGradient = new LinearGradient(
                    0, 0,
                    0, d_d_params.height - offset,
                    colors,
                    positions,

                    Shader.TileMode.CLAMP);
            // Once a shader is set on the paint the glyphs are filled by the gradient rather than
            // by the plain text colour set above.
            tv_discount.getPaint().setShader(backGradient);
        }

        {
            int left = KGGiftStore.realSize(5);
            int right = KGGiftStore.realSize(5);
            int top = KGGiftStore.realSize(5);
            int bottom = KGGiftStore.realSize(5);

            // The bonus strip is the item area's width minus the right inset, and its height is
            // the bottom inset plus 38 scaled units.
            int w = item_area_params.width - right;
            int h = bottom + KGGiftStore.realSize(38);

            tv_bonus = new TextView(context);
            tv_bonus.setId(VTools.getId());
            tv_bonus.setTypeface(typeface);
            tv_bonus.setGravity(Gravity.START|Gravity.BOTTOM);
            tv_bonus.setTextColor(Color.rgb(178, 143, 97));
            tv_bonus.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
            // All four insets are the same realSize(5), so passing bottom and top as horizontal
            // and vertical padding gives an even 5-unit inset on every side.
            tv_bonus.setPadding(bottom, top, bottom, top);

            RelativeLayout.LayoutParams b_params = new RelativeLayout.LayoutParams(w, h);
            // With ALIGN_LEFT on the item area, this margin shifts the strip right of the area's
            // left edge by left + right.
            b_params.leftMargin = left + right;
            b_params.addRule(ALIGN_TOP, iv_item_area.getId());
            b_params.addRule(ALIGN_LEFT, iv_item_area.getId());
            item.addView(tv_bonus, b_params);
        }

        RelativeLayout.LayoutParams tv_params_1;
        {
            tv_gold_shadow = new TextView(context);
            tv_gold_shadow.setId(VTools.getId());
            tv_gold_shadow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            tv_gold_shadow.setSingleLine();
            tv_gold_shadow.setTypeface(typeface);
            tv_gold_shadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(50));
            tv_gold_shadow.setTextColor(KGGiftStoreViewImpl.SHADOW_COLOR);
            // The gold text's left padding reuses the bonus strip's left margin, so gold and bonus
            // text start at the same indent inside the item area.
            tv_gold_shadow.setPadding(((RelativeLayout.LayoutParams) tv_bonus.getLayoutParams()).leftMargin, 0, 0, 0);
            // The gold row is as wide as the item area minus the discount badge and its right
            // margin, so it stops short of the badge; with unscaled values this is 477 − 152 − 8 =
            // 317.
            int tv_width = item_area_params.width - d_params.width - d_params.rightMargin;
            RelativeLayout.LayoutParams tv_params = new RelativeLayout.LayoutParams(tv_width, KGGiftStore.realSize(65));
            // The top margin is measured from the item's top, not from the item area, so the gold
            // row sits above the item area's top edge.
            tv_params.topMargin = topPadding + KGGiftStore.realSize(70);
            tv_params.addRule(ALIGN_LEFT, iv_item_area.getId());
            item.addView(tv_gold_shadow, tv_params);
            // The shadow view's own text colour is SHADOW_COLOR, and its shadow layer uses the
            // same colour, so it reads only as a dark offset behind tv_gold.
            tv_gold_shadow.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);



            tv_gold = new TextView(context);
            tv_gold.setId(VTools.getId());
            tv_gold.setGravity(tv_gold_shadow.getGravity());
            tv_gold.setSingleLine();
            tv_gold.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_gold_shadow.getTextSize());
            tv_gold.setTypeface(tv_gold_shadow.getTypeface());
            tv_gold.setTextColor(Color.rgb(255, 255, 163));
            tv_gold.setPadding(tv_gold_shadow.getPaddingLeft(), tv_gold_shadow.getPaddingTop(), tv_gold_shadow.getPaddingRight(), tv_gold_shadow.getPaddingBottom());
            // Kept outside the block because the chain-name view below takes its width from these
            // params.
            tv_params_1 = new RelativeLayout.LayoutParams(tv_params.width, tv_params.height);
            tv_params_1.addRule(ALIGN_LEFT, tv_gold_shadow.getId());
            tv_params_1.addRule(ALIGN_TOP, tv_gold_shadow.getId());
            item.addView(tv_gold, tv_params_1);
        }



        {

            tv_gift_pkg_chain_name = new TextView(context);
            tv_gift_pkg_chain_name.setGravity(Gravity.LEFT|Gravity.BOTTOM);
            tv_gift_pkg_chain_name.setSingleLine();
            tv_gift_pkg_chain_name.setTextColor(Color.rgb(255, 192, 42));
            tv_gift_pkg_chain_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(30));
            tv_gift_pkg_chain_name.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF"));
            tv_gift_pkg_chain_name.setShadowLayer(0.5f, 0.75f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            tv_gift_pkg_chain_name.setPadding(tv_gold.getPaddingLeft(), 0, tv_gold.getPaddingRight(), 0);
            RelativeLayout.LayoutParams c_params = new RelativeLayout.LayoutParams(tv_params_1.width, KGGiftStore.realSize(55));

            // Placed directly above tv_gold; aligning both left and right edges to tv_gold makes
            // its width follow tv_gold rather than c_params.width.
            c_params.addRule(ABOVE, tv_gold.getId());
            c_params.addRule(ALIGN_LEFT, tv_gold.getId());
            c_params.addRule(ALIGN_RIGHT, tv_gold.getId());

            item.addView(tv_gift_pkg_chain_name, c_params);
        }

        RelativeLayout rl_btn;
        {

            int w = KGGiftStore.realSize(403);
            int h = KGGiftStore.realSize(67);
            int arrowW = KGGiftStore.realSize(33);
            int arrowH = KGGiftStore.realSize(37);
            int offset = KGGiftStore.realSize(15);

            rl_btn = new RelativeLayout(context);
            rl_btn.setId(VTools.getId());
            // The row holds the button plus one arrow and one gap on each side; with unscaled
            // values 403 + 2·33 + 2·15 = 499.
            int all_w = w + 2 * arrowW + 2 * offset;
            RelativeLayout.LayoutParams r_b_params = new RelativeLayout.LayoutParams(all_w, KGGiftStore.realSize(67));
            r_b_params.rightMargin = KGGiftStore.realSize(5);
            r_b_params.bottomMargin = KGGiftStore.realSize(45);
            r_b_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            r_b_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            item.addView(rl_btn, r_b_params);


            // Centred horizontally in the row, so the arrows at the row's left and right edges
            // each sit offset away from the button.
            rl_price_btn = new RelativeLayout(context);
            RelativeLayout.LayoutParams b_params = new RelativeLayout.LayoutParams(w, h);
            b_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rl_btn.addView(rl_price_btn, b_params);

            ImgLoader.load("android_asset://kg-gift-store/sdk__big_btn.png")
                    .asDrawable()
                    .size(w, h)
                    .into(rl_price_btn);

            rl_price_btn.setOnClickListener(this);

            tv_price = new TextView(context);
            tv_price.setSingleLine();
            tv_price.setGravity(Gravity.CENTER);
            tv_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(30));
            tv_price.setTextColor(Color.rgb(253, 246, 229));
            tv_price.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            tv_price.setTypeface(typeface);
            // tv_price is the button's full size and centred, so TvUtil fits the price into the
            // whole button area on bind.
            RelativeLayout.LayoutParams tv_params = new RelativeLayout.LayoutParams(w, h);
            tv_params.addRule(RelativeLayout.CENTER_VERTICAL);
            rl_price_btn.addView(tv_price, tv_params);


            int p_t = KGGiftStore.realSize(10);
            int p_r = KGGiftStore.realSize(10);


            iv_left_arrow = new ImageView(context);
            iv_left_arrow.setVisibility(View.INVISIBLE);
            iv_left_arrow.setScaleType(ImageView.ScaleType.FIT_XY);
            // The extra padding on the top, bottom and button-facing side enlarges each arrow's
            // touch area; the view is arrowW + p_r wide and arrowH + 2·p_t tall, and FIT_XY scales
            // the image into the area left inside the padding.
            iv_left_arrow.setPadding(0, p_t, p_r, p_t);
            RelativeLayout.LayoutParams l_a_params = new RelativeLayout.LayoutParams(arrowW + p_r, arrowH + 2 * p_t);
            l_a_params.addRule(RelativeLayout.CENTER_VERTICAL);
            l_a_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rl_btn.addView(iv_left_arrow, l_a_params);
            iv_left_arrow.setOnClickListener(this);


            iv_right_arrow = new ImageView(context);
            iv_right_arrow.setVisibility(View.INVISIBLE);
            iv_right_arrow.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_right_arrow.setPadding(p_r, p_t, 0, p_t);
            RelativeLayout.LayoutParams i_a_params = new RelativeLayout.LayoutParams(arrowW + p_r, arrowH + 2 * p_t);
            i_a_params.addRule(RelativeLayout.CENTER_VERTICAL);
            i_a_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rl_btn.addView(iv_right_arrow, i_a_params);

            iv_right_arrow.setOnClickListener(this);

            int time_count_h = KGGiftStore.realSize(40);
            tv_time_and_count = new TextView(context);
            tv_time_and_count.setGravity(Gravity.CENTER);
            tv_time_and_count.setSingleLine();
            tv_time_and_count.setTextColor(Color.rgb(246, 157, 51));
            tv_time_and_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(23));
            tv_time_and_count.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF"));
            tv_time_and_count.setShadowLayer(0.5f, 0.75f, KGGiftStore.realSizeF(1.5f), KGGiftStoreViewImpl.SHADOW_COLOR);

            RelativeLayout.LayoutParams t_a_c_params = new RelativeLayout.LayoutParams(w, time_count_h);
            // The right margin equals the row's margin plus one arrow width and gap, which is
            // where the price button's right edge sits; with the same width w, the text lines up
            // exactly under the button.
            t_a_c_params.rightMargin = r_b_params.rightMargin + arrowW + offset;
            // The row ends 45 units above the item's bottom and this text is 40 tall, so a bottom
            // margin of 45 − 40 = 5 places it in the band just below the button.
            t_a_c_params.bottomMargin = r_b_params.bottomMargin - time_count_h;
            t_a_c_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            t_a_c_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            item.addView(tv_time_and_count, t_a_c_params);
        }


        {
            RecyclerView brl = new RecyclerView(context);
            brl.setId(VTools.getId());
            // The list size never depends on its content, and the null item animator makes
            // notifyDataSetChanged redraw rows without change animations.
            brl.setHasFixedSize(true);
            brl.setItemAnimator(null);
            brl.setOverScrollMode(View.OVER_SCROLL_NEVER);

            RecyclerView.LayoutManager l = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            brl.setLayoutManager(l);

            RelativeLayout.LayoutParams b_r_params
                    = new RelativeLayout.LayoutParams(
                                    item_area_params.width - KGGiftStore.realSize(10),
                                    KGGiftStore.realSize(200));


            // The list starts below the bonus strip, aligned to the item area's left edge and
            // inset 10 units on each side.
            b_r_params.addRule(BELOW, tv_bonus.getId());
            b_r_params.addRule(ALIGN_LEFT, iv_item_area.getId());
            b_r_params.rightMargin = b_r_params.leftMargin = KGGiftStore.realSize(10);

            item.addView(brl, b_r_params);

            int m = KGGiftStore.realSize(5);

            // Each row is the list width minus 5 units on each side, and the list height divided
            // by 2.75; a 200-pixel list gives rows of (int)(200 / 2.75) = 72 pixels.
            int p_w = (b_r_params.width - 2 * m);
            int p_h = (int)((b_r_params.height - 0) / 2.75f);
            adapter = new BigGiftPkgPropAdapter(p_w, p_h);
            brl.setAdapter(adapter);
            // Resolves the chain through the global config's current tab and this holder's
            // getLayoutPosition, so the holder's position must match the chain's index in that
            // tab's giftPkgChainInfos.
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(KGHolder holder, View view, int index) {
                    KGConfig config = KGGiftStore.get().getConfig();
                    List<GiftPkgChainInfo> chains = ((TabInfo) config.tabInfos().get(config.currentTabIndex)).giftPkgChainInfos;
                    int position = getLayoutPosition();
                    GiftPkgChainInfo chain = chains.get(position);
                    GiftPkgInfo info = chain.giftPkgInfos.get(chain.curGiftPkgIndex);
                    int x, y;
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    // Passes the clicked row's top-right corner in window coordinates, together
                    // with the item at the clicked index of the current package.
                    x = location[0] + view.getWidth();
                    y = location[1];
                    location = new int[]{x, y};
                    KGGiftStoreView v = (KGGiftStoreView) KGWindowManager.getNativeWindow(KGGiftStoreView.class);

                    Util.showPropDetailsView(v, location, info.giftPkgItemInfos.get(index));
                }
            });
        }


        {
            int w = KGGiftStore.realSize(92);
            int h = KGGiftStore.realSize(99);

            // Anchored to the button row's top-right corner, then shifted 60 units up and 40 units
            // in from the right.
            voucherView = new VoucherView(context, w, h);
            voucherView.setId(VTools.getId());

            RelativeLayout.LayoutParams v_c_params = new RelativeLayout.LayoutParams(w, h);
            v_c_params.addRule(RelativeLayout.ALIGN_TOP, rl_btn.getId());
            v_c_params.addRule(RelativeLayout.ALIGN_RIGHT, rl_btn.getId());
            v_c_params.topMargin = -KGGiftStore.realSize(60);
            v_c_params.rightMargin = KGGiftStore.realSize(40);
            item.addView(voucherView, v_c_params);
        }


        iv_label_icon = new ImageView(context);
        iv_label_icon.setId(VTools.getId());
        iv_label_icon.setScaleType(ImageView.ScaleType.FIT_XY);
        // Square label icon at the background's top-left corner; tv_label is laid over the same
        // square.
        int label_wh = KGGiftStore.realSize(94);
        RelativeLayout.LayoutParams th_params =
                new RelativeLayout.LayoutParams(label_wh, label_wh);

        th_params.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        th_params.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        item.addView(iv_label_icon, th_params);

        tv_label = new TextView(context);
        // The 40-unit bottom padding pushes the centred text into the upper part of the square,
        // and the −45° rotation set below tilts it diagonally across the corner.
        tv_label.setPadding(0, 0, 0, KGGiftStore.realSize(40));
        tv_label.setGravity(Gravity.CENTER);
        tv_label.setTextColor(Color.parseColor("#FF5A0C0C"));
        tv_label.setSingleLine();
        tv_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22));
        tv_label.setTypeface(typeface);
        RelativeLayout.LayoutParams tv_th_p =
                new RelativeLayout.LayoutParams(
                        label_wh,
                        label_wh);

        tv_th_p.addRule(RelativeLayout.ALIGN_LEFT, iv_label_icon.getId());
        tv_th_p.addRule(RelativeLayout.ALIGN_TOP, iv_label_icon.getId());
        item.addView(tv_label, tv_th_p);
        tv_label.setRotation(-45);

        // Holds the countdown and count text rebuilt by handleTimeAndCount.
        timeAndCount = new StringBuilder();

        // Crops the left 30 pixels off the banner image
        transformBanner = new TransformBitmap() {
            @Override
            public Bitmap transform(Request request, Bitmap bitmap) {
                // The original is kept so it can be recycled once the cropped copy exists; the
                // input must be wider than 30 pixels, since createBitmap rejects a zero or
                // negative width.
                Bitmap had = bitmap;
                bitmap = Bitmap.createBitmap(bitmap, 30, 0, bitmap.getWidth() - 30, bitmap.getHeight());

                // Recycling frees the source pixels, as only the cropped bitmap is returned to the
                // loader.
                if (!had.isRecycled()) {
                    had.recycle();
                }
                return bitmap;
            }
        };
    }


    /**
     * On the first call it creates the description text view, sized and placed exactly over iv_bg,
     * plus a back button 5 units up and left of the background's corner; every call then sets the
     * HTML text, shows the text view and hides the label icon. The back button is left INVISIBLE,
     * and callers show it themselves.
     */
    private void showDesc(String content) {

        int p_h, p_t, p_b;

        int h;
        if (tv_desc == null) {
            Context context = itemView.getContext();
            tv_desc = new TextView(context);
            p_h = KGGiftStore.realSize(25);
            p_t = KGGiftStore.realSize(44);
            p_b = KGGiftStore.realSize(30);
            tv_desc.setPadding(p_h, p_t, p_h, p_b);
            tv_desc.setTextColor(Color.rgb(226, 214, 172));
            tv_desc.setGravity(Gravity.START);
            tv_desc.setLineSpacing(0, 1.2f);
            tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(18));
            // Lets text longer than the fixed box scroll inside it instead of being cut off.
            tv_desc.setMovementMethod(ScrollingMovementMethod.getInstance());

            RelativeLayout.LayoutParams iv_b_params = (RelativeLayout.LayoutParams) iv_bg.getLayoutParams();
            RelativeLayout.LayoutParams tv_d_p = new RelativeLayout.LayoutParams(iv_b_params.width, iv_b_params.height);
            tv_d_p.leftMargin = iv_b_params.leftMargin;
            tv_d_p.rightMargin = iv_b_params.rightMargin;
            tv_d_p.topMargin = iv_b_params.topMargin;
            tv_d_p.bottomMargin = iv_b_params.bottomMargin;
            item.addView(tv_desc, tv_d_p);
            String path = "android_asset://kg-gift-store/sdk__big_desc_bg.png";
            int desc_bg_w = tv_d_p.width;
            int desc_bg_h = tv_d_p.height;

            // The description background is loaded into the text view itself, so text and
            // background share one view.
            ImgLoader.load(path).size(desc_bg_w, desc_bg_h).asDrawable().into(tv_desc);

            iv_desc_back = new ImageView(context);
            iv_desc_back.setOnClickListener(this);
            iv_desc_back.setScaleType(ImageView.ScaleType.FIT_XY);
            // Starts hidden; the plain bind shows it at once, while the "desc" payload shows it
            // only when the fade-in ends.
            iv_desc_back.setVisibility(View.INVISIBLE);
            iv_desc_back.setBackground(null);
            int padding = KGGiftStore.realSize(10);
            iv_desc_back.setPadding(padding, padding, padding, padding);
            h = KGGiftStore.realSize(54);
            RelativeLayout.LayoutParams desc_back_params = new RelativeLayout.LayoutParams(h, h);
            desc_back_params.leftMargin = iv_b_params.leftMargin - KGGiftStore.realSize(5);
            desc_back_params.topMargin = iv_b_params.topMargin - KGGiftStore.realSize(5);
            item.addView(iv_desc_back, desc_back_params);

            path = "android_asset://kg-gift-store/sdk__desc_back.png";
            ImgLoader.load(path)
                    .size(h)
                    .into(iv_desc_back);
        }



        // Content is parsed as HTML, so markup in desc is rendered rather than shown literally.
        tv_desc.setText(Html.fromHtml(content));
        if (tv_desc.getVisibility() != View.VISIBLE) {
            tv_desc.setVisibility(View.VISIBLE);
        }

        if (iv_label_icon.getVisibility() == View.VISIBLE) {
            iv_label_icon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Full bind. When isFront is true it hides the description views, restores the banner and
     * fills every front view from the chain's current package; otherwise it switches to the
     * description face with no animation.
     */
    void bindHolder(GiftPkgChainInfo info) {

        if (info.isFront) {

            if (tv_desc != null && tv_desc.getVisibility() == View.VISIBLE) {
                tv_desc.setVisibility(View.INVISIBLE);
            }

            if (iv_desc_back != null && iv_desc_back.getVisibility() == View.VISIBLE) {
                iv_desc_back.setVisibility(View.INVISIBLE);
            }

            if (iv_banner.getVisibility() != View.VISIBLE) {
                iv_banner.setVisibility(View.VISIBLE);
            }

            // The question mark appears only when there is a description to flip to.
            if (TextUtils.isEmpty(info.desc)) {
                if (v_question_mark.getVisibility() == View.VISIBLE) {
                    v_question_mark.setVisibility(View.INVISIBLE);
                }
            } else {
                if (v_question_mark.getVisibility() != View.VISIBLE) {
                    v_question_mark.setVisibility(View.VISIBLE);
                }
            }


            // curGiftPkgIndex must be a valid index into giftPkgInfos, or this get throws.
            GiftPkgInfo giftPkgInfo = info.giftPkgInfos.get(info.curGiftPkgIndex);


            KGConfig kc = KGGiftStore.get().getConfig();

            // 添加代金券
            String voucherPath = kc.getCouponIcon(giftPkgInfo.getPayId());
            if (info.isCoupon && !TextUtils.isEmpty(voucherPath) && !giftPkgInfo.isFree()) {
                voucherView.setVisibility(View.VISIBLE);
                voucherView.setVoucher(voucherPath);
            } else {
                voucherView.setVisibility(View.GONE);
            }


            // Arrows and time text are refreshed before the text fitting below, in the same order
            // the payload path uses for time.
            handleLeftAndRightArrow(info);

            handleTimeAndCount(giftPkgInfo, info.endTime);


            // Each text view's paint size is reset to its base value before TvUtil.autoFitText, so
            // each fit starts from the same size whatever an earlier bind of this recycled holder
            // left behind.
            tv_gift_pkg_chain_name.getPaint().setTextSize(KGGiftStore.realSizeF(30));
            TvUtil.autoFitText(tv_gift_pkg_chain_name, info.name, tv_gift_pkg_chain_name.getLayoutParams().width, tv_gift_pkg_chain_name.getLayoutParams().height);


            tv_price.getPaint().setTextSize(KGGiftStore.realSizeF(30));
            // Free packages show the free() text in place of the formatted price.
            CharSequence pc = giftPkgInfo.isFree() ? giftPkgInfo.free() : giftPkgInfo.priceSpanned();
            TvUtil.autoFitHtml(tv_price, pc, tv_price.getLayoutParams().width, tv_price.getLayoutParams().height);


            // 折扣
            {
                // The discount is shown as a percentage, e.g. discount 30 gives "30%"; the shadow
                // then copies the size chosen for tv_discount so both match.
                String discount = giftPkgInfo.discount + "%";
                tv_discount.getPaint().setTextSize(KGGiftStore.realSizeF(35));
                TvUtil.autoFitText(tv_discount, discount, tv_discount.getLayoutParams().width, tv_discount.getLayoutParams().height);
                tv_discount_shadow.getPaint().setTextSize(tv_discount.getTextSize());
                tv_discount_shadow.setText(discount);
            }


            // 金币
            {
                tv_gold.getPaint().setTextSize(KGGiftStore.realSizeF(50));
                CharSequence t = UIUtil.getText(tv_gold.getContext(), R.string.kg_gift_store__gold);
                // The gold text combines the localized gold string with " +" and the package's
                // gold amount through Util.formatGold; the shadow gets the same string and fitted
                // size.
                String goldText = Util.formatGold(giftPkgInfo.gold, t + " +");
                TvUtil.autoFitText(tv_gold, goldText, tv_gold.getLayoutParams().width, tv_gold.getLayoutParams().height);
                tv_gold_shadow.getPaint().setTextSize(tv_gold.getTextSize());
                tv_gold_shadow.setText(goldText);
            }
            // 赠送
            {
                tv_bonus.getPaint().setTextSize(KGGiftStore.realSizeF(20));
                TvUtil.autoFitText(
                        tv_bonus,
                        giftPkgInfo.bonusGold(),
                        tv_bonus.getLayoutParams().width,
                        tv_bonus.getLayoutParams().height);
            }



            // An empty label hides both the icon and its text; otherwise both are shown.
            if (TextUtils.isEmpty(info.label)) {
                if (iv_label_icon.getVisibility() == View.VISIBLE) {
                    iv_label_icon.setVisibility(View.INVISIBLE);
                }
                tv_label.setVisibility(View.INVISIBLE);
            } else {
                // tv_label is toggled only together with the icon, which assumes the two never get
                // out of step.
                if (iv_label_icon.getVisibility() != View.VISIBLE) {
                    iv_label_icon.setVisibility(View.VISIBLE);
                    tv_label.setVisibility(View.VISIBLE);
                }

                // The icon is loaded on every bind, since the recycled holder may show another
                // chain's label.
                ImgLoader.load(ImgToUrl.keyToUrl(info.bigLabel()))
                        .setCustomKey(info.bigLabel())
                        .error("android_asset://kg-gift-store/sdk__big_label.png")
                        .size(iv_label_icon.getLayoutParams().width,
                                iv_label_icon.getLayoutParams().height)
                        .into(iv_label_icon);



                // The label is fitted to 65 units rather than the full 94-unit square.
                tv_label.getPaint().setTextSize(KGGiftStore.realSizeF(22));
                TvUtil.autoFitText(tv_label, info.label, KGGiftStore.realSize(65),
                        tv_label.getLayoutParams().height);
            }


            // Each remote image uses its key as the cache key and falls back to a bundled asset if
            // loading fails.
            String key = info.bigBg();
            ImgLoader.load(ImgToUrl.keyToUrl(key))
                    .setCustomKey(key)
                    .error("android_asset://kg-gift-store/sdk__big_gift_pkg_bg.png")
                    .size(iv_bg.getLayoutParams().width, iv_bg.getLayoutParams().height)
                    .into(iv_bg);


                // The discount tag also uses the bundled asset as its placeholder, so the badge
                // shows the default art while the remote image loads.
                key = info.bigDiscountTag();
                ImgLoader.load(ImgToUrl.keyToUrl(key))
                        .setCustomKey(key)
                        .error("android_asset://kg-gift-store/sdk__big_discount_bg.png")
                        .placeholder("android_asset://kg-gift-store/sdk__big_discount_bg.png")
                        .size(iv_discount.getLayoutParams().width,
                                iv_discount.getLayoutParams().height)
                        .into(iv_discount);

            // The banner is loaded as a GIF and passes through transformBanner before display.
            key = info.bigBanner();
            ImgLoader.load(ImgToUrl.keyToUrl(key))
                    .setCustomKey(key)
                    .asGif()
                    .error("android_asset://kg-gift-store/sdk__def_big_banner.png")
                    .size(iv_banner.getLayoutParams().width, iv_banner.getLayoutParams().height)
                    .transformBitmap(transformBanner)
                    .into(iv_banner);



            // The list is refilled from the current package and fully refreshed on every front
            // bind.
            adapter.updateAllData(giftPkgInfo.giftPkgItemInfos);
            adapter.notifyDataSetChanged();
        } else {
            // showDesc creates iv_desc_back if needed, so the next line cannot meet a null
            // reference.
            showDesc(info.desc);
            iv_desc_back.setVisibility(View.VISIBLE);
            if (iv_banner.getVisibility() == View.VISIBLE) {
                iv_banner.setVisibility(View.INVISIBLE);
            }
        }

    }


    /**
     * Rebuilds the text under the price button from the remaining time and the package's times
     * hint, and hides the view when both parts are empty.
     */
    private void handleTimeAndCount(GiftPkgInfo info, long endTime) {


        long currentTimeStamp = KGGiftStore.get().getConfig().currentTimeStamp;


        timeAndCount.setLength(0);
        // An endTime of zero or below, or one already passed according to the config's
        // currentTimeStamp, adds no countdown; otherwise the remaining milliseconds become whole
        // seconds, e.g. 90,500 ms left gives 90.
        if (endTime > 0 && endTime > currentTimeStamp) {
            int seconds = (int)((endTime - currentTimeStamp) / 1000);
            Util.conversion(timeAndCount, seconds, 7);
            // The separating space is added only if conversion wrote something, so a count-only
            // text has no leading blank.
            if (timeAndCount.length() > 0) {
                timeAndCount.append(' ');
            }
        }

        // A negative times value adds no hint.
        if (info.times >= 0) {
            timeAndCount.append(info.timesHint());
        }


        if (timeAndCount.length() > 0) {
            if (tv_time_and_count.getVisibility() != View.VISIBLE) {
                tv_time_and_count.setVisibility(View.VISIBLE);
            }

            ViewGroup.LayoutParams params = tv_time_and_count.getLayoutParams();
            tv_time_and_count.getPaint().setTextSize(KGGiftStore.realSizeF(23));
            TvUtil.autoFitText(tv_time_and_count, timeAndCount.toString(), params.width, params.height);
        } else {
            if (tv_time_and_count.getVisibility() == View.VISIBLE) {
                tv_time_and_count.setVisibility(View.INVISIBLE);
            }
        }
    }



    /**
     * With isPageTurn 0 both arrows are hidden. Otherwise the left arrow shows for index > 0 and
     * the right for index < size − 1; with three packages, index 0 shows only the right arrow, 1
     * shows both and 2 only the left.
     */
    private void handleLeftAndRightArrow(GiftPkgChainInfo info) {
        if (info.isPageTurn == 0) {
            if (iv_left_arrow.getVisibility() == View.VISIBLE) {
                iv_left_arrow.setVisibility(View.INVISIBLE);
            }
            if (iv_right_arrow.getVisibility() == View.VISIBLE) {
                iv_right_arrow.setVisibility(View.INVISIBLE);
            }
        } else {
            String path = "android_asset://kg-gift-store/sdk__left_arrow_2.png";
            if (info.curGiftPkgIndex == 0) {
                if (iv_left_arrow.getVisibility() == View.VISIBLE) {
                    iv_left_arrow.setVisibility(View.INVISIBLE);
                }
            } else if (info.curGiftPkgIndex > 0) {
                if (iv_left_arrow.getVisibility() != View.VISIBLE) {
                    iv_left_arrow.setVisibility(View.VISIBLE);

                    // The arrow image is loaded only the first time the view has no drawable, so
                    // later shows reuse it.
                    if (iv_left_arrow.getDrawable() == null) {
                        ImgLoader.load(path).into(iv_left_arrow);
                    }
                }
            }

            path = "android_asset://kg-gift-store/sdk__right_arrow_2.png";
            if (info.curGiftPkgIndex < info.giftPkgInfos.size() - 1) {
                if (iv_right_arrow.getVisibility() != View.VISIBLE) {
                    iv_right_arrow.setVisibility(View.VISIBLE);

                    if (iv_right_arrow.getDrawable() == null) {
                        ImgLoader.load(path).into(iv_right_arrow);
                    }
                }
            } else {
                if (iv_right_arrow.getVisibility() == View.VISIBLE) {
                    iv_right_arrow.setVisibility(View.INVISIBLE);
                }
            }
        }
    }


    /**
     * Partial bind for payloads: "desc" flips between faces with a fade, "update_time" refreshes
     * only the countdown, and any other payload changes nothing.
     */
    void bindHolder(GiftPkgChainInfo info, Object o) {

        if ("desc".equals(o)) {
            if (info.isFront) {

                if (iv_banner.getVisibility() != View.VISIBLE) {
                    iv_banner.setVisibility(View.VISIBLE);
                }

                if (iv_desc_back != null && iv_desc_back.getVisibility() == View.VISIBLE) {
                    iv_desc_back.setVisibility(View.INVISIBLE);
                }

                // Restores the label icon that showDesc hid, but only when the chain has a label.
                if (!TextUtils.isEmpty(info.label) && iv_label_icon.getVisibility() != View.VISIBLE) {
                    iv_label_icon.setVisibility(View.VISIBLE);
                    tv_label.setVisibility(View.VISIBLE);
                }

                // The description is set INVISIBLE and given a 200 ms fade-out; fill-after is off,
                // so nothing of it is kept once the fade ends.
                if (tv_desc != null && tv_desc.getVisibility() == View.VISIBLE) {
                    tv_desc.setVisibility(View.INVISIBLE);
                    AlphaAnimation desc_alpha = new AlphaAnimation(1F, 0f);
                    desc_alpha.setDuration(200);
                    desc_alpha.setRepeatCount(0);
                    desc_alpha.setFillAfter(false);
                    tv_desc.setAnimation(desc_alpha);
                }

            } else {
                // The description fades in over 200 ms while the banner stays beneath it; only
                // when the fade ends is the back button shown and the banner hidden.
                showDesc(info.desc);
                AlphaAnimation desc_alpha = new AlphaAnimation(0f, 1F);
                desc_alpha.setDuration(200);
                desc_alpha.setRepeatCount(0);
                desc_alpha.setFillAfter(false);
                tv_desc.setAnimation(desc_alpha);
                desc_alpha.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        iv_desc_back.setVisibility(View.VISIBLE);
                        if (iv_banner.getVisibility() == View.VISIBLE) {
                            iv_banner.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        } else if ("update_time".equals(o)) {

            // The countdown is recomputed for the chain's current package, using the same index
            // rule as the full bind.
            GiftPkgInfo info1 = info.giftPkgInfos.get(info.curGiftPkgIndex);

            handleTimeAndCount(info1, info.endTime);
        }
    }
}
