/*
 * Feeds a gateway's packages to a grid, drawing each cell with GatewayListAdapter.item, so
 * packages and gateways share one cell layout and theme. Unlike gateway cells, package cells show
 * the price text and fall back to the theme's default package icon.
 */
package com.obterex.sdk.payment.thirdparty.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/** The package grid of a gateway: each package's icon, name and price. */
public class PackageListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Package> packages;

    /**
     * The list is kept as given; changes to it show after notifyDataSetChanged.
     */
    public PackageListAdapter(Context context, ArrayList<Package> packages) {
        this.context = context;
        this.packages = packages;
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public Object getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with a package when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Package aPackage = packages.get(position);
        // getPriceText cannot return null here, because price comes from getString, so the
        // subtitle is always shown.
        return GatewayListAdapter.item(context, convertView, parent, aPackage.getIcon(),
                ThemeContext.getInstance().getPaymentWindowDefaultPackageIcon(), aPackage.getName(), aPackage.getPriceText());
    }
}
