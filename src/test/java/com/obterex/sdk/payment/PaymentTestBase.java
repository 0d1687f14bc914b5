package com.obterex.sdk.payment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import backend.BackendServer;

import com.obterex.sdk.ObterexSdk;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK started as the game starts it, with the config that a test serves from the backend
 * stand-in on the port the asset config names, and the user logged in (the payment module starts
 * at login).
 */
public abstract class PaymentTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Activity activity;
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
        ObterexSdk.enabledModules.clear();
        ObterexPayment.getInstance().setModuleInitialized(false);
        // another build on this machine may hold the port for a moment
        for (int i = 0; server == null; i++) {
            try {
                server = new BackendServer(folder.getRoot(), 18765);
            } catch (BindException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(300);
            }
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void serve(String path, String body) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves the config set with these modules, starts the SDK and logs the user in. */
    protected void startAndLogin(String modules) throws Exception {
        serve("config", "{\"status\":1,\"config_set\":{\"payment_server_endpoint_v2\":\"" + server.url()
                + "/payment/v2\",\"third_party_payment_server_endpoint\":\"" + server.url() + "/payment/gateways\","
                + "\"modules\":" + modules + "}}");
        ObterexSdk.install(activity, "100", "0123456789abcdef", "sandbox", null);
        await(() -> ObterexSdk.isModuleEnabled("payment"));
        ObterexSdk.onUserLogin("fp-42");
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for the n-th Unity message and returns it. */
    protected static String message(int n) throws InterruptedException {
        await(() -> UnityPlayer.messages.size() >= n);
        return UnityPlayer.messages.get(n - 1);
    }

    /** The payment server's form: Base64 of AES/CBC with the key and iv of the app's resources. */
    protected String encrypt(String json, boolean encrypt) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                new SecretKeySpec(activity.getString(com.obterex.sdk.R.string.dw_google__pay_api_secret_key).getBytes(), "AES"),
                new IvParameterSpec(activity.getString(com.obterex.sdk.R.string.dw_google__pay_api_iv).getBytes()));
        return encrypt ? Base64.encodeToString(cipher.doFinal(json.getBytes()), Base64.NO_WRAP)
                : new String(cipher.doFinal(Base64.decode(json, Base64.NO_WRAP)));
    }
}
