/*
 * Shows a popup that fetches the payment gateways for the current app and user, lets the user pick
 * a gateway and, when that gateway has packages, one of its packages, then hands off to the web
 * frame. The constructor inflates a themed view, binds its widgets, wires the click handlers,
 * switches to the gateway grid and starts loading. The content stays invisible until
 * GatewayAsyncLoader reports back. Each choice is stored in the OrderContext singleton before
 * showWebframe dismisses this window, so the next screen reads the selection from there. A static
 * country code is set through a hidden dialog on the sandbox notice, shared by every instance and
 * sent with each load.
 */
package com.obterex.sdk.payment.thirdparty.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.payment.thirdparty.ObterexThirdpartyHelper;
import com.obterex.sdk.payment.thirdparty.R;
import com.obterex.sdk.payment.thirdparty.util.Gateway;
import com.obterex.sdk.payment.thirdparty.util.GatewayListAdapter;
import com.obterex.sdk.payment.thirdparty.util.OrderContext;
import com.obterex.sdk.payment.thirdparty.util.PLog;
import com.obterex.sdk.payment.thirdparty.util.Package;
import com.obterex.sdk.payment.thirdparty.util.PackageListAdapter;
import com.obterex.sdk.payment.thirdparty.util.ThemeContext;
import com.obterex.sdk.payment.thirdparty.views.helper.GatewayAsyncLoader;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GatewayWindow extends PopupWindow {
    /**
     * Static, so a code entered once carries over to later windows in the same process; null means
     * no country_code parameter is sent.
     */
    static String countryCode = null;
    private View view;
    private LinearLayout closeBtnLayout, backBtnLayout, sandboxNoticeLayout;
    private TextView sandboxNoticeTextview, countryCodeTextview;
    private ImageButton closeBtn, backBtn;
    private GridView gatewayList, packageList;
    /**
     * Counts taps on the sandbox notice and is reset to 0 on reaching 5, so the selector opens on
     * every fifth tap.
     */
    private int click5Counter = 0;

    public GatewayWindow() {
        // WRAP_CONTENT in both directions sizes the popup to its inflated layout.
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initialize(R.style.AnimationGeneralWindow);
        // Must run before the findViewById calls below, which all search this view.
        view = createThemeView();
        setContentView(view);

        // Fill views
        closeBtnLayout = (LinearLayout) view.findViewById(R.id.fp__payment_close_layout);
        // The back and close layouts, not just their buttons, are what showGatewayList and
        // showPackageList hide and show.
        backBtnLayout = (LinearLayout) view.findViewById(R.id.fp__payment_back_layout);
        sandboxNoticeLayout = (LinearLayout) view.findViewById(R.id.fp__payment_env_notice);
        sandboxNoticeTextview = (TextView) view.findViewById(R.id.fp__payment_env_textview);
        countryCodeTextview = (TextView) view.findViewById(R.id.fp__payment_country_code_textview);
        closeBtn = (ImageButton) view.findViewById(R.id.fp__payment_close_button);
        backBtn = (ImageButton) view.findViewById(R.id.fp__payment_back_button);
        gatewayList = (GridView) view.findViewById(R.id.fp__payment_gateways_listview);
        packageList = (GridView) view.findViewById(R.id.fp__payment_packages_listview);

        // Initialize events
        initializeEvents();

        // Display list
        showGatewayList();

        // Load data
        loadGatewaysFromServer();
    }

    private View createThemeView() {
        // Uses the current activity's base context, so an activity must be in front when the
        // window is built.
        Context context = ContextUtils.getCurrentActivity().getBaseContext();
        View themeView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.fp__payment_thirdparty_main, null);

        // Background and both button icons come from the ThemeContext singleton, so the look
        // changes without touching the layout.
        LinearLayout themeLayout = themeView.findViewById(R.id.fp__payment_thirdparty_main_frame);
        themeLayout.setBackgroundResource(
                ThemeContext.getInstance().getPaymentWindowBackgroundResource());

        ImageButton closeButton = themeView.findViewById(R.id.fp__payment_close_button);
        closeButton.setImageResource(
                ThemeContext.getInstance().getPaymentWindowCloseBtnResource());

        ImageButton backButton = themeView.findViewById(R.id.fp__payment_back_button);
        backButton.setImageResource(
                ThemeContext.getInstance().getPaymentWindowBackBtnResource());

        return themeView;
    }

    private void initialize(int animationStyle) {
        if (animationStyle != 0) {
            setAnimationStyle(animationStyle);
        }

        // With no popup background drawable, the frame's themed background set in createThemeView
        // is what shows.
        setBackgroundDrawable(null);
        setTouchable(true);
        // Focusable so the popup takes input; outside touches are not set to close it, so only the
        // close button or a selection dismisses it.
        setFocusable(true);
        setOutsideTouchable(false);
    }

    private void initializeEvents() {
        // Display sandbox notice
        if (!RuntimeConstantsUtils.isProduction()) {
            // Outside production the notice shows the sandbox message followed by the payment app
            // id and the current user id.
            sandboxNoticeTextview.setText(ContextUtils.getCurrentActivity().getResources().getString(R.string.fp__payment_thirdparty_this_is_sandbox_env) +
                    " (App:" + ObterexThirdpartyHelper.getInstance().getPaymentAppId() +
                    ",UID:" + ContextUtils.getCurrentUser().getUid() + ")");
            sandboxNoticeTextview.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the notice's space, and the enclosing layout stays visible, so taps
            // on it still count toward the selector in production.
            sandboxNoticeTextview.setVisibility(View.INVISIBLE);
        }

        // Close button event
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Back button event
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back only swaps the views; the package adapter is replaced on the next gateway
                // choice.
                showGatewayList();
            }
        });

        // Gateway list event
        gatewayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Gateway gw = (Gateway) (gatewayList.getItemAtPosition(i));
                // Stored before branching, so both the package path and the direct web frame path
                // have the gateway in OrderContext.
                OrderContext.getInstance().setGateway(gw);

                // Gateways without packages skip the package step entirely.
                if (gw.getHasPackages()) {
                    showPackageList(gw);
                } else {
                    showWebframe();
                }
            }
        });

        // Package list event
        packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Package pkg = (Package) (packageList.getItemAtPosition(i));
                // The package is stored alongside the gateway saved by the gateway grid's handler.
                OrderContext.getInstance().setaPackage(pkg);

                showWebframe();
            }
        });

        // Click 5 times to show country code selector
        sandboxNoticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click5Counter++;
                // Example: taps one to four only raise the counter; the fifth opens the dialog and
                // resets it to 0, so the tenth opens it again.
                if (click5Counter == 5) {
                    click5Counter = 0;

                    final EditText edtCountryCode = new EditText(ContextUtils.getCurrentActivity());
                    // The AllCaps filter upper-cases what is typed, so the stored code is upper
                    // case.
                    edtCountryCode.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

                    if (GatewayWindow.countryCode == null) {
                        // With no code set the field is prefilled with a placeholder; the OK
                        // handler turns that placeholder or an empty entry back into null.
                        edtCountryCode.setText("TEST.");
                    } else {
                        edtCountryCode.setText(GatewayWindow.countryCode);
                    }
                    new AlertDialog.Builder(ContextUtils.getCurrentActivity())
                            .setView(edtCountryCode)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    GatewayWindow.countryCode = edtCountryCode.getText().toString();
                                    // Empty or placeholder input means no country filter, so the
                                    // next request omits country_code.
                                    if (GatewayWindow.countryCode.equals("") || GatewayWindow.countryCode.equals("TEST.")) {
                                        GatewayWindow.countryCode = null;
                                    }
                                    // Returns to the gateway grid before reloading, since a
                                    // package grid from the old list may be showing.
                                    showGatewayList();
                                    loadGatewaysFromServer();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Parses each channel into a Gateway and installs a new adapter; an entry that fails to parse
     * is logged and skipped. Example: three entries with the second malformed yield a two-item
     * grid.
     */
    private void loadGatewayData(JSONArray gatewaysJson) {
        ArrayList<Gateway> gateways = new ArrayList<Gateway>();

        for (int i = 0; i < gatewaysJson.length(); i++) {
            try {
                gateways.add(Gateway.fromJson(gatewaysJson.getJSONObject(i)));
            } catch (JSONException e) {
                PLog.e("Failed to parse the gateway json: " + gatewaysJson.toString());
            }
        }

        GatewayListAdapter adapter = new GatewayListAdapter(ContextUtils.getCurrentActivity(), gateways);
        gatewayList.setAdapter(adapter);
    }

    private void loadGatewaysFromServer() {
        // Hidden so the previous gateways can't be tapped while loading; only onFinished makes it
        // visible again, and on error the window is dismissed instead.
        view.setVisibility(View.INVISIBLE);

        // Shows the current code, or empty text when it is null.
        countryCodeTextview.setText(countryCode);

        // Posted to the UI thread because the loader builds a Dialog in its constructor and shows
        // it in load.
        ContextUtils.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new GatewayAsyncLoader(new GatewayAsyncLoader.Delegate() {
                    public void onFinished(JSONArray gatewaysJson) {
                        // Display gateways list
                        view.setVisibility(View.VISIBLE);
                        loadGatewayData(gatewaysJson);
                    }

                    @Override
                    public void onError(ObterexError error) {
                        // Any load failure closes the window; the loader has already shown its own
                        // error alert.
                        dismiss();
                    }
                }, countryCode).load();
            }
        });
    }

    /**
     * A fresh adapter per chosen gateway replaces the previous gateway's packages.
     */
    private void loadPackageData(ArrayList<Package> gatewayPkgs) {
        PackageListAdapter adapter = new PackageListAdapter(ContextUtils.getCurrentActivity(), gatewayPkgs);
        packageList.setAdapter(adapter);
    }

    /**
     * Gateway mode offers only close, since there is no earlier step to go back to.
     */
    private void showGatewayList() {
        packageList.setVisibility(View.GONE);
        gatewayList.setVisibility(View.VISIBLE);

        backBtnLayout.setVisibility(View.GONE);
        closeBtnLayout.setVisibility(View.VISIBLE);
    }

    private void showPackageList(Gateway gateway) {
        // The adapter is set before the grid becomes visible, so the previous gateway's packages
        // never flash.
        loadPackageData(gateway.getPackages());

        gatewayList.setVisibility(View.GONE);
        closeBtnLayout.setVisibility(View.GONE);

        backBtnLayout.setVisibility(View.VISIBLE);
        packageList.setVisibility(View.VISIBLE);
    }

    private void showWebframe() {
        // Dismissed first so the popup is gone before the web frame opens; the selection already
        // sits in OrderContext.
        this.dismiss();
        WindowManager.getInstance().showWebframe();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
