/*
 * Static helpers for the gift store UI: countdown and number formatting, cached image lookup,
 * device and language queries, URL opening, and placing detail popups next to a tapped view. The
 * popup helpers share one flow. Each reads the anchor's window position and converts it into
 * coordinates relative to the container that will hold the popup. It then either hands the view to
 * KGTools.showKGView or adds it full-size to that container. Most popup helpers first ask
 * KGWindowManager whether a window of the same class is open, and if so they return without
 * showing anything.
 */
package com.lorlabex.giftstore.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.data.ItemPropInfo;
import com.lorlabex.giftstore.impl.views.AccumulatedPopPropsView;
import com.lorlabex.giftstore.impl.views.FirstChargePopPropsView;
import com.lorlabex.giftstore.impl.views.PropBoxView;
import com.lorlabex.giftstore.impl.views.PropDetailsView;
import com.lorlabex.giftstore.impl.views.PropPkgDetailsView;
import com.lorlabex.giftstore.views.PropTextView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.json.JSONObject;

public class Util {

    /**
     * Same as the four-argument form with zeroDraw false, so a remain below 1 appends nothing.
     */
    public static void conversion(StringBuilder stb, int remain, int maxDay) {
        conversion(stb, remain, maxDay, false);
    }
    
    public static void conversion(StringBuilder stb, int remain, int maxDay, boolean zeroDraw) {
        // With zeroDraw set, a remain below 1 is drawn as 00:00:00; without it, nothing is
        // appended.
        if(remain < 1) {
            if(zeroDraw) {
                remain = 0;
            } else {
                return;
            }
        }
    
        // remain is in seconds: 90061 splits into 1 day, 1 hour, 1 minute and 1 second, and
        // appends "1D 01:01:01".
        int days = remain / 60 / 60 / 24;
        int hours = (remain - days * 24 * 60 * 60) / 60 / 60;
        int minus = ((remain - days * 24 * 60 * 60) - hours * 60 * 60) / 60;
        int second = ((remain - days * 24 * 60 * 60) - hours * 60 * 60 - minus * 60);
        
        // Past maxDay days nothing is appended, so stb is left as it was.
        if(days > maxDay) {
            return;
        }
    
        // Once whole days are removed, hours stay below 24, so padding keeps the hour field at two
        // digits; the day prefix appears only from one full day upward.
        if(days > 0) {
            stb.append(days).append('D').append(' ');
        }
    
        if(hours < 10) {
            stb.append('0').append(hours).append(':');
        } else {
            stb.append(hours).append(':');
        }
    
        if(minus < 10) {
            stb.append('0').append(minus).append(':');
        } else {
            stb.append(minus).append(':');
        }
    
        if(second < 10) {
            stb.append('0').append(second);
        } else {
            stb.append(second);
        }
    }
    
    public static String formatGold(String gold, String sign) {
        // gold must not be null, because its length is read first; short amounts with no sign are
        // returned unchanged.
        if(gold.length() <= 3 && TextUtils.isEmpty(sign)) {
            return gold;
        }
    
        StringBuilder stb = new StringBuilder();
    
        if(StrUtil.length(gold) > 3) {
            int loop = 0;
        
            // Digits are appended in reverse with a comma after every third, and the builder is
            // reversed at the end: "1234567" becomes "765,432,1" and then "1,234,567".
            for (int i = gold.length() - 1; i >= 0; i--) {
                ++loop;
                stb.append(gold.charAt(i));
            
                if (loop == 3) {
                    loop = 0;
                    stb.append(',');
                }
            }
        
            // A digit count divisible by three leaves a trailing comma, as with "123456" giving
            // "654,321,"; it would become a leading comma after the reverse.
            if(stb.charAt(stb.length() - 1) == ',') {
                stb.setLength(stb.length() - 1);
            }
        
            if(!TextUtils.isEmpty(sign)) {
                // The sign is appended reversed so the final reverse puts it back in front: "$"
                // with "1234567" gives "$1,234,567".
                for(int i = sign.length() - 1; i >= 0; i--) {
                    stb.append(sign.charAt(i));
                }
            }
        
            return stb.reverse().toString();
        } else {
            // With three or fewer digits and a sign, the sign is simply put in front: "$" and
            // "999" give "$999".
            return stb.append(sign).append(gold).toString();
        }
        
    }
    
    public static File getCacheFileByUrl(String url) {
        // The disk cache is keyed by the MD5 of the URL, so pass the exact string that was used
        // when caching.
        return ImgLoader.getCache().findFileFromDisk(KGTools.md5(url));
    }
    
