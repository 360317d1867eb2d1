/*
 * Shows college cards in a RecyclerView, choosing for each item between a small card and a full
 * vertical card from the item's view type. Each holder fills its text and a Glide-loaded logo from
 * its ChildSectionModel and forwards taps to the shared OnChildClickListener. When the model's
 * distance is the string "null" but coordinates are present, the holder replaces the shown
 * distance with one computed from the device location stored in PrefManager. The static
 * prefManager is set only by constructing an adapter, so one must exist before any bind calls
 * getDistance.
 */
package com.raldevia.pavika.adapter.organizations;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.R;
import com.raldevia.pavika.services.PrefManager;
import com.bumptech.glide.Glide;

import java.util.List;

public class ChildSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<ChildSectionModel> childSectionModelList;
    OnChildClickListener listener;

    /**
     * Static and reassigned by every constructor, so the static getDistance reads from the
     * PrefManager of the most recently created adapter; it stays null until the first adapter is
     * built.
     */
    static PrefManager prefManager;

    public ChildSectionAdapter(Context context, List<ChildSectionModel> childSectionModelList, OnChildClickListener listener) {
        this.context = context;
        this.childSectionModelList = childSectionModelList;
        this.listener = listener;
        this.prefManager = new PrefManager(context);
    }

    @Override
    public int getItemViewType(int position) {
        // The model's childViewType becomes the RecyclerView view type, which onCreateViewHolder
        // maps to a layout: HALF_CARD_2 (0) and VERTICAL_CARD (1).
        return childSectionModelList.get(position).getChildViewType();
    }

    @Override
    public int getItemCount() {
        return childSectionModelList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false leaves attaching the view to RecyclerView; type 0 gets
        // the small card layout, type 1 the full card layout.
        if(viewType == ChildSectionModel.HALF_CARD_2) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_college_small_card, parent, false);
            return new HalfCard2(view);
        } else if(viewType == ChildSectionModel.VERTICAL_CARD) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_college_layout, parent, false);
            return new VerticalCard(view);
        } else {
            Toast.makeText(context, "Kuch nhi mila layout" , Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChildSectionModel childSectionModel = childSectionModelList.get(position);
        // Any holder that is not a HalfCard2 is cast to VerticalCard, matching the two holder
        // kinds onCreateViewHolder builds.
        if (holder instanceof HalfCard2) {
            ((HalfCard2) holder).bind(childSectionModel, listener);
        } else {
            ((VerticalCard) holder).bind(childSectionModel, listener);
        }
    }

    /**
     * Small card holder; it looks up its four views once at creation so that bind only sets
     * content on recycled views.
     */
    static class HalfCard2 extends RecyclerView.ViewHolder {

        TextView nameTV, addressTV, collegeDistanceTV;
        ImageView imageView;
        public HalfCard2(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            nameTV = itemView.findViewById(R.id.nameTV);
            addressTV = itemView.findViewById(R.id.addressTV);
            collegeDistanceTV = itemView.findViewById(R.id.collegeDistanceTV);
        }

        void bind(ChildSectionModel childSectionModel, OnChildClickListener listener) {

            nameTV.setText(childSectionModel.getCollegeName());
            // Location and landmark are joined with one space between them.
            addressTV.setText(childSectionModel.getCollegeLocation() + " " + childSectionModel.getCollegeLandmark());
            // The server-supplied distance is shown first and is overwritten below only when it is
            // the string "null".
            collegeDistanceTV.setText(childSectionModel.getCollegeDistance());
            Glide.with(itemView.getContext()).load(childSectionModel.getCollegeLogo()).into(imageView);


            String latitudeStr = childSectionModel.getCollegeLatitude();
            String longitudeStr = childSectionModel.getCollegeLongitude();


            // The listener is set again on every bind so a recycled view always reports the model
            // it now shows; a null listener makes taps do nothing.
            itemView.setOnClickListener(v -> {
                if(listener != null) {
                    listener.onChildClick(childSectionModel);
                }
            });
            // Recomputes the distance only when the model's distance is the literal string "null"
            // and both coordinate strings are non-empty and not "null" in any letter case;
            // otherwise the text set above stays.
            if(childSectionModel.getCollegeDistance().equals("null") && !latitudeStr.isEmpty() && !longitudeStr.isEmpty() && !latitudeStr.equalsIgnoreCase("null") && !longitudeStr.equalsIgnoreCase("null")) {

                double latitude = safeParseDouble(latitudeStr);
                double longitude = safeParseDouble(longitudeStr);

                double distanceValue = getDistance(latitude, longitude);
                // Two decimals in the default locale, e.g. a distance of 1.5 is shown as "1.50
                // km".
                String formattedDistance = String.format("%.2f km", distanceValue);
                collegeDistanceTV.setText(formattedDistance);
            }
        }
    }

    /**
     * Full-width card holder; it follows the same flow as HalfCard2 but shows the location without
     * the landmark and uses its own view ids.
     */
    static class VerticalCard extends RecyclerView.ViewHolder {
        TextView collegeNameTV, collegeLocation, collegeDistanceTV;
        ImageView collegeLogo;
        public VerticalCard(@NonNull View itemView) {
            super(itemView);
            collegeNameTV = itemView.findViewById(R.id.collegeNameTV);
            collegeLocation = itemView.findViewById(R.id.collegeLocation);
            collegeDistanceTV = itemView.findViewById(R.id.collegeDistanceTV);
            collegeLogo = itemView.findViewById(R.id.collegeLogo);
        }

        void bind(ChildSectionModel childSectionModel, OnChildClickListener listener) {


            collegeNameTV.setText(childSectionModel.getCollegeName());
            collegeLocation.setText(childSectionModel.getCollegeLocation());
            collegeDistanceTV.setText(childSectionModel.getCollegeDistance());
            Glide.with(itemView.getContext()).load(childSectionModel.getCollegeLogo()).into(collegeLogo);

            String latitudeStr = childSectionModel.getCollegeLatitude();
            String longitudeStr = childSectionModel.getCollegeLongitude();


            itemView.setOnClickListener(v -> {
                if(listener != null) {
                    listener.onChildClick(childSectionModel);
                }
            });

            if(childSectionModel.getCollegeDistance().equals("null") && !latitudeStr.isEmpty() && !longitudeStr.isEmpty() && !latitudeStr.equalsIgnoreCase("null") && !longitudeStr.equalsIgnoreCase("null")) {

                double latitude = safeParseDouble(latitudeStr);
                double longitude = safeParseDouble(longitudeStr);

                double distanceValue = getDistance(latitude, longitude);
                String formattedDistance = String.format("%.2f km", distanceValue);
                collegeDistanceTV.setText(formattedDistance);
            }

        }
    }


    /**
     * Returns kilometres from the device position saved in prefManager to the given point. Stored
     * strings go through safeParseDouble, so missing or unparseable values become 0, and when both
     * are 0 the result is 0.0 instead of a distance measured from latitude 0, longitude 0.
     */
    public static double getDistance(double endLat, double endLng) {

        String myLatStr = prefManager.getLatitude();
        String myLngStr = prefManager.getLongitude();

        double myLat = safeParseDouble(myLatStr);
        double myLng = safeParseDouble(myLngStr);

        if (myLat == 0 && myLng == 0) return 0.0;

        float[] results = new float[1];
        // distanceBetween writes the distance in metres into results[0]; dividing by 1000 turns,
        // e.g., 1500 m into 1.5 km.
        Location.distanceBetween(myLat, myLng, endLat, endLng, results);

        return results[0] / 1000.0f; // Convert meters to kilometers
    }

    /**
     * Turns null, empty, "null" in any case, or unparseable text into 0.0 instead of throwing;
     * e.g. "28.61" gives 28.61 and "abc" gives 0.0, so callers cannot tell a real 0 from a missing
     * value.
     */
    static double safeParseDouble(String value) {
        if (value == null || value.isEmpty() || value.equalsIgnoreCase("null")) {
            return 0.0;
        }
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0.0;
        }
    }

}
