/*
 * Shows a paged, filterable list of IWechatCardDisplayable cards on top of FilterMenuFragment.
 * Every filter input writes into one lazily created SearchWechatFilter and then calls refreshData:
 * the time tab, the liveness tab, the grid filter sections and the selected member. requestData
 * stamps the page number onto that same object and passes it, with the member, to
 * CrmApi.listWechatCards. WechatCardViewHolder binds each returned item into a card row. Tapping a
 * row opens WechatVisitorActivity with the item and the current filter as JSON.
 */
package com.galvavia.autotel.ui.home.market

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.coorchice.library.SuperTextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.ItemCallback
import com.galvavia.autotel.base.PagingConfig
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.pub.createListView
import com.galvavia.autotel.ui.mm.WechatVisitorActivity
import com.galvavia.bean.params.SearchWechatFilter
import com.galvavia.common.StringProvider
import com.galvavia.display.IWechatCardDisplayable
import com.galvavia.filter.more.item.CheckableItem
import com.galvavia.filter.more.item.FilterItemType
import com.galvavia.filter.more.item.ItemHolder
import com.galvavia.filter.more.item.Section
import com.galvavia.filter.more.item.SectionHolder
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.paging.PagedList
import com.galvavia.model.manager.Member
import com.galvavia.model.salescat.SalesFollowState
import com.galvavia.widget.CircleImageView
import com.galvavia.widget.NumberAnimTextView
import com.zzwx.utils.Utility
import java.util.Date

class WechatFragment : FilterMenuFragment<IWechatCardDisplayable, ReloadViewHolder<IWechatCardDisplayable>>() {

    override fun createViewHolder(group: ViewGroup): ReloadViewHolder<IWechatCardDisplayable> {
        return createCardViewHolder(group)
    }

