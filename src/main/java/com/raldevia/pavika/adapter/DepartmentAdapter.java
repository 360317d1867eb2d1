/*
 * Lists departments and lets the user select at most one of those whose source is "USER_GOAL". The
 * selected id is kept in selectedSubIds, and onBindViewHolder sets each row's alpha from it. A tap
 * updates the set, redraws every row and passes the set to the OnClickListener given to the second
 * constructor.
 */
package com.raldevia.pavika.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.R;
import com.raldevia.pavika.model.DepartmentModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DepartmentAdapter extends RecyclerView.Adapter<DepartmentAdapter.ViewHolder> {

    Context context;
    List<DepartmentModel> departmentModelList;
    OnClickListener listener;
    /**
     * Holds the ids of selected rows; the size check in the click handler keeps it to at most one
     * id.
     */
    Set<Integer> selectedSubIds = new HashSet<>();

    public DepartmentAdapter(Context context, List<DepartmentModel> departmentModelList) {
        this.context = context;
        this.departmentModelList = departmentModelList;
    }

    /**
     * Use this constructor when rows can be tapped, because the click handler calls the listener
     * without checking it first.
     */
    public DepartmentAdapter(Context context, List<DepartmentModel> departmentModelList, OnClickListener listener) {
        this.context = context;
        this.departmentModelList = departmentModelList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public DepartmentAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DepartmentAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_department, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DepartmentAdapter.ViewHolder holder, int position) {

        DepartmentModel departmentModel = departmentModelList.get(position);

        holder.departmentTV.setText(departmentModel.getName());

        // Only rows whose source is "USER_GOAL" get the selection alpha and a click handler; any
        // other row is shown opaque with no handler, whatever its recycled view showed before.
        // getSource must be non-null. Selected rows are fully opaque and the rest are half faded.
        if (departmentModel.getSource().equals("USER_GOAL")) {
            if (selectedSubIds.contains(departmentModel.getId())) {
                holder.itemView.setAlpha(1.0f); // Fully visible
            } else {
                holder.itemView.setAlpha(0.5f); // Faded
            }
            // Tapping the selected row clears it. Tapping another row while one is selected shows
            // a toast and returns before anything changes, so the user must unselect first.
            holder.itemView.setOnClickListener(v -> {
                if (selectedSubIds.contains(departmentModel.getId())) {
                    selectedSubIds.remove(departmentModel.getId());
                } else {
                    if (selectedSubIds.size() >= 1) {
                        Toast.makeText(context, "A class is already selected. Unselect it before choosing another.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selectedSubIds.add(departmentModel.getId());
                }
                // Rebinds every row, so both the old and the new selection get their alpha
                // updated.
                notifyDataSetChanged();
                // The listener receives the adapter's own set, not a copy, so it also sees later
                // changes; a caller that needs a snapshot must copy it.
                listener.onClick(selectedSubIds);

                // Log selected subject IDs
                for (int id : selectedSubIds) {
                    Log.d("InterestedAdapter", "Selected Subject ID: " + id);
                }
            });
        } else {
            holder.itemView.setAlpha(1.0f);
            // Clears any handler a recycled USER_GOAL row left behind.
            holder.itemView.setOnClickListener(null);
        }
    }

    /**
     * Called after each change to the selection with the current set of selected ids, which is
     * empty after an unselect.
     */
    public interface OnClickListener {
        void onClick(Set<Integer> selectedSubIds);
    }

    @Override
    public int getItemCount() {
        return departmentModelList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView departmentTV;

        public ViewHolder(View itemView) {
            super(itemView);
            departmentTV = itemView.findViewById(R.id.departmentTV);
        }
    }
}
