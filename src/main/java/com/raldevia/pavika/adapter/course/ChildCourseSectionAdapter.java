/*
 * Shows a list of course entries inside a RecyclerView, picking one of three card layouts for each
 * entry from the entry's view type number. onCreateViewHolder inflates the layout for that number
 * and wraps it in the matching holder, and onBindViewHolder hands the entry to that holder's bind.
 * Each bind fills in the text, loads the logo with Glide and sets a click handler that passes the
 * entry to the shared listener. Holders are recycled, so bind must reset anything the previous
 * entry changed.
 */
package com.raldevia.pavika.adapter.course;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.R;
import com.raldevia.pavika.services.PrefManager;
import com.bumptech.glide.Glide;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class ChildCourseSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<ChildCourseSectionModel> childSectionModelList;
    /**
     * Static, so each new adapter replaces the instance seen by every adapter.
     */
    static PrefManager prefManager;

    OnChildClickListener listener;


    public ChildCourseSectionAdapter(Context context, List<ChildCourseSectionModel> childSectionModelList,OnChildClickListener listener) {
        this.context = context;
        this.childSectionModelList = childSectionModelList;
        this.listener = listener;
        prefManager = new PrefManager(context);
    }

    @Override
    public int getItemViewType(int position) {
        // The number comes straight from the model and must be one of the three
        // ChildCourseSectionModel constants; any other value reaches the fallback branch in
        // onCreateViewHolder.
        return childSectionModelList.get(position).getChildViewType();
    }

    @Override
    public int getItemCount() {
        return childSectionModelList.size();
    }

    @NonNull
    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        Log.d("CHILD_ADAPTER", "Creating ViewHolder for viewType: " + viewType);

        // 0 inflates item_course, 1 inflates item_course_big and 2 inflates item_course_medium; an
        // unknown value such as 7 is logged and still gets the half card layout.
        if (viewType == ChildCourseSectionModel.HALF_CARD_2) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_course, parent, false);
            return new HalfCard2(view);
        } else if (viewType == ChildCourseSectionModel.FULL_CARD) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_course_big, parent, false);
            return new FULL_CARD(view);
        } else if (viewType == ChildCourseSectionModel.HORIZONTAL_CARD) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_course_medium, parent, false);
            return new HORIZONTAL_CARD(view);
        } else {
            Log.e("CHILD_ADAPTER", "Unknown viewType: " + viewType);
            // Return a default ViewHolder to prevent crash
            View view = LayoutInflater.from(context).inflate(R.layout.item_course, parent, false);
            return new HalfCard2(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position) {
        ChildCourseSectionModel childSectionModel = childSectionModelList.get(position);
        Log.d("CHILD_ADAPTER", "Binding position: " + position + ", viewType: " + childSectionModel.getChildViewType());

        // onCreateViewHolder only returns these three holder types, so one branch always matches.
        if (holder instanceof HalfCard2) {
            ((HalfCard2) holder).bind(childSectionModel, listener);
        } else if (holder instanceof FULL_CARD) {
            ((FULL_CARD) holder).bind(childSectionModel, listener);
        } else if (holder instanceof HORIZONTAL_CARD) {
            ((HORIZONTAL_CARD) holder).bind(childSectionModel, listener);
        }
    }

    static class HalfCard2 extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView courseName, coursePriceTV, discountPriceTV;
        // The price's colours from the layout, which a priced course goes back to.
        ColorStateList priceColors;

        public HalfCard2(@NonNull @NotNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageLogo);
            courseName = itemView.findViewById(R.id.courseName);
            coursePriceTV = itemView.findViewById(R.id.coursePriceTV);
            discountPriceTV = itemView.findViewById(R.id.discountPriceTV);
            // Read in the constructor, before any bind can recolour the view.
            priceColors = discountPriceTV.getTextColors();
        }

        void bind(ChildCourseSectionModel childSectionModel, OnChildClickListener listener) {
            // ✅ Bind data to views
            courseName.setText(childSectionModel.getCourseName());
            coursePriceTV.setText(childSectionModel.getCourseFee());

            // Load image
            Glide.with(itemView.getContext())
                    .load(childSectionModel.getCourseLogo())
                    .into(imageView);

            // Calculate and display discount. A recycled card may have hidden the original price
            // and coloured the price for the course it showed before.
            coursePriceTV.setVisibility(View.VISIBLE);
            discountPriceTV.setTextColor(priceColors);
            // The fee is compared with the text "null", not with a Java null; that text marks a
            // free course.
            if (childSectionModel.getCourseFee().equals("null")) {
                discountPriceTV.setText("Free");
                discountPriceTV.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.green));
                coursePriceTV.setVisibility(View.GONE);
            } else {
                try {
                    // Worked example: fee "1000" and discount "200" give buyPrice 800, shown as
                    // "800 ₹", with "1000 ₹" struck through beside it. The discount is an amount
                    // taken off, not a percentage, and the int cast drops any fraction, so 999.9
                    // minus 0 shows 999.
                    double coursePrice = Double.parseDouble(childSectionModel.getCourseFee());
                    double discountPrice = Double.parseDouble(childSectionModel.getCourseFeeDiscount());
                    int buyPrice = (int) (coursePrice - discountPrice);
                    discountPriceTV.setText( buyPrice + " ₹");
                    coursePriceTV.setText(childSectionModel.getCourseFee() + " ₹");
                    // The flags are copied from discountPriceTV and the strike-through flag is
                    // added, so only the original price is crossed out.
                    coursePriceTV.setPaintFlags(discountPriceTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } catch (NumberFormatException e) {
                    // Reached when either string is not a number, for example "" or "abc"; the
                    // card then shows no original price.
                    discountPriceTV.setText("N/A");
                    coursePriceTV.setVisibility(View.GONE);
                }
            }

            // ✅ Click listener
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onChildClick(childSectionModel);
                }
            });
        }
    }

    static class FULL_CARD extends RecyclerView.ViewHolder {
        TextView courseNameTV, percentageTV;
        ImageView courseLogo;

        public FULL_CARD(@NonNull View itemView) {
            super(itemView);
            courseNameTV = itemView.findViewById(R.id.courseNameTV);
            percentageTV = itemView.findViewById(R.id.percentageTV);
            courseLogo = itemView.findViewById(R.id.courseLogo);
        }

        void bind(ChildCourseSectionModel childSectionModel, OnChildClickListener listener) {
            courseNameTV.setText(childSectionModel.getCourseName());

            // Load image
            Glide.with(itemView.getContext())
                    .load(childSectionModel.getCourseLogo())
                    .into(courseLogo);

            // Calculate discount
            try {
                // If either value fails to parse, percentageTV is emptied, so a recycled card does
                // not show the percentage of the course it showed before.
                double coursePrice = Double.parseDouble(childSectionModel.getCourseFee());
                double discountPrice = Double.parseDouble(childSectionModel.getCourseFeeDiscount());
                int buyPrice = (int) (coursePrice - discountPrice);
                // Worked example: fee 1000 and discount 250 give 25, shown as "25% OFF"; the int
                // cast drops the fraction. A fee of 0 with a nonzero discount gives Infinity,
                // which the cast turns into Integer.MAX_VALUE, and 0 with 0 gives NaN, which
                // becomes 0.
                int percentage = (int) ((discountPrice / coursePrice) * 100);
                percentageTV.setText(percentage + "% OFF");
            } catch (NumberFormatException e) {
                percentageTV.setText("");
            }

            // ✅ Click listener
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onChildClick(childSectionModel);
                }
            });
        }
    }

    static class HORIZONTAL_CARD extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView courseName, coursePriceTV, ratingTV;

        public HORIZONTAL_CARD(@NonNull @NotNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageLogo);
            courseName = itemView.findViewById(R.id.courseName);
            coursePriceTV = itemView.findViewById(R.id.coursePriceTV);
            ratingTV = itemView.findViewById(R.id.ratingTV);
        }

        void bind(ChildCourseSectionModel childSectionModel, OnChildClickListener listener) {
            courseName.setText(childSectionModel.getCourseName());
            // The raw fee string is shown without parsing or a currency sign, so the text "null"
            // would appear as it is.
            coursePriceTV.setText(childSectionModel.getCourseFee());
            // Every entry shows the same fixed rating; nothing is read from the model.
            ratingTV.setText("3.5");

            // Load image
            Glide.with(itemView.getContext())
                    .load(childSectionModel.getCourseLogo())
                    .into(imageView);

            // ✅ Click listener
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onChildClick(childSectionModel);
                }
            });
        }
    }
}
