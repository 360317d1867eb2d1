/*
 * Lists channels with a follow or unfollow button, and opens a channel's messages when its row is
 * tapped. The button label comes from the model's follow flag. Tapping the button posts the
 * channel id through sendFollowRequest, which shows a loading dialog and, when the server answers,
 * calls the OnClickListener given to the constructor. The adapter does not change the model or the
 * label itself, so the row keeps its old label until new data is bound. On failure a toast is
 * shown and the row stays as it is.
 */
package com.raldevia.pavika.adapter.channel;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.fragment.channel.MessageActivity;
import com.raldevia.pavika.model.ChannelModel;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.PrefManager;
import com.raldevia.pavika.services.UrlEndPoints;
import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ChannelFollowAdapter extends RecyclerView.Adapter<ChannelFollowAdapter.ViewHolder> {

    Context context;
    List<ChannelModel> channelModelList;
    /**
     * Read at send time for the bearer token, so a token saved later is still used.
     */
    PrefManager prefManager;

    public ChannelFollowAdapter(Context context, List<ChannelModel> channelModelList, OnClickListener onClickListener) {
        this.context = context;
        this.channelModelList = channelModelList;
        this.listener = onClickListener;
        this.prefManager = new PrefManager(context);
    }

    @NonNull
    @Override
    public ChannelFollowAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChannelFollowAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_channel_follow, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelFollowAdapter.ViewHolder holder, int position) {

        ChannelModel channelModel = channelModelList.get(position);
        holder.channelNameTV.setText(channelModel.getChannelName());
        // The count is shown followed by " followers": 25 gives "25 followers".
        holder.channelFollowerCountTV.setText(channelModel.getFollowerCount() + " followers");

        // Objects.equals handles a null flag: only the text "0" shows "Follow", and null or any
        // other value shows "Unfollow".
        if(Objects.equals(channelModel.getIsFollow(), "0")) {
            holder.isFollowTV.setText("Follow");
        } else {
            holder.isFollowTV.setText("Unfollow");
        }

        Glide.with(context).load(channelModel.getChannelImage()).into(holder.channelLogo);


        // The id is turned into text because request params are strings; each tap sends a new
        // request, even while one is still running.
        holder.followBtn.setOnClickListener(v -> sendFollowRequest(channelModel.getChannelId() + ""));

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

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView channelLogo;
        private final TextView channelNameTV;
        private final TextView channelFollowerCountTV;
        private final TextView isFollowTV;
        MaterialCardView followBtn;

        public ViewHolder(@NonNull View itemView) {

            super(itemView);

            channelLogo = itemView.findViewById(R.id.channelLogo);
            channelNameTV = itemView.findViewById(R.id.channelNameTV);
            channelFollowerCountTV = itemView.findViewById(R.id.channelFollowerCountTV);
            isFollowTV = itemView.findViewById(R.id.isFollowTV);
            followBtn = itemView.findViewById(R.id.followBtn);
        }
    }

    /**
     * Called with no arguments after a successful follow request, so the receiver is not told
     * which channel changed.
     */
    public interface OnClickListener {
        void onClick();
    }

    /**
     * Must be set before a follow request returns, since the response handler calls it without a
     * null check.
     */
    OnClickListener listener;

    private void sendFollowRequest(String channelId) {

        // Send Follow Request to API
        DialogLoading dialogLoading = new DialogLoading(context);
        dialogLoading.show();
        dialogLoading.setDialogCancelable(true);

        // Every click goes through the app's one queue.
        RequestQueue requestQueue = AppRequestQueue.get(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                UrlEndPoints.CHANNEL_FOLLOW_URL,
                response -> {

                    Log.d("RESPONSE_API_FOLLOW", response);
                    if(dialogLoading.isShowing())dialogLoading.dismiss();
                    // Any response that Volley delivers as a success reaches here; the body is
                    // logged but not parsed.
                    listener.onClick();

                }, error -> {

            Log.e("ERROR_RESPONSE", error.toString());
            if(dialogLoading.isShowing())dialogLoading.dismiss();
            Toast.makeText(context, "Something went wrong. Please try again.", Toast.LENGTH_LONG).show();

        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token is read when Volley builds the request headers.
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return  headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // Only the channel id is sent, with no follow or unfollow value, so the same post
                // is made whatever the label shows.
                map.put("channel_id", channelId);
                Log.d("dsjvnjk", map.toString());
                return map;
            }
        };

        requestQueue.add(stringRequest);
    }

}
