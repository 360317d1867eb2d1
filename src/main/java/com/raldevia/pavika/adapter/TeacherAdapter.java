/*
 * Lists teachers in one of two card sizes, chosen per item from the model's integer view type.
 * Code 0 gets the full card layout and any other value gets the small card. Both holders bind the
 * same name, type and logo fields and open the teacher details screen with the teacher id on tap.
 * Only the full card also adds a TEACHER_NAME extra.
 */
package com.raldevia.pavika.adapter;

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
import com.raldevia.pavika.activity.TeacherDetailsActivity;
import com.raldevia.pavika.model.TeacherModel;
import com.bumptech.glide.Glide;

import java.util.List;

public class TeacherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    Context context;
    List<TeacherModel> teacherModelList;

    public TeacherAdapter(Context context, List<TeacherModel> teacherModelList) {
        this.context = context;
        this.teacherModelList = teacherModelList;
    }

    @Override
    public int getItemViewType(int position) {
        // Passes the model's value through unchanged. For example, 0 selects the full card, while
        // 1, 2 or -1 all select the small card.
        return teacherModelList.get(position).getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The else branch covers every non-zero code, so no view type makes this method throw.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_teacher, parent, false);
            return new ViewHolder(view);
        }
        else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_teacher_small_card, parent, false);
            return new SmallCardViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TeacherModel teacherModel = teacherModelList.get(position);

        // Dispatch by holder class mirrors onCreateViewHolder, where each layout gets exactly one
        // holder class.
        if(holder instanceof ViewHolder)
        {
            ((ViewHolder) holder).teacherNameTV.setText(teacherModel.getTeacherName());
            ((ViewHolder) holder).teacherTypeTV.setText(teacherModel.getTeacherType());

            Glide.with(context)
                    .load(teacherModel.getTeacherLogo())
                    .into(((ViewHolder) holder).teacherImg);

            // Replaced on every bind and capturing this position's model, so a recycled card opens
            // the teacher it currently shows.
            holder.itemView.setOnClickListener(v->{
                Intent intent = new Intent(context, TeacherDetailsActivity.class);
                intent.putExtra("TEACHER_ID", teacherModel.getTeacherId());
                // Sends the fixed literal "Instructor Name" rather than the model's teacher name.
                intent.putExtra("TEACHER_NAME","Instructor Name");
                context.startActivity(intent);
            });
        }
        else if (holder instanceof SmallCardViewHolder){
            ((SmallCardViewHolder) holder).teacherNameTV.setText(teacherModel.getTeacherName());

            ((SmallCardViewHolder) holder).teacherTypeTV.setText(teacherModel.getTeacherType());

            Glide.with(context)
                    .load(teacherModel.getTeacherLogo())
                    .into(((SmallCardViewHolder) holder).teacherImg);

            // No TEACHER_NAME extra is added here, so the details screen gets that key only from
            // full-size cards.
            holder.itemView.setOnClickListener(v->{
                Intent intent = new Intent(context, TeacherDetailsActivity.class);
                intent.putExtra("TEACHER_ID", teacherModel.getTeacherId());
                context.startActivity(intent);
            });

        }


    }

    @Override
    public int getItemCount() {
        return teacherModelList.size();
    }

    /**
     * Holder for the full card layout (view type 0). Its view ids match the small card's.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView teacherTypeTV,teacherNameTV;
        ImageView teacherImg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            teacherTypeTV = itemView.findViewById(R.id.teacherTypeTV);
            teacherNameTV = itemView.findViewById(R.id.teacherNameTV);
            teacherImg = itemView.findViewById(R.id.teacherImg);
        }
    }

    /**
     * Holder for the small card layout used by every non-zero view type. It is a separate class so
     * instanceof can tell the two layouts apart.
     */
    public static class SmallCardViewHolder extends RecyclerView.ViewHolder {
        TextView teacherTypeTV,teacherNameTV;
        ImageView teacherImg;

        public SmallCardViewHolder(@NonNull View itemView) {
            super(itemView);
            teacherTypeTV = itemView.findViewById(R.id.teacherTypeTV);
            teacherNameTV = itemView.findViewById(R.id.teacherNameTV);
            teacherImg = itemView.findViewById(R.id.teacherImg);
        }
    }
}
