/*
 * Lists subjects with name and image and opens one of two screens on tap, chosen by the model's
 * view type string. Purchased subjects go to the video screen and all others to the subject
 * details screen. Both intents carry the course and subject ids as extras, but the subject id
 * travels in a different form on each path.
 */
package com.raldevia.pavika.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.course.SubjectDetailsActivity;
import com.raldevia.pavika.activity.course.VideoActivity;
import com.raldevia.pavika.model.SubjectModel;
import com.raldevia.pavika.services.PrefManager;
import com.bumptech.glide.Glide;

import java.util.List;

public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.ViewHolder> {
    Context context;
    List<SubjectModel> subjectModelList;
    PrefManager prefManager;
    public SubjectAdapter(Context context, List<SubjectModel> subjectModelList) {
        this.context = context;
        this.subjectModelList = subjectModelList;
        prefManager = new PrefManager(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_subject, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The click lambda captures this model, and the listener is replaced on each bind, so a
        // recycled row opens its current subject.
        SubjectModel subjectModel = subjectModelList.get(position);

        holder.subName.setText(subjectModel.getSubName());

        Glide.with(context)
                .load(subjectModel.getSubImageUrl())
                .into(holder.subImage);

        // Handling item click
        holder.itemView.setOnClickListener(v -> {
            // Exact match against "PURCHASED_SUBJECT". Any other string takes the details branch,
            // and a null view type throws on tap.
            if (subjectModel.getViewType().equals("PURCHASED_SUBJECT")){
                Log.d("SUBJECT_CLICKED", subjectModel.getSubId() + "  " + subjectModel.getCourseId());
                Intent intent = new Intent(context, VideoActivity.class);
                intent.putExtra("COURSE_ID", subjectModel.getCourseId());
                // The subject id is passed in whatever type getSubId returns, unlike the details
                // branch below.
                intent.putExtra("SUBJECT_ID", subjectModel.getSubId());
                // Carries the view type string itself, which on this branch is always
                // "PURCHASED_SUBJECT".
                intent.putExtra("IS_VIDEO_LOCK", subjectModel.getViewType());
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, SubjectDetailsActivity.class);
                intent.putExtra("COURSE_ID", subjectModel.getCourseId());
                // String concatenation turns the id into a String, for example 42 into "42". The
                // two target screens therefore read SUBJECT_ID with different getters.
                intent.putExtra("SUBJECT_ID", ""+subjectModel.getSubId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return subjectModelList.size();
    }

    // ViewHolder Class
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView subName;
        ImageView subImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            subImage = itemView.findViewById(R.id.subImage);
            subName = itemView.findViewById(R.id.subName);
        }
    }
}
