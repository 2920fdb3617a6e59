/*
 * Drives a paged list with pull-to-refresh and load-more on top of IRecyclerView. onContentCreated
 * builds the view, adapter and listeners and puts the list into refreshing state; every request
 * then goes through loadData. A full load (false) resets the paging state, and a load-more (true)
 * continues from the current page. Each load hands page and a callback to the subclass's
 * requestData. The callback replaces or appends rows, advances page and disables load-more once
 * the page limit or the reported total is reached. recyclerView, adapter and loadMoreFooter stay
 * null until onContentCreated runs, and until then the null-safe calls on them skip their work.
 */
package com.galvavia.autotel.base

import android.graphics.Rect
import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.annotation.LayoutRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import com.aspsine.irecyclerview.IRecyclerView
import com.aspsine.irecyclerview.OnLoadMoreListener
import com.aspsine.irecyclerview.OnRefreshListener
import com.galvavia.autotel.R
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.http.json.BaseItem
import com.galvavia.model.paging.PagedList
import com.galvavia.widget.ClassicRefreshHeader
import com.galvavia.widget.LoadMoreFooterView
import com.galvavia.widget.LoadMoreFooterView.Status
import com.galvavia.support.TimeUtils

/**
 * Subclasses supply createViewHolder and requestData; rows are T items bound through VH, and this
 * fragment is both the refresh and the load-more listener.
 */
