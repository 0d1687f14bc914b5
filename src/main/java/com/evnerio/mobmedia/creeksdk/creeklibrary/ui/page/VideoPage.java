/*
 * Runs a video page whose root is a VideoModuleView built in code rather than inflated. Both the
 * module's page-status callback and its back control lead to onBack. onStartView shows a single
 * video or a video list, chosen by the type of extra passed in. Activity resume and pause are
 * forwarded to the module, and onStopView closes the module and logs the close.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.OpenVideoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.OpenVideoDetails;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.video.VideoModuleView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.list.VideoListWebPresenter;

public class VideoPage extends BasePage {

    private VideoModuleView layoutVideoModule;

    protected VideoPage(Context context) {
        super(context);
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();
        layoutVideoModule = new VideoModuleView(context);
        layoutVideoModule.setPageStatusListener(() -> {
            onBack();
        });
        layoutVideoModule.setBackgroundColor(ContextCompat.getColor(context,R.color.gss_rescolor_FF000000));
        // The module must be set as root before the lookup of R.id.back below, which searches the
        // root's view tree.
        setRootView(layoutVideoModule);
        layoutVideoModule.initData(this);
        findViewById(R.id.back).setOnClickListener(v -> {
            onBack();
        });
    }

    @Override
    protected void onStartView(int fromType){
        super.onStartView(fromType);
        if(extentObject instanceof OpenVideoBean){
            OpenVideoBean video = (OpenVideoBean)extentObject;
            // An OpenVideoBean opens one video with its play item, source and live flag.
            layoutVideoModule.show(video.getValue(),video.getPlayItem(),video.getFromSource(), video.isLiveOn());
        }else if(extentObject instanceof OpenVideoDetails){
            OpenVideoDetails openVideoDetail = (OpenVideoDetails) extentObject;
            final String streamerId = openVideoDetail.getStreamerId();
            // An empty streamer ID opens the general list and any other ID opens that streamer's
            // list, for example "" gives PageType.LIST.
            layoutVideoModule.showList(TextUtils.isEmpty(streamerId)? VideoListWebPresenter.PageType.LIST:VideoListWebPresenter.PageType.STREAMER
                    , streamerId, openVideoDetail.getStreamerName());
        }
    }

    @Override
    protected void onActivityResumed(){
        super.onActivityResumed();
        layoutVideoModule.onResume();
    }

    @Override
    protected void onActivityPaused(){
        super.onActivityPaused();
        layoutVideoModule.onPause();
    }

    @Override
    protected void onStopView(){
        super.onStopView();
        // The tag is cleared and the module closed on every stop, so the next start must supply a
        // new extra to show anything.
        layoutVideoModule.setTag(null);
        layoutVideoModule.close();
        LoganHelper.IXPlayerModuleReport("VideoModuleOpen"," close.");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    int getPageId() {
        return 258;
    }
}
