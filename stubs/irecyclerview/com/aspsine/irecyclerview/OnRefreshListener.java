/*
 * Stand-in for the refresh listener of IRecyclerView (com.aspsine.irecyclerview), which no Maven
 * repository serves: the members the app calls.
 */
package com.aspsine.irecyclerview;

/** Told when the list starts refreshing, by the user's pull or by setRefreshing(true). */
public interface OnRefreshListener {

    void onRefresh();
}
