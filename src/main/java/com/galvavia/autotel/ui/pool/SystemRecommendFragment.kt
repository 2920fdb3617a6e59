/*
 * Lets the user type into a floating search view, waits briefly after each change, fetches
 * recommendations from CrmApi and lists them in the search view's own list. Tapping an item's
 * action icon pins it into a second list below. The first row of that list shows recent search
 * keywords as tags, saved as a JSON array in TeleStorage. mSearchData, mPinnedData and
 * mHistoryData are shared by both adapters and the view holders, and pinned positions are offset
 * by one because of that header row. The confirm button shows while anything is pinned and opens
 * KeywordSearchActivity with the pinned items.
 */
package com.galvavia.autotel.ui.pool

import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPropertyAnimatorCompat
import android.support.v7.widget.ActionMenuView
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseFragment
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.support.bindView
import com.galvavia.autotel.typeface.IconFont
import com.galvavia.common.TeleStorage
import com.galvavia.common.decoration.PaddingDividerItemDecoration
import com.galvavia.display.IRecommendDisplayable
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.widget.ArrayRecyclerAdapter
import com.galvavia.widget.BaseItemAnimator
import com.galvavia.widget.tagview.OnTagClickListener
import com.galvavia.widget.tagview.OnTagDeleteListener
import com.galvavia.widget.tagview.Tag
import com.galvavia.widget.tagview.TagView
import com.mikepenz.iconics.view.IconicsTextView
import com.mypopsy.drawable.SearchArrowDrawable
import com.mypopsy.widget.FloatingSearchView
import org.json.JSONArray

/**
 * 系统推荐
 */
class SystemRecommendFragment : AtcBaseFragment() {

    private val mConfirmButton: AppCompatButton by bindView(R.id.system_recommend_confirm)
    private val mSearchView: FloatingSearchView by bindView(R.id.searchView)
    private val mRecyclerView: RecyclerView by bindView(R.id.recommend_recycler_view)

    /**
     * Results of the latest query. Both the search and its success callback change this list in
     * place (clear, then refill) while holding a lock on the list itself, and then notify
     * mSearchAdapter.
     */
    private val mSearchData: ArrayList<IRecommendDisplayable> by lazy { ArrayList<IRecommendDisplayable>() }
    /**
     * Pinned items with the newest at index 0. In PinnedAdapter, item i sits at adapter position i
     * + 1 because row 0 is the recent-keyword header.
     */
    private val mPinnedData: ArrayList<IRecommendDisplayable> by lazy { ArrayList<IRecommendDisplayable>() }
    private val mPinnedAdapter: PinnedAdapter by lazy { PinnedAdapter() }
    private val mSearchAdapter: SearchAdapter by lazy { SearchAdapter() }
    /**
     * Loaded once, on first access, from the stored JSON array. The default "[]" yields an empty
     * list when nothing was saved yet. Kept most-recent-first and capped at 20 by
     * addHistoryKeyword.
     */
    private val mHistoryData: ArrayList<String> by lazy {
        val data = arrayListOf<String>()
        val array= JSONArray(TeleStorage.instance.getString(key = "history_search_recommend",defValue = "[]"))
        repeat(array.length()){
            data.add(array.optString(it))
        }
        data
    }

