/*
 * Lists channels with name, date, message count and logo, and opens MessageActivity for the tapped
 * channel. It uses the same row layout as ChannelFollowAdapter. Unlike ChannelAdapter, it shows
 * the date and message count exactly as the model gives them, with no check for the text "null".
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

public class ChannelRandomAdapter extends RecyclerView.Adapter<ChannelRandomAdapter.ViewHolder> {

    Context context;
    /**
     * Keeps a reference to the caller's list; changes show after the adapter is notified.
     */
    List<ChannelModel> channelModelList;

    public ChannelRandomAdapter(Context context, List<ChannelModel> channelModelList) {
        this.context = context;
        this.channelModelList = channelModelList;
    }

    @NonNull
    @Override
    public ChannelRandomAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates item_channel_follow, the same layout ChannelFollowAdapter uses.
        return new ChannelRandomAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_channel_follow, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelRandomAdapter.ViewHolder holder, int position) {

        ChannelModel channelModel = channelModelList.get(position);
        holder.channelNameTV.setText( channelModel.getChannelName() );
        holder.channelTimeTV.setText(channelModel.getChannelDate());
        holder.channelMessageCountTV.setText(channelModel.getChannelMessageCount());

        // Glide replaces any load still running for this view, so a recycled row does not show the
        // previous channel's logo.
        Glide.with(context).load(channelModel.getChannelImage()).into(holder.channelLogo);

        holder.itemView.setOnClickListener(v -> {
            // These are the same extras ChannelAdapter sends when opening a channel.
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
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView channelLogo;
        TextView channelNameTV, channelTimeTV, channelFollowerTV, channelMessageCountTV;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            channelLogo = itemView.findViewById(R.id.channelLogo);
            channelNameTV = itemView.findViewById(R.id.channelNameTV);
            channelTimeTV = itemView.findViewById(R.id.channelTimeTV);
            channelMessageCountTV = itemView.findViewById(R.id.channelMessageCountTV);
        }
    }
}
