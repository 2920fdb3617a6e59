/*
 * Searches enterprises by keyword, limited to entries with a tel or phone number, and lets the
 * user pick results to start an AI call. The base HistorySearchActivity drives paging through
 * requestSearch and onLoadComplete, and it keeps saved search history under a key tied to the
 * search type. A shared selectMode flag and the mChooseData map are read by the item view holder
 * on each bind. The select-all box, row clicks and setSelectMode change them. Entering select mode
 * turns off refresh and load-more and redraws every row with a checkbox.
 */
package com.galvavia.autotel.ui.ai

import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView

import com.galvavia.autotel.R
import com.galvavia.autotel.base.HistorySearchActivity
import com.galvavia.autotel.base.PagingConfig
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.typeface.IconFont
import com.galvavia.autotel.ui.KeywordSearchMenuActivity
import com.galvavia.display.IEnterpriseItemDisplayable
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.paging.PagedList
import com.galvavia.model.SearchFilter2
import com.galvavia.model.type.FilterPhone
import com.galvavia.widget.checkbox.SmoothCheckBox
import com.galvavia.autotel.support.bindView

class AiCallSearchActivity : HistorySearchActivity<IEnterpriseItemDisplayable, ReloadViewHolder<IEnterpriseItemDisplayable>>() {

    companion object

    /**
     * Read by every row bind. It is changed only through setSelectMode, so the bottom bar, the
     * action text and the rows stay in step.
     */
    private var selectMode: Boolean = false
    private val mSelectAllButton: android.support.v7.widget.AppCompatCheckBox by bindView(R.id.mSelectAllButton)
    private val mAiCallButton: android.support.v7.widget.AppCompatButton by bindView(R.id.mAiCallButton)
    private val mBottomLayout: View by bindView(R.id.mBottomLayout)
    private val recyclerView: com.aspsine.irecyclerview.IRecyclerView by bindView(R.id.recyclerview)

    init {
        autoRefresh = false
    }

    /**
     * One filter object serves every page: requestSearch overwrites its pageIndex and keyword on
     * each call, and other settings carry over.
     */
    private val searchFilter by lazy {
        SearchFilter2().apply {
            phoneType = FilterPhone.TypeTelORPhone
        }
    }

    private val mSearchType: String? by lazy {
        KeywordSearchMenuActivity.Launcher.getSearchType(intent)
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        title = getString(R.string.ai_call)

        // The search type becomes a single flag in the extra params. For example, type "x" gives
        // the map {"x": true}. With no type, no extra params are set.
        mSearchType?.let {
            searchFilter.extraParams = hashMapOf<String, Any>(it to true)
        }

        val searchHint = KeywordSearchMenuActivity.Launcher.getSearchHint(intent)
        mInputView.hint = searchHint

        // Checking copies each loaded item into mChooseData. Unchecking clears every choice,
        // including ones picked row by row. Load-more is off in select mode, so only the rows
        // already loaded can be chosen.
        mSelectAllButton.setOnClickListener {
            if (mSelectAllButton.isChecked) {
                mAdapter?.getItemList()?.forEach {
                    mChooseData[it.key as String] = it
                }
            } else {
                mChooseData.clear()
            }
            mAdapter?.notifyDataSetChanged()
        }

        // With nothing chosen, the error snack is shown and select mode stays on. Otherwise the
        // chosen map goes to CreateAiCallActivity, and select mode is left 500 ms later, which
        // also clears mChooseData.
        mAiCallButton.setOnClickListener {
            if (mChooseData.isEmpty()) {
                resetAndShowErrorSnack("没有选择任何数据！")
            } else {
                CreateAiCallActivity.start(this, mChooseData)
                mainHandler.postDelayed({
                    setSelectMode(false)
                }, 500)
            }
        }
    }

    override fun createViewHolder(parent: ViewGroup): ReloadViewHolder<IEnterpriseItemDisplayable> {
        return createItemViewHolder(parent)
    }

    protected fun createItemViewHolder(parent: ViewGroup): EnterpriseItemViewHolder {
        return EnterpriseItemViewHolder(parent)
    }


    /**
     * The page number is set on the filter and also passed to the API call.
     */
    protected override fun requestSearch(page: Int, keyword: String?, callback: ResponseCallback<PagedList<IEnterpriseItemDisplayable>>) {
        searchFilter.pageIndex = page;
        searchFilter.keyword = keyword
        CrmApi.getInstance().searchEnterprises(page, searchFilter, callback)
    }

    /**
     * Each search type keeps its own history list. A null type gives the key
     * "ai_search_history_null".
     */
    override val historyKey: String get() {
        return "ai_search_history_${mSearchType}"
    }

    protected override fun createPageInfo(): PagingConfig {
        return PagingConfig.default
    }

