/*
 * Base type for payment helpers. Subclasses must implement initialize and canMakePurchases. The
 * rest of the class gives a name derived from the class, accessors for the config and the
 * initialized flag, and empty lifecycle and user-event hooks for subclasses to override. It also
 * gives static helpers for AES-CBC encryption and decryption and for HMAC-SHA256, which return
 * Base64 or plain strings. setInitialized(false) also clears the stored config, which ties the
 * config to the initialized state.
 */
package com.obterex.sdk.payment;

import android.content.Intent;
import android.util.Base64;

import com.fun.sdk.base.utils.FunIOUtil;
import com.lorlabex.tools.KGLog;

import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public abstract class BasePaymentHelper {

  @Deprecated
  protected static final String AES_SECRET_KEY = "YOUR_AES_KEY_16B";
  @Deprecated
  protected static final byte[] CIPHER_API_IV = "1234567890abcdef".getBytes();

  protected JSONObject helperConfig;
  protected boolean helperInitialized;

  public abstract void initialize(JSONObject config) throws Exception;
  public abstract boolean canMakePurchases();

  public String getHelperName() {
    // Every occurrence of "Obterex" or "Helper" is removed from the simple class name before
    // lowercasing. For example, ObterexFpiapHelper becomes "Fpiap" and then "fpiap".
    return getClass().getSimpleName().replaceAll("Obterex|Helper", "").toLowerCase();
  }

  public JSONObject getHelperConfig() {
    return helperConfig;
  }

  public boolean isHelperInitialized() {
    return helperInitialized;
  }

  public void setInitialized(boolean initialized) {
    this.helperInitialized = initialized;
    // Only a reset to false clears helperConfig. Setting true leaves the current config as it is.
    if (!helperInitialized) this.helperConfig = null;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {}

  public void onDestroy() {}

  public void onNewUser(String userId) {}
  public void onPayment(Map<String, String> transInfo) {}
  public void onUserInfoUpdate(Map<String, String> userInfo) {}
  public void onUserLogin(String userId) {}
  public void onUserLogout() {}

  public void onPause() {}
  public void onResume() {}
  public void onStart() {}
  public void onStop() {}

  /**
   * The key bytes must be 16, 24 or 32 long for AES, and ivArr must be 16 bytes. Otherwise init
   * throws, and the method falls back to an empty result.
   */
  protected static String enc_AES_CBC(String key, byte[] ivArr, String target) {
    byte[] cipherArr;
    try {
      Cipher encoder = Cipher.getInstance("AES/CBC/PKCS5Padding");
      SecretKeySpec key1 = new SecretKeySpec(key.getBytes(), "AES");
      IvParameterSpec iv = new IvParameterSpec(ivArr);
      encoder.init(Cipher.ENCRYPT_MODE, key1, iv);
      // PKCS5 padding rounds the plaintext up to the next multiple of 16 bytes. A 20-byte input
      // yields 32 cipher bytes, and an exact 16-byte input yields 32 because a full padding block
      // is added.
      cipherArr = encoder.doFinal(target.getBytes());
    } catch (Exception e) {
      KGLog.w(ObterexPayment.LOG_TAG, "BasePaymentHelper.enc_AES_CBC failure", e);
      // On any failure the method Base64-encodes an empty array and returns an empty string
      // instead of throwing. Callers must check for that.
      cipherArr = new byte[0];
    }
    // NO_WRAP keeps the encoded text on one line, without the newlines Base64.DEFAULT would add.
    return Base64.encodeToString(cipherArr, Base64.NO_WRAP);
  }

  /**
   * cipherArr takes raw cipher bytes, so a caller holding output from enc_AES_CBC must
   * Base64-decode it first.
   */
  protected static String dec_AES_CBC(String key, byte[] ivArr, byte[] cipherArr) {
    byte[] targetArr;
    try {
      Cipher encoder = Cipher.getInstance("AES/CBC/PKCS5Padding");
      SecretKeySpec key1 = new SecretKeySpec(key.getBytes(FunIOUtil.UTF8_CHARSET), "AES");
      IvParameterSpec iv = new IvParameterSpec(ivArr);
      encoder.init(Cipher.DECRYPT_MODE, key1, iv);
      // A wrong key, a wrong IV or a corrupt last block makes doFinal throw, and the method
      // returns an empty string.
      targetArr = encoder.doFinal(cipherArr);
    } catch (Exception e) {
      KGLog.w(ObterexPayment.LOG_TAG, "[BasePaymentHelper|encodeAesCBCBytes] failure", e);
      targetArr = new byte[0];
    }
    return new String(targetArr);
  }

  /**
   * The target is hashed as UTF-8. The result is the 32-byte MAC in Base64, which is always 44
   * characters. On failure the result is an empty string.
   */
  protected static String enc_Hmac_SHA256(String key, String target) {
    byte[] rawHmac;
    try {
      Mac sha256Hmac = Mac.getInstance("HmacSHA256");
      SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "HmacSHA256");
      sha256Hmac.init(secretKey);
      rawHmac = sha256Hmac.doFinal(target.getBytes(FunIOUtil.UTF8_CHARSET));
    } catch (Exception e) {
      KGLog.w(ObterexPayment.LOG_TAG, "BasePaymentHelper.enc_Hmac_SHA256 failure", e);
      rawHmac = new byte[0];
    }
    return Base64.encodeToString(rawHmac, Base64.NO_WRAP);
  }

}
