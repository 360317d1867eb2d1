/*
 * Lists channels with name, last message, date, message count and logo; a tap opens
 * MessageActivity for that channel. onBindViewHolder reads the ChannelModel at the row's position.
 * It clears the message and date views when their values are the text "null". The extras sent on
 * tap are the same set that ChannelFollowAdapter and ChannelRandomAdapter send.
 */
package com.raldevia.pavika.adapter.channel;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.R;
import com.raldevia.pavika.fragment.channel.MessageActivity;
import com.raldevia.pavika.model.ChannelModel;
import com.bumptech.glide.Glide;

import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {

    Context context;
    /**
     * Keeps a reference to the caller's list; getItemCount reads its current size.
     */
    List<ChannelModel> channelModelList;

    public ChannelAdapter(Context context, List<ChannelModel> channelModelList) {
        this.context = context;
        this.channelModelList = channelModelList;
    }

    @NonNull
    @Override
    public ChannelAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView add the row itself, while the
        // parent's layout params still apply.
        return new ChannelAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelAdapter.ViewHolder holder, int position) {

        ChannelModel channelModel = channelModelList.get(position);
        holder.channelNameTV.setText( channelModel.getChannelName() );

        // The server's absent values arrive as the text "null". Such views are emptied, so a
        // recycled holder does not keep the text it showed before.
        if(!channelModel.getChannelLastMessage().equals("null")) {
            holder.channelDescTV.setText(channelModel.getChannelLastMessage());
        } else {
            holder.channelDescTV.setText("");
        }

        if(!channelModel.getChannelDate().equals("null")) {
            holder.channelTimeTV.setText(channelModel.getChannelDate());
        } else {
            holder.channelTimeTV.setText("");
        }

        holder.channelMessageCountTV.setText(channelModel.getChannelMessageCount());

        // Glide replaces any load still running for this view, so a recycled row does not end up
        // with the previous channel's image.
        Glide.with(context).load(channelModel.getChannelImage()).into(holder.channelLogo);

        // Passes the channel's id, name, follower count, image and organization id to the message
        // screen under the CHANNEL_ keys.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, MessageActivity.class);
            intent.putExtra("CHANNEL_ID", channelModel.getChannelId());
            intent.putExtra("CHANNEL_NAME", channelModel.getChannelName());
            intent.putExtra("CHANNEL_FOLLOWERS", channelModel.getFollowerCount());
            intent.putExtra("CHANNEL_IMAGE", channelModel.getChannelImage());
            intent.putExtra("CHANNEL_ORGANIZATION_ID", channelModel.getOrganizationId());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return channelModelList.size();
    }

    /**
     * Looks up the row's views once when the row is inflated, so binding only sets their values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView channelLogo;
        TextView channelNameTV, channelDescTV, channelTimeTV, channelMessageCountTV;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            channelLogo = itemView.findViewById(R.id.channelLogo);
            channelNameTV = itemView.findViewById(R.id.channelNameTV);
            channelDescTV = itemView.findViewById(R.id.channelDescTV);
            channelTimeTV = itemView.findViewById(R.id.channelTimeTV);
            channelMessageCountTV = itemView.findViewById(R.id.channelMessageCountTV);
        }
    }
}
