/*
 * Abstract base of the role picker view. Its constructor files the view under FunRole.VIEW_GROUP,
 * sets a 1332 x 750 design size, makes it cancelable, and then calls initView. Because Java runs
 * subclass field initializers after the super constructor, those fields are not yet set while
 * initView runs.
 */
package com.obterex.sdk.role_management.view;

import android.content.Context;

import com.fun.sdk.base.utils.FunSizeAdapter;
import com.fun.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.role_management.FunRole;
import com.obterex.sdk.role_management.bean.FPUser;
import com.obterex.sdk.role_management.bean.RoleData;
import com.obterex.sdk.role_management.interfaces.FPClickListener;
import com.obterex.sdk.role_management.interfaces.OnSwitchRoleListener;

import java.util.List;

/** The role picker's frame: sizes on a 1332 x 750 design canvas; back closes it as its back arrow does. */
public abstract class RoleListView extends FunViewGroup<RoleListView> {
    /**
     * Converts sizes from the 1332 x 750 design canvas into real pixels for subclasses.
     */
    private final FunSizeAdapter sizeAdapter = FunSizeAdapter.obtain(1332, 750);

    public RoleListView(Context context) {
        super(context);
        // The view id is the concrete subclass's name, so each subclass counts as a separate view
        // within the group.
        setGroupAndViewId(FunRole.VIEW_GROUP, getClass().getName());
        setAxureSize(1332, 750);
        setCancelable(true);
        initView();
    }

    protected abstract void initView();

    public abstract void setUserData(FPUser user);

    protected abstract void updateRoleList(List<RoleData> data);

    public abstract RoleListView setOnClickListener(FPClickListener<RoleListView> listener);

    public abstract RoleListView setOnSwitchRoleListener(OnSwitchRoleListener listener);

    /**
     * Screen width in real pixels, not design units.
     */
    protected int scWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    protected FunSizeAdapter getSizeAdapter() {
        return sizeAdapter;
    }
}
