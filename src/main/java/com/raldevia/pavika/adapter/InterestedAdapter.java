/*
 * Shows subjects as image-and-name tiles and lets the user pick at most three by tapping. All
 * picks live in one set of subject ids. Binding reads that set to dim unpicked tiles, and the tap
 * handler updates it. getSelectedSubIds and the listener callback expose the same set. After each
 * accepted tap, the adapter rebinds every row and then reports the set to the listener.
 */
package com.raldevia.pavika.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.R;
import com.raldevia.pavika.model.InterestedModel;
import com.bumptech.glide.Glide;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InterestedAdapter extends RecyclerView.Adapter<InterestedAdapter.ViewHolder> {
    Context context;
    List<InterestedModel> interestedModelList;
    /**
     * Keyed by subject id, not list position. Two entries with the same id are therefore selected
     * and dimmed together.
     */
    Set<Integer> selectedSubIds = new HashSet<>();

    // Interface for selection changes
    public interface OnSelectionChangeListener {
        /**
         * Receives the adapter's own set object, not a copy, so a held reference keeps changing as
         * the user taps.
         */
        void onSelectionChanged(Set<Integer> selectedSubIds);
    }

    /**
     * Called after every accepted change without a null check, so the constructor needs a non-null
     * listener.
     */
    private final OnSelectionChangeListener listener;

    public InterestedAdapter(Context context, List<InterestedModel> interestedModelList,OnSelectionChangeListener listener) {
        this.context = context;
        this.interestedModelList = interestedModelList;
        this.listener= listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_interested_sub,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The click lambda below captures this model. Because the listener is replaced on every
        // bind, a recycled holder always toggles its current item.
        InterestedModel interestedModel = interestedModelList.get(position);

        holder.subName.setText(interestedModel.getSubName());
        Glide.with(context).load(interestedModel.getSubImage()).into(holder.subjectImage);

        // Apply selection state
        if (selectedSubIds.contains(interestedModel.getSubId())){
            holder.itemView.setAlpha(1.0f); // Selected state
        } else {
            holder.itemView.setAlpha(0.5f); // Unselected state
        }

        // Handle Item Click
        holder.itemView.setOnClickListener(v -> {
            if (selectedSubIds.contains(interestedModel.getSubId())) {
                // Deselect the item
                selectedSubIds.remove(interestedModel.getSubId());
            } else {
                // The cap applies only when adding. With ids {4, 7, 9} picked, tapping 12 shows
                // the toast and returns before the rebind and the listener call. Tapping 7 still
                // removes it.
                if (selectedSubIds.size() >= 3) {
                    Toast.makeText(context, "Only 3 subjects can be selected", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Select the item
                selectedSubIds.add(interestedModel.getSubId());
            }

            // Notify adapter and listener about selection change
            notifyDataSetChanged();
            // Runs after notifyDataSetChanged has queued a rebind of every row, so the tiles'
            // alpha values catch up with the new set.
            listener.onSelectionChanged(selectedSubIds);

            // Print Selected Subjects for Debugging

            for (Integer id : selectedSubIds) {
                Log.d("InterestedAdapter", "Selected Subject ID: " + id);
            }
        });

    }

    @Override
    public int getItemCount() {
        return interestedModelList.size();
    }

    // ViewHolder Class
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView subName;
        ImageView subjectImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            subjectImage = itemView.findViewById(R.id.subjectImage);
            subName = itemView.findViewById(R.id.subName);
        }
    }

    /**
     * Returns the live set, the same instance handed to the listener.
     */
    public Set<Integer> getSelectedSubIds(){
        return selectedSubIds;
    }
}