    public static File getCacheFileByKey(String key) {
        // Same lookup as getCacheFileByUrl; both hash the given string with MD5.
        return ImgLoader.getCache().findFileFromDisk(KGTools.md5(key));
    }
    
    /**
     * 道具详情界面, 新版本
     *
     * @param targetView 锚点
     * */
    public static void showPropDetailsViewNew(View targetView, GiftPkgItemInfo gkII, boolean isRefresh) {
        // An open details window or package-details window blocks a new one.
        if (KGWindowManager.getNativeWindow(PropDetailsView.class.getName()) != null
                || KGWindowManager.getNativeWindow(PropPkgDetailsView.class.getName()) != null) {
            return;
        }
    
        // 得到该view在window上的位置
        int[] pos = new int[2];
    
        // 得到该view的宽度
        int targetW = targetView.getWidth();
    
        // 得到该view在window的位置
        targetView.getLocationInWindow(pos);
    
        // The scaled popup width also decides which side of the target the popup fits on.
        int LINE_W = KGGiftStore.realSize(280);
        
        // 如果道具不是礼包, 则弹出其它界面
        if (isRefresh || gkII.getItemPropInfos().size() == 0) {
            PropDetailsView view = new PropDetailsView(gkII, LINE_W);
        
            // The popup goes to the right of the target when the free space on the right is larger
            // than LINE_W; otherwise it sits LINE_W to the left, top-aligned with the target. With
            // screen width 1080, LINE_W 280 and a 100-wide target at x=600, 380 > 280, so x=700;
            // at x=800 only 180 is free, so x=520.
            if (UIUtil.scWidth() - (pos[0] + targetW) > LINE_W) {
                view.setLocationInWindow(pos[0] + targetW, pos[1]);
                KGTools.showKGView(view);
            } else {
                view.setLocationInWindow(pos[0] - LINE_W, pos[1]);
                KGTools.showKGView(view);
            }
        } else {
            // A package with item entries and no refresh gets the package details view, placed by
            // the same left/right rule.
            PropPkgDetailsView view = new PropPkgDetailsView(gkII, LINE_W);
        
            if (UIUtil.scWidth() - (pos[0] + targetW) > LINE_W) {
                view.setLocationInWindow(pos[0] + targetW, pos[1]);
                KGTools.showKGView(view);
            } else {
                view.setLocationInWindow(pos[0] - LINE_W, pos[1]);
                KGTools.showKGView(view);
            }
        }
    }
    