    companion object {

        fun newInstance() = SystemRecommendFragment()

        /**
         * The decelerating interpolator drives add animations and the accelerating one drives
         * removals. Both live in the companion, so every instance shares them.
         */
        private val decelerateInterpolator = DecelerateInterpolator(3F)
        private val INTERPOLATOR_REMOVE = AccelerateInterpolator(3F)
    }


    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_system_recommend, parent, false)
    }

    override fun onContentCreated(view: View) {
        mRecyclerView.apply {
            // The pinned list is a plain vertical list with dividers, backed by mPinnedAdapter
            // (header row plus pinned items).
            layoutManager = LinearLayoutManager(activity).apply { setOrientation(LinearLayoutManager.VERTICAL) }
            addItemDecoration(DividerItemDecoration(activity, LinearLayoutManager.VERTICAL))
            adapter = mPinnedAdapter
        }
        mSearchView.run {
            setAdapter(mSearchAdapter)
            showLogo(true)
            addItemDecoration(PaddingDividerItemDecoration(activity, 2F, 2F))
            setItemAnimator(SearchItemAnimator(this))
            // isSuggestionEnabled is always true, so the icon is shown here and in the focus
            // handler alike.
            showIcon(isSuggestionEnabled)

            // The arrow drawable is wrapped so that DrawableCompat tinting works on older API
            // levels. It is then tinted with the theme's colorControlNormal.
            val icon = DrawableCompat.wrap(SearchArrowDrawable(this@SystemRecommendFragment.context))
            DrawableCompat.setTint(icon, com.mypopsy.widget.internal.ViewUtils.getThemeAttrColor(this@SystemRecommendFragment.context, R.attr.colorControlNormal))
            setIcon(icon)
            setOnIconClickListener(object : FloatingSearchView.OnIconClickListener {
                override fun onNavigationClick() {
                    // The navigation icon toggles between the expanded (activated) and collapsed
                    // search view.
                    isActivated = !isActivated
                }
            })

            setOnSearchListener(object : FloatingSearchView.OnSearchListener {
                override fun onSearchAction(sequence: CharSequence?) {
                    // Submitting only collapses the view. Fetching is driven by text changes
                    // through search(), not by the submit action.
                    setActivated(false)
                }
            })

            setOnMenuItemClickListener(object : ActionMenuView.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    if (item.getItemId() == R.id.menu_clear) {
                        // Clearing the text reaches onTextChanged, so search("") empties the
                        // results and the recommendation cache.
                        setText(null as CharSequence?)
                        performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                    }
                    return true
                }
            })
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                }

                override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                    if (sequence != null) {
                        // The clear item is shown only when there is text and the view is
                        // expanded.
                        setClearItemVisible(sequence.length > 0 && isActivated)
                        // Every edit goes through search(). The debounce there keeps fast typing
                        // from sending one request per keystroke.
                        search(sequence.toString().trim())
                    }
                }

                override fun afterTextChanged(editable: Editable?) {

                }
            })
            setOnSearchFocusChangedListener(object : FloatingSearchView.OnSearchFocusChangedListener {
                override fun onFocusChanged(focused: Boolean) {
                    val text = mSearchView.text
                    val isTextEmpty = text.isEmpty()
                    // On focus loss the progress item is hidden as well, so a spinner is not left
                    // showing for a collapsed view.
                    setClearItemVisible(focused && !isTextEmpty)
                    if (!focused) {
                        setProgressItemVisible(false)
                    }
                    // The logo shows only when the view is unfocused and empty, so it never sits
                    // on top of typed text.
                    mSearchView.showLogo(!focused && isTextEmpty)
                    if (focused) {
                        mSearchView.showIcon(true)
                    } else {
                        mSearchView.showIcon(isSuggestionEnabled)
                    }
                }
            })
            // Set after all listeners are registered, so the view starts out with empty text.
            setText(null as CharSequence?)
        }
        mConfirmButton.apply {
            // Hidden until the first pin. addPinnedItem shows it and removeRecommendItem hides it
            // again once mPinnedData is empty.
            visibility = View.GONE
            setOnClickListener {
                if (mPinnedData.isNotEmpty()) {
                    // The live mPinnedData list is passed along, newest pin first.
                    KeywordSearchActivity.startWithRecommend(activity!!, mPinnedData)
                }
            }
        }
    }

    /**
     * Back first collapses an expanded search view and consumes the press. Otherwise the base
     * fragment decides.
     */
    override fun shouldHandleBack(): Boolean {
        if (mSearchView.isActivated) {
            mSearchView.isActivated = false
            return true
        }
        return super.shouldHandleBack()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Both helpers assume the search view's menu contains the item id they look up.
     */
    private fun setProgressItemVisible(visible: Boolean) {
        val item = mSearchView.getMenu().findItem(R.id.menu_progress)
        item.isVisible = visible
    }

    private fun setClearItemVisible(visible: Boolean) {
        val item = mSearchView.getMenu().findItem(R.id.menu_clear)
        item.isVisible = visible
    }

    /**
     * Created lazily on the first search() call, which comes from the TextWatcher on the main
     * thread. Each message carries the query string in obj and triggers a fetch.
     */
    private val queryHandler: Handler by lazy {
        Handler(Handler.Callback {
            fetchSearchResults(it.obj as String)
            return@Callback true
        })
    }

    /**
     * Debounces queries. Any pending fetch (what = 0) is dropped, and a new one is posted 500 ms
     * later. Example: typing "a" at t and "ab" at t+100 cancels the first message, so only "ab" is
     * fetched, at t+600. An empty query sends no request: the recommendation cache and the result
     * list are cleared at once, and the progress item is hidden because the query is empty.
     */
    private fun search(query: String) {
        queryHandler.removeMessages(0)
        setProgressItemVisible(mSearchView.isActivated && query.isNotEmpty())
        if (!TextUtils.isEmpty(query)) {
            val message = queryHandler.obtainMessage(0)
            message.obj = query
            queryHandler.sendMessageDelayed(message, 500)
        } else {
            CrmApi.getInstance().clearRecommendCache()
            synchronized(mSearchData) {
                mSearchData.clear()
                mSearchAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * On success with a non-null list, the results are replaced and the progress item is hidden. A
     * null list leaves both the results and the progress item as they were. An error only hides
     * progress and keeps the old results.
     */
    private fun fetchSearchResults(query: String) {
        val callback = object : ResponseCallback<List<IRecommendDisplayable>?> {
            override fun onSuccess(data: List<IRecommendDisplayable>?) {
                if (data != null) {
                    synchronized(mSearchData) {
                        mSearchData.clear()
                        mSearchData.addAll(data)
                        mSearchAdapter.notifyDataSetChanged()
                        setProgressItemVisible(false)
                    }
                }
            }

            override fun onError(code: Int, message: String?) {
                setProgressItemVisible(false)
            }
        }
        CrmApi.getInstance().getRecommendations(query, callback)
    }

    /**
     * A constant true, used to decide whether the search icon is shown.
     */
    private val isSuggestionEnabled: Boolean
        get() = true

    /**
     * Writes the whole history list back under the same key that mHistoryData reads at startup.
     */
    private fun saveHistory() {
        val storage=TeleStorage.instance
        val jsonArray=JSONArray()
        mHistoryData.forEach {
            jsonArray.put(it)
        }
        storage.putString("history_search_recommend",jsonArray.toString())
    }

    /**
     * Moves a keyword to the front of the history. Entries are compared after trimming, and blank
     * keywords are ignored. Below API 24 (N), only the first match is removed, because
     * Collection.removeIf needs N. Example: with history ["a", "b"], adding " b " gives ["b",
     * "a"]. Adding a 21st distinct keyword drops the oldest entry. notifyItemChanged(0) rebinds
     * the header so the tags refresh.
     */
    private fun addHistoryKeyword(keyword: String) {
        if (keyword.trim().isEmpty()) {
            return
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            val value = mHistoryData.find { it.trim() == keyword.trim() }
            if (value != null) {
                mHistoryData.remove(value)
            }
        } else {
            mHistoryData.removeIf { it.trim() == keyword.trim() }
        }
        mHistoryData.add(0, keyword.trim())
        while (mHistoryData.size > 20) {
            mHistoryData.remove(mHistoryData.last())
        }
        saveHistory()
        mPinnedAdapter.notifyItemChanged(0)
    }

    /**
     * Uses the same trimmed matching as addHistoryKeyword. This only persists the change and does
     * not notify the adapter; the caller has already changed the tag view.
     */
    private fun removeHistoryKeyword(keyword: String) {
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            val value = mHistoryData.find { it.trim() == keyword.trim() }
            if(value != null) {
                mHistoryData.remove(value)
            }
        }else{
            mHistoryData.removeIf { it.trim() == keyword.trim() }
        }
        saveHistory()
    }
    /**
     * Inserts at data index 0, which is adapter position 1 below the header. The text currently in
     * the search box is recorded as a history keyword, so pinning from an empty box adds no
     * history.
     */
    private fun addPinnedItem(recommend: IRecommendDisplayable, position: Int) {
        mPinnedData.add(0, recommend)
        mPinnedAdapter.notifyItemInserted(1)
        val keyword = mSearchView.text.toString()
        addHistoryKeyword(keyword.trim())
        mConfirmButton.visibility = View.VISIBLE
    }

    /**
     * Matches by key rather than by identity. The adapter removal is offset by one for the header.
     * When the removal starts from a search row (deleteFromHistory false), the matching search row
     * is refreshed so its icon flips back to "add".
     */
    private fun removeRecommendItem(recommend: IRecommendDisplayable, position: Int, deleteFromHistory: Boolean) {
        val find = mPinnedData.find { it.key == recommend.key }
        if (find != null) {
            val removeIndex = mPinnedData.indexOf(find)
            mPinnedData.remove(find)
            if (removeIndex >= 0) {
                mPinnedAdapter.notifyItemRemoved(removeIndex + 1)
            }
            if (!deleteFromHistory) {
                val index = mSearchData.indexOfFirst { recommend.key == it.key }
                if (index >= 0) {
                    mSearchAdapter.notifyItemChanged(index)
                }
            }
        }
        if (mPinnedData.isEmpty()) {
            mConfirmButton.visibility = View.GONE
        }
    }

    /**
     * Header row of the pinned list. It is bound to mHistoryData itself, so deleting a tag changes
     * the shared history list directly. Tapping a tag puts its text in the search box and expands
     * the view, and the TextWatcher then runs the search. isEditMode is local to each bind, so a
     * rebind (for example after addHistoryKeyword) leaves edit mode and the icon unchanged.
     */
    private inner class RecentViewHolder(parent: ViewGroup) : ReloadViewHolder<ArrayList<String>>(layoutInflater.inflate(R.layout.item_system_recommend_recent, parent, false)) {

        private val tagView: TagView by lazy { itemView.findViewById<TagView>(R.id.recent_search_tag) }
        private val modifyView: IconicsTextView by lazy { itemView.findViewById<IconicsTextView>(R.id.recent_search_delete) }

        override fun bind(data: ArrayList<String>, position: Int) {
            tagView.setTags(data)
            tagView.setOnTagClickListener(object : OnTagClickListener {
                override fun onTagClick(position: Int, tag: Tag) {
                    mSearchView.setText(tag.text)
                    mSearchView.setActivated(true)
                }
            })
            var isEditMode = false
            modifyView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View)  {
                    isEditMode = !isEditMode
                    tagView.setEditMode(isEditMode)
                    // The icon reflects the mode: one glyph while editing, the delete glyph
                    // otherwise.
                    modifyView.setText((if (isEditMode) IconFont.ion_D打钩_2 else IconFont.ion_S删除).iconTag)
                }
            })
            tagView.setOnTagDeleteListener(object : OnTagDeleteListener {
                override fun onTagDeleted(position: Int, tag: Tag) {
                    // The tag is removed from the shared list by position. removeHistoryKeyword
                    // then removes any trimmed match and saves the list.
                    data.removeAt(position)
                    val title = tag.text
                    removeHistoryKeyword(title)
                }
            })
        }
    }

    /**
     * With isRecentItem true (the pinned list), the action always removes the pinned item. With
     * false (the search list), the action toggles pinning and its icon shows the current state.
     */
    private inner class RecommendViewHolder(parent: ViewGroup, private val isRecentItem: Boolean) : ReloadViewHolder<IRecommendDisplayable>(layoutInflater.inflate(R.layout.item_system_recommend, parent, false)) {

        private val nameView: TextView by lazy { itemView.findViewById<TextView>(R.id.item_recommend_name) }
        private val actionView: IconicsTextView by lazy { itemView.findViewById<IconicsTextView>(R.id.item_recommend_action) }

        override fun bind(data: IRecommendDisplayable, position: Int) {
            nameView.text = data.title
            if (isRecentItem) {
                actionView.setText(IconFont.ion_S删除.iconTag)
                actionView.setTextColor(ContextCompat.getColor(activity!!, R.color.color_gray99))
                actionView.setOnClickListener {
                    removeRecommendItem(data, getAdapterPosition(), true)
                }
            } else {
                // Pinning is checked by key, so an equal item returned by a later search still
                // shows as pinned.
                val contains = mPinnedData.find { it.key == data.key } != null
                if (contains) {
                    actionView.setText(IconFont.ion_S删除.iconTag)
                    actionView.setTextColor(ContextCompat.getColor(activity!!, R.color.color_gray99))
                } else {
                    actionView.setText(IconFont.ion_T添加1.iconTag)
                    actionView.setTextColor(ContextCompat.getColor(activity!!, R.color.color_btn_theme))
                }
                actionView.setOnClickListener {
                    updateActionState(data, position)
                }
            }
        }

        /**
         * Toggles the pin state and updates the icon directly, without waiting for the adapter to
         * rebind this row.
         */
        private fun updateActionState(data: IRecommendDisplayable, position: Int) {
            val contains = mPinnedData.find { it.key == data.key } != null
            if (!contains) {
                addPinnedItem(data, position)
                actionView.setText(IconFont.ion_S删除.iconTag)
                actionView.setTextColor(ContextCompat.getColor(activity!!, R.color.color_gray99))
            } else {
                removeRecommendItem(data, getAdapterPosition(), false)
                actionView.setText(IconFont.ion_T添加1.iconTag)
                actionView.setTextColor(ContextCompat.getColor(activity!!, R.color.color_btn_theme))
            }
        }
    }

    private inner class SearchAdapter : ArrayRecyclerAdapter<IRecommendDisplayable, RecommendViewHolder>(mSearchData) {

        init {
            // Stable ids let the RecyclerView match rows across the full notifyDataSetChanged that
            // follows each new result set.
            setHasStableIds(true)
        }

        override fun onBindViewHolder(holder: RecommendViewHolder, position: Int) {
            bindItem(holder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendViewHolder {
            return createItemViewHolder(parent, viewType)
        }

        fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecommendViewHolder {
            return RecommendViewHolder(parent, false)
        }

        fun bindItem(holder: RecommendViewHolder?, position: Int) {
            if (holder != null) {
                holder.bind(getItem(position) as IRecommendDisplayable, position)
            }
        }
    }

    /**
     * Row 0 is always the recent-keyword header, so the count is the number of pinned items plus
     * one and the header shows even with nothing pinned. Example: with 2 pinned items there are 3
     * rows, and row 2 shows mPinnedData[1].
     */
    private inner class PinnedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val headerViewType = 1

        override fun getItemViewType(position: Int): Int {
            if (position == 0) {
                return headerViewType
            }
            // The default type (0) differs from headerViewType (1), so every other row becomes a
            // RecommendViewHolder.
            return super.getItemViewType(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == headerViewType) {
                RecentViewHolder(parent)
            } else {
                RecommendViewHolder(parent, true)
            }
        }

        override fun getItemCount(): Int {
            return mPinnedData.size + 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is RecommendViewHolder) {
                holder.bind(mPinnedData[position - 1], position)
            } else if (holder is RecentViewHolder) {
                holder.bind(mHistoryData, position)
            }
        }
    }

    /**
     * Animates only the search result list. Added rows are animated only while the search view is
     * expanded. They slide down from one row-height above and fade in, each row starting later by
     * half the add duration times its position: 75 ms per row, so row 3 starts after 225 ms.
     */
    private class SearchItemAnimator(private val searchView: FloatingSearchView) : BaseItemAnimator() {

        init {
            setAddDuration(150L)
            setRemoveDuration(150L)
        }

        override fun onPreAnimateAdd(holder: RecyclerView.ViewHolder) {
            if (!searchView.isActivated) {
                return
            }
            holder.itemView.translationX = 0F
            holder.itemView.translationY = -holder.itemView.height.toFloat()
            holder.itemView.alpha = 0f
        }

        override fun onAnimateAdd(holder: RecyclerView.ViewHolder): ViewPropertyAnimatorCompat? {
            if (!searchView.isActivated) {
                return null
            }
            return ViewCompat.animate(holder.itemView)
                    .translationY(0f)
                    .alpha(1f)
                    .setStartDelay(addDuration / 2 * holder.layoutPosition)
                    .setInterpolator(decelerateInterpolator)
        }

        override fun animateMove(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
            // Moves are finished at once, and false is returned, meaning no move animation is
            // pending.
            dispatchMoveFinished(holder)
            return false
        }

        /**
         * Removals fade out immediately, with no stagger, whether or not the view is expanded.
         */
        override fun onAnimateRemove(holder: RecyclerView.ViewHolder): ViewPropertyAnimatorCompat {
            return ViewCompat.animate(holder.itemView)
                    .alpha(0f)
                    .setStartDelay(0L)
                    .setInterpolator(INTERPOLATOR_REMOVE)
        }
    }
}
