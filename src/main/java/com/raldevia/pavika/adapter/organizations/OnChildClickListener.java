/*
 * Callback through which the adapters report the model of a tapped college card.
 */
package com.raldevia.pavika.adapter.organizations;

public interface OnChildClickListener {
    void onChildClick(ChildSectionModel childSectionModel);
}
