/*
 * An abstract list screen that searches and keeps a search history saved as a JSON array string in
 * TeleStorage under historyKey. The ViewSwitcher shows the history tags as child 0 and the paged
 * results as child 1. A search from the keyboard or a tag calls performSearch, which puts the
 * keyword at the front of the history, saves it, switches to the results and starts a refresh. The
 * refresh reaches requestPage, which passes the text currently in the input box to the subclass's
 * requestSearch.
 */
package com.galvavia.autotel.base

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.ViewSwitcher
import com.galvavia.autotel.R
import com.galvavia.autotel.support.bindView
import com.galvavia.autotel.typeface.IconFont
import com.galvavia.common.TeleStorage
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.http.json.BaseItem
import com.galvavia.model.paging.PagedList
import com.galvavia.widget.ClearEditText
import com.galvavia.widget.tagview.TagView
import com.mikepenz.iconics.view.IconicsTextView
import org.json.JSONArray

abstract class HistorySearchActivity<T : BaseItem, VH : ReloadViewHolder<in T>> : RecyclerActivity<T, VH>() {

    private val viewSwitcherDelegate = bindView<ViewSwitcher>(R.id.mViewSwitcher)
    private val tagContainerDelegate = bindView<TagView>(R.id.mTagContainerLayout)
    private val clearHistoryDelegate = bindView<IconicsTextView>(R.id.mClearHistory)
    private val inputViewLazy: Lazy<ClearEditText> = lazy { findViewById<ClearEditText>(inputViewId) }
    /**
     * Parsed only on first access, with "[]" when nothing is stored. Later edits change this same
     * list in place, and saveHistory writes it back.
     */
    private val historyDataLazy: Lazy<ArrayList<String>> = lazy {
        val data = ArrayList<String>()
        val values = JSONArray(TeleStorage.instance.getString(historyKey, "[]"))
        for (i in 0..<values.length()) {
            data.add(values.getString(i))
        }
        data
    }

    init {
        autoRefresh = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Captured by the click lambda, so the toggle state lives as long as this listener. Each
        // click flips the tags between delete mode and normal mode and swaps the button icon to
        // match.
        var editMode = false
        mClearHistoryButton.setOnClickListener { v ->
            v.trackClick()
            editMode = !editMode
            mTagContainerLayout.setEditMode(editMode)
            mClearHistoryButton.setText(if (editMode) IconFont.ion_D打钩_2.iconTag else IconFont.ion_S删除.iconTag)
        }
        mTagContainerLayout.setOnTagClickListener { pos, tag ->
            mInputView.setText(tag.text)
            performSearch(tag.text)
        }
        mTagContainerLayout.setOnTagDeleteListener { _, tag -> removeFromHistory(tag.text) }
        mInputView.imeOptions = EditorInfo.IME_ACTION_SEARCH
        // Returns true only for a search action, which consumes the event. Any other action
        // returns false and keeps its default handling.
        mInputView.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == R.integer.search_action || actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard(v.windowToken)
                performSearch(mInputView.text.toString())
                true
            } else {
                false
            }
        }
        mInputView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Emptying the box, by typing or by the clear control, goes back to the history page
            // and clears the adapter.
            override fun afterTextChanged(s: Editable?) {
                if (s?.length == 0) {
                    showSearchHistory()
                }
            }
        })

        // 初始化数据
        showSearchHistory()
        // The history list is read from storage here, the first time tags are filled.
        refreshTags()
    }

    /**
     * The key is read again for every page, so editing the box between pages changes the query for
     * later pages.
     */
    override fun requestPage(page: Int, callback: ResponseCallback<PagedList<T>>) {
        requestSearch(page, mInputView.text.toString(), callback)
    }

    /**
     * 请求搜索接口
     *
     * @param page 页码
     * @param key  关键字参数
     */
    protected abstract fun requestSearch(
        page: Int,
        key: String?,
        callback: ResponseCallback<PagedList<T>>,
    )

    /**
     * A touch that starts outside the edit text closes the keyboard. The touch is used up only if
     * hideKeyboard returns true; otherwise it is dispatched as normal.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val view = currentFocus
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN && view != null && isTouchOutsideEditText(view, ev)) {
            if (hideKeyboard(view.windowToken)) {
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    protected open val inputViewId: Int
        get() = R.id.mInviteWechatView

    /**
     * 返回历史搜索记录键值
     */
    protected abstract val historyKey: String

    /**
     * 历史搜索记录上限
     */
    protected abstract val historyLimit: Int

    protected val mViewSwitcher: ViewSwitcher by viewSwitcherDelegate

    protected val mTagContainerLayout: TagView by tagContainerDelegate

    protected val mClearHistoryButton: IconicsTextView by clearHistoryDelegate

    protected val mInputView: ClearEditText
        get() = inputViewLazy.value

    protected val mHistoryData: ArrayList<String>
        get() = historyDataLazy.value

    protected open fun showSearchHistory() {
        mViewSwitcher.displayedChild = 0
        clearAdapter()
    }

    protected open fun performSearch(keyword: String) {
        // Blank or all-space keywords do nothing: no history entry, no view switch, no request.
        if (keyword.trim().isNotEmpty()) {
            addToHistory(keyword)
            mViewSwitcher.displayedChild = 1
            showRefreshing()
        }
    }

    private fun refreshTags() {
        mTagContainerLayout.setTags(mHistoryData)
    }

    private fun removeFromHistory(key: String) {
        // Before API 24, only the first trimmed match is removed. From API 24, removeIf removes
        // every match.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            var deleting: String? = null
            for (item in mHistoryData) {
                if (item.trim() == key.trim()) {
                    deleting = item
                    break
                }
            }
            if (deleting != null) {
                mHistoryData.remove(deleting)
            }
        } else {
            mHistoryData.removeIf { it.trim() == key.trim() }
        }
        saveHistory()
    }

    /**
     * Moves the keyword to the front, without duplicates, and caps the list. For example, with
     * history [b, a, c] and limit 3, searching " a " trims to "a", removes the old "a", and gives
     * [a, b, c]. Searching "d" then gives [d, a, b, c], which is cut to [d, a, b].
     */
    private fun addToHistory(keyword: String) {
        val curKey = keyword.trim()
        if (curKey.isEmpty()) {
            return
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            var deleting: String? = null
            for (item in mHistoryData) {
                if (item.trim() == curKey) {
                    deleting = item
                    break
                }
            }
            if (deleting != null) {
                mHistoryData.remove(deleting)
            }
        } else {
            mHistoryData.removeIf { it.trim() == keyword.trim() }
        }
        mHistoryData.add(0, curKey)
        // Entries are dropped from the end, which holds the oldest ones. A limit of 0 leaves the
        // list empty.
        while (mHistoryData.size > historyLimit) {
            mHistoryData.removeAt(mHistoryData.lastIndex)
        }
        saveHistory()
        refreshTags()
    }

    /**
     * The whole list is rewritten each time in its current order, newest first, so the order
     * survives a restart.
     */
    private fun saveHistory() {
        val storage = TeleStorage.instance
        val json = JSONArray()
        for (item in mHistoryData) {
            json.put(item)
        }
        storage.putString(historyKey, json.toString())
    }
}