abstract class RecyclerFragment<T : BaseItem, VH : ReloadViewHolder<in T>> : AtcBaseFragment(),
    OnRefreshListener, OnLoadMoreListener {

    /**
     * The page number passed to the next [requestData] call.
     */
    protected var page: Int = 0
    protected var recyclerView: IRecyclerView? = null
        private set
    protected var adapter: BaseAdapter<T, VH>? = null
        private set
    private var onItemClickListener: ItemCallback<T>? = null
    private var onItemLongClickListener: ItemListener<T>? = null
    private var onDataLoaded: ((total: Int) -> Unit)? = null
    protected var total: Int = 0
    protected var pageSize: Int = 1
    private var emptyText = "没有更多内容"
    private var pagingConfig = PagingConfig()
    private var loadMoreFooter: LoadMoreFooterView? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setNavigationEnabled(false)
        return inflater.inflate(layoutId, container, false)
    }

    @CallSuper
    override fun onContentCreated(contentView: View) {
        // Only the starting value; each full load in loadData resets page to startIndex of a fresh
        // config. With the default config both indexes are 1.
        page = pagingConfig.initIndex
        setActionClickListener(View.OnClickListener { refreshData() })
        // A hard cast, so a layoutId without an IRecyclerView under R.id.recyclerview throws here.
        recyclerView = contentView.findViewById(R.id.recyclerview) as IRecyclerView
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView?.setLayoutManager(linearLayoutManager)
        // Safe cast yields null for another footer type; footer status calls are then skipped and
        // onLoadMore never loads, since isIdle can't be true.
        loadMoreFooter = recyclerView?.getLoadMoreFooterView() as? LoadMoreFooterView
        val refreshHeader = ClassicRefreshHeader(activity!!)
        // A width of -1 is MATCH_PARENT; the height is 50dp.
        refreshHeader.setLayoutParams(LinearLayout.LayoutParams(-1, TimeUtils.convertDpToPx(activity!!, 50)))
        recyclerView?.setRefreshHeaderView(refreshHeader)
        headerView?.let {
            recyclerView?.addHeaderView(it)
        }
        recyclerView?.setOnLoadMoreListener(this)
        recyclerView?.setOnRefreshListener(this)
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Children at adapter positions 0 to 2 get no gap; from position 3 on, each gets a
                // 1dp top offset.
                if (parent.getChildAdapterPosition(view) > 2) {
                    outRect.top = TimeUtils.convertDpToPx(activity!!, 1)
                }
            }
        })
        // A subclass adapter wins; ItemAdapter relies on createViewHolder returning non-null.
        adapter = createAdapter() ?: ItemAdapter(this)
        recyclerView?.setIAdapter(adapter)
        recyclerView?.setRefreshing(true)
        setRetryAction {
            refreshData()
        }
    }

    protected fun setEmptyMessage(text: String) {
        emptyText = text
    }

    fun setOnItemClickListener(listener: ItemCallback<T>) {
        onItemClickListener = listener
    }

    @CallSuper
    override fun onRefresh() {
        loadMoreFooter?.setStatus(Status.GONE)
        // Emptying first also makes convertList receive null as last on the next full load.
        if (shouldClearOnLoad()) {
            adapter?.replaceItems(ArrayList())
        }
        loadData(false)
    }

    @CallSuper
    override fun onLoadMore() {
        recyclerView?.setRefreshing(false)
        // Skips loading while the footer is not idle or the list is empty, so repeated scroll-end
        // events don't stack requests. The retry listener repeats the same load-more.
        if (loadMoreFooter?.isIdle == true && (adapter?.itemCount ?: 0) > 0) {
            loadMoreFooter?.setOnRetryListener(object : LoadMoreFooterView.OnRetryListener {
                override fun onRetry(view: LoadMoreFooterView) {
                    loadData(true)
                }
            })
            loadData(true)
        }
    }

    @CallSuper
    protected open fun loadData(isLoadingMore: Boolean) {
        if (!isLoadingMore) {
            // A new config is read on each full load, and load-more is re-enabled because an
            // earlier end state turned it off.
            pagingConfig = createPagingConfig()
            recyclerView?.setLoadMoreEnabled(true)
            page = pagingConfig.startIndex
            loadMoreFooter?.setStatus(Status.GONE)
            showLoading()
        } else {
            loadMoreFooter?.setStatus(Status.LOADING)
        }
        val callback = object : ResponseCallback<PagedList<T>> {
            override fun onSuccess(response: PagedList<T>) {
                total = response.total
                val size = response.items.size
                // pageSize keeps the largest page seen and never shrinks.
                if (size > pageSize) {
                    pageSize = size
                }
                // last is read before the new rows are added, so on load-more it is the previous
                // page's final item.
                val convertList = this@RecyclerFragment.convertList(
                    response.items,
                    adapter?.getItemList()?.lastOrNull()
                )
                if (isLoadingMore) {
                    adapter?.insertItems(convertList)
                    loadMoreFooter?.setStatus(Status.GONE)
                } else {
                    adapter?.replaceItems(convertList)
                    recyclerView?.setRefreshing(false)
                    showContent()
                }
                // With count -1 this branch is skipped. With startIndex 1 and count 3,
                // getLastIndex is 3: pages 1 and 2 increment page, and page 3 ends the list
                // without incrementing.
                if (pagingConfig.count != -1 && page >= pagingConfig.getLastIndex()) {
                    recyclerView?.setLoadMoreEnabled(false)
                    loadMoreFooter?.setStatus(Status.THE_END)
                } else {
                    page++
                    if ((adapter?.itemCount ?: 0) >= response.total) {
                        recyclerView?.setLoadMoreEnabled(false)
                        loadMoreFooter?.setStatus(Status.THE_END)
                    }
                }
                // Runs after showContent, so an empty result shows emptyText instead of a blank
                // list.
                if (adapter?.itemCount == 0) {
                    showMessage(emptyText)
                }
                onLoadFinished(isLoadingMore)
                onDataLoaded?.invoke(response.total)
            }

            // page is not advanced on error, so a retry requests the same page. Load-more errors
            // keep the existing rows, while full-load errors switch to the error state.
            override fun onError(code: Int, msg: String) {
                if (isLoadingMore) {
                    loadMoreFooter?.setStatus(Status.ERROR)
                    loadMoreFooter?.error = msg
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                } else {
                    recyclerView?.setRefreshing(false)
                    showContent()
                    showErrorState(msg)
                }
            }
        }
        // Receives the page about to be requested, before requestData runs.
        onPageChanged(isLoadingMore, page)
        requestData(page, callback)
    }

    /**
     * Notifies the adapter that its data set has changed.
     */
    fun refreshAdapter() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * Converts list data.
     *
     * @param list The current page list
     * @param last The last data of the previous page
     * @return The converted list
     */
    protected open fun convertList(list: ArrayList<T>, last: T?): List<T> {
        return list
    }

    /**
     * Returns the config parameters for paging.
     *
     * @return The config parameters for paging
     */
    protected open fun createPagingConfig(): PagingConfig {
        return PagingConfig()
    }

    /**
     * Enable or disable listeners.
     *
     * @param enable `true` if need enable listeners, `false` to otherwise
     */
    protected fun setListenersEnabled(enable: Boolean) {
        if (enable) {
            recyclerView?.setRefreshEnabled(true)
            recyclerView?.setOnLoadMoreListener(this)
            recyclerView?.setOnRefreshListener(this)
        } else {
            // Listeners are detached as well, so neither a pull nor reaching the end can start a
            // load.
            recyclerView?.setRefreshEnabled(false)
            recyclerView?.setOnLoadMoreListener(null)
            recyclerView?.setOnRefreshListener(null)
        }
    }

    /**
     * Used by the action button and the retry action; it re-attaches listeners before setting the
     * refreshing state.
     */
    protected fun refreshData() {
        setListenersEnabled(true)
        recyclerView?.setRefreshing(true)
    }

    protected abstract fun createViewHolder(parent: ViewGroup): VH?

    protected abstract fun requestData(page: Int, callback: ResponseCallback<PagedList<T>>)

    @CallSuper
    protected open fun onPageChanged(isLoadingMore: Boolean, page: Int) {
    }

    @CallSuper
    protected open fun onLoadFinished(isLoadingMore: Boolean) {
    }

    protected open val layoutId: Int
        @LayoutRes get() = R.layout.fragment_recyclerview

    protected open val headerView: View?
        get() = null

    protected open fun createAdapter(): BaseAdapter<T, VH>? = null

    protected open fun shouldClearOnLoad(): Boolean {
        return true
    }

    /**
     * Default adapter. It binds rows through the fragment's view holders and routes clicks to the
     * fragment's listeners.
     */
    private inner class ItemAdapter(private val fragment: RecyclerFragment<T, VH>) : BaseAdapter<T, VH>() {

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): VH {
            return fragment.createViewHolder(viewGroup)!!
        }

        override fun onBindViewHolder(viewHolder: VH, position: Int) {
            val item = getItems()[position]
            viewHolder.bind(item, position)
            // position and item are captured at bind time. trackClick disables the view
            // temporarily before the listener is called.
            if (fragment.onItemClickListener != null) viewHolder.itemView.setOnClickListener {
                it.trackClick()
                fragment.onItemClickListener?.onValueChanged(position, item)
            }
            viewHolder.itemView.setOnLongClickListener {
                fragment.onItemLongClickListener?.onValueChanged(position, item)
                // Returning false leaves the long click unconsumed.
                false
            }
        }
    }
}
