/*
 * Builds, in code, a two-pane role picker over a translucent backdrop. The left pane shows the app
 * icon, the account name and a switch-account button. The right pane shows a vertical role list, a
 * switch-role button and hidden empty and network-error panels. setUserData fills the left pane,
 * shows a loading view and asks RoleManagementApi for the roles. Its callback chooses which of the
 * list, the empty panel or the error panel is visible, and hands the adapter the list with the
 * logged role first. Confirming a role or pressing back reports to the OnSwitchRoleListener and
 * closes the view.
 */
package com.obterex.sdk.role_management.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.utils.AppUtils;
import com.fun.sdk.base.utils.FunResUtil;
import com.fun.sdk.base.utils.FunTvUtil;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.role_management.adapter.RoleAdapter;
import com.obterex.sdk.role_management.api.RoleManagementApi;
import com.obterex.sdk.role_management.bean.FPUser;
import com.obterex.sdk.role_management.bean.RoleData;
import com.obterex.sdk.role_management.interfaces.FPClickListener;
import com.obterex.sdk.role_management.interfaces.OnSwitchRoleListener;

import java.util.ArrayList;
import java.util.List;

import kg.sdk.obterex_account.role.res.Version;

/**
 * setUserData and both listener setters dereference views and the adapter created in initView, so
 * they assume initView has already run.
 */
public class RoleListViewImpl extends RoleListView {


    /**
     * Receives the account name in setUserData.
     */
    private TextView tvName;
    /**
     * Confirms the adapter's current selection; it is hidden whenever the fetch fails or returns
     * no roles.
     */
    private TextView btnSwitch;
    /**
     * Its click handler is installed only through setOnClickListener, so it does nothing until
     * that is called.
     */
    private TextView btnSwitchAccount;
    /**
     * Holds both the displayed roles and the user's current selection, which btnSwitch reads on
     * click.
     */
    private RoleAdapter roleAdapter;

    private ImageView ivHead;

    /**
     * Shown in place of the list when the fetch succeeds with no roles.
     */
    private EmptyView emptyView;

    /**
     * Shown when the fetch returns a non-zero code; setUserData gives it a retry action.
     */
    private NetWorkErrView netWorkErr;


    /**
     * May stay null; every use checks it first, and the view still closes without it.
     */
    private OnSwitchRoleListener switchRoleListener;

    public RoleListViewImpl(Context context) {
        super(context);
        Version.print();
    }

    @Override
    protected void initView() {
        final Context context = getContext();

        // A full-screen backdrop; the colour string carries an alpha byte, so the content behind
        // stays partly visible where the panes do not cover it.
        ImageView bgView = new ImageView(context);
        bgView.setScaleType(ImageView.ScaleType.FIT_START);
        LayoutParams bgParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Start/end rules and margins exist only from API 17 (JELLY_BEAN_MR1); older devices fall
        // back to left/right, and the same split recurs below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            bgParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        } else {
            bgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        bgView.setBackgroundColor(Color.parseColor("#90000000"));
        addView(bgView, bgParams);


        RelativeLayout rightLayout = new RelativeLayout(context);
        rightLayout.setId(FunResUtil.generateViewId());
        // The panes take two thirds and 23% of the screen width, e.g. 1920 px gives 1280 and 441
        // (0.23 × 1920 = 441.6, truncated). That leaves a 199 px strip of backdrop at the start
        // edge.
        int rightWidth = scWidth() * 2 / 3;
        int leftWidth = (int) (scWidth() * 0.23);
        LayoutParams r_params = new LayoutParams(rightWidth, LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            r_params.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            r_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        addView(rightLayout, r_params);
        rightLayout.setBackgroundColor(Color.parseColor("#F2F2F2"));

        RelativeLayout leftLayout = new RelativeLayout(context);
        leftLayout.setId(FunResUtil.generateViewId());
        LayoutParams l_params = new LayoutParams(leftWidth, LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Anchors the left pane to the right pane's start edge, which is why the right pane
            // gets a generated id first.
            l_params.addRule(RelativeLayout.START_OF, rightLayout.getId());
        } else {
            l_params.addRule(RelativeLayout.LEFT_OF, rightLayout.getId());
        }
        addView(leftLayout, l_params);
        leftLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

        // The back arrow is placed START_OF the left pane, so it sits in the uncovered strip.
        // Tapping it closes the view before reporting onCancel.
        ImageView ivBack = new ImageView(context);
        LayoutParams backParams = new LayoutParams(realSize(36), realSize(35));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            backParams.addRule(RelativeLayout.START_OF, leftLayout.getId());
            backParams.setMarginEnd(realSize(17));
        } else {
            backParams.addRule(RelativeLayout.LEFT_OF, leftLayout.getId());
            backParams.rightMargin = realSize(17);
        }
        backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        backParams.topMargin = realSize(21);
        addView(ivBack, backParams);
        ImgLoader.load("android_asset://role-management/fp_role_management__back.png").asDrawable().into(ivBack);
        ivBack.setOnClickListener(v -> {
            closeCurrentView();
            if (switchRoleListener != null) {
                switchRoleListener.onCancel();
            }
        });
        // Hands the arrow to the base class, which receives it only here.
        setBackButton(ivBack);


        ivHead = new ImageView(context);
        ivHead.setId(FunResUtil.generateViewId());
        LayoutParams headParams = new LayoutParams(realSize(162), realSize(162));
        headParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        headParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        headParams.topMargin = realSize(57);
        leftLayout.addView(ivHead, headParams);


        // A horizontal row under the avatar: a small badge followed by the account name, centred
        // as a group.
        LinearLayout layoutName = new LinearLayout(context);
        layoutName.setId(FunResUtil.generateViewId());
        layoutName.setOrientation(LinearLayout.HORIZONTAL);
        layoutName.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, realSize(40));
        layoutParams.addRule(RelativeLayout.BELOW, ivHead.getId());
        layoutParams.topMargin = realSize(10);
        leftLayout.addView(layoutName, layoutParams);

