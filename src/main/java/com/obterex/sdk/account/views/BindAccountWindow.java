/*
 * Popup that lets the signed-in user bind another login provider to the current account. The
 * constructor inflates the layout, wires the provider buttons to ObterexAccount.bind and the
 * switch and email links to other windows, then calls reload. reload fills in the fpid and fetches
 * the set of available account types once, behind a progress dialog, then caches it.
 * setButtonsVisibility then shows a large button for a single provider or small ones for two.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.utils.ContextUtils;

import dw.sdk.account.R;

import java.util.Set;

public class BindAccountWindow extends BaseWindow {
    private final View view;
    /**
     * Null until a fetch succeeds, and reload reuses it afterwards; after a failed fetch it stays
     * null, so the next reload fetches again.
     */
    private Set<ObterexAccountType> availableAccountTypes;
    private ImageButton switchAccountButton;
    private Button fbBindLargeBtn;
    private Button gpBindLargeBtn;
    private ImageButton fbBindSmallBtn;
    private ImageButton gpBindSmallBtn;
    private TextView fpidText;
    private TextView bindEmailClickable;

    private static View inflateView() {
        // Uses the current activity's base context; the view has no parent until the popup shows
        // it.
        return ((LayoutInflater) ContextUtils.getCurrentActivity().getBaseContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fp__account_bind_account, null);
    }

    public BindAccountWindow() {
        this(inflateView());
    }

    /**
     * Takes the already inflated view so the same instance can go to super and also be kept in
     * this.view.
     */
    private BindAccountWindow(View view) {
        super(view, WindowId.BindAccount);
        this.view = view;
        switchAccountButton = (ImageButton) view.findViewById(R.id.fp__account_switch_account_button);
        fbBindLargeBtn = (Button) view.findViewById(R.id.fp__account_bind_fb_large_button);
        gpBindLargeBtn = (Button) view.findViewById(R.id.fp__account_bind_gp_large_button);
        fbBindSmallBtn = (ImageButton) view.findViewById(R.id.fp__account_bind_fb_small_button);
        gpBindSmallBtn = (ImageButton) view.findViewById(R.id.fp__account_bind_gp_small_button);
        fpidText = (TextView) view.findViewById(R.id.fp__account_fpid);
        bindEmailClickable = (TextView) view.findViewById(R.id.fp__account_bind_email_clickable);

        // Clears the Button's default transformation so the labels are not shown in all caps.
        fbBindLargeBtn.setTransformationMethod(null);
        gpBindLargeBtn.setTransformationMethod(null);

        switchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.SwitchAccount);
            }
        });

        fbBindLargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().bind(ObterexAccountType.Facebook);
            }
        });

        gpBindLargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().bind(ObterexAccountType.GooglePlus);
            }
        });

        // Large and small buttons start the same bind; only their visibility differs.
        fbBindSmallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().bind(ObterexAccountType.Facebook);
            }
        });
        gpBindSmallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().bind(ObterexAccountType.GooglePlus);
            }
        });
        bindEmailClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.BindAccountWithEmail);
            }
        });

        // BaseWindow.showAtLocation calls reload again on each show, so this first call fills the
        // view before it is shown.
        reload();
    }

    @Override
    public void reload() {
        // Every {} in the resource text becomes the session fpid, so "ID: {}" with fpid 42 gives
        // "ID: 42"; the braces are escaped because replaceAll takes a regex.
        fpidText.setText(view.getResources().getString(R.string.fp__account_fpid_text).replaceAll("\\{\\}", ObterexAccount.getInstance().getSession().getFpid()));
        // The switch button is hidden while a user center window is on the stack.
        if (WindowManager.getInstance().isUserCenterInStack()) {
            switchAccountButton.setVisibility(View.GONE);
        } else {
            switchAccountButton.setVisibility(View.VISIBLE);
        }

        if (availableAccountTypes != null) {
            setButtonsVisibility();
        } else {
            // The dialog is bound to the current activity and is closed in both callbacks.
            final Activity activity = ContextUtils.getCurrentActivity();
            final ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage("Please wait...");
            dialog.show();
            ObterexAccount.getInstance().getAvailableAccountTypes(new ObterexAccount.OnGetAccountTypesListener() {
                @Override
                public void onSuccess(final Set<ObterexAccountType> s) {
                        availableAccountTypes = s;
                        setButtonsVisibility();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                }

                @Override
                public void onError(ObterexError error) {
                    // On failure the cached set stays null, so only an alert is shown and every
                    // bind button keeps its previous visibility.
                    if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            new AlertDialog.Builder(activity)
                                    .setTitle(R.string.fp__account_error_occurred)
                                    .setMessage(R.string.fp__account_no_available_account_types)
                                    .setPositiveButton(R.string.fp__account_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                }
            });
        }
    }

    /**
     * Counts the available providers among Facebook and GooglePlus: 0 hides all four bind buttons,
     * 1 shows only that provider's large button, and 2 shows both small buttons. The email link is
     * hidden when the session's own account type is Email, and getAccountType must be non-null
     * here because equals is called on it.
     */
    private void setButtonsVisibility() {
        ObterexAccountType accountType = ObterexAccount.getInstance().getSession().getAccountType();
        int available = 0;
        boolean isFBAvailable = availableAccountTypes.contains(ObterexAccountType.Facebook);
        boolean isGPAvailable = availableAccountTypes.contains(ObterexAccountType.GooglePlus);
        if (accountType.equals(ObterexAccountType.Email)) {
            bindEmailClickable.setVisibility(View.GONE);
        } else {
            bindEmailClickable.setVisibility(View.VISIBLE);
        }
        // For example, with only GooglePlus in the set, available becomes 1 and gpBindLargeBtn is
        // shown.
        available = isFBAvailable ? available + 1 : available;
        available = isGPAvailable ? available + 1 : available;
        if (available == 0) {
            fbBindLargeBtn.setVisibility(View.GONE);
            gpBindLargeBtn.setVisibility(View.GONE);
            fbBindSmallBtn.setVisibility(View.GONE);
            gpBindSmallBtn.setVisibility(View.GONE);
        } else if (available == 1) {
            fbBindSmallBtn.setVisibility(View.GONE);
            gpBindSmallBtn.setVisibility(View.GONE);
            if (availableAccountTypes.contains(ObterexAccountType.Facebook)) {
                fbBindLargeBtn.setVisibility(View.VISIBLE);
            } else if (availableAccountTypes.contains(ObterexAccountType.GooglePlus)) {
                gpBindLargeBtn.setVisibility(View.VISIBLE);
            }
        } else {
            fbBindLargeBtn.setVisibility(View.GONE);
            gpBindLargeBtn.setVisibility(View.GONE);
            if (availableAccountTypes.contains(ObterexAccountType.Facebook)) {
                fbBindSmallBtn.setVisibility(View.VISIBLE);
            }
            if (availableAccountTypes.contains(ObterexAccountType.GooglePlus)) {
                gpBindSmallBtn.setVisibility(View.VISIBLE);
            }
        }
    }
}
