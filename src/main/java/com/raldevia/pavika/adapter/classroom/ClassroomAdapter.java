/*
 * Binds ClassroomModel rows to item_classroom views with a title, description and date. A tap
 * opens ClassroomDetailsActivity with the row's id and view type. The adapter never interprets the
 * view type itself; it only forwards it, so one adapter serves every classroom list that tags its
 * models.
 */
package com.raldevia.pavika.adapter.classroom;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.R;
import com.raldevia.pavika.fragment.premium_feature.classroom.ClassroomDetailsActivity;
import com.raldevia.pavika.model.ClassroomModel;

import java.util.List;

/**
 * Lists notices, announcements, homework or study material. A tap opens ClassroomDetailsActivity,
 * whose endpoint is chosen from the row's viewType.
 */
public class ClassroomAdapter extends RecyclerView.Adapter<ClassroomAdapter.ViewHolder> {

    Context context;
    /**
     * Held by reference, so an owner that changes the list must notify the adapter before rows
     * reflect it.
     */
    List<ClassroomModel> classroomModelList;

    public ClassroomAdapter(Context context, List<ClassroomModel> classroomModelList) {
        this.context = context;
        this.classroomModelList = classroomModelList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_classroom, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ClassroomModel classroomModel = classroomModelList.get(position);
        // Every text is set on each bind, so a recycled row never shows a previous item's title,
        // description or date.
        holder.titleTV.setText(classroomModel.getTitle());
        holder.descriptionTV.setText(classroomModel.getDescription());
        holder.createdAtTV.setText(classroomModel.getCreatedAt());

        // The lambda captures the model bound at this position, so a tap on a recycled row opens
        // the item it currently shows.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, ClassroomDetailsActivity.class);
            // The detail screen reads the id under this exact key, together with VIEW_TYPE below.
            intent.putExtra("DETAILS_ID", classroomModel.getId());
            // "HOMEWORK_STUDY_MATERIAL" or "NOTICE_ANNOUNCEMENT", as tagged by the list screen.
            intent.putExtra("VIEW_TYPE", classroomModel.getViewType());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return classroomModelList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTV, descriptionTV, createdAtTV;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looked up once per holder, so binding only sets text on stored views.
            titleTV = itemView.findViewById(R.id.titleTV);
            descriptionTV = itemView.findViewById(R.id.descriptionTV);
            createdAtTV = itemView.findViewById(R.id.createdAtTV);
        }
    }
}
