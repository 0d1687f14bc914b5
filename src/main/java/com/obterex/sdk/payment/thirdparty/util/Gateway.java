package com.obterex.sdk.payment.thirdparty.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A payment gateway of the server's list: {"id","name","icon","url","has_packages","packages":[...]}.
 * url is the page that the web frame opens to pay; icon and packages are optional, and
 * has_packages defaults to whether packages are listed.
 */
public class Gateway {
    private final String id;
    private final String name;
    private final String icon;
    private final String url;
    private final boolean hasPackages;
    private final ArrayList<Package> packages = new ArrayList<>();

    private Gateway(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.getString("name");
        icon = json.optString("icon");
        url = json.getString("url");
        JSONArray list = json.optJSONArray("packages");
        for (int i = 0; list != null && i < list.length(); i++) {
            packages.add(Package.fromJson(list.getJSONObject(i)));
        }
        hasPackages = json.optBoolean("has_packages", !packages.isEmpty());
    }

    public static Gateway fromJson(JSONObject json) throws JSONException {
        return new Gateway(json);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public boolean getHasPackages() {
        return hasPackages;
    }

    public ArrayList<Package> getPackages() {
        return packages;
    }
}
