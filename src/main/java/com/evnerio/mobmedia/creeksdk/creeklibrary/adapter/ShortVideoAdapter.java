/*
 * Shows short videos as fixed-width text cells of the video's title, with its streamer's name
 * underneath when the streamer map has that streamer. The tapped video goes to the click
 * interface. The constructor and updateList both copy the given list and map into the adapter's
 * own collections, and updateList then redraws.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoListBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The short videos shown where a channel is offline: title and streamer; a tap opens the video.
 */
public class ShortVideoAdapter extends RecyclerView.Adapter<ShortVideoAdapter.Holder> {
    public interface AdapterOnclickInterface {
        void onclick(VideoListBean.VideoBean videoBean);
    }

    private final Context context;
    private final List<VideoListBean.VideoBean> videos = new ArrayList<>();
    /**
     * Keyed by streamer id, as read in onBindViewHolder.
     */
    private final HashMap<String, VideoListBean.StreamerBean> streamers = new HashMap<>();
    private AdapterOnclickInterface adapterOnclickInterface;

    public ShortVideoAdapter(Context context, List<VideoListBean.VideoBean> videos, HashMap<String, VideoListBean.StreamerBean> streamers) {
        this.context = context;
        set(videos, streamers);
    }

    /**
     * Clears both collections before copying, so no video or streamer of an earlier list stays; a
     * null list or map leaves that collection empty.
     */
    private void set(List<VideoListBean.VideoBean> videos, HashMap<String, VideoListBean.StreamerBean> streamers) {
        this.videos.clear();
        this.streamers.clear();
        if (videos != null) {
            this.videos.addAll(videos);
        }
        if (streamers != null) {
            this.streamers.putAll(streamers);
        }
    }

    public void setAdapterOnclickInterface(AdapterOnclickInterface adapterOnclickInterface) {
        this.adapterOnclickInterface = adapterOnclickInterface;
    }

    public void updateList(List<VideoListBean.VideoBean> videos, HashMap<String, VideoListBean.StreamerBean> streamers) {
        set(videos, streamers);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView cell = new TextView(context);
        // Each cell is 120dp wide and as tall as the list, with centered white text.
        cell.setLayoutParams(new RecyclerView.LayoutParams(Utils.dp2px(context, 120), ViewGroup.LayoutParams.MATCH_PARENT));
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.WHITE);
        return new Holder(cell);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        VideoListBean.VideoBean video = videos.get(position);
        // The streamer is looked up by the video's streamer id. With no id, or no entry for it,
        // the cell shows the title alone; otherwise it shows the title, then the streamer's name
        // on a second line.
        VideoListBean.StreamerBean streamer = video.streamerId != null ? streamers.get(video.streamerId) : null;
        ((TextView) holder.itemView).setText(streamer != null ? video.title + "\n" + streamer.name : video.title);
        // The click passes the video fetched at bind time for this position.
        holder.itemView.setOnClickListener(v -> {
            if (adapterOnclickInterface != null) {
                adapterOnclickInterface.onclick(video);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(@NonNull TextView itemView) {
            super(itemView);
        }
    }
}
