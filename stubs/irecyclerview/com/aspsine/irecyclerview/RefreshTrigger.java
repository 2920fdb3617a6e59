/*
 * Stand-in for the refresh header's interface of IRecyclerView (com.aspsine.irecyclerview), which
 * no Maven repository serves: the members the app calls (its ClassicRefreshHeader implements it).
 */
package com.aspsine.irecyclerview;

/** Told the steps of a refresh by the IRecyclerView whose refresh header implements it. */
public interface RefreshTrigger {

    /**
     * A refresh starts: by the user's pull, or automatic (setRefreshing(true)). A pull released
     * past headerHeight refreshes; the header opens at most to finalHeight.
     */
    void onStart(boolean automatic, int headerHeight, int finalHeight);

    /**
     * The header is now moved pixels open: finished is true while it closes after a refresh,
     * automatic while code, not the user's finger, moves it.
     */
    void onMove(boolean finished, boolean automatic, int moved);

    void onRefresh();

    /** The user lets go of the header. */
    void onRelease();

    /** The refresh is done (setRefreshing(false)); the header closes next. */
    void onComplete();

    /** The header is closed. */
    void onReset();
}
