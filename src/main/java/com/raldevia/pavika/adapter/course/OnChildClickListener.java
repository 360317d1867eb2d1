/*
 * Callback that receives the course entry whose card was tapped.
 */
package com.raldevia.pavika.adapter.course;

public interface OnChildClickListener {
    void onChildClick(ChildCourseSectionModel child);
}
