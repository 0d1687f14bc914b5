/*
 * Feeds a RecyclerView with live-chat barrage rows from a list the caller owns, picking a layout
 * and holder from each entity's type field. Plain text rows, emoji rows loaded with Glide, and
 * coloured bubble rows are filled in onBindViewHolder. Subscription notices and repeated chat
 * messages get a tappable rounded label appended by getSubText, and its clicks go to the
 * registered BarrageOnclickListener. repetitionChatMsg decides which single message row carries
 * the repeat label and should be called on a new entity before addData puts it in the list. The
 * adapter changes the shared list directly and redraws every row on each add.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarrageEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMChatAttrBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ColorUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.RoundBackgroundColorSpan;

import java.util.List;

public class BarrageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater layoutInflater;
    Context mContext;
    List<BarrageEntity> mDataList;
    /**
     * Values of BarrageEntity.type; any value without a case below falls to the default branch of
     * onCreateViewHolder and binds as plain text.
     */
    public final static int TYPE_INFOR = 0;
    public final static int TYPE_LABEL = 1;
    public final static int TYPE_MSG = 2;
    public final static int TYPE_SUB = 3;
    public final static int TYPE_EMOJI = 4;
    public final static int TYPE_MSG_BUBBLE = 5;
    public final static int TYPE_GIFT_MSG = 6;
    public final static int TYPE_SYSTEM_MSG = 7;
    public final static int TYPE_GAME = 9;


    public BarrageAdapter(Context context, List<BarrageEntity> list) {
        this.mDataList = list;
        this.mContext = context;
        layoutInflater = LayoutInflater.from(context);
    }


    /**
     * Does nothing when the list is null. Both inserting at index 0 and appending call
     * notifyDataSetChanged, so every visible row rebinds, not only the new one.
     */
    public void addData(BarrageEntity liveChatMsg, boolean insertTop) {
        if (mDataList != null) {
            if (insertTop) {
                mDataList.add(0, liveChatMsg);
            } else {
                mDataList.add(liveChatMsg);
            }
            this.notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

        // Several types share a layout: INFOR and SUB use layout 0, and MSG, SYSTEM_MSG, GAME and
        // GIFT_MSG all use layout 2 with a TextViewHolder. Their only differences come from
        // onBindViewHolder.
        switch (type) {
            case TYPE_INFOR:
            case TYPE_SUB: {
                View inflate = layoutInflater.inflate(R.layout.gss_res_live_barrage_type_0_item_layout, viewGroup, false);
                return new TextViewHolder(inflate);
            }

            case TYPE_LABEL:
                View inflate1 = layoutInflater.inflate(R.layout.gss_res_live_barrage_type_1_item_layout, viewGroup, false);
                return new TextViewHolder(inflate1);

            case TYPE_MSG:
            case TYPE_SYSTEM_MSG:
            case TYPE_GAME: {
                View view = layoutInflater.inflate(R.layout.gss_res_live_barrage_type_2_item_layout, viewGroup, false);
                return new TextViewHolder(view);
            }
            case TYPE_MSG_BUBBLE:
                return new BubbleTextViewHolder(
                        layoutInflater.inflate(R.layout.gss_res_live_barrage_type_3_item_layout, viewGroup, false));
            // Taken for any type with no case, including values outside the constants; cases
            // placed after default still match normally in a switch.
            default:
                return new TextViewHolder(
                        layoutInflater.inflate(R.layout.gss_res_live_barrage_type_0_item_layout, viewGroup, false));
            case TYPE_EMOJI:
                return new EmojiViewHolder(
                        layoutInflater.inflate(R.layout.gss_res_live_barrage_type_4_item_layout, viewGroup, false));
            case TYPE_GIFT_MSG:
                View view = layoutInflater.inflate(R.layout.gss_res_live_barrage_type_2_item_layout, viewGroup, false);
                return new TextViewHolder(view);

        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHoler, int i) {
        BarrageEntity entity = getItem(i);
        // Binding dispatches on the holder class, so rows that share TextViewHolder are told apart
        // again by getItemViewType.
        if (viewHoler instanceof TextViewHolder) {
            TextViewHolder holder = (TextViewHolder) viewHoler;
            if (entity != null) {
                int type = getItemViewType(i);
                // A subscription row gets the clickable label only while streamerId is set; after
                // clearSteamerId nulls every streamerId, rebinds show plain text.
                if (type == TYPE_SUB && !TextUtils.isEmpty(entity.streamerId)) {
                    holder.textInfo.setText(getSubText(mContext, entity.text, LanguageUtils.getInstance().getString("gss_res_chat_i_want_too"), ContextCompat.getColor(mContext, R.color.gss_rescolor_86C080), new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            if (mBarrageOnclickListener!=null) {
                                mBarrageOnclickListener.onSubscribe(entity.streamerId);
                            }
                        }
                    }));
                } else if (type == TYPE_MSG) {
                    // The label text is read from AuthCheckConfig at each bind; if it is empty,
                    // repeated messages show without a label.
                    String spuAppendComment = AuthCheckConfig.getInstance(mContext).getAppendComment();
                    if (entity.isRepetitionChatMsg && !TextUtils.isEmpty(spuAppendComment)) {
                        holder.textInfo.setText(getSubText(mContext, entity.text, spuAppendComment, ContextCompat.getColor(mContext, R.color.gss_rescolor_FFA94D), new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View view) {
                                if (mBarrageOnclickListener!=null) {
                                    mBarrageOnclickListener.onSendChat(entity.chatText);
                                }
                            }
                        }));
                    } else {
                        holder.textInfo.setText(entity.text);
                    }
                } else {
                    holder.textInfo.setText(entity.text);
                }
            }

        } else if (viewHoler instanceof EmojiViewHolder) {
            EmojiViewHolder holder = (EmojiViewHolder) viewHoler;
            if (entity != null) {
                holder.bind(entity);

            }


        } else if (viewHoler instanceof BubbleTextViewHolder) {
            BubbleTextViewHolder holder = (BubbleTextViewHolder) viewHoler;
            if (entity != null) {
                holder.textInfo.setText(entity.text);
                // The bubble colour is used for both border and fill, so the 1px stroke blends
                // into the background.
                RTMChatAttrBean.BubbleStyleBean bubbleStyleBean = entity.style.getBubble();
                String textColor = bubbleStyleBean.getTextColor();
                int backgroundColor = ColorUtils.parseColor(bubbleStyleBean.getColor());
                holder.bubbleText.setBackground(getBubbleBg(backgroundColor, backgroundColor));
                // The bubble shows chatText tinted over its whole length, while textInfo above
                // shows entity.text.
                SpannableStringBuilder spannableString = new SpannableStringBuilder(entity.chatText);
                spannableString.setSpan(new ForegroundColorSpan(ColorUtils.parseColor(textColor)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                String spuAppendComment = AuthCheckConfig.getInstance(mContext).getAppendComment();
                if (entity.isRepetitionChatMsg && !TextUtils.isEmpty(spuAppendComment)) {
                    // The tint span is SPAN_EXCLUSIVE_EXCLUSIVE, so text appended by getSubText
                    // does not take on the tint, and the label keeps its own colour.
                    holder.bubbleText.setText(getSubText(mContext, spannableString, spuAppendComment, ContextCompat.getColor(mContext, R.color.gss_rescolor_FFA94D), new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            if (mBarrageOnclickListener!=null) {
                                mBarrageOnclickListener.onSendChat(entity.chatText);
                            }
                        }
                    }));
                } else {
                    holder.bubbleText.setText(spannableString);
                }
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Reads the type directly from the list, so the position must be in range.
        return mDataList.get(position).type;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Returns null only for an empty list, which the bind code checks for; any other out-of-range
     * position throws from List.get.
     */
    private BarrageEntity getItem(int position) {
        if (!mDataList.isEmpty()) {
            return mDataList.get(position);
        }
        return null;
    }

    /**
     * Changes entities only and does not notify; rows already on screen keep their label until
     * they rebind.
     */
    public void clearSteamerId() {
        for (BarrageEntity entity : mDataList) {
            entity.streamerId = null;
        }
    }

    /**
     * Returns the same list the adapter renders, so changes made through it need a notify call
     * before they show.
     */
    public List<BarrageEntity> getDataList() {
        return mDataList;
    }

    /**
     * Flags the new entity when any message or bubble row has the same chatText and a date less
     * than 600000 ms (10 minutes) old; the date is compared with System.currentTimeMillis. Every
     * row already flagged is cleared and the last one is remembered, then it gets its flag back
     * only if the new entity is not a repeat. Example: row A "hi" is flagged, and a new "hi"
     * arrives within the window; the new entity is flagged and A is cleared. If "yo" arrives
     * instead, A is flagged again. The method does not notify.
     */
    public void repetitionChatMsg(BarrageEntity entity) {
        String chatText = entity.chatText;
        BarrageEntity oldData = null;
        for (BarrageEntity liveChatMsg : mDataList) {
            if (liveChatMsg.type == TYPE_MSG || liveChatMsg.type == TYPE_MSG_BUBBLE) {
                if (liveChatMsg.isRepetitionChatMsg) {
                    liveChatMsg.isRepetitionChatMsg = false;
                    oldData = liveChatMsg;
                }
                if (chatText != null) {
                    // If the entity is already in the list, it matches itself whenever its own
                    // date is inside the window.
                    if (TextUtils.equals(chatText, liveChatMsg.chatText)&& System.currentTimeMillis()-liveChatMsg.date<1000*60*10) {
                        entity.isRepetitionChatMsg = true;
                    }
                }
            }
        }
        if (oldData != null) {
            oldData.isRepetitionChatMsg = !entity.isRepetitionChatMsg;

        }
    }

    static class EmojiViewHolder extends RecyclerView.ViewHolder {

        private final ImageView emojiImage;
        private final TextView userNameText;
        private View itemView;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            userNameText = (TextView)itemView.findViewById(R.id.tv_user_name_text);
            // LinkMovementMethod lets ClickableSpans in this text receive taps; the text holders
            // below set it for the same reason.
            userNameText.setMovementMethod(LinkMovementMethod.getInstance());
            emojiImage = (ImageView)itemView.findViewById(R.id.iv_emoji_image);
            this.itemView =itemView;
        }

        public void bind(BarrageEntity entity) {
            userNameText.setText(entity.text);

            FitCenter fitCenter = new FitCenter();
            // FitCenter is applied both to normal images and, through WebpDrawableTransformation,
            // to animated WebP drawables, so both kinds scale the same way.
            Glide.with(itemView.getContext())
                    .load(entity.url)
                    //占位图（加载过程中）
                    .placeholder(R.drawable.gss_resicon_gift_lift_item_default)
                    //报错（加载错误）
                    .error(R.drawable.gss_resicon_gift_lift_item_error)
                    .optionalTransform(fitCenter)
                    //图片的缩放类型
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(fitCenter))
                    .into(emojiImage);
        }
    }

    static class BubbleTextViewHolder extends RecyclerView.ViewHolder {

        private final TextView textInfo;
        private final AppCompatTextView bubbleText;

        public BubbleTextViewHolder(View itemView) {
            super(itemView);
            textInfo = (TextView) itemView.findViewById(R.id.tv_user_name_text);
            textInfo.setMovementMethod(LinkMovementMethod.getInstance());
            bubbleText = (AppCompatTextView) itemView.findViewById(R.id.tv_user_babble_text);
            bubbleText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }


    private GradientDrawable getBubbleBg(int borderColor, int backgroundColor) {
        // 设置背景布 圆角矩
        int dp4 = Utils.dp2px(mContext, 4.0F);
        GradientDrawable shape = new GradientDrawable();//可以设置正方形，圆角，矩形，圆形等形状
        shape.setColor(backgroundColor);//设置颜色
        // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so the
        // leading zeros keep the top-left corner square and round the other three by 4dp.
        shape.setCornerRadii(new float[]{0, 0, dp4, dp4, dp4, dp4, dp4, dp4});// 设置圆角半径
        // The stroke width is in pixels, not dp.
        shape.setStroke(1, borderColor);//边框粗细及颜色
        return shape;
    }

    static class TextViewHolder extends RecyclerView.ViewHolder {

        TextView textInfo;

        public TextViewHolder(View itemView) {
            super(itemView);
            textInfo = (TextView)itemView.findViewById(R.id.info_tv);
            textInfo.setMovementMethod(LinkMovementMethod.getInstance());

        }
    }

    private BarrageOnclickListener mBarrageOnclickListener;
    /**
     * onSubscribe receives the streamerId of a subscription row; onSendChat receives the chatText
     * of a repeated-message row.
     */
    public interface BarrageOnclickListener{
        void onSubscribe(String streamerId);
        void onSendChat(String message);
    }

    /**
     * May be null; clicks on labels are then ignored.
     */
    public void setBarrageOnclickListener(BarrageOnclickListener barrageOnclickListener) {
       this.mBarrageOnclickListener = barrageOnclickListener;
    }

    /**
     * Builds a new builder from src, so the caller's text is unchanged, then appends sub. The
     * rounded background span and the click span cover exactly the appended range; for example, a
     * src of length 5 and a sub of length 4 gives spans over 5 to 9.
     */
    private SpannableStringBuilder getSubText(Context context, SpannableStringBuilder src, String sub, int subColor, ClickableSpan userOnClick) {
        SpannableStringBuilder foneBuilder = new SpannableStringBuilder(src);
        foneBuilder.append(sub);
        foneBuilder.setSpan(new RoundBackgroundColorSpan(context, ColorUtils.parseColor("#33E4D9BD"), subColor, Utils.dp2px(context, 8.0F)), src.length(), foneBuilder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        foneBuilder.setSpan(userOnClick, src.length(), foneBuilder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return foneBuilder;
    }
}
