/*
 * Loads each GalleryModel image into an item_gallery tile through Glide and makes the tile open
 * the same image URL full screen in PhotoViewActivity.
 */
package com.raldevia.pavika.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.PhotoViewActivity;
import com.raldevia.pavika.model.GalleryModel;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Shows gallery images as tiles. A tap opens the image full screen in PhotoViewActivity.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    Context context;
    /**
     * Held by reference, so changes by the owner appear only after it calls a notify method.
     */
    List<GalleryModel> galleryModelList;

    public GalleryAdapter(Context context, List<GalleryModel> galleryModelList) {
        this.context = context;
        this.galleryModelList = galleryModelList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GalleryModel galleryModel = galleryModelList.get(position);

        // Because the target view is reused, Glide drops any earlier load into this recycled tile
        // before starting the new one. centerCrop fills the tile and cuts off the overflow, while
        // PhotoViewActivity loads the same URL without this crop.
        Glide.with(context)
                .load(galleryModel.getGalleryImage())
                .centerCrop()
                .into(holder.galleryImage);

        // The URL passed is the very value loaded into the tile; if it is null or empty,
        // PhotoViewActivity finishes straight away.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, PhotoViewActivity.class);
            intent.putExtra("PHOTO_URL", galleryModel.getGalleryImage());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return galleryModelList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binding does not repeat findViewById for each row.
         */
        ImageView galleryImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            galleryImage = itemView.findViewById(R.id.galleryImage);
        }
    }
}
