package com.raldevia.pavika.adapter.attendance;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.model.AttendanceModel;

import java.util.List;

// SKELETON: to be replaced by the real class.
public class AbsentAdapter extends RecyclerView.Adapter<AbsentAdapter.Holder> {
    public AbsentAdapter(Context context, List<AttendanceModel> list) {
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(new View(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
