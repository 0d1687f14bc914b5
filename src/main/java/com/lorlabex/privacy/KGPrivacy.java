/*
 * Singleton entry point for the privacy flows. It shows a local consent dialog, hands the CN,
 * global, account-delete and restore flows to internal helpers, and reports outcomes to one
 * PrivacyCallback as JSON built by getResult. initCallback must run before openLocalPrivacy, which
 * uses the callback directly. updatePrivacy builds the shared KGConfig that openPrivacyWeb reads.
 * getPrivacyData and setPrivacyStatus form a two-step handshake through gameUiCallback, and a flag
 * makes the orientation lock and unlock idempotent.
 */
package com.lorlabex.privacy;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.privacy.impl.view.KGLocalPrivacyPopView;
import com.lorlabex.privacy.util.PrivacyWebUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGScreenLock;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.callback.ICallback;

import kg.sdk.privacy.Version;

import org.json.JSONObject;

public class KGPrivacy {
    public static final String TAG = "[sdk-log-privacy]";

    /**
     * Created lazily by the first getInstance call; nothing in this class clears it.
     */
    private static KGPrivacy instance;

    /**
     * True between lockScreenOrientation and unlockScreenOrientation. It is set before the lock
     * attempt, so a lock that throws still counts as locked and the next unlock still runs.
     */
    private boolean mScreenOrientationLocked;

    /**
     * Receives every JSON result from getResult; only initCallback assigns it.
     */
    private PrivacyCallback privacyCallback;

    /**
     * Replaced wholesale by each successful updatePrivacy; getConfig creates an empty one if none
     * exists yet.
     */
    public KGConfig mConfig;

    /**
     * One-shot bridge: a successful getPrivacyData sets it, and setPrivacyStatus consumes and
     * clears it.
     */
    private ICallback<Boolean> gameUiCallback;

    private KGPrivacy() {
        Version.print();
    }

    public static KGPrivacy getInstance() {
        if (instance == null) instance = new KGPrivacy();
        return instance;
    }

    /**
     * Result codes: 1 when consent is already stored, 0 on agree and -1 on disagree. Only agree
     * writes the stored flag, so after a refusal the dialog appears again on the next call.
     */
    public void openLocalPrivacy() {
        @SuppressWarnings("all") Activity mCurrActivity = KGTools.getActivity();

        // The default false means a fresh install always sees the dialog.
        boolean cns = SPUtil.getBool(mCurrActivity, "SP_CN_PRIVACY_STATES", false);
        if (cns) {
            privacyCallback.onPrivacyCallback(getResult(1, "already allowed!"));
            return;
        }
        
        // clickable, colored link ranges inside the localized message
        SpannableString spannable = new SpannableString(UIUtil.getString(mCurrActivity, "kg_privacy_police_cn_message"));
        // The offsets are character positions in the localized message, so that string must be at
        // least 141 characters long, with the three ranges on the text meant as links. Editing the
        // string without moving these offsets misplaces the links. Each range gets a new span
        // object because one span instance can sit at only one position in a Spannable.
        spannable.setSpan(getClickSpan(), 119, 125, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(getClickSpan(), 126, 132, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(getClickSpan(), 133, 141, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The same three ranges are tinted by separate color spans, so each range is both
        // clickable and colored.
        spannable.setSpan(getForSpan(), 119, 125, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(getForSpan(), 126, 132, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(getForSpan(), 133, 141, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        KGLocalPrivacyPopView view = new KGLocalPrivacyPopView();
        // The group id is this class name, which isOpenPrivacy checks to tell whether a privacy
        // window is open.
        view.setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(KGLocalPrivacyPopView.class.getName())
                .setTitleText(UIUtil.getString(mCurrActivity, "kg_privacy_police_cn_title"))
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(UIUtil.getString(mCurrActivity, "kg_privacy_police_cn_disagree"))
                .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setSecondBtnText(UIUtil.getString(mCurrActivity, "kg_privacy_police_cn_agree"))
                .setMessage(spannable)
                .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView window, View view) {
                        window.closeCurrentWindow();
                        // Nothing is saved on refusal, so the next openLocalPrivacy call shows the
                        // dialog again.
                        privacyCallback.onPrivacyCallback(getResult(-1, "disagree!"));
                    }
                })
                .setSecondBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView window, View view) {
                        window.closeCurrentWindow();
                        privacyCallback.onPrivacyCallback(getResult(0, "allowed!"));
                        // Once persisted, later openLocalPrivacy calls return code 1 without
                        // showing the dialog.
                        SPUtil.putBool(mCurrActivity, "SP_CN_PRIVACY_STATES", true);
                    }
                })
                .show();

    }

