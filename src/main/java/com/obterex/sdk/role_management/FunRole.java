/*
 * Holds the role server settings and opens the role picker. init stores the Config that getConfig
 * later gives to RoleManagementApi for its requests. showRoleManager builds a RoleListViewImpl on
 * the UI thread and shows it through FunViewManager. It maps the view's events onto the caller's
 * OnRoleCallback: a switch-account tap, a chosen role reported with the user passed in, or a
 * cancel.
 */
package com.obterex.sdk.role_management;

import android.app.Activity;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.utils.FunViewManager;
import com.obterex.sdk.role_management.bean.Config;
import com.obterex.sdk.role_management.bean.FPUser;
import com.obterex.sdk.role_management.interfaces.OnRoleCallback;
import com.obterex.sdk.role_management.interfaces.OnSwitchRoleListener;
import com.obterex.sdk.role_management.view.RoleListViewImpl;
import com.lorlabex.tools.KGLog;

/**
 * Role management: the picker of the roles (fpids) an account of the user center has in the game.
 * The picker reports the role chosen, a wish to switch account, or its closing.
 */
public class FunRole {
    /** The view group of the role views. */
    public static String VIEW_GROUP = "fp_role_management";
    private static final FunRole instance = new FunRole();
    /**
     * Starts as an empty Config, so before init every server setting reads null.
     */
    private Config config = new Config();

    public static FunRole getInstance() {
        return instance;
    }

    public void init(Activity activity, Config config) {
        this.config = config;
        // A null activity keeps whichever activity FunSdk already holds.
        if (activity != null) {
            FunSdk.setActivity(activity);
        }
        KGLog.i("sdk-log-account", "[FunRole|init] server: ", config.getServerUrl());
    }

    public Config getConfig() {
        return config;
    }

    public void showRoleManager(Activity activity, FPUser user, OnRoleCallback callback) {
        if (activity != null) {
            FunSdk.setActivity(activity);
        }
        // The view is built and shown on the UI thread, so the callback methods also run there.
        FunSdk.getActivity().runOnUiThread(() -> {
            RoleListViewImpl view = new RoleListViewImpl(FunSdk.getActivity());
            view.setOnClickListener((source, v) -> {
                // The picker closes before the callback hears of the switch, so it is gone before
                // the caller opens another login.
                source.closeCurrentView();
                callback.onSwitchAccount();
            }).setOnSwitchRoleListener(new OnSwitchRoleListener() {
                @Override
                public void onSwitchRole(long fpid) {
                    // The user given to showRoleManager goes back with the fpid, so the caller
                    // knows which account the role belongs to.
                    callback.onSwitchRole(fpid, user);
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }
            });
            FunViewManager.showView(view);
            view.setUserData(user);
        });
    }
}
