/*
 * Shows course sections, each a title above a nested RecyclerView of course cards. The section's
 * view type number picks the holder: 0 gives a two-column grid of at most four entries, 1 a
 * vertical list of every entry, and 2 a single scrolling row of at most five entries. Any other
 * number inflates the slider layout and binds nothing. Each bind creates a fresh layout manager
 * and a fresh ChildCourseSectionAdapter and passes on the one listener, so a tap in any section
 * reaches the same callback.
 */
package com.raldevia.pavika.adapter.course;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.R;
import com.google.android.material.card.MaterialCardView;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class ParentCourseSectionAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    Context context;
    List<ParentCourseSectionModel> parentSectionModelList;
    private OnChildClickListener listener;

    public ParentCourseSectionAdapter(Context context, List<ParentCourseSectionModel> parentSectionModelList,OnChildClickListener listener) {
        this.context = context;
        this.parentSectionModelList = parentSectionModelList;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return parentSectionModelList.get(position).getParentViewType();
    }

    @Override
    public int getItemCount() {
        return parentSectionModelList.size();
    }

    @NonNull
    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        // Types 0 and 1 inflate the same container layout and differ only in the layout manager
        // their bind sets.
        if(viewType == ParentCourseSectionModel.STAGGERED_2){
            View view = LayoutInflater.from(context).inflate(R.layout.item_card_container, parent, false);
            return new STAGGERED_2(view);
        }
        else if(viewType == ParentCourseSectionModel.VERTICAL_LAYOUT){
            View view = LayoutInflater.from(context).inflate(R.layout.item_card_container, parent, false);
            return new VERTICAL_DESIGN(view);
        }
        else if(viewType == ParentCourseSectionModel.HORIZONTAL_SCROLL){
            View view = LayoutInflater.from(context).inflate(R.layout.item_card_container2, parent, false);
            return new HORIZONTAL_DESIGN(view);
        }
        else{
            // Any number other than 0, 1 or 2, including negative ones, ends up here.
            View view = LayoutInflater.from(context).inflate(R.layout.item_slider, parent, false);
            return new SliderPromotion(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position) {
        ParentCourseSectionModel parentSectionModel = parentSectionModelList.get(position);
        Log.d("PARENT_BIND", "Position: " + position + ", ViewType: " + getItemViewType(position));

        // SliderPromotion has no branch, so slider rows keep whatever their layout inflates.
        if (holder instanceof STAGGERED_2) {
            ((STAGGERED_2) holder).bind(parentSectionModel, listener);
        } else if (holder instanceof VERTICAL_DESIGN) {
            ((VERTICAL_DESIGN) holder).bind(parentSectionModel,parentSectionModel.getChildSectionModels(), listener);
        } else if (holder instanceof HORIZONTAL_DESIGN) {
            ((HORIZONTAL_DESIGN) holder).bind(parentSectionModel, listener);
        }
    }

    static class SliderPromotion extends RecyclerView.ViewHolder {

        public SliderPromotion(@NonNull @NotNull View itemView) {
            super(itemView);
        }
    }

    static class STAGGERED_2 extends RecyclerView.ViewHolder{
        RecyclerView cardContainerRecycler;
        TextView cardContainerTV;
        MaterialCardView innerCardContainer, containerCardColor;

        public STAGGERED_2(@NonNull @NotNull View itemView) {
            super(itemView);
            cardContainerRecycler = itemView.findViewById(R.id.cardContainerRecycler);
            cardContainerTV = itemView.findViewById(R.id.cardContainerTV);
            innerCardContainer = itemView.findViewById(R.id.innerCardContainer);

        }

        public void bind(ParentCourseSectionModel parentSectionModel, OnChildClickListener listener) {

            // findViewById returns null when the inflated layout has no view with this id, so the
            // title is set only when it exists.
            if (cardContainerTV != null) {
                cardContainerTV.setText(parentSectionModel.getParentSectionTitle());
            }
            // A new manager is set on each bind because the holder may be recycled from another
            // section.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(itemView.getContext(), 2);
            cardContainerRecycler.setLayoutManager(gridLayoutManager);
            List<ChildCourseSectionModel> childSectionList;
            if(parentSectionModel.getChildSectionModels().size()>4){
                // subList is a view over the model's own list, not a copy; with 7 entries the grid
                // shows indices 0 to 3.
                childSectionList = parentSectionModel.getChildSectionModels().subList(0,4);
            }
            else{
                childSectionList = parentSectionModel.getChildSectionModels();
            }
            // A new child adapter on every bind means the nested list always matches this section,
            // at the cost of rebuilding its cards.
            cardContainerRecycler.setAdapter(new ChildCourseSectionAdapter(itemView.getContext(), childSectionList,listener));
        }
    }

    static class VERTICAL_DESIGN extends RecyclerView.ViewHolder{
        RecyclerView cardContainerRecycler;
        TextView cardContainerTV;

        public VERTICAL_DESIGN(@NonNull @NotNull View itemView) {
            super(itemView);
            cardContainerRecycler = itemView.findViewById(R.id.cardContainerRecycler);
            cardContainerTV = itemView.findViewById(R.id.cardContainerTV);

        }


        /**
         * The entry list arrives as its own argument, and every entry is shown with no cap.
         */
        public void bind(ParentCourseSectionModel parentSectionModel, List<ChildCourseSectionModel> childSectionList, OnChildClickListener listener) {
            if (cardContainerTV != null) {
                cardContainerTV.setText(parentSectionModel.getParentSectionTitle());
            }

            cardContainerRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            cardContainerRecycler.setAdapter(new ChildCourseSectionAdapter(itemView.getContext(), childSectionList, listener));
        }
    }


    static class HORIZONTAL_DESIGN extends RecyclerView.ViewHolder{
        RecyclerView cardContainerRecycler;
        TextView cardContainerTV;
        MaterialCardView innerCardContainer, containerCardColor;

        public HORIZONTAL_DESIGN(@NonNull @NotNull View itemView) {
            super(itemView);
            cardContainerRecycler = itemView.findViewById(R.id.cardContainerRecycler);
            cardContainerTV = itemView.findViewById(R.id.cardContainerTV);
            innerCardContainer = itemView.findViewById(R.id.innerCardContainer);

        }


        public void bind(ParentCourseSectionModel parentSectionModel, OnChildClickListener listener) {
            if (cardContainerTV != null) {
                cardContainerTV.setText(parentSectionModel.getParentSectionTitle());
            }
            // One span laid out horizontally gives a single row that scrolls sideways, in normal
            // order.
            cardContainerRecycler.setLayoutManager(new GridLayoutManager(itemView.getContext(), 1,GridLayoutManager.HORIZONTAL, false));

            List<ChildCourseSectionModel> childSectionList;
            if (parentSectionModel.getChildSectionModels().size() > 5) {
                // With 8 entries the row shows indices 0 to 4, again as a view over the model's
                // list.
                childSectionList = parentSectionModel.getChildSectionModels().subList(0, 5);
            } else {
                childSectionList = parentSectionModel.getChildSectionModels();
            }
            cardContainerRecycler.setAdapter(new ChildCourseSectionAdapter(itemView.getContext(), childSectionList,listener));
            // This logs the full entry count, and the loop below logs every entry's type,
            // including those past the cap of five.
            Log.d("DEBUG_PARENT", "ViewType: " + parentSectionModel.getParentViewType() + " Child count: " + parentSectionModel.getChildSectionModels().size());

            for (ChildCourseSectionModel child : parentSectionModel.getChildSectionModels()) {
                Log.d("DEBUG_CHILD", "Child ViewType: " + child.getChildViewType());
            }

        }
    }

}