    private ForegroundColorSpan getForSpan() {
        return new ForegroundColorSpan(Color.parseColor("#4081cc"));
    }

    /**
     * All three ranges open the same page with the activity that is current at tap time. The cast
     * assumes the span lives in a TextView, and clearing the highlight color hides the tap
     * highlight.
     */
    private ClickableSpan getClickSpan() {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), "http://privacy-docs.example/regist-rules_files/regist-rule.html");
            }
        };
    }    
    public void openCNLocalPrivacy() {
        // Passes the callback as it is stored at this moment, so initCallback should run first.
        KGCNPrivacyInternal.openLocalPrivacy(privacyCallback);
    }

    public void requestPermission(String callback) {
    }

    /**
     * baseUrl, gameId and fpid are required. A missing key makes getString throw before mConfig is
     * replaced; the exception is logged and KGCNPrivacyInternal is skipped. pkg_channel falls back
     * to an empty string, uiMode falls back to 0, and the region is always cn. Example:
     * {"baseUrl":"u","gameId":"1","fpid":"f"} gives a config with channel "" and uiMode 0.
     */
    public void updatePrivacy(String data) {
        try {

            JSONObject json = JsonUtil.buildJSONObject(data);
            String baseUrl = json.getString("baseUrl");
            String gameId = json.getString("gameId");
            String fpid = json.getString("fpid");
            String pkgChannel = json.optString("pkg_channel");
            int uiMode = json.optInt("uiMode", 0);
            mConfig = new KGConfig(baseUrl, gameId, fpid, "cn");
            mConfig.setPkgChannel(pkgChannel);
            mConfig.setUiMode(uiMode);
            KGCNPrivacyInternal.updatePrivacy(data);
        } catch (Exception e) {
            KGLog.e("[sdk-log-privacy]", "[updatePrivacy|Exception] ==> ", e);
        }
    }

    public void initCallback(PrivacyCallback callback) {
        privacyCallback = callback;
    }
    public PrivacyCallback getPrivacyCallback() {
        return privacyCallback;
    }

    public void restoreAccount(String baseUrl, String fpid, AccountCallback callback) {
        KGAccountDeleteInternal.restoreAccount(baseUrl, fpid, callback);
    }
    public void openAccountDelete(String baseUrl, String fpid, AccountCallback callback) {
        KGAccountDeleteInternal.openDeleteAccountWeb(baseUrl, fpid, callback);
    }

    public void openGlobalPrivacy(String gameId) {
        // Same request as getPrivacyData but with no listener, so it neither arms gameUiCallback
        // nor returns data.
        KGGlobalPrivacyInternal.openGlobalPrivacy(gameId, null);
    }

    /**
     * When the server replies, showPrivacyUI is true if the server marks it allowed or its version
     * is newer than the local one. Local 3, server 5, not allowed gives true; local 5, server 5,
     * not allowed gives false. A reply also arms gameUiCallback for setPrivacyStatus. With no
     * reply, the caller gets code -1, "network error" and showPrivacyUI false, and gameUiCallback
     * keeps its previous value.
     */
    public void getPrivacyData(String gameId, ICallback<JSONObject> iCallback) {
        KGGlobalPrivacyInternal.openGlobalPrivacy(gameId, (ret, version) -> {
            long serverVersion;
            JSONObject result;
            if (ret != null) {
                result = JsonUtil.optJObject(ret, "ret");
                serverVersion = JsonUtil.optLong(result, "version");

                boolean allowed = JsonUtil.optBool(result, "allowed", false);
                if (serverVersion > version && !allowed) {
                    allowed = true;
                }
                JsonUtil.put(ret, "showPrivacyUI", allowed);
                // Captures the inner result object rather than ret, so privacyStatus later
                // receives only the server's ret payload.
                gameUiCallback = status -> privacyStatus(status, result);
            } else {
                ret = new JSONObject();
                JsonUtil.put(ret, "code", -1);
                JsonUtil.put(ret, "msg", "network error");
                JsonUtil.put(ret, "showPrivacyUI", false);
            }
            // Runs in both branches, so the caller always gets an object with showPrivacyUI set.
            iCallback.callback(ret);
        });
    }

    /**
     * Works once per successful getPrivacyData: the callback is cleared after use, so a second
     * call only logs an error.
     */
    public void setPrivacyStatus(boolean status) {
        if (gameUiCallback != null) {
            gameUiCallback.callback(status);
            gameUiCallback = null;
        } else {
            KGLog.e(TAG, "[privacyStatus\uff5cfrom-unity]==>  gameUICallback is null, please call getPrivacyData first.");
        }
    }

    public void privacyStatus(boolean status, JSONObject ret) {
        KGGlobalPrivacyInternal.privacyStatus(status, ret);
    }

    public void openPrivacyWeb(String privacyType) {
        // A missing entry or an empty link is logged and opens nothing.
        PrivacyBean bean = mConfig == null ? null : mConfig.getPrivacyBean(privacyType);
        if (bean != null && !TextUtils.isEmpty(bean.getLink())) {
            String web = bean.getLink();
            PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), web);
        } else {
            KGLog.e(TAG, "openPrivacyWeb ==> privacyBean为空");
        }
    }

    /**
     * True while any window in this class's group is open, which includes the local dialog and the
     * loading view.
     */
    public boolean isOpenPrivacy() {
        return KGWindowManager.isContainsGroup(KGPrivacy.class.getName());
    }

    public KGConfig getConfig() {
        if (mConfig == null) {
            mConfig = new KGConfig();
        }
        return mConfig;
    }

    /**
     * Unlocks first, so the orientation is released even when no callback is registered.
     */
    public void handlePrivacyCallback(int code, String msg) {
        unlockScreenOrientation();
        if (privacyCallback != null) {
            privacyCallback.onPrivacyCallback(getResult(code, msg));
        }
    }

    /**
     * Example: (0, "allowed!") gives a JSON object with code 0, type "action" and message
     * "allowed!". The type is always "action".
     */
    private String getResult(int code, String msg) {
        JSONObject json = JsonUtil.put("code", code);
        JsonUtil.put(json, "type", "action");
        JsonUtil.put(json, "message", msg);
        return json.toString();
    }

    @SuppressWarnings("unused")
    private void showLoading() {
        KGLoadingView loadView = (KGLoadingView) KGWindowManager.getNativeWindow(KGLoadingView.class);
        // An existing loading view makes this return early, so repeated calls show only one.
        if (loadView != null) return;

        KGLoadingView kgLoadingView = KGLoadingView.create(0f);
        kgLoadingView.setCancelable(false);
        kgLoadingView.setWindowIdentifier(KGLoadingView.class.getName());
        // The group and id let isOpenPrivacy see this view and let hideLoading close it.
        kgLoadingView.setWindowGroup(KGPrivacy.class.getName());

        KGTools.showKGView(kgLoadingView);
    }

    @SuppressWarnings("unused")
    private void hideLoading() {
        KGWindowManager.closeWindow(KGPrivacy.class.getName(), KGLoadingView.class.getName());
    }

    public void lockScreenOrientation() {
        // Repeated locks are no-ops, so one unlock restores the orientation.
        if (mScreenOrientationLocked) return;

        mScreenOrientationLocked = true;

        try {
            Activity activity = KGTools.getActivity();
            KGScreenLock.lockScreenOrientation(activity);
        } catch (Throwable ex) {
            KGLog.w(TAG, "KGPrivacy::lockScreenOrientation", ex);
        }
    }

    public void unlockScreenOrientation() {
        // Without a recorded lock this never reaches KGScreenLock.
        if (!mScreenOrientationLocked) return;

        mScreenOrientationLocked = false;

        try {
            KGScreenLock.unlockScreenOrientation();
        } catch (Throwable ex) {
            KGLog.w(TAG, "KGPrivacy::unlockScreenOrientation", ex);
        }
    }

}
