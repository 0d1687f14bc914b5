/*
 * Reports web-page loading events to the host app as "bi" messages sent through the community
 * callback. Both loadWebView overloads send code 0, type "bi" and message "ok" through
 * KGCommunity.buildCallbackJson, and return quietly when no callback is registered. The failure
 * overload also attaches the network label and local IPv4 address from getNetworkTypeAndIP. That
 * method reads connectivity from the activity returned by KGTools and, on Wi-Fi, turns the packed
 * integer address into dotted text with intIP2StringIP.
 */
package com.lorlabex.sdk_community;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONObject;

public final class BiUtil {
    /**
     * Values for the "status" field; the three-argument loadWebView always sends LOAD_FAIL, while
     * the one-argument form sends whatever status the caller passes.
     */
    public static final String LOAD_FAIL = "failed";
    public static final String LOAD_START = "webview_start";
    public static final String LOAD_END = "webview_end";

    /**
     * Sends only the tracking key, the event name and the given status. The sdkEvent name is the
     * same loading-failed value for every status, so receivers tell start, end and failure apart
     * only by "status".
     */
    public static void loadWebView(String status) {
        OnKGCommunityCallback callback = KGCommunity.Instance().getCallback();
        // Without a registered callback the event is dropped before any JSON is built.
        if (callback == null) return;

        JSONObject dataJson = new JSONObject();
        JsonUtil.put(dataJson, "biTrackKey", KGCommunity.Instance().getConfig().biTrackKey);
        JsonUtil.put(dataJson, "sdkEvent", "sdk_homepage_loading_failed");
        JsonUtil.put(dataJson, "status", status);

        JSONObject resultJson = KGCommunity.buildCallbackJson(0, "bi", "ok", dataJson);
        callback.onCallback(resultJson);
    }

    /**
     * The network lookup runs only after the callback check, so no system services are touched
     * when nobody is listening.
     */
    public static void loadWebView(String url, int code, String msg) {
        OnKGCommunityCallback callback = KGCommunity.Instance().getCallback();
        if (callback == null) return;

        // Index 0 is the network label and index 1 is the IPv4 address, or an empty string when
        // none was found.
        String[] netTypeAndIP = getNetworkTypeAndIP();
        JSONObject dataJson = new JSONObject();
        JsonUtil.put(dataJson, "biTrackKey", KGCommunity.Instance().getConfig().biTrackKey);
        JsonUtil.put(dataJson, "sdkEvent", "sdk_homepage_loading_failed");
        JsonUtil.put(dataJson, "status", LOAD_FAIL);
        JsonUtil.put(dataJson, "network", netTypeAndIP[0]);
        JsonUtil.put(dataJson, "userIp", netTypeAndIP[1]);
        JsonUtil.put(dataJson, "url", url);
        JsonUtil.put(dataJson, "errorCode", code);
        JsonUtil.put(dataJson, "msg", msg);

        JSONObject resultJson = KGCommunity.buildCallbackJson(0, "bi", "ok", dataJson);
        callback.onCallback(resultJson);
    }

    /**
     * 获取网络类型和IP
     */
    private static String[] getNetworkTypeAndIP() {
        // netType keeps "wifi" only on the Wi-Fi branch, because every other branch overwrites it;
        // mobileIP stays empty unless an address is found.
        String netType = "wifi";
        String mobileIP = "";
        try {
            Activity activity = KGTools.getActivity();
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // With no active network the switch is skipped and the pair is "no network" plus an
            // empty IP.
            if (activeNetInfo == null) return new String[]{"no network", mobileIP};

            int type = activeNetInfo.getType();
            switch (type) {
                // The mobile label is generation/subtype name/subtype number; for example, LTE
                // (subtype 13) reported with the name "LTE" gives "4G/LTE/13".
                case ConnectivityManager.TYPE_MOBILE: {
                    int subType = activeNetInfo.getSubtype();
                    String name = activeNetInfo.getSubtypeName();
                    switch (subType) {
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netType = "4G/" + name + "/" + subType;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            netType = "3G/" + name + "/" + subType;
                            break;
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GSM:
                            netType = "2G/" + name + "/" + subType;
                            break;
                        case TelephonyManager.NETWORK_TYPE_NR:
                            netType = "5G/" + name + "/" + subType;
                            break;
                        // Subtypes not listed keep their name and number under "unknown", so new
                        // radio types still show up in the data.
                        default:
                            netType = "unknown/" + name + "/" + subType;
                            break;
                    }

                    try {
                        // Walks every interface and address, overwriting mobileIP each time, so
                        // the last non-loopback IPv4 address found wins and the result depends on
                        // enumeration order.
                        for (Enumeration<?> mEnumeration = NetworkInterface.getNetworkInterfaces(); mEnumeration.hasMoreElements(); ) {
                            NetworkInterface intf = (NetworkInterface) mEnumeration.nextElement();
                            for (Enumeration<InetAddress> enumIPAddr = intf.getInetAddresses(); enumIPAddr.hasMoreElements(); ) {
                                InetAddress inetAddress = enumIPAddr.nextElement();
                                if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                    mobileIP = inetAddress.getHostAddress();
                                }
                            }
                        }
                    } catch (SocketException e) {
                        // The IP stays whatever was collected before the exception, possibly
                        // empty, and the mobile label is kept.
                        KGLog.w("[sdk-log]", "[BiUtil|getNetworkTypeAndIP]" + "==> get mobile ip failed", e);
                    } catch (Exception e) {
                        // keep the detected mobile type, IP stays as collected so far
                    }
                    break;
                }
                // Wi-Fi leaves netType at its "wifi" default and takes the address from
                // WifiManager rather than from the interface walk.
                case ConnectivityManager.TYPE_WIFI:
                    try {
                        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        mobileIP = intIP2StringIP(wifiInfo.getIpAddress());
                    } catch (Exception e) {
                        KGLog.w("[sdk-log]", "[BiUtil|getNetworkTypeAndIP]" + "==> get wifi ip failed", e);
                    }
                    break;
                // Ethernet, Bluetooth and every other type get one fixed label and an empty IP.
                case ConnectivityManager.TYPE_DUMMY:
                case ConnectivityManager.TYPE_ETHERNET:
                case ConnectivityManager.TYPE_BLUETOOTH:
                default:
                    netType = "unknown/-1/unknown";
                    break;
            }
        } catch (Exception e) {
            // Any failure outside the inner try blocks, such as a missing activity or service,
            // replaces the label with "unknown" but keeps any IP already set.
            netType = "unknown";
        }
        return new String[]{netType, mobileIP};
    }

    private static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }
}
