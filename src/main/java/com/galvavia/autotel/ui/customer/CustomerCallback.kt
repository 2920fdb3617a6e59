/*
 * Declares callbacks for refreshing, changing pages and updating an item.
 */
package com.galvavia.autotel.ui.customer

interface CustomerCallback {
    fun onRefresh()
    fun onPageChanged(page: Int)
    fun onItemUpdated(loadingListener: LoadingListener, currentIndex: Int)

}
