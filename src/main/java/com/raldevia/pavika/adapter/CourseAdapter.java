/*
 * Shows a list of courses in three row layouts, chosen by each course's type string: purchased
 * courses with an expiry date, and organization and other courses with a computed sale price.
 * getItemViewType picks a view-type constant, onCreateViewHolder inflates the matching layout and
 * holder, and onBindViewHolder passes the holder to the bind method for that kind. Each bind fills
 * the row and sets a click listener that opens a screen chosen by the course's certification flag.
 * Tapping a purchased certification course may also store it in one of two dashboard slots kept in
 * PrefManager.
 */
package com.raldevia.pavika.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.course.CourseDetailsActivity;
import com.raldevia.pavika.activity.course.SubjectDetailsActivity;
import com.raldevia.pavika.activity.course.SubjectsActivity;
import com.raldevia.pavika.activity.course.VideoActivity;
import com.raldevia.pavika.model.CourseModel;
import com.raldevia.pavika.services.PrefManager;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Objects;
import java.util.Random;

public class CourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<CourseModel> courseModelList;
    /**
     * Reads and writes the two remembered dashboard courses when a purchased certification row is
     * tapped.
     */
    PrefManager prefManager;

    /**
     * The three constants must stay distinct, because getItemViewType returns them and
     * onCreateViewHolder compares against them to choose a layout.
     */
    private static final int VIEW_TYPE_PURCHASED = 1;
    private static final int VIEW_TYPE_ORGANIZATION_COURSE = 2;
    private static final int VIEW_TYPE_MEDIUM_COURSE = 3; // For MEDIUM_COURSE

    public CourseAdapter(Context context, List<CourseModel> courseModelList) {
        this.context = context;
        this.courseModelList = courseModelList;
        this.prefManager = new PrefManager(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Objects.equals keeps a null course type from throwing; a null, or any type other than
        // the two named strings, falls through to the medium layout.
        CourseModel course = courseModelList.get(position);
        if (Objects.equals(course.getCourseType(), "PURCHASE_COURSE")) {
            return VIEW_TYPE_PURCHASED;
        } else if (Objects.equals(course.getCourseType(), "ORGANIZATION_COURSE")) {
            return VIEW_TYPE_ORGANIZATION_COURSE;
        } else {
            return VIEW_TYPE_MEDIUM_COURSE;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any view type besides the two checked here gets the medium layout, which matches the
        // fallback in getItemViewType.
        if (viewType == VIEW_TYPE_PURCHASED) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_course_purchase, parent, false);
            return new PurchasedViewHolder(view);
        } else if (viewType == VIEW_TYPE_ORGANIZATION_COURSE) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_course_college, parent, false);
            return new OrganizationViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_course_medium, parent, false);
            return new MediumViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CourseModel courseModel = courseModelList.get(position);
        // Dispatches on the holder's class rather than the view type; each view type creates
        // exactly one holder class, so the two choices agree.
        if (holder instanceof PurchasedViewHolder) {
            bindPurchasedViewHolder((PurchasedViewHolder) holder, courseModel);
        } else if (holder instanceof OrganizationViewHolder) {
            bindOrganizationViewHolder((OrganizationViewHolder) holder, courseModel);
        } else if (holder instanceof MediumViewHolder) {
            bindMediumViewHolder((MediumViewHolder) holder, courseModel);
        }
    }

    private void bindPurchasedViewHolder(PurchasedViewHolder holder, CourseModel courseModel) {
        // Bind data for the PURCHASED view type
        holder.courseName.setText(courseModel.getCourseName());
        Glide.with(context)
                .load(courseModel.getCourseLogo())
                .into(holder.imageLogo);

        // The expiry date is appended exactly as the model returns it, with no formatting.
        holder.expiryDateTV.setText("Exp : " + courseModel.getExpiryDate());

        // The listener is replaced on every bind, so a recycled row always acts on the course it
        // now shows. Certification 1 opens the subject list, 2 opens the video screen, and any
        // other value makes the tap do nothing.
        holder.itemView.setOnClickListener(v -> {
            if(courseModel.getIsCertification() == 1){
                Intent intent = new Intent(context, SubjectsActivity.class);
                intent.putExtra("COURSE_ID",""+courseModel.getCourseId());
                intent.putExtra("PURCHASE_ACTIVITY","HIDE_BUY_BTN");
                context.startActivity(intent);

                // After the screen is started, the course is stored in one of two dashboard slots
                // so it can be shown again later.
                String dashCourseId1 = prefManager.getCourseId();
                String dashCourseId2 = prefManager.getCourseId2();
                // Concatenating with "" turns the id into a String, so it can be compared by
                // equals with the stored slot ids.
                String newCourse = ""+courseModel.getCourseId();

                // A course already held in either slot is left where it is, so the same course is
                // not stored in both slots.
                if (newCourse.equals(dashCourseId1) || newCourse.equals(dashCourseId2)) {
                    return;
                }

                // Fills the first empty slot: slot 1 if it has no id, otherwise slot 2. The image,
                // name and id of a slot are always written together, so they describe the same
                // course.
                if (dashCourseId1 == null || dashCourseId1.isEmpty()) {
                    prefManager.setCourseImage(courseModel.getCourseLogo());
                    prefManager.setCourseName(courseModel.getCourseName());
                    prefManager.setCourseId(newCourse);
                } else if (dashCourseId2 == null || dashCourseId2.isEmpty()) {
                    prefManager.setCourseImage2(courseModel.getCourseLogo());
                    prefManager.setCourseName2(courseModel.getCourseName());
                    prefManager.setCourseId2(newCourse);
                } else {
                    // Both slots are full: nextInt(2) returns 0 or 1 with equal chance, so 0
                    // overwrites slot 1 and 1 overwrites slot 2. For example, with the slots
                    // holding courses 4 and 9, tapping course 12 replaces one of them at random.
                    Random random = new Random();
                    int rand = random.nextInt(2);
                    if (rand == 0) {
                        prefManager.setCourseImage(courseModel.getCourseLogo());
                        prefManager.setCourseName(courseModel.getCourseName());
                        prefManager.setCourseId(newCourse);
                    } else {
                        prefManager.setCourseImage2(courseModel.getCourseLogo());
                        prefManager.setCourseName2(courseModel.getCourseName());
                        prefManager.setCourseId2(newCourse);
                    }
                }
            }else if(courseModel.getIsCertification() == 2){
                Intent intent = new Intent(context, VideoActivity.class);
                intent.putExtra("COURSE_ID",""+courseModel.getCourseId());
                intent.putExtra("IS_VIDEO_LOCK","PURCHASED_SUBJECT");
                context.startActivity(intent);
            }
        });
    }

    private void bindOrganizationViewHolder(OrganizationViewHolder holder, CourseModel courseModel) {
        // Bind data for the ORGANIZATION_COURSE view type
        holder.courseName.setText(courseModel.getCourseName());
        Glide.with(context)
                .load(courseModel.getCourseLogo())
                .into(holder.imageLogo);

        // A recycled row may have hidden or coloured these for the course it showed before.
        holder.coursePriceTV.setVisibility(View.VISIBLE);
        // Restores the layout's original colours saved in the holder, because a free course turns
        // this text green.
        holder.coursePriceTV.setTextColor(holder.priceColors);
        holder.discountPriceTV.setVisibility(View.VISIBLE);
        holder.percentageTV.setVisibility(View.VISIBLE);
        // The literal string "null" marks a free course. Such a course shows "Free" in green and
        // hides the struck-through price and the percentage.
        if (courseModel.getCoursePrice().equals("null")) {
            holder.coursePriceTV.setText("Free");
            holder.coursePriceTV.setTextColor(ContextCompat.getColor(context, R.color.green));
            holder.discountPriceTV.setVisibility(View.GONE);
            holder.percentageTV.setVisibility(View.GONE);
        } else {
            try {
                double coursePrice = Double.parseDouble(courseModel.getCoursePrice());
                double discountPriceValue = Double.parseDouble(courseModel.getCoursePriceDiscount());

                // Both casts truncate toward zero. With price "1000" and discount "200", buyPrice
                // is 800 and percentage is (200 / 1000) * 100 = 20. The row then shows "20% OFF",
                // "800 ₹" and a struck-through "1000 ₹", so the discount field is the amount taken
                // off, not the final price.
                int buyPrice = (int) (coursePrice - discountPriceValue);
                int percentage = (int) ((discountPriceValue / coursePrice) * 100);

                holder.percentageTV.setText(percentage + "% OFF");
                holder.coursePriceTV.setText(buyPrice + " ₹");
                holder.discountPriceTV.setText(courseModel.getCoursePrice() + " ₹");
                // ORing in the strike-through flag keeps any other paint flags the view already
                // has.
                holder.discountPriceTV.setPaintFlags(holder.discountPriceTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } catch (NumberFormatException e) {
                // Unparsable price: show a placeholder and hide the price and the percentage
                holder.discountPriceTV.setText("N/A");
                holder.coursePriceTV.setVisibility(View.GONE);
                holder.percentageTV.setVisibility(View.GONE);
            }
        }

        // Certification 1 opens course details and any other value opens subject details. Both get
        // the course id, and a purchased course also gets the extra that hides the buy button.
        holder.itemView.setOnClickListener(v -> {
            if(courseModel.getIsCertification() == 1){
                Intent intent = new Intent(context, CourseDetailsActivity.class);
                intent.putExtra("COURSE_ID",""+courseModel.getCourseId());
                if(courseModel.getIsPurchased() == 1){
                    intent.putExtra("PURCHASE_ACTIVITY","HIDE_BUY_BTN");
                }
                context.startActivity(intent);
            }else{
                Intent intent = new Intent(context, SubjectDetailsActivity.class);
                intent.putExtra("COURSE_ID",""+courseModel.getCourseId());
                if(courseModel.getIsPurchased() == 1) {
                    intent.putExtra("PURCHASE_ACTIVITY", "HIDE_BUY_BTN");
                }
                context.startActivity(intent);
            }
        });
    }

    /**
     * Differs from bindOrganizationViewHolder only in the "% ↓" label; the price rules, the
     * free-course handling and the click routing are the same.
     */
    private void bindMediumViewHolder(MediumViewHolder holder, CourseModel courseModel) {
        // Bind data for the MEDIUM_COURSE view type

        holder.courseName.setText(courseModel.getCourseName());
        Glide.with(context)
                .load(courseModel.getCourseLogo())
                .into(holder.imageLogo);

        // Makes the same resets as the organization row, because a recycled row may still have
        // hidden views or the green text of a free course.
        holder.coursePriceTV.setVisibility(View.VISIBLE);
        holder.coursePriceTV.setTextColor(holder.priceColors);
        holder.discountPriceTV.setVisibility(View.VISIBLE);
        holder.percentageTV.setVisibility(View.VISIBLE);
        if (courseModel.getCoursePrice().equals("null")) {
            holder.coursePriceTV.setText("Free");
            holder.coursePriceTV.setTextColor(ContextCompat.getColor(context, R.color.green));
            holder.discountPriceTV.setVisibility(View.GONE);
            holder.percentageTV.setVisibility(View.GONE);
        } else {
            try {
                double coursePrice = Double.parseDouble(courseModel.getCoursePrice());
                double discountPriceValue = Double.parseDouble(courseModel.getCoursePriceDiscount());

                // Same arithmetic as the organization row: price "500" with discount "125" gives
                // "375 ₹" and "25% ↓".
                int buyPrice = (int) (coursePrice - discountPriceValue);
                int percentage = (int) ((discountPriceValue / coursePrice) * 100);

                holder.percentageTV.setText(percentage + "% ↓");
                holder.coursePriceTV.setText(buyPrice + " ₹");
                holder.discountPriceTV.setText(courseModel.getCoursePrice() + " ₹");
                holder.discountPriceTV.setPaintFlags(holder.discountPriceTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } catch (NumberFormatException e) {
                // Unparsable price: show a placeholder and hide the price and the percentage
                holder.discountPriceTV.setText("N/A");
                holder.coursePriceTV.setVisibility(View.GONE);
                holder.percentageTV.setVisibility(View.GONE);
            }
        }

        // Tap routing matches the organization row.
        holder.itemView.setOnClickListener(v -> {
            if(courseModel.getIsCertification() == 1){
                Intent intent = new Intent(context, CourseDetailsActivity.class);
                intent.putExtra("COURSE_ID",""+courseModel.getCourseId());
                if(courseModel.getIsPurchased() == 1){
                    intent.putExtra("PURCHASE_ACTIVITY","HIDE_BUY_BTN");
                }
                context.startActivity(intent);
            }else{
                Intent intent = new Intent(context, SubjectDetailsActivity.class);
                intent.putExtra("COURSE_ID",""+courseModel.getCourseId());
                if(courseModel.getIsPurchased() == 1) {
                    intent.putExtra("PURCHASE_ACTIVITY", "HIDE_BUY_BTN");
                }
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return courseModelList.size();
    }

    /**
     * Holder for the purchased layout; its views are looked up once here and reused on every bind.
     */
    public static class PurchasedViewHolder extends RecyclerView.ViewHolder {
        ImageView imageLogo;
        TextView courseName, expiryDateTV;

        public PurchasedViewHolder(View itemView) {
            super(itemView);
            imageLogo = itemView.findViewById(R.id.imageLogo);
            courseName = itemView.findViewById(R.id.courseName);
            expiryDateTV = itemView.findViewById(R.id.expiryDateTV);
        }
    }

    /**
     * Holder for the organization layout; it looks up the same view ids as MediumViewHolder.
     */
    public static class OrganizationViewHolder extends RecyclerView.ViewHolder {
        ImageView imageLogo;
        TextView courseName, discountPriceTV, coursePriceTV, percentageTV;
        // The price's colours from the layout, which a priced course goes back to.
        ColorStateList priceColors;

        public OrganizationViewHolder(View itemView) {
            super(itemView);
            imageLogo = itemView.findViewById(R.id.imageLogo);
            courseName = itemView.findViewById(R.id.courseName);
            discountPriceTV = itemView.findViewById(R.id.discountPriceTV);
            coursePriceTV = itemView.findViewById(R.id.coursePriceTV);
            percentageTV = itemView.findViewById(R.id.percentageTV);
            // Read before any bind changes the colour, so it holds the colours the layout defines.
            priceColors = coursePriceTV.getTextColors();
        }
    }

    public static class MediumViewHolder extends RecyclerView.ViewHolder {
        ImageView imageLogo;
        TextView courseName, discountPriceTV, coursePriceTV, percentageTV;
        // The price's colours from the layout, which a priced course goes back to.
        ColorStateList priceColors;

        public MediumViewHolder(View itemView) {
            super(itemView);
            imageLogo = itemView.findViewById(R.id.imageLogo);
            courseName = itemView.findViewById(R.id.courseName);
            discountPriceTV = itemView.findViewById(R.id.discountPriceTV);
            coursePriceTV = itemView.findViewById(R.id.coursePriceTV);
            percentageTV = itemView.findViewById(R.id.percentageTV);
            priceColors = coursePriceTV.getTextColors();
        }
    }
}
