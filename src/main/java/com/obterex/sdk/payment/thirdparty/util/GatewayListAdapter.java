/*
 * Feeds a grid of gateways from the list given at construction, building each cell with the shared
 * item method that PackageListAdapter also uses. item inflates or reuses a cell and loads the icon
 * by URL, showing the theme's default icon while loading, on failure, or when there is no URL. It
 * then styles title and price from ThemeContext, which it reads on every call, so a theme change
 * shows on the next redraw.
 */
package com.obterex.sdk.payment.thirdparty.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obterex.sdk.payment.thirdparty.R;

import java.util.ArrayList;

/** The gateway grid of the payment window: each gateway's icon and name. */
public class GatewayListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The list is kept as given, so changes to the caller's list show after notifyDataSetChanged.
     */
    private final ArrayList<Gateway> gateways;

    public GatewayListAdapter(Context context, ArrayList<Gateway> gateways) {
        this.context = context;
        this.gateways = gateways;
    }

    @Override
    public int getCount() {
        return gateways.size();
    }

    @Override
    public Object getItem(int position) {
        return gateways.get(position);
    }

    /**
     * The position serves as the id, so ids do not stay with a gateway when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Gateway gateway = gateways.get(position);
        // Gateways pass null as the price, so their subtitle is hidden.
        return item(context, convertView, parent, gateway.getIcon(), ThemeContext.getInstance().getPaymentWindowDefaultGatewayIcon(),
                gateway.getName(), null);
    }

    /** A grid item: the icon (the default one until it loads, or where there is none), title and price. */
    static View item(Context context, View view, ViewGroup parent, String icon, int defaultIcon, String title, String price) {
        // A recycled view is reused as is, and its icon, texts, colors and sizes are all set again
        // for the new item.
        if (view == null) {
            // attachToRoot is false, so the parent's layout params apply while the adapter view
            // adds the cell itself.
            view = LayoutInflater.from(context).inflate(R.layout.fp__payment_thirdparty_item, parent, false);
        }
        ThemeContext theme = ThemeContext.getInstance();
        ImageView iconView = view.findViewById(R.id.fp__payment_item_icon);
        // Gateway and Package read icon with optString, which yields "" when the key is absent, so
        // the empty check matters as much as the null one.
        if (icon == null || icon.isEmpty()) {
            iconView.setImageResource(defaultIcon);
        } else {
            // The default icon shows while loading and on failure, and loaded images are cached in
            // memory.
            ImageLoader.getInstance().displayImage(icon, iconView, new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaultIcon).showImageOnFail(defaultIcon).cacheInMemory(true).build());
        }
        TextView titleView = view.findViewById(R.id.fp__payment_item_title);
        titleView.setText(title);
        titleView.setTextColor(theme.getPaymentWindowTitleColor());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, theme.getPaymentWindowTitleFontSize());
        // Without a theme typeface, the layout's own is left in place.
        if (theme.getPaymentWindowTitleFontTypeface() != null) {
            titleView.setTypeface(theme.getPaymentWindowTitleFontTypeface());
        }
        TextView priceView = view.findViewById(R.id.fp__payment_item_subtitle);
        // A null price hides the subtitle; an empty one still shows an empty line.
        priceView.setVisibility(price == null ? View.GONE : View.VISIBLE);
        priceView.setText(price);
        priceView.setTextColor(theme.getPaymentWindowSpecialColor());
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, theme.getPaymentWindowSpecialFontSize());
        if (theme.getPaymentWindowSpecialFontTypeface() != null) {
            priceView.setTypeface(theme.getPaymentWindowSpecialFontTypeface());
        }
        return view;
    }
}
