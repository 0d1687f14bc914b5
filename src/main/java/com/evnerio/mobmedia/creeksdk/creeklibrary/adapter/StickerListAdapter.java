/*
 * Shows one sticker group as 56dp image cells. The constructor copies the given list, so a null
 * list gives an empty adapter and later changes to the caller's list never reach it. Each bind
 * loads the sticker's webp into its cell with Glide. A tap passes that sticker's ResourceUrl,
 * still and animated paths together, to the listener.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.util.SmartUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers of one group; a tap hands the sticker's images to the listener.
 */
public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.Holder> {
    public interface OnItemClickListener {
        void OnItemClick(ResourceUrl url);
    }

    /** A sticker: its animated (apng) and still (webp) image. */
    public static class ResourceUrl {
        /**
         * There are no setters; Gson fills these fields when CheckTypeDeserializer reads a sticker
         * group's stickers list.
         */
        private String apng;
        private String webp;

        public String getApng() {
            return apng;
        }

        public String getWebp() {
            return webp;
        }
    }

    private final Context context;
    private final List<ResourceUrl> stickers = new ArrayList<>();
    private final OnItemClickListener listener;

    public StickerListAdapter(Context context, List<ResourceUrl> stickers, OnItemClickListener listener) {
        this.context = context;
        if (stickers != null) {
            this.stickers.addAll(stickers);
        }
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        // The cell is built in code with no layout file, which is why binding can cast itemView
        // straight to ImageView.
        image.setLayoutParams(new RecyclerView.LayoutParams(SmartUtil.dp2px(56), SmartUtil.dp2px(56)));
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ResourceUrl sticker = stickers.get(position);
        // Only the still webp is shown in the grid. The placeholder covers the wait, and the error
        // drawable replaces a failed load.
        Glide.with(context).load(sticker.getWebp())
                .placeholder(R.drawable.gss_resicon_gift_lift_item_default)
                .error(R.drawable.gss_resicon_gift_lift_item_error)
                .into((ImageView) holder.itemView);
        // The click listener is set again on every bind, so a recycled cell reports the sticker
        // now bound to it. A null listener leaves taps doing nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.OnItemClick(sticker);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(@NonNull ImageView itemView) {
            super(itemView);
        }
    }
}