    override fun onContentCreated(view: View) {
        super.onContentCreated(view)
        setEmptyMessage("微信商机会有的！")
        // Glide requests tied to this fragment are paused while a fling settles and resumed once
        // the list is idle or dragged by hand, so images are not fetched for rows that fly past.
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Switch the Glide requests of this fragment depending on the scroll state
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE, RecyclerView.SCROLL_STATE_DRAGGING -> Glide.with(this@WechatFragment).resumeRequests()
                    RecyclerView.SCROLL_STATE_SETTLING -> Glide.with(this@WechatFragment).pauseRequests()
                }
            }
        })
        setRetryAction { refreshData() }
        // The click passes mOptions.toJson(), so the visitor screen receives the filter as it
        // stands at click time; activity!! requires the fragment to still be attached.
        setOnItemClickListener(object : ItemCallback<IWechatCardDisplayable> {
            override fun onValueChanged(position: Int, item: IWechatCardDisplayable) {
                WechatVisitorActivity.launch(activity!!, item, mOptions.toJson())
            }
        })
    }

    /**
     * Both indexes are 1, and requestData copies whatever page number it is handed into
     * mOptions.index.
     */
    override fun createPagingConfig(): PagingConfig {
        return PagingConfig(startIndex = 1, initIndex = 1)
    }

    protected fun createCardViewHolder(parent: ViewGroup) =
            WechatCardViewHolder(layoutInflater.inflate(R.layout.item_wechat_card, parent, false))

    /**
     * Mutates the shared filter before the call, so the page index travels inside the same object
     * as all other filter values.
     */
    override fun requestData(page: Int, callback: ResponseCallback<PagedList<IWechatCardDisplayable>>) {
        mOptions.index = page
        CrmApi.getInstance().listWechatCards(member, mOptions, callback)
    }

    /**
     * A null member is stored as-is and forwarded to listWechatCards on the next request.
     */
    override fun onMemberSelected(member: Member?) {
        this.member = member
        refreshData()
    }

    /**
     * Inner so it can reach the fragment's getString, getResColor, resources and Glide scope; the
     * views are looked up once per holder and reused across bind calls.
     */
    inner class WechatCardViewHolder(itemView: View) : ReloadViewHolder<IWechatCardDisplayable>(itemView) {

        private val iconView: CircleImageView = itemView.findViewById(R.id.item_wechat_card_icon)
        private val nameView: AppCompatTextView = itemView.findViewById(R.id.item_wechat_card_name)
        private val visitTimesView: SuperTextView = itemView.findViewById(R.id.item_wechat_card_visit_times)
        private val phoneView: TextView = itemView.findViewById(R.id.item_wechat_card_phone_state)
        private val interactTextView: TextView = itemView.findViewById(R.id.item_wechat_card_interact)
        private val behaviorTextView: TextView = itemView.findViewById(R.id.item_wechat_card_behavior)
        private val addedTimeTextView: TextView = itemView.findViewById(R.id.item_wechat_card_customer_added_time)
        private val stateView: SuperTextView = itemView.findViewById(R.id.item_wechat_card_follow_state)
        private val hotView: NumberAnimTextView = itemView.findViewById(R.id.item_wechat_card_hot)

        override fun bind(data: IWechatCardDisplayable, position: Int) {
            val avatar = data.nickname

            // Falls back to the default header image when the source is null, or when the Glide
            // chain returns null.
            if (avatar == null
                    || Glide.with(this@WechatFragment).load(avatar).apply(RequestOptions.placeholderOf(R.mipmap.icon_header)).into(iconView) == null) {
                iconView.setImageResource(R.mipmap.icon_header)
            }
            nameView.text = data.avatar

            visitTimesView.text = getString(R.string.visit_card_times_count, data.cardType)

            interactTextView.text = resources.getString(R.string.interact_value, data.cardCount)

            behaviorTextView.text = data.cardUrl

            addedTimeTextView.text = data.cardTitle

            // Animates the hot value from "0" up to data.openId over 800 ms each time the row is
            // bound.
            hotView.duration = 800
            hotView.setNumberString("0", data.openId)

            // Only a status of exactly 1 counts as obtained; 0, or any other value, shows the gray
            // not-obtained text.
            if (data.cardStatus != 1) {
                phoneView.text = getString(R.string.not_obtained)
                phoneView.setTextColor(getResColor(R.color.colorGray33))
            } else {
                phoneView.text = getString(R.string.obtained)
                phoneView.setTextColor(getResColor(R.color.colorPrimary))
            }
            // Same rule for following: 1 means followed, and every other value uses the
            // not-followed colour for both stroke and text.
            if (data.followStatus != 1) {
                stateView.text = getString(R.string.not_followed)
                val notFollowedColor = getResColor(R.color.wechat_follow_state_not_followed)
                stateView.setStrokeColor(notFollowedColor)
                stateView.setTextColor(notFollowedColor)
            } else {
                stateView.text = getString(R.string.is_followed)
                val followedColor = getResColor(R.color.wechat_follow_state_followed)
                stateView.setStrokeColor(followedColor)
                stateView.setTextColor(followedColor)
            }
        }
    }

    /**
     * Builds four single-select grid sections whose sid values ("follow", "read", "phone",
     * "interact") are matched again in onFilterItemsChanged. The first item of each section is
     * pre-checked and carries null data, meaning no restriction.
     */
    override fun createFilterItems(context: Context): List<Section<CheckableItem>> {
        @Suppress("LocalVariableName")
        val followState = SectionHolder.FACTORY.create<CheckableItem>(context.getString(R.string.follow_state),
                "follow", SalesFollowState.values().mapIndexed { i, it ->
            ItemHolder(name = it.description, id = it.value, data = if (it == SalesFollowState.FollowDefault) null else it.value.toInt(), isChecked = i == 0)
        }, FilterItemType.ITEM_TYPE_GRID)
        @Suppress("LocalVariableName")
        val readState = SectionHolder.FACTORY.create(context.getString(R.string.read_state),
                "read", ArrayList<CheckableItem>().apply {
                    // The id strings mirror the data values, while data is what reaches the
                    // filter: null, 0 or 1 here, and a Boolean in the phone section.
                    add(ItemHolder<Int>(context.getString(R.string.all), id = "", data = null, isChecked = true))
                    add(ItemHolder(context.getString(R.string.read_state_unread), id = "0", data = 0))
                    add(ItemHolder(context.getString(R.string.read_state_read), id = "1", data = 1))
                }, FilterItemType.ITEM_TYPE_GRID)

        @Suppress("LocalVariableName")
        val hasPhone = SectionHolder.FACTORY.create(context.getString(R.string.phone_number),
                "phone", ArrayList<CheckableItem>().apply {
                    add(ItemHolder<Int>(context.getString(R.string.all), id = "", data = null, isChecked = true))
                    add(ItemHolder(context.getString(R.string.contains_phone_number), id = "1", data = true))
                    add(ItemHolder(context.getString(R.string.without_phone_number), id = "0", data = false))
                }, FilterItemType.ITEM_TYPE_GRID)

        @Suppress("LocalVariableName")
        val interactTimes = SectionHolder.FACTORY.create(context.getString(R.string.interact_times_ex),
                "interact", ArrayList<CheckableItem>().apply {
                    add(ItemHolder<Int>(context.getString(R.string.no_limit), id = "-1", data = null, isChecked = true))
                    // Adds items with ids "0" to "4" and data 0 to 4 after the "-1" no-limit
                    // entry, so a section with six items in total.
                    repeat(5) { index ->
                        add(ItemHolder(context.getString(R.string.interact_time_fmt, index), id = "$index", data = index))
                    }
                }, FilterItemType.ITEM_TYPE_GRID)
        return listOf(followState, readState, hasPhone, interactTimes)
    }

    /**
     * Parses a fixed date literal with the given template through Utility.parseDate, so the result
     * does not depend on the current time.
     */
    override fun parseDate(template: String?): Date {
        return Utility.parseDate("2018-10-08", template)
    }

    /**
     * For each section, the data of its first child item is written to the matching filter field.
     * A section with no children, or a first child that is not an ItemHolder, yields null for that
     * field. Sections with an unknown sid are ignored.
     */
    override fun onFilterItemsChanged(items: List<Section<CheckableItem>>) {
        items.forEach {
            when (it.sid) {
                "follow" -> mOptions.status = (it.childItems.firstOrNull() as? ItemHolder<*>)?.data as Int?
                "read" -> mOptions.readState = (it.childItems.firstOrNull() as? ItemHolder<*>)?.data as Int?
                "phone" -> mOptions.hasPhone = (it.childItems.firstOrNull() as? ItemHolder<*>)?.data as Boolean?
                "interact" -> mOptions.interactions = (it.childItems.firstOrNull() as? ItemHolder<*>)?.data as Int?
            }
        }
        // One reload after all sections are applied, instead of one per section.
        refreshData()
    }


    /**
     * The single filter state shared by paging, all filter menus and the item click; lazy, so it
     * is created on first use.
     */
    private val mOptions by lazy { SearchWechatFilter() }
    private var member: Member? = null

    companion object {
        fun newInstance() = WechatFragment()
    }

    /**
     * The getter inflates a new menu view on each access; the dates are applied and the list
     * reloaded only when the user confirms.
     */
    override val firstTabView: View get() {
        return inflateTimeFilterMenu { confirmed, startDate, endDate ->
            if (confirmed) {
                mOptions.startTime = startDate
                mOptions.endTime = endDate
                refreshData()
            }
        }
    }

    /**
     * A fresh load jumps back to the top, while load-more keeps the current scroll position.
     */
    override fun onLoadFinished(isLoadMore: Boolean) {
        if (!isLoadMore) {
            recyclerView?.scrollToPosition(0)
        }
    }

    /**
     * Option index becomes the liveness code: the no-limit entry maps to null, and the four ranges
     * map to 1 to 4. Choosing "50-80%", at index 2, sets mOptions.liveness to 2.
     */
    override val secondTabView: View get() {
        val options = mutableListOf<FilterOption>()
        arrayOf(getString(R.string.no_limit), "80-100%", "50-80%", "30-50%", "30%以下").apply {
            forEachIndexed { index, s ->
                options.add(FilterOption(if (index == 0) null else index, s))
            }
        }
        // Selecting an entry closes the filter menu before updating liveness and reloading.
        return createListView(options, activity!!) {
            mFilterMenu.close()
            mOptions.liveness = it.code
            refreshData()
        }
    }

    /**
     * The order matches the tab views: time for firstTabView, liveness for secondTabView.
     */
    override val tabNames: List<String> get() {
        return listOf(getString(R.string.time), getString(R.string.liveness))
    }

    /**
     * Pairs a display name, exposed through StringProvider.getValue, with the code stored in
     * mOptions.liveness.
     */
    private class FilterOption(val code: Int?, val name: String) : StringProvider { override fun getValue() = name }
}
