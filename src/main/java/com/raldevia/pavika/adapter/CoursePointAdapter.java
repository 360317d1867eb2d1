/*
 * Shows a list of course points, with each row bound only to the point's title in the
 * item_course_point layout; the adapter reads the list passed to its constructor and never changes
 * it.
 */
package com.raldevia.pavika.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.R;
import com.raldevia.pavika.model.CoursePointModel;

import java.util.List;

public class CoursePointAdapter extends RecyclerView.Adapter<CoursePointAdapter.ViewHolder> {

    Context context;
    List<CoursePointModel> coursePointModelList;

    public CoursePointAdapter(Context context, List<CoursePointModel> coursePointModelList) {
        this.context = context;
        this.coursePointModelList = coursePointModelList;
    }

    @NonNull
    @Override
    public CoursePointAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CoursePointAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_course_point, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CoursePointAdapter.ViewHolder holder, int position) {

        // The list is read at bind time, so a caller that changes it must notify the adapter
        // before the rows follow the change.
        CoursePointModel coursePointModel = coursePointModelList.get(position);

        holder.pointTitleTV.setText(coursePointModel.getTitle());

    }

    @Override
    public int getItemCount() {
        return coursePointModelList.size();
    }

    /**
     * Looks up the title view once, when the row is created, so binding does not search the view
     * tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView pointTitleTV;

        public ViewHolder(View itemView) {
            super(itemView);
            pointTitleTV = itemView.findViewById(R.id.pointTitleTV);
        }
    }

}