    /**
     * Only a first-page load resets the primary action. It becomes the select-mode toggle,
     * replacing the history button that showSearchHistory set. The nav bar is hidden when the list
     * is null or empty.
     */
    protected override fun onLoadComplete(isLoadMore: Boolean) {
        if (isLoadMore) {
            return
        }
        setPrimaryActionText(getString(R.string.action))
        setPrimaryActionClickListener {
            setSelectMode(!selectMode)
        }
        if (mAdapter?.getItemList() == null || mAdapter?.getItemList()!!.isEmpty()) {
            setNavBarVisible(false)
        } else {
            setNavBarVisible(true)
        }
    }

    /**
     * Back leaves select mode first, and it closes the screen only on a second press.
     */
    override fun onBackPressed() {
        if (selectMode) {
            setSelectMode(false)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * While history is shown, the primary action opens AITaskActivity. The first page load
     * switches it back.
     */
    override fun showSearchHistory() {
        super.showSearchHistory()
        setPrimaryActionIcon(IconFont.ion_Z执行历史)

        setPrimaryActionClickListener {
            it.trackClick()
            AITaskActivity.start(this)
        }
    }


    /**
     * Keyed by each item's key cast to String. A non-String key throws a ClassCastException at the
     * cast.
     */
    private val mChooseData by lazy {
        HashMap<String, IEnterpriseItemDisplayable>()
    }

    @JvmName("switchSelectMode") private fun setSelectMode(select: Boolean) {
        selectMode = select
        refreshSelectModeUi(selectMode)
    }

    /**
     * Entering select mode unchecks select-all. Leaving it clears every choice.
     * notifyDataSetChanged makes every row bind again, so checkbox visibility follows the new
     * mode.
     */
    private fun refreshSelectModeUi(select: Boolean) {
        if (select) {
            setPrimaryActionText(getString(R.string.cancel))
            recyclerView.setRefreshEnabled(false)
            recyclerView.setLoadMoreEnabled(false)
            mBottomLayout.visibility = View.VISIBLE
            mBottomLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in))
            mSelectAllButton.isChecked = false
        } else {
            setPrimaryActionText(getString(R.string.action))
            recyclerView.setRefreshEnabled(true)
            recyclerView.setLoadMoreEnabled(true)
            mChooseData.clear()
            mBottomLayout.visibility = View.GONE
            mBottomLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out))
        }
        mAdapter?.notifyDataSetChanged()
    }

    protected override fun getLayoutId() = R.layout.activity_invite_wechat
    protected override val inputViewId: Int get() {
        return R.id.mInviteWechatView
    }

    /**
     * At most 20 history entries are kept for each key.
     */
    override val historyLimit: Int get() {
        return 20
    }


    /**
     * Reuses the invite row layout, and its send and export controls are hidden for this screen.
     */
    inner class EnterpriseItemViewHolder(parent: ViewGroup) :
            ReloadViewHolder<IEnterpriseItemDisplayable>(layoutInflater.inflate(R.layout.item_invite_wechat, parent, false)) {

        private val nameText: TextView = itemView.findViewById(R.id.item_invite_wechat_name)
        private val locationText: TextView = itemView.findViewById(R.id.item_invite_wechat_location)
        private val industryText: TextView = itemView.findViewById(R.id.item_invite_wechat_industry)

        private val iCheckBox = itemView.findViewById<SmoothCheckBox>(R.id.item_invite_wechat_checkbox)

        init {
            itemView.findViewById<View>(R.id.item_invite_wechat_send).visibility = View.GONE
            itemView.findViewById<View>(R.id.item_invite_wechat_export).visibility = View.GONE
        }

        override fun bind(data: IEnterpriseItemDisplayable, index: Int) {
            // Search highlights come as <em> tags; show them in the highlight color
            nameText.text = Html.fromHtml(data.code.replace("<em>", "<font color='${getString(R.string.html_highlight_color)}'>").replace("</em>", "</font>"))
            // Status and remark are shown in the views named for location and industry.
            locationText.text = data.status
            industryText.text = data.remark

            // The checkbox shows whether the item's key is in mChooseData. A tap toggles that
            // entry and animates the box. Select-all turns on once the map size equals itemCount.
            // For example, with 10 rows and 9 chosen, tapping the tenth checks it.
            if (selectMode) {
                iCheckBox.visibility = View.VISIBLE
                iCheckBox.isChecked = mChooseData.containsKey(data.key as String)
                itemView.isClickable = true
                itemView.setOnClickListener {
                    if (mChooseData.containsKey(data.key as String)) {
                        iCheckBox.setChecked(false, true)
                        mChooseData.remove(data.key as String)
                        mSelectAllButton.isChecked = false
                    } else {
                        iCheckBox.setChecked(true, true)
                        mChooseData[data.key as String] = data
                        mSelectAllButton.isChecked = mChooseData.size == mAdapter?.itemCount
                    }
                }
            } else {
                // Outside select mode the checkbox is hidden and the row is set not clickable.
                iCheckBox.visibility = View.GONE
                itemView.isClickable = false
            }
        }
    }


}
