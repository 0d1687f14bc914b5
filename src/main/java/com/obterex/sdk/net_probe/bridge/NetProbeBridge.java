/*
 * Exposes the NetProbe API as static methods that Unity can call. Setters and lifecycle calls pass
 * straight through to NetProbe. The two callback setters take a GameObject name and a method name.
 * Each turns them into a listener that serializes every probe result to a JSON string and sends it
 * through UnitySendMessage. addIPAddr turns a JSON array of ip/port objects into NetProbe.Addr
 * entries, one registration per element.
 */
package com.obterex.sdk.net_probe.bridge;

import android.text.TextUtils;
import android.util.Log;

import com.obterex.sdk.net_probe.NetProbe;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NetProbeBridge {

  public static void setEnabled(boolean enable) {
    NetProbe.setEnabled(enable);
  }

  public static void setInterval(int interval) {
    NetProbe.setInterval(interval);
  }

  public static void setTraceRouteCallback(String gameObject, String methodName) {
    // A null or empty GameObject or method name clears any registered traceroute callback by
    // passing null, instead of registering a listener.
    if (TextUtils.isEmpty(gameObject) || TextUtils.isEmpty(methodName)) {
      NetProbe.setTraceRouteCallback(null);
    } else {
      NetProbe.setTraceRouteCallback((addr, data) -> {
        // Errors while building or sending the JSON are logged here, so none of them leave the
        // listener.
        try {
          JSONObject obj = new JSONObject();
          obj.put("ip", addr.ip);
          obj.put("port", addr.port);
          obj.put("data", data);
          // The message sent is a single JSON object such as {"ip":"...","port":8080,"data":...}
          // that carries the address and the raw traceroute data.
          sendToUnity(gameObject, methodName, obj.toString());
        } catch (Throwable e) {
          Log.w("NetProbe", "send traceRoute data error", e);
        }
      });
    }
  }

  public static void setPingCallback(String gameObject, String methodName) {
    // Same rule as the traceroute setter: a null or empty name on either side removes the ping
    // callback.
    if (TextUtils.isEmpty(gameObject) || TextUtils.isEmpty(methodName)) {
      NetProbe.setPingCallback(null);
    } else {
      NetProbe.setPingCallback((addr, latency) -> {
        try {
          JSONObject obj = new JSONObject();
          obj.put("ip", addr.ip);
          obj.put("port", addr.port);
          // Latency is put as given, so the Unity side receives whatever number NetProbe reports,
          // next to the address fields.
          obj.put("latency", latency);
          sendToUnity(gameObject, methodName, obj.toString());
        } catch (Throwable e) {
          Log.w("NetProbe", "send ping data error", e);
        }
      });
    }
  }

  public static void addIPAddr(String addrJson) {
    try {
      // The input must be a JSON array text. Any other input throws here and is only logged.
      JSONArray arr = new JSONArray(addrJson);
      if (arr.length() == 0) {
        return;
      }
      // One try wraps the whole loop. A malformed element, such as one missing "port", stops the
      // loop there: earlier addresses stay added and later ones are skipped.
      for (int i = 0; i < arr.length(); i++) {
        JSONObject obj = arr.getJSONObject(i);
        String ip = obj.getString("ip");
        int port = obj.getInt("port");
        NetProbe.addIPAddr(new NetProbe.Addr(ip, port));
      }
    } catch (Throwable e) {
      Log.w("NetProbe", "add ip addr error", e);
    }
  }

  public static void clearIPAddr() {
    NetProbe.clearIPAddr();
  }

  public static void destroy() {
    NetProbe.destroy();
  }

  private static void sendToUnity(String gameObject, String methodName, String message) {
    try {
      // A failed UnitySendMessage is logged and swallowed, so a missing GameObject never breaks
      // the probe callback.
      UnityPlayer.UnitySendMessage(gameObject, methodName, message);
    } catch (Exception e) {
      Log.w("NetProbe", "send msg to unity failed", e);
    }
  }

}
