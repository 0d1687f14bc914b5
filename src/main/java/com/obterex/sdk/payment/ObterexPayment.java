/*
 * Payment module singleton. On initialize it builds a map from lowercase adapter name to helper,
 * loading each helper class by reflection from a naming convention. It then passes Activity
 * lifecycle and user callbacks on to each registered helper. The adapter list and per-adapter
 * configs come from the "payment" object of ObterexSdk.defaultConfigString when that string is
 * set, and from the moduleConfig argument otherwise. One adapter's failure is logged and skipped.
 * setModuleInitialized(false) resets every helper and empties the map.
 */
package com.obterex.sdk.payment;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.ReflectionUtils;
import com.lorlabex.tools.KGLog;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexPayment extends BaseModule {

  public static final String LOG_TAG = "sdk-log-pay";

  private static final ObterexPayment instance;

  static {
    // Eager creation in the static block also prints the version line once, when the class is
    // first loaded.
    instance = new ObterexPayment();
    Version.print();
  }

  public static ObterexPayment getInstance() {
    return instance;
  }

  private Map<String, BasePaymentHelper> paymentHelpers = new HashMap<>();
  /**
   * The default stays only if the metadata lookup throws. Any returned value replaces it.
   */
  private String mPayChannel = "GoogleIap";

  private ObterexPayment() {
    try {
      mPayChannel = DeviceUtils.getAndroidActivityMetadataValue("PayChannel");
    } catch (Throwable e) {
    }
  }

  @Override
  public boolean isUserLoginRequired() {
    return true;
  }

  @Override
  public void initialize(JSONObject moduleConfig) throws Exception {

    // 先检查是否支持
    if (ObterexSdk.getPackageChannel().contains("obterex") && ReflectionUtils.classExists("com.obterex.sdk.payment.fpiap.ObterexFpiapHelper")) {
      // The flag is computed before the already-initialized check, so every call reevaluates it.
      // This method can only set it to true, never back to false.
      ObterexSdk.isObterexIap = true;
    }

    // moduleConfig must be non-null even when the default config string is used, because it is
    // logged before either branch.
    KGLog.d(LOG_TAG, "[ObterexPayment]initialize==> config: " + moduleConfig.toString());
    if (isModuleInitialized()) {
      return;
    }
    KGLog.d(LOG_TAG, "ObterexPayment.initialize # init ObterexIap isObterexIap:" + ObterexSdk.isObterexIap);
    if (ObterexSdk.defaultConfigString != null) {
      try {
        JSONObject root = new JSONObject(ObterexSdk.defaultConfigString);
        KGLog.i(LOG_TAG, "[ObterexPayment]initialize==> defaultConfig: " + root.toString());
        // Without a "payment" key nothing is registered, and the module quietly stays
        // uninitialized.
        if (root.has("payment")) {
          JSONObject configObj = root.getJSONObject("payment");
          // A missing "adapters" array throws past the per-adapter catch. The outer catch rethrows
          // it to the caller.
          JSONArray helpers = configObj.getJSONArray("adapters");
          for (int i = 0; i < helpers.length(); i++) {
            try {
              // Names are lowercased before lookup, so an entry "FpIap" needs a config key
              // "fpiap".
              String helperName = helpers.getString(i).toLowerCase(Locale.ROOT);
              if (configObj.has(helperName)) {
                JSONObject helperConfig = configObj.getJSONObject(helperName);
                BasePaymentHelper helper = getHelper(helperName);
                helper.initialize(helperConfig);
                // A name listed twice is initialized again and replaces its earlier map entry.
                this.paymentHelpers.put(helperName, helper);
              } else {
                KGLog.w(LOG_TAG, "ObterexPayment.initialize # Payment adapter config error, please check !!!");
              }
            } catch (Exception e) {
              KGLog.w(LOG_TAG, "ObterexPayment.initialize # Payment adapter config error", e);
            }
          }
          try {
            // PayChannel must equal "FpIap" exactly, case included. The helper gets an empty
            // config and replaces any "fpiap" entry from the adapter list.
            if (ObterexSdk.isObterexIap && TextUtils.equals("FpIap", mPayChannel)) {
              BasePaymentHelper helper = getHelper("fpiap");
              helper.initialize(new JSONObject());
              this.paymentHelpers.put("fpiap", helper);
            }
          } catch (Throwable e) {
            KGLog.w(LOG_TAG, "ObterexPayment.initialize # init ObterexIap error:", e);
          }
          KGLog.i(LOG_TAG, "ObterexPayment.initialize # Enabled helpers: " + this.paymentHelpers.keySet());
          // The stored module config is the "payment" sub-object, not the argument passed in.
          this.moduleConfig = configObj;
          moduleInitialized = true;
        }
      } catch (Exception e) {
        // Exceptions reach the caller with the module still uninitialized. Errors are only printed
        // and swallowed.
        e.printStackTrace();
        throw e;
      } catch (Throwable e) {
        e.printStackTrace();
      }
    } else {
      try {
        // Same per-adapter loop as above, but it reads the adapter list and configs straight from
        // the argument.
        JSONArray helpers = moduleConfig.getJSONArray("adapters");
        for (int i = 0; i < helpers.length(); i++) {
          try {
            String helperName = helpers.getString(i).toLowerCase(Locale.ROOT);
            if (moduleConfig.has(helperName)) {
              JSONObject helperConfig = moduleConfig.getJSONObject(helperName);
              BasePaymentHelper helper = getHelper(helperName);
              helper.initialize(helperConfig);
              this.paymentHelpers.put(helperName, helper);
            } else {
              KGLog.w(LOG_TAG, "ObterexPayment.initialize # Payment adapter config error, please check !!!");
            }
          } catch (Exception e) {
            KGLog.w(LOG_TAG, "ObterexPayment.initialize # Payment adapter config error", e);
          }
        }
        KGLog.i(LOG_TAG, "ObterexPayment.initialize # Enabled helpers: " + this.paymentHelpers.keySet());
        try {
          if (ObterexSdk.isObterexIap && TextUtils.equals("FpIap", mPayChannel)) {
            BasePaymentHelper helper = getHelper("fpiap");
            helper.initialize(new JSONObject());
            this.paymentHelpers.put("fpiap", helper);
          }
        } catch (Throwable e) {
          KGLog.w(LOG_TAG, "ObterexPayment.initialize # init ObterexIap error:", e);
        }
        // The argument is stored as the module config only after the loop and the fpiap step, so
        // an exception thrown earlier leaves the module uninitialized.
        this.moduleConfig = moduleConfig;
        moduleInitialized = true;
      } catch (Exception e) {
        e.printStackTrace();
        throw e;
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void setModuleInitialized(boolean isModuleInitialized) {
    // The base flag is updated first. Only a reset to false then clears each helper's config and
    // flag and empties the map, so a later initialize rebuilds the helpers.
    try {
      super.setModuleInitialized(isModuleInitialized);
      if (isModuleInitialized) return;
      for (BasePaymentHelper helper : this.paymentHelpers.values()) {
        helper.setInitialized(false);
      }
      this.paymentHelpers.clear();
    } catch (Throwable e) {
      Log.w(LOG_TAG, "ObterexPayment.setModuleInitialized error", e);
    }
  }

  private BasePaymentHelper getHelper(String helperName)
      throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
      InvocationTargetException {
    helperName = helperName.toLowerCase(Locale.ROOT);
    // For example, "fpiap" maps to com.obterex.sdk.payment.fpiap.ObterexFpiapHelper. An empty name
    // throws at charAt(0), and the per-adapter catch handles that.
    String clsName = String.format("com.obterex.sdk.payment.%s.Obterex%c%sHelper",
        helperName, Character.toUpperCase(helperName.charAt(0)), helperName.substring(1));
    // The helper is whatever the class's static getInstance returns. A class that is not a
    // BasePaymentHelper fails here with ClassCastException.
    return (BasePaymentHelper) ReflectionUtils.invokeStaticMethod(clsName, "getInstance", null);
  }

  @Override
  public void onDestroy() {
    // HashMap iteration order is unspecified, so helpers receive each callback in no fixed order.
    // Here the map and flags are left unchanged after onDestroy.
    for (String helperName : this.paymentHelpers.keySet()) {
      this.paymentHelpers.get(helperName).onDestroy();
    }
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    for (String helperName : this.paymentHelpers.keySet()) {
      // Each registered helper receives every result, so helpers must ignore request codes that
      // are not theirs.
      this.paymentHelpers.get(helperName).onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onUserLogin(String openId) {
    for (String helperName : this.paymentHelpers.keySet()) {
      this.paymentHelpers.get(helperName).onUserLogin(openId);
    }
  }

  @Override
  public void onUserLogout() {
    for (String helperName : this.paymentHelpers.keySet()) {
      this.paymentHelpers.get(helperName).onUserLogout();
    }
  }

  @Override
  public void onPause() {
    for (String helperName : this.paymentHelpers.keySet()) {
      this.paymentHelpers.get(helperName).onPause();
    }
  }

  @Override
  public void onResume() {
    for (String helperName : this.paymentHelpers.keySet()) {
      this.paymentHelpers.get(helperName).onResume();
    }
  }

  @Override
  public void onStart() {
    for (String helperName : this.paymentHelpers.keySet()) {
      this.paymentHelpers.get(helperName).onStart();
    }
  }

}
