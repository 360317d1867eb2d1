/*
 * Shows a list of lessons, each row with its order, title and duration, and opens a player or a
 * document viewer when tapped. onBindViewHolder reads the VideoModel at the row's position and
 * formats its minute count through convertMinutesToHoursMinutes. It then uses the lock value to
 * pick one of two looks: a full row with play button and document card, or a faded row with a lock
 * icon. A tap starts ExoPlayerActivity for an uploaded file or YTPlayerActivity for a link, and
 * only when the lock value is "PURCHASED_SUBJECT".
 */
package com.raldevia.pavika.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.ExoPlayerActivity;
import com.raldevia.pavika.activity.PdfWebViewActivity;
import com.raldevia.pavika.activity.YTPlayerActivity;
import com.raldevia.pavika.model.DocumentModel;
import com.raldevia.pavika.model.VideoModel;

import java.util.List;

/**
 * Keeps a reference to the caller's list, so changes to it show only after the caller notifies the
 * adapter.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

   Context context;
   List<VideoModel> videoModelList;

    public VideoAdapter(Context context, List<VideoModel> videoModelList) {
        this.context = context;
        this.videoModelList = videoModelList;
    }

    @NonNull
    @Override
    public VideoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView add the row itself, while the
        // parent's layout params still apply.
        return new VideoAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoAdapter.ViewHolder holder, int position) {

        VideoModel model = videoModelList.get(position);

        holder.videoCountTV.setText(model.getOrderBy());
        holder.videoTitleTV.setText(model.getTitle());

        // getDuration must hold a whole number of minutes; any other text makes Integer.parseInt
        // throw NumberFormatException while binding.
        String formattedDuration = convertMinutesToHoursMinutes(Integer.parseInt(model.getDuration()));
        holder.videoDurationTV.setText(formattedDuration);

        // Both branches set every view they touch, so a recycled holder never keeps a previous
        // row's locked or unlocked look.
        if(model.getIsLock().equals("PURCHASED_SUBJECT")) {
            holder.relativeLayout.setAlpha(1f);
            holder.lockBtn.setVisibility(View.GONE);
            holder.playBtn.setVisibility(View.VISIBLE);
            holder.documentCard.setVisibility(View.VISIBLE);
        } else {
            holder.relativeLayout.setAlpha(0.5f);
            holder.playBtn.setVisibility(View.GONE);
            holder.lockBtn.setVisibility(View.VISIBLE);
            holder.documentCard.setVisibility(View.GONE);
        }

        // The lock value is checked again at tap time, so tapping a locked row only shows a toast.
        holder.itemView.setOnClickListener(view -> {
            if(model.getIsLock().equals("PURCHASED_SUBJECT")) {

                // An absent link, either a real null or the text "null", means the lesson is an
                // uploaded file, so its getVideoUpload value goes to the ExoPlayer screen instead.
                if(model.getVideoURL() == null || "null".equals(model.getVideoURL())) {

                    Intent intent = new Intent(context, ExoPlayerActivity.class);
                    intent.putExtra("VIDEO_URL", model.getVideoUpload());
                    context.startActivity(intent);

                } else {

                    String videoUrl = model.getVideoURL();
                    String videoId = null;
                    if (videoUrl != null && !videoUrl.isEmpty()) {
                        // The id is the part after the last slash, so a link ending in
                        // "/watch/XYZ" gives "XYZ"; with no slash, lastIndexOf returns -1 and the
                        // whole string is used.
                        videoId = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
                    }

                    Intent intent = new Intent(context, YTPlayerActivity.class);
                    intent.putExtra("VIDEO_URL", videoId);
                    context.startActivity(intent);
                }
            } else {
                Toast.makeText(context, "Purchase course first." , Toast.LENGTH_SHORT).show();
            }
        });

        // The card ends up visible only for a purchased lesson with at least one document: locked
        // rows hid it above, and a null or empty list hides it below.
        List<DocumentModel> documents = model.getDocuments();

        if(documents != null && !documents.isEmpty()) {

            if(model.getIsLock().equals("PURCHASED_SUBJECT")) {
                holder.documentCard.setVisibility(View.VISIBLE);
            }

            for (DocumentModel doc : documents) {

                String documentPath = doc.getMediaPath();
                doc.getMediaSize();
                
                // Each pass replaces the card's click listener, so a tap opens the path of the
                // last document in the list, titled with the lesson's title.
                holder.documentCard.setOnClickListener(view -> {
                    Intent intent = new Intent(context, PdfWebViewActivity.class);
                    intent.putExtra("PDF_URL", documentPath);
                    intent.putExtra("PDF_TITLE", model.getTitle());
                    context.startActivity(intent);
                    Toast.makeText(context, "Documents Clicked" , Toast.LENGTH_SHORT).show();
                });
            }

        } else {
            holder.documentCard.setVisibility(View.GONE);
        }

    }

    /**
     * Splits minutes into hours and a remainder and leaves out any part that is zero: 135 gives
     * "2h 15m", 60 gives "1h" once trim removes the trailing space, 45 gives "45m", and 0 or a
     * negative value gives an empty string.
     */
    public String convertMinutesToHoursMinutes(int totalMinutes) {
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;

        String result = "";

        if (hours > 0) {
            result += hours + "h ";
        }
        if (minutes > 0) {
            result += minutes + "m";
        }

        return result.trim();
    }

    @Override
    public int getItemCount() {
        return videoModelList.size();
    }

    /**
     * Looks up the row's views once when the row is inflated, so binding only sets their values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView videoCountTV, videoTitleTV, videoDurationTV;
        RelativeLayout documentCard;
        View playBtn, lockBtn;
        RelativeLayout relativeLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            videoCountTV = itemView.findViewById(R.id.videoCountTV);
            videoTitleTV = itemView.findViewById(R.id.videoTitleTV);
            videoDurationTV = itemView.findViewById(R.id.videoDurationTV);
            documentCard = itemView.findViewById(R.id.documentCard);

            playBtn = itemView.findViewById(R.id.playBtn);
            lockBtn = itemView.findViewById(R.id.lockBtn);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
        }
    }
}
