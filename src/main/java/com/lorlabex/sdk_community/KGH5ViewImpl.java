/*
 * Concrete page window that supplies the look around the shared web view logic: a full-screen
 * background image, a scaled close button in the top-right corner, and a failure hint dialog whose
 * confirm and close buttons both just close the hint. It adds no extra URL routes, so unhandled
 * paths load normally in the WebView. The close button is created from the parent constructor and
 * removed once the first page finishes.
 */
package com.lorlabex.sdk_community;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;

public final class KGH5ViewImpl extends KGH5View {
    private ImageView iv_close;

    public KGH5ViewImpl(Activity activity, String openUrl) {
        super(activity, openUrl);
    }

    @Override
    public float calculateScale() {
        // Runs from the parent constructor before this class's fields are set, so it must not read
        // them.
        return UIUtil.calculateScale(new int[]{1280, 720});
    }

    @Override
    public float realSizeF(float px) {
        // Same as realSize but keeps the fraction: with SCALE 0.75, realSizeF(10) is 7.5 instead
        // of 7.
        return SCALE * px;
    }

    @Override
    protected void setParentContainerBackground() {
        // 背景
        ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ImgLoader.load("android_asset://kg-community/sdk__web_bg.jpg").asDrawable().skipMemoryCache().into(view);
    }

    @Override
    protected void initCloseView(Context context, int cutOutWidth) {
        // 关闭按钮
        ImageView img = new ImageView(context);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        // An 80-unit square with 10 units of padding; at SCALE 1.5 that is 120 pixels with 15
        // pixels of padding.
        int size = realSize(80);
        int padding = realSize(10);
        img.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The right margin adds the cutout width so the button stays clear of the display cutout.
        params.setMargins(0, 0, realSize(10) + cutOutWidth, 0);
        addView(img, params);
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_close.png").skipMemoryCache().size(size).asBitmap().into(img);
        iv_close = img;
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });
    }

    @Override
    protected void hideCloseView() {
        // Called by the parent once the page finishes, leaving the page's own /close path as the
        // way to close.
        removeView(iv_close);
    }

    @Override
    protected void loadFailedHintView() {
        // The hint opens in the same window group as the page; the page window itself is already
        // closed by the caller before this is shown.
        KGHintView.create()
                .setWindowGroupId(KGCommunity.GROUP_VIEW_ID)
                .setWindowId(KGHintView.class.getName())
                .setTitleText(UIUtil.getString(getContext(), "kg_community__note"))
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(UIUtil.getString(getContext(), "kg_community__confirm"))
                .setMessage(UIUtil.getString(getContext(), "kg_community__load_failed"))
                .setMessageGravity(Gravity.CENTER)
                .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView hintView, View view) {
                        hintView.closeCurrentWindow();
                    }
                })
                .setCloseBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView hintView, View view) {
                        hintView.closeCurrentWindow();
                    }
                })
                .show();
    }

    @Override
    protected boolean overrideUrlLoading(WebView view, Uri uri, String url, String path) {
        // Returning false lets the WebView load any path the parent did not handle.
        return false;
    }
}
