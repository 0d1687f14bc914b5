/*
 * Shows a web page in a view locked to portrait. Attaching forces portrait and reports orientation
 * code 2 through callbackSetOrientation; detaching restores the activity's manifest orientation
 * and reports 1. Sizes are scaled with SCALE against a 1280x720 reference. A top-right close
 * button is built once in initCloseView, and changeCloseMode then switches its visibility and
 * icon, skipping a mode equal to the last one applied.
 */
package com.lorlabex.sdk_community;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;

public final class KGH5ViewPortraitImpl extends KGH5View {
    private ImageView iv_close;
    private String    lastMode;

    public KGH5ViewPortraitImpl(Activity context, String url) {
        super(context, url);
    }

    @Override
    public float calculateScale() {
        // The reference screen size is given to UIUtil as {1280, 720}, and UIUtil returns the
        // factor.
        return UIUtil.calculateScale(new int[]{1280, 720});
    }

    @Override
    public float realSizeF(float size) {
        // For example, with SCALE 1.5 a size of 35 becomes 52.5.
        return SCALE * size;
    }

    @Override
    protected void setParentContainerBackground() {
        this.setBackgroundColor(Color.WHITE);
    }

    @Override
    protected boolean overrideUrlLoading(WebView view, Uri uri, String url, String path) {
        // Returns false for every URL, so this view special-cases no link.
        return false;
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // The base class runs first; then portrait is requested, and code 2 is reported.
        Util.forceVerticalScreen();
        super.callbackSetOrientation(2);
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // Puts back the orientation declared for the activity, then reports code 1.
        Util.restoreScreenOrientation();
        super.callbackSetOrientation(1);
    }

    @Override
    protected void initCloseView(Context context, int topInset) {
        this.iv_close = new ImageView(context);
        this.iv_close.setScaleType(ImageView.ScaleType.FIT_XY);
        // The button is 35 units square after scaling. Its top margin is 27 units plus topInset,
        // and its right margin is 21 units.
        int w = this.realSize(35f);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, w);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.setMargins(0, this.realSize(27f) + topInset, this.realSize(21f), 0);
        this.addView(this.iv_close, lp);
        // The dark icon is the starting look, loaded at the button's pixel size with the memory
        // cache skipped.
        ImgLoader.load("android_asset://kg-community/sdk__web_portrait_dark_close.png").skipMemoryCache().size(w).asBitmap().into(this.iv_close);
        this.iv_close.setOnClickListener(view -> this.closeCurrentWindow());
    }

    @Override
    protected void loadFailedHintView() {
        // The dialog joins the community window group under this class name. Both its confirm
        // button and its close button dismiss only the dialog.
        KGHintView.create().setWindowGroupId(KGCommunity.GROUP_VIEW_ID).setWindowId(KGHintView.class.getName()).setTitleText(UIUtil.getString(this.getContext(), "kg_community__note")).setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png").setFirstBtnText(UIUtil.getString(this.getContext(), "kg_community__confirm")).setMessage(UIUtil.getString(this.getContext(), "kg_community__load_failed")).setMessageGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL).setFirstBtnClickListener((window, view) -> window.closeCurrentWindow()).setCloseBtnClickListener((window, view) -> window.closeCurrentWindow()).show();
    }

    @Override
    protected void hideCloseView() {}

    @Override
    protected void changeCloseMode(String method) {
        // Null or empty modes are ignored. A repeat of lastMode returns early, so calling "hide"
        // twice runs once, while "hide" followed by "dark" shows the button with the dark icon.
        if (TextUtils.isEmpty(method)) {
            return;
        }
        if (method.equals(this.lastMode)) {
            return;
        }
        switch (method) {
            case "show":
                this.iv_close.setVisibility(View.VISIBLE);
                break;
            case "hide":
                this.iv_close.setVisibility(View.GONE);
                break;
            case "dark":
                this.iv_close.setVisibility(View.VISIBLE);
                ImgLoader.load("android_asset://kg-community/sdk__web_portrait_dark_close.png").into(this.iv_close);
                break;
            case "light":
                this.iv_close.setVisibility(View.VISIBLE);
                ImgLoader.load("android_asset://kg-community/sdk__web_portrait_light_close.png").into(this.iv_close);
                break;
            // Unknown modes change nothing, but they are still stored below, so an immediate
            // repeat of one also returns early.
            default:
        }
        this.lastMode = method;
    }
}
