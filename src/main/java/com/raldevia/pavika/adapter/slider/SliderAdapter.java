/*
 * Feeds a list of SliderModel items into an auto image slider. Each page is an inflated
 * item_slider_image view whose cover image is loaded with Glide and resized to a 2.5:1 banner.
 * Tapping a page opens its link with an ACTION_VIEW intent, unless the link is empty or one of a
 * fixed set of plain words. The list is held by reference and read on every getCount and bind.
 */
package com.raldevia.pavika.adapter.slider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.raldevia.pavika.R;
import com.raldevia.pavika.model.SliderModel;
import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.List;

public class SliderAdapter extends SliderViewAdapter<SliderAdapter.Holder> {

    Context context;
    List<SliderModel> list;

    public SliderAdapter(Context context, List<SliderModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_slider_image, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder viewHolder, int position) {

        SliderModel slider = list.get(position);

        // Deferred with post so the width is read after the view has been laid out; during bind it
        // can still be 0. For example, a 1000 px wide cover becomes 400 px high.
        viewHolder.cover.post(() -> {
            int width = viewHolder.cover.getWidth();
            int height = (int) (width / 2.5); // 2.5:1 ratio
            ViewGroup.LayoutParams params = viewHolder.cover.getLayoutParams();
            params.height = height;
            viewHolder.cover.setLayoutParams(params);
        });

        Glide.with(context)
                .load(slider.getCover())
                .into(viewHolder.cover);

        viewHolder.itemView.setOnClickListener(v -> {

            String link = slider.getLink();

            // Null or empty links leave the tap with no effect, and so do the six plain words
            // below; every other string goes to Uri.parse.
            if (link == null || link.isEmpty()) return;

            // Ignore simple commands
            if (link.equals("home") ||
                    link.equals("coaching") ||
                    link.equals("college") ||
                    link.equals("course") ||
                    link.equals("purchase") ||
                    link.equals("channel")) {
                return;
            }

            // Now treat as full URL
            try {
                Uri uri = Uri.parse(link);

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                // Without a matching activity the tap does nothing and shows no message; only an
                // exception from parsing or starting shows the toast.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }

            } catch (Exception e) {
                Toast.makeText(context, "Invalid URL", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public int getCount() {
        return list.size();
    }

    public static class Holder extends SliderViewAdapter.ViewHolder {
        ShapeableImageView cover;

        public Holder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.item_slider_cover);
        }
    }
}