    /**
     * 道具详情界面, addView
     *
     * @param anchor 锚点
     * */
    public static void showPropTextView(ViewGroup parentView, int[] anchor, SpannableString spanString) {
        int[] point = new int[2];
        parentView.getLocationInWindow(point);
        int w = KGGiftStore.realSize(308);
        int h = KGGiftStore.realSize(154);
        PropTextView detailsView = new PropTextView(spanString, w, h);
        // anchor is in window coordinates; subtracting the parent's window origin and the box size
        // puts the box's bottom-right corner on the anchor. With the parent at (0,100), anchor
        // (500,600), w 308 and h 154, the box goes to (192,346).
        detailsView.setLocationInWindow(anchor[0] - point[0] - w, anchor[1] - point[1] - h);
        parentView.addView(detailsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    
    /**
     * 道具详情界面, addView
     *
     * @param anchor 锚点
     * */
    public static void showPropDetailsView(ViewGroup parentView, int[] anchor, GiftPkgItemInfo gkII) {
        // Defaults: not a refresh, and callbackTips is checked first.
        showPropDetailsView(parentView, anchor, gkII, false, true);
    }
    
    /**
     * 道具详情界面, addView
     *
     * @param anchor 锚点
     * */
    public static void showPropDetailsView(ViewGroup parentView, int[] anchor, GiftPkgItemInfo gkII, boolean isRefresh) {
        // Same as the five-argument form, with checkOp true.
        showPropDetailsView(parentView, anchor, gkII, isRefresh, true);
    }
    
    /**
     * 道具详情界面, addView
     *
     * @param anchor 锚点
     * */
    public static void showPropDetailsView(ViewGroup parentView, int[] anchor, GiftPkgItemInfo gkII, boolean isRefresh, boolean checkOp) {
        if (KGWindowManager.getNativeWindow(PropDetailsView.class.getName()) != null
                || KGWindowManager.getNativeWindow(PropPkgDetailsView.class.getName()) != null) {
            return;
        }
        
        // When checkOp is set and callbackTips(gkII) returns true, no view is added.
        if (checkOp && KGGiftStore.get().callbackTips(gkII)) {
            return;
        }
    
        // 得到父view在window的位置
        int[] pos = new int[2];
        parentView.getLocationInWindow(pos);
    
        int LINE_W = KGGiftStore.realSize(280);
        // 如果道具不是礼包, 则弹出其它界面
        PropBoxView view = isRefresh || gkII.getItemPropInfos().size() == 0
                ? new PropDetailsView(gkII, LINE_W) : new PropPkgDetailsView(gkII, LINE_W);
        // The window-coordinate anchor becomes an offset from the parent's top-left corner; unlike
        // showPropDetailsViewNew, the popup is not moved left or right.
        view.setLocationInWindow(anchor[0] - pos[0], anchor[1] - pos[1]);
        parentView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    
    /**
     * 道具详情界面, addView
     *
     * @param anchor 锚点
     * */
    public static void showPropInfoItemTipView(ViewGroup parentView, int[] anchor, ItemPropInfo info) {
        // 得到父view在window的位置
        int[] pos = new int[2];
        parentView.getLocationInWindow(pos);
    
        int LINE_W = KGGiftStore.realSize(280);
        // Built from a single ItemPropInfo, with no check for a details window that is already
        // open.
        PropDetailsView view = new PropDetailsView(info.getImage_quality(), info.getImage(), info.getImage_chip()
                , info.defQualityImg(), info.getQualityColor(), info.getName(), info.getDesc(), LINE_W);
        view.setLocationInWindow(anchor[0] - pos[0], anchor[1] - pos[1]);
        parentView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    
    /**
     * 累充界面, 挂载到顶层
     *
     * @param targetView 锚点
     * */
    public static void showPropDetailsViewAtTop(View targetView, GiftPkgInfo gkPI) {
        // Only one AccumulatedPopPropsView is shown at a time.
        if (KGWindowManager.getNativeWindow(AccumulatedPopPropsView.class.getName()) != null) {
            return;
        }
    
        // Activity 内容顶层 View
        ViewGroup activityTopView = KGTools.getActivityContentView(KGTools.getActivity());
    
        // 得到该view在window上的位置
        int[] pos = new int[2];
        targetView.getLocationInWindow(pos);
    
        // 得到该view的中心点
        pos[0] += targetView.getWidth() / 2;
    
        // 得到添加的 ContentView 在 window 上的位置
        int[] contentPos = new int[2];
        activityTopView.getLocationInWindow(contentPos);
    
        int LINE_W = KGGiftStore.realSize(189);
        AccumulatedPopPropsView view = new AccumulatedPopPropsView(gkPI, LINE_W);
    
        // The anchor is the top edge of the target at its horizontal center, relative to the
        // content view: a 200-wide target at window (400,900) under content at (0,60) gives
        // (500,840).
        view.setLocationInWindow(pos[0] - contentPos[0], pos[1] - contentPos[1]);
        activityTopView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    
    /**
     * 首冲界面, 挂载到顶层
     *
     * @param targetView 锚点
     * */
    public static void showFirstChargeBoxDetails(View targetView, GiftPkgInfo gkPI) {
        
        // Does nothing while a FirstChargePopPropsView window is open.
        if (KGWindowManager.getNativeWindow(FirstChargePopPropsView.class.getName()) != null) {
            return;
        }
        
        // Activity 内容顶层 View
        ViewGroup activityTopView = KGTools.getActivityContentView(KGTools.getActivity());
        
        // 得到该view在window上的位置
        int[] pos = new int[2];
        targetView.getLocationInWindow(pos);
        
        // 得到该view的中心点
        pos[0] += targetView.getWidth() / 2;
        
        // 得到添加的 ContentView 在 window 上的位置
        int[] contentPos = new int[2];
        activityTopView.getLocationInWindow(contentPos);
        
        // Unlike the accumulated popup, this view gets no width.
        FirstChargePopPropsView view = new FirstChargePopPropsView(gkPI);
        view.setLocationInWindow(pos[0] - contentPos[0], pos[1] - contentPos[1]);
        activityTopView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    
    /**
     * 格式化道具数量的显示, 大于等于4位时转换单位显示
     * */
    public static String formatPropsCount(String propsCount) {
        String result;
        
        // The unit is chosen by string length, so propsCount should be a plain integer. Values are
        // truncated to two decimals with trailing zeros dropped: "1000" gives "1K", "1234" gives
        // "1.23K", and "1500000" gives "1.5M". Non-numeric input, e.g. the range "100-5000", is
        // returned as it is.
        if (propsCount == null) {
            // A null count is shown as "0".
            return "0";
        } else if (propsCount.length() < 4 || !isNumber(propsCount)) {
            // 不足4位返回原数字
            result = propsCount;
        } else if (propsCount.length() < 7) {
            // 大于等于4位, 小于7位 1k ~ 1000k
            BigDecimal bigCount = new BigDecimal(propsCount);
            // ROUND_DOWN truncates toward zero, so "1999" gives "1.99K", not "2K".
            result = bigCount.divide(new BigDecimal("1000"), 2, BigDecimal.ROUND_DOWN)
                    .stripTrailingZeros().toPlainString() + "K";
        } else if (propsCount.length() < 10) {
            // 大于等于7位, 小于10位 1M ~ 1000M
            BigDecimal bigCount = new BigDecimal(propsCount);
            // The tier follows string length, so "9999999" gives "9.99M".
            result = bigCount.divide(new BigDecimal("1000000"), 2, BigDecimal.ROUND_DOWN)
                    .stripTrailingZeros().toPlainString() + "M";
        } else {
            // 大于等于10位 1B ~ 无上限
            BigDecimal bigCount = new BigDecimal(propsCount);
            // There is no tier above B: "1234567890123" gives "1234.56B".
            result = bigCount.divide(new BigDecimal("1000000000"), 2, BigDecimal.ROUND_DOWN)
                    .stripTrailingZeros().toPlainString() + "B";
        }
        
        return result;
    }
    
    /**
     * Accepts anything BigDecimal can parse, including signs, decimal points and exponents such as
     * "1E5"; only NumberFormatException is caught.
     */
    private static boolean isNumber(String text) {
        try {
            new BigDecimal(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
    
    /**
     * 获取设备信息
     * */
    public static String getDeviceInfo() {
        String manufacturer = Build.MANUFACTURER;
        String deviceModel = Build.MODEL;
        String deviceType = manufacturer + " " + deviceModel;
        String deviceVersion = Build.VERSION.RELEASE;
        // Produces JSON with device_type as manufacturer and model joined by a space, device_os
        // fixed to "android", and device_system_version from Build.VERSION.RELEASE.
        JSONObject jsonData = JsonUtil.put("device_type", deviceType);
        JsonUtil.put(jsonData, "device_os", "android");
        JsonUtil.put(jsonData, "device_system_version", deviceVersion);
        return jsonData.toString();
    }
    
    /**
     * 累加礼包的价格
     * */
    public static String sumPkgGold(List<GiftPkgInfo> pkgInfos) {
        // Null or empty input returns "0" with no currency sign.
        if(pkgInfos == null || pkgInfos.size() == 0) {
            return "0";
        }
        
        try {
            BigDecimal bigResult = new BigDecimal(0);
            int              length    = pkgInfos.size();
            String currency  = "";
    
            for(int i = 0; i < length; i++) {
                // Index 1 of the product info is added as a number and index 2 becomes the prefix.
                // A short array or a non-numeric value lands in the catch. For example, "9.99" and
                // "19.99" with "$" first give "$29.98".
                String[] productInfos = pkgInfos.get(i).getProductInfo();
                
                // 累加
                bigResult = bigResult.add(new BigDecimal(productInfos[1]));
                
                // 获取货币标志
                if(i == 0) {
                    // The currency of later packages is ignored.
                    currency = productInfos[2];
                }
            }
            
            // 保持两位小数
            return currency + bigResult.setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            // Any failure drops the partial sum and returns "0".
            return "0";
        }
    }
    
    public static boolean isCnLang() {
        // The lang property is cast to String; "zh-cn" and "zh_cn" both match, in any case.
        String language = (String) KGTools.getProperties("lang");
        return "zh-cn".equalsIgnoreCase(language) || "zh_cn".equalsIgnoreCase(language);
    }
    
    public static String conversionDiscount(int discount, boolean splitLine) {
        // In Chinese, the tens digit is shown before 折 using integer division, so 85 gives "8折".
        // Other languages show 100 minus the value as percent off: 85 gives "15%off", or
        // "15%\noff" with splitLine.
        return isCnLang() ? discount / 10 + "折" : (splitLine ? 100 - discount + "%\noff" : 100 - discount + "%off");
    }
    
    public static boolean openUrl(Activity act, String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            
            // The intent starts, and true is returned, only when some activity can handle the VIEW
            // intent; if no handler is found or anything is thrown, the result is false.
            if(intent.resolveActivity(act.getPackageManager()) != null){
                act.startActivity(intent);
                return true;
            }
        } catch (Throwable ignored) {
        }
        
        return false;
    }
}
