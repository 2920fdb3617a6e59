/*
 * Stand-in for the load-more listener of IRecyclerView (com.aspsine.irecyclerview), which no
 * Maven repository serves: the members the app calls.
 */
package com.aspsine.irecyclerview;

/** Told when the list comes to rest scrolled to its end, the load-more footer in view. */
public interface OnLoadMoreListener {

    void onLoadMore();
}
