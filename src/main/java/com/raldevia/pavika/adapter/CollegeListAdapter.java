/*
 * Binds a list of colleges to a RecyclerView and can add one loading row after the last college
 * while more data is fetched. The view type, item count and insert/remove notices all depend on
 * the same flag and on the size of the list the caller passed in, which the adapter reads live. A
 * college row loads its logo with Glide, shows name, address and distance, hides the distance area
 * when there is none, and opens OrganizationDetailsActivity with the college id when tapped.
 */
package com.raldevia.pavika.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.college.OrganizationDetailsActivity;
import com.raldevia.pavika.model.CollegeListModel;
import com.raldevia.pavika.services.PrefManager;
import com.bumptech.glide.Glide;

import java.util.List;

public class CollegeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;

    /**
     * Used both to inflate rows and to start the details activity, so it must be a context that
     * can start activities.
     */
    private Context context;
    /**
     * Holds the caller's list object itself, so items the caller adds appear once the adapter is
     * notified.
     */
    private List<CollegeListModel> collegeListModelList;
    PrefManager prefManager;

    /**
     * Drives getItemViewType and getItemCount together; change it only through the show and hide
     * methods so the RecyclerView is notified of the extra row.
     */
    private boolean isLoadingFooterVisible = false;

    public CollegeListAdapter(Context context, List<CollegeListModel> collegeListModelList) {
        this.context = context;
        this.collegeListModelList = collegeListModelList;
        prefManager = new PrefManager(context);
    }

    @Override
    public int getItemViewType(int position) {
        // The loading row is always the position just past the data. With 10 colleges and the
        // footer on, the count is 11 and position 10 gets the loading type while 0 to 9 get items.
        return (isLoadingFooterVisible && position == collegeListModelList.size())
                ? VIEW_TYPE_LOADING
                : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than the item type inflates the loading row, so only two layouts are
        // possible.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_college_layout, parent, false);
            return new CollegeViewHolder(view);
        } else {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CollegeViewHolder) {
            // Only item holders reach this lookup, so the position is always inside the list; the
            // loading row at index size is never fetched.
            CollegeListModel collegeListModel = collegeListModelList.get(position);
            CollegeViewHolder vh = (CollegeViewHolder) holder;

            // Load college logo
            Glide.with(context)
                    .load(collegeListModel.getCollegeLogo())
                    .into(vh.collegeLogo);

            // Set college name
            vh.collegeNameTV.setText(collegeListModel.getCollegeName());

            // Set location & distance
            vh.collegeLocation.setText(
                    collegeListModel.getCollegeLocation() + ", " + collegeListModel.getCollegeLandmark()
            );
            // The distance is set as text on every bind, even when the block holding it is hidden
            // below.
            vh.collegeDistanceTV.setText(collegeListModel.getCollegeDistance());

            // Item click
            vh.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(context, OrganizationDetailsActivity.class);
                intent.putExtra("COLLEGE_ID", collegeListModel.getCollegeId());
                context.startActivity(intent);
            });

            // Hide location layout if distance is null or "null"
            if (collegeListModel.getCollegeDistance() == null ||
                    collegeListModel.getCollegeDistance().equals("null")) {
                vh.locationLayout.setVisibility(View.GONE);
            } else {
                vh.locationLayout.setVisibility(View.VISIBLE);
            }

        }
        // If it's LoadingViewHolder, there's nothing else to bind
    }

    @Override
    public int getItemCount() {
        // If the loading footer is visible, add 1 to show the loader
        return collegeListModelList.size() + (isLoadingFooterVisible ? 1 : 0);
    }

    // Call this when you start loading more data
    public void showLoadingFooter() {
        // Guarded so repeated calls do not report a second insertion for a row that already
        // exists.
        if (!isLoadingFooterVisible) {
            isLoadingFooterVisible = true;
            // Insert one item at the end of the list (the loading row)
            notifyItemInserted(collegeListModelList.size());
        }
    }

    // Call this to remove loading after data is fully loaded
    public void hideLoadingFooter() {
        // The removed position comes from the list size at this moment, so the footer must be
        // hidden before new colleges are added to the shared list, or the notice will name the
        // wrong index.
        if (isLoadingFooterVisible) {
            isLoadingFooterVisible = false;
            // Remove the last item (the loading row)
            notifyItemRemoved(collegeListModelList.size());
        }
    }

    // ---------------- CollegeViewHolder ----------------
    public static class CollegeViewHolder extends RecyclerView.ViewHolder {

        ImageView collegeLogo;
        TextView collegeNameTV;
        TextView collegeLocation;
        TextView collegeDistanceTV;
        LinearLayout locationLayout;

        public CollegeViewHolder(@NonNull View itemView) {
            super(itemView);

            collegeLogo = itemView.findViewById(R.id.collegeLogo);
            collegeNameTV = itemView.findViewById(R.id.collegeNameTV);
            collegeLocation = itemView.findViewById(R.id.collegeLocation);
            collegeDistanceTV = itemView.findViewById(R.id.collegeDistanceTV);
            locationLayout = itemView.findViewById(R.id.locationLayout);

        }

    }

    // ---------------- LoadingViewHolder ----------------
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        /**
         * Found but never changed here; the loading row shows whatever state the layout gives it.
         */
        ProgressBar progressBar;

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
