/*
 * Lets a caller switch loading and refreshing indicators on or off.
 */
package com.galvavia.autotel.ui.customer

interface LoadingListener {
    fun setLoading(isLoading: Boolean)
    fun setRefreshing(isRefreshing: Boolean)
}