        TextView tvAccountId = new TextView(context);
        tvAccountId.setTextColor(Color.WHITE);
        tvAccountId.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(23));
        tvAccountId.setTypeface(Typeface.DEFAULT_BOLD);
        tvAccountId.setGravity(Gravity.CENTER);
        tvAccountId.setBackgroundResource(FunResUtil.getDrawable("fp_role_management__role_black_bg"));
        tvAccountId.setText(FunResUtil.getString("fp_role_management__account_id"));
        LayoutParams lp = new LayoutParams(realSize(34), realSize(34));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutName.addView(tvAccountId, lp);


        tvName = new TextView(context);
        tvName.setId(FunResUtil.generateViewId());
        tvName.setTextColor(Color.parseColor("#333333"));
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26));
        tvName.setTypeface(Typeface.DEFAULT_BOLD);
        tvName.setGravity(Gravity.CENTER);
        LayoutParams tvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tvParams.setMarginStart(realSize(7));
        } else {
            tvParams.leftMargin = realSize(7);
        }
        layoutName.addView(tvName, tvParams);


        // The second BELOW rule and topMargin replace the earlier ones, so the button ends up 16
        // scaled units below the name row.
        btnSwitchAccount = new TextView(context);
        LayoutParams btnParams = new LayoutParams(realSize(149), realSize(49));
        btnParams.addRule(RelativeLayout.BELOW, tvName.getId());
        btnParams.topMargin = realSize(20);
        btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btnParams.addRule(RelativeLayout.BELOW, layoutName.getId());
        btnParams.topMargin = realSize(16);
        btnSwitchAccount.setTextColor(Color.parseColor("#C3C3C3"));
        btnSwitchAccount.setGravity(Gravity.CENTER);
        leftLayout.addView(btnSwitchAccount, btnParams);
        btnSwitchAccount.setBackgroundResource(FunResUtil.getDrawable("fp_role_management__role_gray_btn"));
        // The label is fitted into the button's scaled 149 × 49 box rather than given a fixed text
        // size.
        FunTvUtil.autoFitMoreLine(btnSwitchAccount, FunResUtil.getString("fp_role_management__switch_account"), btnParams.width, btnParams.height);

        RecyclerView recyclerView = new RecyclerView(context);
        // The adapter is built with the SDK's activity, not with this view's context.
        roleAdapter = new RoleAdapter(FunSdk.getActivity());
        recyclerView.setAdapter(roleAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setId(FunResUtil.generateViewId());
        LayoutParams recyclerViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        recyclerViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        final int pad = realSize(24);
        recyclerViewParams.setMargins(pad, pad, pad, pad);
        rightLayout.addView(recyclerView, recyclerViewParams);


        btnSwitch = new TextView(context);
        btnSwitch.setId(FunResUtil.generateViewId());
        btnSwitch.setTextColor(Color.parseColor("#FFF6E9"));
        btnSwitch.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(23));
        btnSwitch.setGravity(Gravity.CENTER);
        btnSwitch.setPadding(realSize(10), 0, realSize(10), 0);
        // A 270 × 90 scaled button pinned 49 units above the bottom of the right pane. It uses the
        // same text fitting as the switch-account button.
        LayoutParams bottomBtnParams = new LayoutParams(realSize(270), realSize(90));
        bottomBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomBtnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomBtnParams.bottomMargin = realSize(49);
        rightLayout.addView(btnSwitch, bottomBtnParams);
        FunTvUtil.autoFitMoreLine(btnSwitch, FunResUtil.getString("fp_role_management__switch_role"), bottomBtnParams.width, bottomBtnParams.height);

        // With no selection the tap is ignored and the view stays open. Otherwise the selected
        // role's fpid is reported and the view closes, with or without a listener.
        btnSwitch.setOnClickListener(v -> {
            if (roleAdapter.getSelectRole() == null) {//没有选择角色
                return;
            }
            if (switchRoleListener != null) {
                RoleData role = roleAdapter.getSelectRole();
                switchRoleListener.onSwitchRole(role.getFpid());
            }
            closeCurrentView();
        });
        ImgLoader.load("android_asset://role-management/fp_role_management__switch_role.png")
                .asDrawable().into(btnSwitch);


        // Both panels start GONE and are centred over the list. Each copies its own factory-made
        // layout params and adds the centring rule.
        emptyView = EmptyView.showEmpty(context, getSizeAdapter());
        emptyView.setVisibility(View.GONE);
        LayoutParams emptyParam = new LayoutParams(emptyView.getLayoutParams());
        emptyParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        rightLayout.addView(emptyView, emptyParam);

        // The retry action is null here; setUserData replaces it once a user is known.
        netWorkErr = NetWorkErrView.showNetWorkErr(context, getSizeAdapter(), null);
        netWorkErr.setVisibility(View.GONE);
        LayoutParams netErrParams = new LayoutParams(netWorkErr.getLayoutParams());
        netErrParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rightLayout.addView(netWorkErr, netErrParams);

    }


    @Override
    public void setUserData(FPUser user) {
        tvName.setText(user.getAccountName());
        if (roleAdapter != null) {
            roleAdapter.setFpid(user.getLoggedRoleId());
        }

        // Retrying re-runs this whole method with the same user, including the icon and a fresh
        // fetch.
        netWorkErr.setRun(() -> {
            setUserData(user);
        });

        // Uses a circular crop of the launcher bitmap when one is available, otherwise the plain
        // app icon drawable.
        Bitmap bitMap = AppUtils.getIconBitMap(getContext());
        if (bitMap != null) {
            RoundedBitmapDrawable icon = RoundedBitmapDrawableFactory.create(FunSdk.getActivity().getResources(), bitMap);
            icon.setCircular(true);
            ivHead.setImageDrawable(icon);
        } else {
            ivHead.setImageDrawable(AppUtils.getIcon(getContext()));
        }

        // The loading view is shown through post, so it appears on a later pass of this view's
        // message queue. The API callback dismisses it.
        post(() -> {
            FPLoadingView.showView();
        });
        RoleManagementApi.getRoleList(user, (code, msg, data) -> {
            FPLoadingView.dismissView();
            // A code of 0 means success. Any other code shows the error panel and clears the list.
            if (code == 0) {
                if (!data.isEmpty()) {
                    btnSwitch.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    netWorkErr.setVisibility(View.GONE);
                    // Moves the logged role to the front. For example, roles with fpids [7, 9, 3]
                    // and logged id 9 become [9, 7, 3]; with no match the order is unchanged. The
                    // break right after remove stops the for-each before its iterator sees the
                    // modified list.
                    List<RoleData> list = new ArrayList<>();
                    for (RoleData dt : data) {
                        if (dt.getFpid() == user.getLoggedRoleId()) {
                            list.add(dt);
                            data.remove(dt);
                            break;
                        }
                    }
                    list.addAll(data);
                    updateRoleList(list);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    netWorkErr.setVisibility(View.GONE);
                    btnSwitch.setVisibility(View.GONE);
                    updateRoleList(new ArrayList<>());
                }
            } else {
                netWorkErr.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                btnSwitch.setVisibility(View.GONE);
                updateRoleList(new ArrayList<>());
            }
        });
    }

    @Override
    protected void updateRoleList(List<RoleData> data) {
        roleAdapter.updateList(data);
    }


    @Override
    public RoleListView setOnClickListener(FPClickListener<RoleListView> listener) {
        btnSwitchAccount.setOnClickListener(view -> {
            listener.onClick(RoleListViewImpl.this, view);
        });
        return this;
    }

    @Override
    public RoleListView setOnSwitchRoleListener(OnSwitchRoleListener listener) {
        switchRoleListener = listener;
        return this;
    }


}
