/*
 * Draws one tappable role card in a role list, laid out with RelativeLayout rules sized from a
 * 1332 by 750 design. The constructor places a hidden selection badge, a circular avatar, the role
 * name, the last login time and a level/server line. setData binds a RoleData to those views,
 * installs the click handler and then calls updateBack. updateBack shows the badge and selected
 * state only when the bound role equals the chosen one. It reads the role stored by setData, so
 * setData must run first; later calls to updateBack alone refresh the selection mark.
 */
package com.obterex.sdk.role_management.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.utils.AppUtils;
import com.fun.sdk.base.utils.FunResUtil;
import com.fun.sdk.base.utils.FunStrUtil;
import com.fun.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.img_loader.Request;
import com.obterex.sdk.img_loader.interfaces.ITransformDrawable;
import com.obterex.sdk.role_management.FunRole;
import com.obterex.sdk.role_management.bean.RoleData;

/**
 * 角色信息条目
 */
public class RoleItemView extends FunViewGroup<RoleItemView> {
    /**
     * Called with this card's role when the card is tapped. It is captured once in the
     * constructor.
     */
    private OnRoleClickListener roleClickListener;
    /**
     * Holds the role bound by the latest setData. updateBack compares against it with equals, and
     * it stays null until setData runs.
     */
    private RoleData currentRole;
    private final ImageView ivHead;
    private final ImageView ivSelect;
    private final TextView tvName;
    private final TextView tvLoginTime;
    private final TextView tvDetail;

    public RoleItemView(Context context, OnRoleClickListener roleClickListener) {
        super(context);
        setGroupAndViewId(FunRole.VIEW_GROUP, RoleItemView.class.getName());

        /* 界面为标准尺寸进行设计 */
        setAxureSize(1332, 750);
        this.roleClickListener = roleClickListener;
        // All sizes are design units passed through realSize. The card is 121 units tall, with 5
        // units of margin above and below.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, realSize(121));
        layoutParams.setMargins(0, realSize(5), 0, realSize(5));
        setLayoutParams(layoutParams);

        int textSize = realSize(20);
        int heightSize = realSize(30);
        /* 左上角选中状态图标 */
        ivSelect = new ImageView(context);
        RelativeLayout.LayoutParams layoutParamsSelect = new RelativeLayout.LayoutParams(realSize(18), realSize(18));
        // Start/end rules and setMarginStart exist only from API 17, so older devices fall back to
        // left/right rules, which ignore right-to-left layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // >= 4.2
            layoutParamsSelect.addRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParamsSelect.setMarginStart(realSize(7));
        } else {
            layoutParamsSelect.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParamsSelect.leftMargin = realSize(7);
        }
        layoutParamsSelect.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParamsSelect.topMargin = realSize(7);
        addView(ivSelect, layoutParamsSelect);
        // Hidden by default; only updateBack makes it visible, and only for the selected role.
        ivSelect.setVisibility(View.GONE);
        ImgLoader.load("android_asset://role-management/fp_role_management__select_icon.png").into(ivSelect);

