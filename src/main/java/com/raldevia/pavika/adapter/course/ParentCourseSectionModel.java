/*
 * Holds one course section: a layout type number, a title and its course entries. parentViewType
 * should match one of the three constants for the parent adapter to show a titled list. The fields
 * are public, so they can change without the getters. The adapter shows subList views of
 * childSectionModels, so later changes to this list show up in them.
 */
package com.raldevia.pavika.adapter.course;

import java.util.List;

public class ParentCourseSectionModel {

    /**
     * Values for parentViewType; any other value gets the slider layout, which binds no data.
     */
    public static final int STAGGERED_2 = 0;
    public static final int VERTICAL_LAYOUT = 1;
    public static final int HORIZONTAL_SCROLL = 2;

    public int parentViewType;
    public String parentSectionTitle;
    public List<ChildCourseSectionModel> childSectionModels;

    public ParentCourseSectionModel(int parentViewType, String parentSectionTitle, List<ChildCourseSectionModel> childSectionModels) {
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

    public List<ChildCourseSectionModel> getChildSectionModels() {
        return childSectionModels;
    }
}
