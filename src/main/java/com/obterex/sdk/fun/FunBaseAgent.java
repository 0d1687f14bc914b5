/*
 * Connects FunSdk to the host SDK as a lazily created singleton. Each init call gives FunSdk the
 * activity, its application context and the log flag. Only the first successful call adds the
 * agent to ObterexSdk.enabledModules and registers it for FunSdk view lifecycle callbacks. Views
 * that FunSdk adds are wrapped in ViewImpl, handed to KGWindowManager and kept in nativeWindows,
 * so a later removal can find the matching wrapper. Activity lifecycle events and activity results
 * are passed on to FunSdk after the base class handles them.
 */
package com.obterex.sdk.fun;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.utils.FunChannelReader;
import com.fun.sdk.base.utils.FunViewManager;
import com.fun.sdk.base.widget.interfaces.IFunView;
import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexSdk;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.widget.INativeWindow;

import dw.sdk.fun_base_agent.Version;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FunBaseAgent
        extends BaseModule
        implements FunViewManager.ViewLifecycleCallback {

    private static FunBaseAgent instance;


    public static synchronized FunBaseAgent getInstance() {
        if (instance == null) {
            instance = new FunBaseAgent();
        }
        return instance;
    }

    private boolean isInit;

    public synchronized void init(Activity activity) {
        // A null activity returns before isInit is set, so a later call with a real activity can
        // still finish the registration.
        if (activity == null) {
            return;
        }
        // These three are applied on every call, even after registration, so FunSdk always holds
        // the most recently passed activity.
        FunSdk.setActivity(activity);
        FunSdk.setAppContext(activity.getApplicationContext());
        FunSdk.setLogEnable(ObterexSdk.sdkLog);
        if (this.isInit) {
            return;
        }
        this.isInit = true;
        try {
            // The flag is set before registering, so if registration throws the exception is
            // swallowed and the steps are not retried.
            ObterexSdk.enabledModules.put("fun_base", this);
            FunViewManager.registerViewLifecycleCallbacks(this);
        } catch (Exception ignored) {
        }
    }

    private FunBaseAgent() {
        // The list is created before init runs, so it already exists if FunSdk calls addView while
        // the callback is being registered.
        nativeWindows = new ArrayList<>();
        Version.print();
        if (!isInit) {
            // The constructor starts initialization with the current activity, so getInstance
            // alone is enough to set up FunSdk.
            init(KGTools.getActivity());
        }
    }

    private final List<ViewImpl> nativeWindows;

    @Override
    public void addView(IFunView funView) {
        if (funView == null) {
            return;
        }
        try {
            ViewImpl viewImpl = new ViewImpl(funView);
            // The wrapper is recorded here because KGWindowManager receives the wrapper, not the
            // FunSdk view, and removeView needs the same object to remove it.
            nativeWindows.add(viewImpl);
            KGWindowManager.add(viewImpl);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void removeView(IFunView funView) {
        if (funView == null) {
            return;
        }
        try {
            ViewImpl target = null;
            for (int i = 0; i < nativeWindows.size(); i++) {
                ViewImpl viewImpl = nativeWindows.get(i);
                // Wrappers are matched by object identity with the FunSdk view, and only the first
                // match is removed.
                if (viewImpl != null && viewImpl.view == funView) {
                    KGWindowManager.remove(viewImpl);
                    target = viewImpl;
                    break;
                }
            }
            if (target != null) {
                // The entry is taken out of the list after the loop, so the list is not changed
                // while it is being indexed.
                nativeWindows.remove(target);
            }
        } catch (Throwable ignored) {
        }
    }

    public static String getSubChannelCode() {
        // Initialization runs first, so FunSdk has an activity and context before the channel code
        // is read.
        getInstance().init(KGTools.getActivity());
        return FunChannelReader.getSubChannelCode();
    }

    /**
     * Adapts a FunSdk view to the window-manager interface. The getters pass through to the
     * wrapped view, setters do nothing, a back press closes the view, and isCanClear returns the
     * view's cancelable flag.
     */
    static class ViewImpl implements INativeWindow {
        private final IFunView view;

        public ViewImpl(IFunView view) {
            this.view = view;
        }

        @Override
        public boolean isBackPressedThrough() {
            return false;
        }

        @Override
        public void setBackPressedThrough(boolean backPressedThrough) {

        }

        @Override
        public View getRealView() {
            return view.viewImpl();
        }

        @Override
        public void setIsAddToWindowManager(boolean value) {

        }

        @Override
        public void onBackPressed() {
            view.closeCurrentView();
        }

        @Override
        public void closeCurrentWindow() {
            view.closeCurrentView();
        }

        @Override
        public void setOnCloseCurrentWindow(Runnable onCloseCurrentWindow) {

        }

        @Override
        public String getWindowGroup() {
            return view.getGroupId();
        }

        @Override
        public void setWindowGroup(String windowGroup) {

        }

        @Override
        public String getWindowIdentifier() {
            return view.getViewId();
        }

        @Override
        public void setWindowIdentifier(String windowIdentifier) {

        }

        @Override
        public void setWindowGroupAndId(String windowGroup, String windowIdentifier) {

        }

        @Override
        public boolean isCancelable() {
            return view.isCancelable();
        }

        @Override
        public void setCancelable(boolean cancelable) {

        }

        @Override
        public boolean isDetached() {
            return view.isDetached();
        }

        @Override
        public boolean isCanClear() {
            return view.isCancelable();
        }

        @Override
        public void setCanClear(boolean isCanClear) {

        }
    }

    @Override
    public void initialize(JSONObject initConfig) {
        // Only logs; the real setup happens in the constructor and in init.
        Log.d("[sdk-log]", "FunBaseAgent.initialize");
    }

    @Override
    public void onStart() {
        // Each lifecycle override runs the base module first and then passes the event on to
        // FunSdk.
        super.onStart();
        FunSdk.onStarted();
    }

    @Override
    public void onResume() {
        super.onResume();
        FunSdk.onResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        FunSdk.onPaused();
    }

    @Override
    public void onStop() {
        super.onStop();
        FunSdk.onStopped();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FunSdk.onDestroyed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FunSdk.onActivityResult(requestCode, resultCode, data);
    }
}