        /* 角色头像 */
        ivHead = new ImageView(context);
        // Generated ids let the name, time and detail views anchor to ivHead and tvName through
        // RelativeLayout rules, which refer to siblings by id.
        ivHead.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams layoutParamsIvHead = new RelativeLayout.LayoutParams(realSize(80), realSize(80));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // >= 4.2
            layoutParamsIvHead.addRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParamsIvHead.setMarginStart(realSize(20));
        } else {
            layoutParamsIvHead.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParamsIvHead.leftMargin = realSize(20);
        }
        layoutParamsIvHead.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(ivHead, layoutParamsIvHead);

        /* 角色名字 */
        tvName = new TextView(context);
        tvName.setId(FunResUtil.generateViewId());
        // The size is given in raw pixels because realSizeF already scales the 24-unit design
        // size, so no sp scaling is added.
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(24));
        tvName.setTextColor(Color.parseColor("#333333"));
        tvName.setTypeface(Typeface.DEFAULT_BOLD);
        tvName.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams layoutParamsTvTitle = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, heightSize);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // >= 4.2
            layoutParamsTvTitle.addRule(RelativeLayout.END_OF, ivHead.getId());
            layoutParamsTvTitle.setMarginStart(realSize(16));
        } else {
            layoutParamsTvTitle.addRule(RelativeLayout.RIGHT_OF, ivHead.getId());
            layoutParamsTvTitle.leftMargin = realSize(16);
        }
        // The name sits 27 units from the top; the detail line mirrors it 27 units from the bottom
        // of the 121-unit card.
        layoutParamsTvTitle.topMargin = realSize(27);
        addView(tvName, layoutParamsTvTitle);

        /* 最后登陆时间 */
        tvLoginTime = new TextView(context);
        tvLoginTime.setId(FunResUtil.generateViewId());
        tvLoginTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvLoginTime.setTextColor(Color.parseColor("#666666"));
        tvLoginTime.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams layoutParamsTvTime = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, heightSize);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // >= 4.2
            layoutParamsTvTime.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParamsTvTime.setMarginEnd(realSize(17));
        } else {
            layoutParamsTvTime.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParamsTvTime.rightMargin = realSize(17);
        }
        // Login time is pinned to the right edge but shares the name's top. Both have the same
        // 30-unit height and vertical centring, so their text lines up.
        layoutParamsTvTime.addRule(RelativeLayout.ALIGN_TOP, tvName.getId());
        addView(tvLoginTime, layoutParamsTvTime);

        /* 底部详情 */
        tvDetail = new TextView(context);
        tvDetail.setId(FunResUtil.generateViewId());
        tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvDetail.setTextColor(Color.parseColor("#666666"));
        RelativeLayout.LayoutParams layoutParamsTvDetail = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // >= 4.2
            layoutParamsTvDetail.addRule(RelativeLayout.ALIGN_START, tvName.getId());
        } else {
            layoutParamsTvDetail.addRule(RelativeLayout.ALIGN_LEFT, tvName.getId());
        }
        layoutParamsTvDetail.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParamsTvDetail.bottomMargin = realSize(27);
        addView(tvDetail, layoutParamsTvDetail);

        this.setBackgroundResource(FunResUtil.getDrawable("fp_role_management__role_card"));
    }

    public interface OnRoleClickListener {
        void onRoleClick(RoleData role);
    }

    /**
     * role must be non-null because its avatar is read at once. nowRole is only passed on to
     * updateBack for the equals comparison.
     */
    public void setData(RoleData role, RoleData nowRole) {
        this.currentRole = role;

        // With no avatar URL, this falls back to the app icon: circular when a bitmap can be
        // obtained, otherwise the icon drawable as it is.
        if (TextUtils.isEmpty(role.getAvatar())) {
            Bitmap bitmap = AppUtils.getIconBitMap(getContext());
            if (bitmap != null) {
                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(FunSdk.getActivity().getResources(), bitmap);
                roundedDrawable.setCircular(true);
                ivHead.setImageDrawable(roundedDrawable);
            } else {
                ivHead.setImageDrawable(AppUtils.getIcon(getContext()));
            }
        } else {
            // A remote avatar is loaded through ImgLoader into ivHead and cropped to a circle by
            // this transform, using resources from FunSdk's Activity.
            ImgLoader.load(role.getAvatar()).transformDrawable(new ITransformDrawable() {
                @Override
                public Drawable transform(Request request, Bitmap bitmap) {
                    RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(FunSdk.getActivity().getResources(), bitmap);
                    roundedDrawable.setCircular(true);
                    return roundedDrawable;
                }

                @Override
                public String getKey(Request request) {
                    return null;
                }

                @Override
                public boolean isCreateBitmap() {
                    return false;
                }
            })
                    .asDrawable()
                    .into(ivHead);
        }
        tvName.setText(role.getRole_name());
        // lastLogin is in seconds. getTime turns it into month-day-time text, which is inserted
        // into the localised login-time string.
        tvLoginTime.setText(FunStrUtil.format(FunResUtil.getString("fp_role_management__login_time"), getTime(role.getLastLogin())));
        // Level and server texts are formatted separately and joined with four spaces into one
        // line.
        String str = FunStrUtil.format(FunResUtil.getString("fp_role_management__level"), role.getLevel()) + "    " +
                FunStrUtil.format(FunResUtil.getString("fp_role_management__server"), role.getServer_name());
        tvDetail.setText(str);
        // Each call replaces the previous click handler, so a reused card reports the role it was
        // last bound to.
        this.setOnClickListener(v -> roleClickListener.onRoleClick(role));

        updateBack(nowRole);
    }

    public void updateBack(RoleData nowRole) {
        // The view's selected state is set together with the badge, so a state-dependent
        // background can follow the choice.
        if (currentRole.equals(nowRole)) {
            ivSelect.setVisibility(View.VISIBLE);
            setSelected(true);
        } else {
            ivSelect.setVisibility(View.GONE);
            setSelected(false);
        }
    }

    private static String getTime(long lastLogin) {
        // Seconds are scaled to milliseconds first, e.g. 1700000000 becomes 1700000000000. The
        // text is shown in the device's default time zone, and the pattern leaves out the year.
        return DateFormat.format("MM-dd HH:mm:ss", lastLogin * 1000).toString();
    }
}
