package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatWebView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DeviceUtils;

/**
 * The short-video list page (gss_res_web_video_list_layout): the page, its title bar (a tap
 * closes it) and a back button for a page that failed. It slides in from the right and out to it.
 */
public class WebVideoListView extends FrameLayout {
    private static final long SLIDE_TIME = 250;

    public WebVideoListView(Context context) {
        super(context);
    }

    public WebVideoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompatWebView getWebView() {
        return findViewById(R.id.web_video_list);
    }

    public TextView getSubTitleView() {
        return findViewById(R.id.tv_video_list_title);
    }

    public View getImgBack() {
        return findViewById(R.id.iv_video_list_back);
    }

    public void showList() {
        setTranslationX(DeviceUtils.getScreenWidthPixels(getContext()));
        setVisibility(VISIBLE);
        animate().translationX(0).setDuration(SLIDE_TIME).start();
    }

    public void hide(VideoListWebPresenter.ActionListener listener) {
        animate().translationX(DeviceUtils.getScreenWidthPixels(getContext())).setDuration(SLIDE_TIME)
                .withEndAction(() -> {
                    setVisibility(GONE);
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }).start();
    }
}
