/*
 * Shows search-service entries as tiles whose holder kind comes from each model's own view type
 * code. getItemViewType passes that code to onCreateViewHolder, which maps 1, 2 and 3 to three
 * holder classes. onBindViewHolder then finds the matching branch again by checking the holder's
 * class. All three branches inflate the same layout, bind title and image identically, and size
 * each tile to one fifth of the screen width.
 */
package com.raldevia.pavika.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.R;
import com.raldevia.pavika.model.SearchServiceModel;
import com.bumptech.glide.Glide;

import java.util.List;

public class SearchServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<SearchServiceModel> searchServiceModelList;

    public SearchServiceAdapter(Context context, List<SearchServiceModel> searchServiceModelList) {
        this.context = context;
        this.searchServiceModelList = searchServiceModelList;
    }

    /**
     * These must equal the values SearchServiceModel.getViewType returns. Any other value makes
     * onCreateViewHolder throw.
     */
    private static final int VIEW_TYPE_RECENT = 1;
    private static final int VIEW_TYPE_WHATS_NEW = 2;
    private static final int VIEW_TYPE_POPULAR = 3;

    @Override
    public int getItemViewType(int position) {
        // Passes the model's code through unchanged, so the data alone decides which holder a row
        // gets.
        return searchServiceModelList.get(position).getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_RECENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_whats_new, parent, false);
            return new RecentServiceViewHolder(view);
        } else if (viewType == VIEW_TYPE_WHATS_NEW) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_whats_new, parent, false);
            return new WhatsNewViewHolder(view);
        } else if (viewType == VIEW_TYPE_POPULAR) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_whats_new, parent, false);
            return new PopularViewHolder(view);
        }

        // Reached for any code outside 1 to 3, for example 0. The exception escapes while the
        // RecyclerView is creating that row.
        throw new IllegalArgumentException("Invalid view type");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SearchServiceModel model = searchServiceModelList.get(position);

        // instanceof dispatch works because each view type maps to exactly one holder class in
        // onCreateViewHolder.
        if (holder instanceof RecentServiceViewHolder) {
            RecentServiceViewHolder recentHolder = (RecentServiceViewHolder) holder;
            recentHolder.titleTV.setText(model.getTitle());
            Glide.with(context).load(model.getImageLink()).into(recentHolder.imageView);
            // Uses the system display metrics, meaning the whole screen rather than the parent's
            // width. Integer division truncates: 1080 px gives 216 px per tile, and 1082 px also
            // gives 216. The width is written into layout params that inflate already attached
            // from the parent.
            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            recentHolder.itemView.getLayoutParams().width = screenWidth / 5;
        } else if (holder instanceof WhatsNewViewHolder) {
            WhatsNewViewHolder whatsNewHolder = (WhatsNewViewHolder) holder;
            whatsNewHolder.titleTV.setText(model.getTitle());
            Glide.with(context).load(model.getImageLink()).into(whatsNewHolder.imageView);
            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            whatsNewHolder.itemView.getLayoutParams().width = screenWidth / 5;
        } else if (holder instanceof PopularViewHolder) {
            PopularViewHolder popularViewHolder = (PopularViewHolder) holder;
            popularViewHolder.titleTV.setText(model.getTitle());
            Glide.with(context).load(model.getImageLink()).into(popularViewHolder.imageView);
            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            popularViewHolder.itemView.getLayoutParams().width = screenWidth / 5;
        }
    }

    @Override
    public int getItemCount() {
        return searchServiceModelList.size();
    }

    /**
     * Holds the same view ids as the other two holders. The separate classes exist only so
     * instanceof can tell the view types apart.
     */
    public static class RecentServiceViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleTV;

        public RecentServiceViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            titleTV = itemView.findViewById(R.id.titleTV);
        }
    }

    /**
     * Same ids as RecentServiceViewHolder and bound the same way, including the one-fifth width.
     */
    public static class WhatsNewViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleTV;

        public WhatsNewViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            titleTV = itemView.findViewById(R.id.titleTV);
        }
    }

    /**
     * Third holder kind for view type 3, identical in fields and binding.
     */
    public static class PopularViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleTV;

        public PopularViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            titleTV = itemView.findViewById(R.id.titleTV);
        }
    }
}
