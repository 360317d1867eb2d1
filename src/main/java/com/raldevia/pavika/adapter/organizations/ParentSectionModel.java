/*
 * Describes one section of the screen: its layout code, its title and the child cards it contains.
 * ParentSectionAdapter uses the layout code as the RecyclerView view type and hands the child list
 * to an inner ChildSectionAdapter.
 */
package com.raldevia.pavika.adapter.organizations;

import java.util.List;

public class ParentSectionModel {
    /**
     * Layout codes 0 to 4; ParentSectionAdapter gives separate layouts only to STAGGERED_2 and
     * VERTICAL_LAYOUT.
     */
    public static final int PROMOTIONAL_BANNER = 0;
    public static final int HORIZONTAL_SCROLL = 1;
    public static final int STAGGERED_2 = 2;
    public static final int STAGGERED_3 = 3;
    public static final int VERTICAL_LAYOUT = 4;
    public int parentViewType;
    public String parentSectionTitle;

    public List<ChildSectionModel> childSectionModels;

    public ParentSectionModel(int parentViewType, String parentSectionTitle, List<ChildSectionModel> childSectionModels) {
        this.parentViewType = parentViewType;
        this.parentSectionTitle = parentSectionTitle;
        this.childSectionModels = childSectionModels;
    }


    public int getParentViewType() {
        return parentViewType;
    }

    public String getParentSectionTitle() {
        return parentSectionTitle;
    }

    public List<ChildSectionModel> getChildSectionModels() {
        return childSectionModels;
    }
}
