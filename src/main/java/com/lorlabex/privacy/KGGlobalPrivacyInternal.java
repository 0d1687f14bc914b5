/*
 * Fetches the current global privacy terms for a game and compares the server version with the
 * version last agreed on this device. It then shows a Japanese, Korean or global consent popup, or
 * reports that consent is already given. openGlobalPrivacy stores a KGConfig on the KGPrivacy
 * singleton before the request, and the response handler fills one Data object that the handle and
 * open methods share to build the views. Results go back through KGPrivacy.handlePrivacyCallback
 * codes: 0 agreed, 1 already allowed, 2 error, -1 refused. The agreed version persists under
 * GLOBAL_PRIVACY_VERSION_SP, and BiUtil's static Version, Area and PopType fields carry analytics
 * state between the steps.
 */
package com.lorlabex.privacy;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.callback.PrivacyRequestCallback;
import com.lorlabex.privacy.data.Data;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.privacy.impl.view.KR_PrivacyPopView;
import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.privacy.util.BiUtil;
import com.lorlabex.privacy.util.PopWindowUtil;
import com.lorlabex.privacy.util.PrivacyWebUtils;
import com.lorlabex.giftstore.utils.SpanUtil;
import com.lorlabex.privacy.view.JP_PrivacyPopView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class KGGlobalPrivacyInternal {


    /**
     * param is a JSON string, and all parsing runs inside the outer try. A malformed param
     * therefore ends with analytics code 4 and either callback(null, 0) or result code 2 "param
     * error!".
     */
    public static void openGlobalPrivacy(String param, PrivacyRequestCallback callback) {
        try {
            JSONObject json = JsonUtil.buildJSONObject(param);

            String gameId = json.optString("gameId");
            String baseUrl = json.optString("baseUrl");
            String fpid = json.optString("fpid");
            String language = json.optString("language");
            // "language" is preferred; "lang" is read only when "language" is absent or empty.
            if (TextUtils.isEmpty(language)) {
                language = json.optString("lang");
            }
            int uiMode = json.optInt("uiMode", 0);
            String pkg_channel = json.optString("pkg_channel");

            // The config must be set before the request, because the response handlers and the
            // link click spans all read mConfig.getLang() later.
            KGPrivacy.getInstance().mConfig = new KGConfig(baseUrl, gameId, fpid, language);
            KGPrivacy.getInstance().mConfig.setPkgChannel(pkg_channel);
            KGPrivacy.getInstance().mConfig.setUiMode(uiMode);
            // Falls back to 0 when nothing has been stored yet; the value is captured as final so
            // every callback below compares against the version read at call time.
            final long localPrivacyVersion = SPUtil.getLong(KGTools.getActivity(), Constant.GLOBAL_PRIVACY_VERSION_SP, Constant.GLOBAL_DEFAULT_PRIVACY_VERSION);
            // Set to the local version for the start event; it is later replaced by the server
            // version on success, or by -1 on any failure.
            BiUtil.Version = localPrivacyVersion;
            BiUtil.checkVersionStart(language);
            ApiManager.getGlobalPrivacy(baseUrl, gameId, fpid, language, pkg_channel, String.valueOf(localPrivacyVersion), new Callback() {
                @Override
                public void onResponse(KGResponse response) {
                    try {
                        KGLog.i("[sdk-log-privacy]", "[ApiManager|getUserPrivacy|onResponse]==> ", response.string());
                        JSONObject object = response.toJSONObject();
                        // When the caller supplies a callback, it gets the raw response JSON and
                        // the local version, and nothing below runs. That includes the popups, the
                        // analytics result and the version save.
                        if (null != callback) {
                            callback.callback(object, localPrivacyVersion);
                            return;
                        }

                        // 成功
                        if (object.optInt("code", -1) == 0) {
                            // getJSONObject throws when "ret" is absent, which lands in the catch
                            // below and reports code 2.
                            JSONObject ret = object.getJSONObject("ret");
                            JSONArray privacy = ret.optJSONArray("privacy");
                            List<PrivacyBean> list = new ArrayList<>();
                            // A null or empty "privacy" array leaves the list empty; the popups
                            // then show the content text with no link spans.
                            if (null != privacy && privacy.length() != 0) {
                                for (int i = 0; i < privacy.length(); i++) {
                                    list.add(new PrivacyBean(privacy.optJSONObject(i)));
                                }
                            }
                            //privacy_type 2 jp
                            int privacyType = ret.optInt("privacy_type", -1);
                            // A missing version reads as 0 and a missing allowed reads as false,
                            // so a response without either shows no popup unless the local version
                            // is below 0.
                            final long version = ret.optLong("version");
                            final boolean allowed = ret.optBoolean("allowed");

                            BiUtil.Version = version;
                            String lang = KGPrivacy.getInstance().mConfig.getLang();
                            BiUtil.checkVersionResult(lang, 0, "success");
                            // 开始显示隐私协议弹窗
                            KGConfig config = KGPrivacy.getInstance().getConfig();
                            JSONArray payment_privacy = ret.optJSONArray("payment_privacy");
                            // Both the privacy and payment_privacy arrays are registered on the
                            // config so that getPrivacyBean can find the TERMS_OF_USE and
                            // PRIVACY_POLICY items for the Japanese view.
                            config.updatePrivacyBean(privacy);
                            config.updatePrivacyBean(payment_privacy);
                            Data data = new Data();
                            data.lang = lang;
                            data.version = version;
                            data.title = ret.optString("pop_title");
                            data.content = ret.optString("content");
                            data.agreeThenConfirm = ret.optString("agree_then_confirm");
                            data.btnAgreeText = ret.optString("pop_agree");
                            data.btnDisagreeText = ret.optString("pop_disagree");
                            data.btnAllAgreeText = ret.optString("pop_agree_all");
                            data.privacyBeanList = list;
                            data.agreeArray = ret.optJSONArray("agree");
                            data.confirmContent = ret.optString("confirm_content");
                            data.confirmDo = ret.optString("confirm_do");
                            data.confirmCancel = ret.optString("confirm_cancel");
                            // 日本隐私的内容
                            data.jpPrivacyArray = privacy;
                            data.jpTipMessage = ret.optString("tip_message");
                            data.jpUseTerms = config.getPrivacyBean(Constant.TERMS_OF_USE);
                            data.jpPrivacyPolicy = config.getPrivacyBean(Constant.PRIVACY_POLICY_KEY);
                            //如果数据库协议的版本
                            if (version > localPrivacyVersion && !allowed) {
                                // Orientation is locked before any popup is shown.
                                KGPrivacy.getInstance().lockScreenOrientation();
                                BiUtil.PopType = localPrivacyVersion == 0 ? "normal" : "update";
                                if (privacyType == 2) {
                                    handleJpPrivacy(data);
                                } else if (data.agreeArray != null && data.agreeArray.length() > 0) {
                                    handleKrPrivacy(data);
                                } else {
                                    handleGlobalPrivacy(data);
                                }
                            } else {
                                // Saving the server version here means the next launch passes
                                // without asking. When allowed is false and the version is not
                                // newer, nothing is written.
                                if (allowed) {
                                    // 服务器那边的隐私要是永久同意了，就更新本地最新版本
                                    SPUtil.putLong(KGTools.getActivity(), Constant.GLOBAL_PRIVACY_VERSION_SP, version);
                                }
                                if (privacyType == 2) {
                                    BiUtil.Area = "jp";
                                } else if (data.agreeArray != null && data.agreeArray.length() > 0) {
                                    BiUtil.Area = "kr";
                                } else {
                                    BiUtil.Area = "global";
                                }
                                BiUtil.PopType = "pass";
                                BiUtil.showPopup(lang);
                                // 已经同意，可以直接走登录逻辑了
                                KGPrivacy.getInstance().handlePrivacyCallback(1, "already allowed!");
                            }

                        } else {
                            String lang = KGPrivacy.getInstance().mConfig.getLang();
                            String message = response.string();
                            // -1 marks a failed version check in analytics; the second argument to
                            // checkVersionResult separates the cases: 1 server code, 2 parse
                            // exception, 3 network error, 4 bad param.
                            BiUtil.Version = -1;
                            BiUtil.checkVersionResult(lang, 1, message);
                            KGPrivacy.getInstance().handlePrivacyCallback(2, "server error!" + message);
                        }

                    } catch (Exception e) {
                        KGLog.e("[sdk-log-privacy]", "[ApiManager|getUserPrivacy|onResponse|Exception] ==> ", e);
                        String lang = KGPrivacy.getInstance().mConfig.getLang();
                        BiUtil.Version = -1;
                        BiUtil.checkVersionResult(lang, 2, response.string());
                        if (null != callback) {
                            callback.callback(null, localPrivacyVersion);
                            return;
                        }
                        KGPrivacy.getInstance().handlePrivacyCallback(2, "server error!");
                    }
                }

                @Override
                public void onError(KGResponse response) {
                    KGLog.e("[sdk-log-privacy]", "[openPrivacy|getUserPrivacy|onError]==>" + response.toString());
                    String lang = KGPrivacy.getInstance().mConfig.getLang();
                    BiUtil.Version = -1;
                    BiUtil.checkVersionResult(lang, 3, response.toString());
                    if (null != callback) {
                        callback.callback(null, localPrivacyVersion);
                        return;
                    }

                    KGPrivacy.getInstance().handlePrivacyCallback(2, "server error!");
                }
            });
        } catch (Exception e) {
            KGLog.e("[sdk-log-privacy]", "[openPrivacy] ==> param error!" + param, e);
            BiUtil.Version = -1;
            KGConfig mConfig = KGPrivacy.getInstance().mConfig;
            // mConfig can still be null if parsing failed before it was assigned, so the device
            // locale's language is used for analytics instead.
            String language = null == mConfig ? Locale.getDefault().getLanguage() : mConfig.getLang();
            BiUtil.checkVersionResult(language, 4, e.toString());
            if (null != callback) {
                callback.callback(null, 0L);
                return;
            }

            KGPrivacy.getInstance().handlePrivacyCallback(2, "param error!");
        }
    }

    private static void handleGameUiPrivacy(Data data, boolean isJp, boolean kr) {
        BiUtil.Area = isJp ? "jp" : "global";
        boolean isKr = false;
        if (!isJp) {
            if (null != data.agreeArray && data.agreeArray.length() > 0) {
                BiUtil.Area = "kr";
                isKr = true;
            }
        }
        BiUtil.showPopup(data.lang);
        JSONObject object = new JSONObject();
        JsonUtil.put(object, "pop_style", BiUtil.Area);
        if (isJp) {
            String kg_privacy_police_jp_privacy_title = UIUtil.getString(KGTools.getActivity(), "kg_privacy_police_jp_privacy_title");
            JsonUtil.put(object, "pop_title", TextUtils.isEmpty(kg_privacy_police_jp_privacy_title) ? data.title : kg_privacy_police_jp_privacy_title);
            JsonUtil.put(object, "pop_content", data.jpTipMessage);
        } else {
            JsonUtil.put(object, "pop_title", data.title);
            JsonUtil.put(object, "pop_content", data.content);
        }
        if (isKr) {
            JsonUtil.put(object, "pop_agree", data.btnAllAgreeText);
        } else {
            JsonUtil.put(object, "pop_agree", data.confirmDo);
        }
        JsonUtil.put(object, "pop_disagree", data.btnDisagreeText);
        JsonUtil.put(object, "confirm_content", data.confirmContent);
        JsonUtil.put(object, "confirm_agree", data.confirmDo);
        JsonUtil.put(object, "confirm_exit", data.confirmCancel);
        if (isKr) {
            JsonUtil.put(object, "kr_agree_content", data.agreeArray);
        }
        JSONObject agreements = new JSONObject();
        for (int i = 0; i < data.privacyBeanList.size(); i++) {
            final PrivacyBean bean = data.privacyBeanList.get(i);
            JSONObject item = new JSONObject();
            JsonUtil.put(item, "link", bean.getLink());
            JsonUtil.put(item, "name", bean.getValue());
            JsonUtil.put(agreements, bean.getKey(), item);
        }
        JsonUtil.put(object, "agreements", agreements);
    }

    /**
     * Three listeners go to openJpPrivacy in its first, second and third slots. The first records
     * "refuse" and reports -1, the second records "agree", reports 0 and saves the version, and
     * the third records "confirm" and reports -1. Only the second stores the version, so after a
     * refusal the popup shows again on the next check.
     */
    private static void handleJpPrivacy(Data data) {
        BiUtil.Area = "jp";
        BiUtil.showPopup(data.lang);
        openJpPrivacy(data, (v, extra) -> {
            BiUtil.click("refuse", data.lang);
            v.closeCurrentWindow();
            KGPrivacy.getInstance().handlePrivacyCallback(-1,
                    "disagree!");
        }, (v, extra) -> {
            BiUtil.click("agree", data.lang);
            KGPrivacy.getInstance().handlePrivacyCallback(0,
                    "agree privacy");
            v.closeCurrentWindow();
            // 同意了协议，储存下当前版本号
            SPUtil.putLong(KGTools.getActivity(), Constant.GLOBAL_PRIVACY_VERSION_SP, data.version);
        }, (v, extra) -> {
            BiUtil.click("confirm", data.lang);
            v.closeCurrentWindow();
            KGPrivacy.getInstance().handlePrivacyCallback(-1,
                    "disagree!");
        });
    }

    /**
     * The first listener casts the clicked view to KR_PrivacyPopView, so it relies on showKrView
     * supplying that type. It closes the popup and saves the version only when checkAllAgree() is
     * true; otherwise it shows the agreeThenConfirm text as a toast and the popup stays open. The
     * second listener agrees to everything at once, and the third opens an exit confirmation.
     */
    private static void handleKrPrivacy(Data data) {
        BiUtil.Area = "kr";
        BiUtil.showPopup(data.lang);
        openKrPrivacy(data, (v, extra) -> {
            KR_PrivacyPopView krPrivacyPopView = (KR_PrivacyPopView) v;
            boolean allAgree = krPrivacyPopView.checkAllAgree();
            if (allAgree) {
                BiUtil.click("agree", data.lang);
                KGPrivacy.getInstance().handlePrivacyCallback(0,
                        "agree privacy");
                krPrivacyPopView.closeCurrentWindow();
                // 同意了协议，储存下当前版本号
                SPUtil.putLong(KGTools.getActivity(), Constant.GLOBAL_PRIVACY_VERSION_SP, data.version);
            } else {
                Toast.makeText(KGTools.getActivity(), data.agreeThenConfirm, Toast.LENGTH_LONG).show();
            }

        }, (v, extra) -> {
            BiUtil.click("agree_all", data.lang);
            KGPrivacy.getInstance().handlePrivacyCallback(0,
                    "agree privacy");
            v.closeCurrentWindow();
            // 同意了协议，储存下当前版本号
            SPUtil.putLong(KGTools.getActivity(), Constant.GLOBAL_PRIVACY_VERSION_SP, data.version);
        }, (v, extra) -> {
            BiUtil.click("refuse", data.lang);
            // isCenter is set to true only before the exit view is opened; openKrPrivacy had set
            // it to false for the consent view.
            data.isCenter = true;
            PopWindowUtil.showKrExitAppView(data, (exitView, exitExtra) -> {
                BiUtil.click("confirm", data.lang);
                exitView.closeCurrentWindow();
                // 退出游戏
                KGWindowManager.closeWindowsByGroup(KGPrivacy.class.getName());
                KGPrivacy.getInstance().handlePrivacyCallback(-1,
                        "disagree!");
            }, (exitView, exitExtra) -> {
                // Closes only the confirmation window, so the Korean popup stays visible for
                // another choice.
                BiUtil.click("cancel", data.lang);
                // 显示回kr
                exitView.closeCurrentWindow();
            }, (exitView, exitExtra) -> {
                BiUtil.click("cancel", data.lang);
                exitView.closeCurrentWindow();
            });
        });
    }

    /**
     * The first listener handles refusal by opening an exit confirmation, and the second handles
     * agreement and saves the version. The exit view receives null as its third listener.
     */
    private static void handleGlobalPrivacy(Data data) {
        BiUtil.Area = "global";
        BiUtil.showPopup(data.lang);
        openGlobalPrivacy(data, (v, extra) -> {
            BiUtil.click("refuse", data.lang);
            data.isCenter = true;
            // In the global exit view the first listener is cancel and the second is confirm,
            // which is the reverse of the Korean exit view's order.
            PopWindowUtil.showGlobalExitAppView(data, (exitView, exitExtra) -> {
                BiUtil.click("cancel", data.lang);
                // 显示回全球
                exitView.closeCurrentWindow();
            }, (exitView, exitExtra) -> {
                BiUtil.click("confirm", data.lang);
                exitView.closeCurrentWindow();
                // 退出游戏
                KGWindowManager.closeWindowsByGroup(KGPrivacy.class.getName());
                KGPrivacy.getInstance().handlePrivacyCallback(-1,
                        "disagree!");
            }, null);
        }, (v, extra) -> {
            BiUtil.click("agree", data.lang);
            KGPrivacy.getInstance().handlePrivacyCallback(0,
                    "agree privacy");
            v.closeCurrentWindow();
            // 同意了协议，储存下当前版本号
            SPUtil.putLong(KGTools.getActivity(), Constant.GLOBAL_PRIVACY_VERSION_SP, data.version);
        });
    }

    private static void openJpPrivacy(Data data, OnKGClickListener<JP_PrivacyPopView> onAgreeClickListener,
                                      OnKGClickListener<JP_PrivacyPopView> onDisagreeClickListener,
                                      OnKGClickListener<JP_PrivacyPopView> onConfirmClickListener) {
        final Activity activity = KGTools.getActivity();
        // data.title is replaced by the resource string, whatever the server sent.
        data.title = UIUtil.getString(activity, "kg_privacy_police_jp_privacy_title");
        PopWindowUtil.showJpView(data, onAgreeClickListener, onDisagreeClickListener, onConfirmClickListener,
                (v, bean) -> {
                    PrivacyWebUtils.showPrivacyWeb(activity,
                            bean.getLink());
                    String lang = KGPrivacy.getInstance().mConfig.getLang();
                    BiUtil.click(bean.getKey(), lang);
                });
    }

    private static void openKrPrivacy(Data data, OnKGClickListener<KGHintView> onAgreeClickListener,
                                      OnKGClickListener<KGHintView> onDisagreeClickListener,
                                      OnKGClickListener<KGHintView> onConfirmClickListener) {
        // The link colour comes from a colour resource found by name in the app package.
        // getIdentifier returns 0 when there is no such resource, which selects the fixed
        // fallback, and any exception also falls back to it.
        Resources resources = KGTools.getAppContext().getResources();
        int color;
        try {
            color = resources.getIdentifier("kg_privacy_link_text_color", "color", KGTools.pkgName);
            color = color > 0 ? resources.getColor(color) : Color.parseColor("#4081cc");
        } catch (Exception e) {
            color = Color.parseColor("#4081cc");
        }
        // For each privacy item, SpanUtil.appendSpan attaches a click span and a colour span keyed
        // by the item's display value within the content text.
        SpannableString spannableString = new SpannableString(data.content);
        for (int i = 0; i < data.privacyBeanList.size(); i++) {
            final PrivacyBean privacyBean = data.privacyBeanList.get(i);
            SpanUtil.appendSpan(spannableString, privacyBean.getValue(), new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ((TextView) widget).setHighlightColor(0);
                    PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(),
                            privacyBean.getLink());
                    String lang = KGPrivacy.getInstance().mConfig.getLang();
                    BiUtil.click(privacyBean.getKey(), lang);
                }
            });
            SpanUtil.appendSpan(spannableString, privacyBean.getValue(), new ForegroundColorSpan(color));
        }
        // The consent view is shown with isCenter false; only the refusal handlers switch it to
        // true, for the exit view.
        data.isCenter = false;
        data.contentSpan = spannableString;
        PopWindowUtil.showKrView(data, onAgreeClickListener, onDisagreeClickListener, onConfirmClickListener);
    }

    /**
     * Builds the same link spans as openKrPrivacy, but hands the global view just two listeners.
     */
    private static void openGlobalPrivacy(Data data, OnKGClickListener<KGHintView> onAgreeClickListener,
                                          OnKGClickListener<KGHintView> onDisagreeClickListener) {
        SpannableString spannableString = new SpannableString(data.content);
        Resources resources = KGTools.getAppContext().getResources();
        int color;
        try {
            UIUtil.findColorId(KGTools.getAppContext(), "kg_privacy_link_text_color");
            color = resources.getIdentifier("kg_privacy_link_text_color", "color", KGTools.pkgName);
            color = color > 0 ? resources.getColor(color) : Color.parseColor("#4081cc");
        } catch (Exception e) {
            color = Color.parseColor("#4081cc");
        }
        for (int i = 0; i < data.privacyBeanList.size(); i++) {
            final PrivacyBean privacyBean = data.privacyBeanList.get(i);
            SpanUtil.appendSpan(spannableString, privacyBean.getValue(), new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ((TextView) widget).setHighlightColor(0);
                    PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), privacyBean.getLink());
                    String lang = KGPrivacy.getInstance().mConfig.getLang();
                    BiUtil.click(privacyBean.getKey(), lang);
                }
            });
            SpanUtil.appendSpan(spannableString, privacyBean.getValue(), new ForegroundColorSpan(color));
        }
        data.contentSpan = spannableString;
        data.isCenter = false;
        PopWindowUtil.showGlobalView(data, onAgreeClickListener, onDisagreeClickListener);
    }

    /**
     * 用户同意、拒绝隐私条款
     *
     * @param isAgree 用户是否同意
     * @param object  隐私条款包含信息
     */
    public static void privacyStatus(boolean isAgree, JSONObject object) {
        // Handles a consent choice made outside these popups, with version and lang read from the
        // given object. Only agreement stores the version; a refusal is only logged, so the next
        // check still finds the server version newer.
        long version = JsonUtil.optLong(object, "version");
        String lang = JsonUtil.optStr(object, "lang");
        if (isAgree) {
            BiUtil.click("agree", lang);
            // 同意了协议，储存下当前版本号
            SPUtil.putLong(KGTools.getActivity(), Constant.GLOBAL_PRIVACY_VERSION_SP, version);
        } else {
            BiUtil.click("refuse", lang);
        }
    }
}
