/*
 * Builds a sectioned screen in which each ParentSectionModel row becomes a titled container whose
 * inner RecyclerView shows that section's children through a new ChildSectionAdapter. The row's
 * parentViewType picks the container: STAGGERED_2 gives a two-column grid of at most four cards,
 * VERTICAL_LAYOUT gives a vertical list of all cards, and every other type gives an item_slider
 * row that is left unbound. The one OnChildClickListener given to the constructor is passed down
 * to every inner adapter, so taps in any section reach the same callback.
 */
package com.raldevia.pavika.adapter.organizations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.R;

import java.util.List;

public class ParentSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<ParentSectionModel> parentSectionModelList;
    private OnChildClickListener listener;

    public ParentSectionAdapter(Context context, List<ParentSectionModel> parentSectionModelList, OnChildClickListener listener) {
        this.context = context;
        this.parentSectionModelList = parentSectionModelList;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The section's parentViewType is used directly as the view type, so the
        // ParentSectionModel constants decide which branch of onCreateViewHolder runs.
        return parentSectionModelList.get(position).getParentViewType();
    }


    @Override
    public int getItemCount() {
        return parentSectionModelList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only STAGGERED_2 (2) and VERTICAL_LAYOUT (4) have their own layouts; PROMOTIONAL_BANNER,
        // HORIZONTAL_SCROLL, STAGGERED_3 and any unknown value all inflate item_slider.
        if(viewType == ParentSectionModel.STAGGERED_2) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_card_container, parent, false);
            return new STAGGERED_2(view);
        } else if (viewType == ParentSectionModel.VERTICAL_LAYOUT) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_card_container2, parent, false);
            return new VERTICAL_DESIGN(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_slider, parent, false);
            return new SliderPromotion(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ParentSectionModel parentSectionModel = parentSectionModelList.get(position);
        // SliderPromotion holders match neither check, so no data is bound to them.
        if(holder instanceof STAGGERED_2) {
            ((STAGGERED_2) holder).bind(parentSectionModel, listener);
        } else if(holder instanceof VERTICAL_DESIGN) {
            ((VERTICAL_DESIGN) holder).bind(parentSectionModel, parentSectionModel.getChildSectionModels(), listener);
        }
    }

    static class STAGGERED_2 extends RecyclerView.ViewHolder {

        RecyclerView cardContainerRecycler;
        TextView cardContainerTV;

        public STAGGERED_2(@NonNull View itemView) {
            super(itemView);
            cardContainerRecycler = itemView.findViewById(R.id.cardContainerRecycler);
            cardContainerTV = itemView.findViewById(R.id.cardContainerTV);
        }

        public void bind(ParentSectionModel parentSectionModel, OnChildClickListener listener) {
            // findViewById returns null when the layout has no such id, and the title is then
            // skipped.
            if(cardContainerTV != null) {
                cardContainerTV.setText(parentSectionModel.getParentSectionTitle());
            }

            // A new grid manager and a new child adapter are created on every bind, so a recycled
            // row always shows the current section's children.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(itemView.getContext(), 2);
            cardContainerRecycler.setLayoutManager(gridLayoutManager);
            List<ChildSectionModel> childSectionList;
            // Caps the grid at four cards in two rows of two; e.g. a section with seven children
            // shows items 0 to 3. subList returns a view backed by the section's list, not a copy.
            if(parentSectionModel.getChildSectionModels().size() > 4) {
                childSectionList = parentSectionModel.getChildSectionModels().subList(0, 4);
            } else {
                childSectionList = parentSectionModel.getChildSectionModels();
            }

            cardContainerRecycler.setAdapter(new ChildSectionAdapter(itemView.getContext(), childSectionList, listener));
        }
    }

    static class VERTICAL_DESIGN extends RecyclerView.ViewHolder {

        RecyclerView cardContainerRecycler;
        TextView cardContainerTV;

        public VERTICAL_DESIGN(@NonNull View itemView) {
            super(itemView);
            cardContainerRecycler = itemView.findViewById(R.id.cardContainerRecycler);
            cardContainerTV = itemView.findViewById(R.id.cardContainerTV);
        }

        /**
         * Takes the child list as a separate argument; onBindViewHolder passes the section's full
         * list, with no cap.
         */
        public void bind(ParentSectionModel parentSectionModel, List<ChildSectionModel> childSectionList, OnChildClickListener listener) {
            if(cardContainerTV != null) {
                cardContainerTV.setText(parentSectionModel.getParentSectionTitle());
            }
            cardContainerRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            cardContainerRecycler.setAdapter(new ChildSectionAdapter(itemView.getContext(), childSectionList, listener));
        }
    }

    /**
     * Holder for item_slider rows; it keeps no view references and has no bind method.
     */
    static class SliderPromotion extends RecyclerView.ViewHolder {

        public SliderPromotion(@NonNull View itemView) {
            super(itemView);
        }
    }
}
