/*
 * Tests the third-party payment window of ObterexThirdpartyHelper: the gateway list is loaded from
 * the backend, a gateway and then a package are chosen, and a web frame opens on the gateway's
 * page. The order's cargo stays saved under fp__payment_thirdparty_through_cargo_tmp while the
 * frame is open. The delegate reports that saved cargo as pending when it is set, and as finished
 * when the frame closes, which also clears it. show() opens the window and waits until the gateway
 * request was made and the list is visible or the window has closed.
 */
package com.obterex.sdk.payment.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.obterex.sdk.payment.PaymentTestBase;
import com.obterex.sdk.utils.LocalStorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The third-party payment window: gateways, packages, the web frame, pending orders. */
@RunWith(RobolectricTestRunner.class)
public class ObterexThirdpartyHelperTest extends PaymentTestBase {
    /**
     * The card gateway has one package and the wallet gateway has none.
     */
    private static final String GATEWAYS = "{\"status\":1,\"data\":{\"channels\":[{\"id\":\"card\",\"name\":\"Card\",\"url\":\"http://pay/card\","
            + "\"packages\":[{\"id\":\"gems_60\",\"name\":\"60 gems\",\"price\":\"0.99\",\"currency\":\"USD\"}]},"
            + "{\"id\":\"wallet\",\"name\":\"Wallet\",\"url\":\"http://pay/wallet\"}]}}";
    /**
     * Records delegate callbacks in the order they arrive.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        startAndLogin("{\"payment\":{\"adapters\":[\"thirdparty\"],\"thirdparty\":{\"payment_app_id\":\"kot-web\",\"payment_server_url\":\"unused\"}}}");
    }

    private PopupWindow show(String cargo) throws Exception {
        // Counting requests first makes the wait below end only on the gateway request made by
        // this call.
        int before = server.requests.size();
        ObterexThirdpartyHelper.getInstance().show(cargo);
        await(() -> server.requests.size() > before);
        PopupWindow window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A loaded list makes the content visible, while a refused list closes the window; either
        // condition ends the wait.
        await(() -> window.getContentView().getVisibility() == View.VISIBLE || !window.isShowing());
        return window;
    }

    private static GridView grid(PopupWindow window, int id) {
        return window.getContentView().findViewById(id);
    }

    @Test
    public void anOrderGoesFromGatewayAndPackageToTheWebFrameAndAPendingOneIsReported() throws Exception {
        // an order whose web frame never closed: reported once, when the game sets its delegate
        LocalStorageUtils.save("fp__payment_thirdparty_through_cargo_tmp", "cargo-0");
        // Setting the delegate triggers the pending report for the cargo saved just before.
        ObterexThirdpartyHelper.getInstance().setDelegate(new ObterexThirdpartyHelper.Delegate() {
            @Override
            public void onPurchaseFinished(String callbackData) {
                results.add("finished " + callbackData);
            }

            @Override
            public void onPendingPurchaseFound(String callbackData) {
                results.add("pending " + callbackData);
            }
        });
        await(() -> results.size() == 1);
        assertEquals("pending cargo-0", results.get(0));

        serve("payment/gateways", GATEWAYS);
        PopupWindow window = show("cargo-1");
        assertEquals("/payment/gateways", server.requests.get(server.requests.size() - 1).path);
        // The gateway request carries the app id, the logged-in user id and the api version.
        assertEquals("appid=kot-web&uid=fp-42&api_version=1.0", server.requests.get(server.requests.size() - 1).query);
        GridView gateways = grid(window, R.id.fp__payment_gateways_listview);
        assertEquals(2, gateways.getCount());
        // Clicking the first gateway, card, reveals its package grid.
        gateways.performItemClick(null, 0, 0);
        GridView packages = grid(window, R.id.fp__payment_packages_listview);
        assertEquals(View.VISIBLE, packages.getVisibility());
        packages.performItemClick(null, 0, 0);
        // Choosing a package closes the window and opens the web frame.
        assertFalse(window.isShowing());

        Dialog frame = ShadowDialog.getLatestDialog();
        // The web view is the second child of the layout that holds the close button.
        WebView web = (WebView) ((LinearLayout) frame.findViewById(R.id.fp__payment_close_button).getParent()).getChildAt(1);
        Uri page = Uri.parse(Shadows.shadowOf(web).getLastLoadedUrl());
        // The page url is the gateway's url with package_id and through_cargo added as query
        // parameters.
        assertEquals("http://pay/card", page.buildUpon().clearQuery().build().toString());
        assertEquals("gems_60", page.getQueryParameter("package_id"));
        assertEquals("cargo-1", page.getQueryParameter("through_cargo"));
        assertEquals("cargo-1", LocalStorageUtils.retrieve("fp__payment_thirdparty_through_cargo_tmp", null));
        // Closing the frame reports the order as finished and clears the saved cargo.
        frame.findViewById(R.id.fp__payment_close_button).performClick();
        await(() -> results.size() == 2);
        assertEquals("finished cargo-1", results.get(1));
        assertNull(LocalStorageUtils.retrieve("fp__payment_thirdparty_through_cargo_tmp", null));
    }

    @Test
    public void aRefusedListClosesTheWindowAndTheSandboxNoticeSetsACountryCode() throws Exception {
        // A status of 0 closes the window and shows an alert.
        serve("payment/gateways", "{\"status\":0}");
        PopupWindow refused = show("cargo-2");
        await(() -> !refused.isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        serve("payment/gateways", GATEWAYS);
        PopupWindow window = show("cargo-3");
        View notice = window.getContentView().findViewById(R.id.fp__payment_env_notice);
        // Four taps on the notice open no dialog, which the comparison after the fifth tap
        // confirms.
        for (int i = 0; i < 4; i++) {
            notice.performClick();
        }
        AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
        notice.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != previous);
        EditText code = (EditText) Shadows.shadowOf(dialog).getView();
        assertEquals("TEST.", code.getText().toString());
        // The lowercase entry is sent uppercased as country_code=SG with a new gateway request.
        code.setText("sg");
        int before = server.requests.size();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> server.requests.size() > before);
        assertEquals("appid=kot-web&uid=fp-42&api_version=1.0&country_code=SG", server.requests.get(before).query);
        ((ViewGroup) window.getContentView()).findViewById(R.id.fp__payment_close_button).performClick();
    }
}
