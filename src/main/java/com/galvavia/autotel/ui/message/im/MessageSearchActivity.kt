/*
 * An activity for searching friends and chat records. It fills a list through a ContactDataAdapter
 * whose provider is asked for item types 1 and 4, and it groups the results with an inner
 * strategy. When the options menu is built, the search action view is posted for expansion. Each
 * change to the query text is passed to the adapter and controls whether the list is shown.
 * Tapping a result opens a one-to-one chat for a friend, or a message screen for a chat record.
 * Collapsing the search view finishes the activity.
 */
package com.galvavia.autotel.ui.message.im

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.nim.NimSessionManager
import com.netease.nim.uikit.business.contact.core.item.AbsContactItem
import com.netease.nim.uikit.business.contact.core.item.ContactItem
import com.netease.nim.uikit.business.contact.core.item.MsgItem
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter
import com.netease.nim.uikit.business.contact.core.model.ContactGroupStrategy
import com.netease.nim.uikit.business.contact.core.provider.ContactDataProvider
import com.netease.nim.uikit.business.contact.core.viewholder.ContactHolder
import com.netease.nim.uikit.business.contact.core.viewholder.LabelHolder

class MessageSearchActivity : AtcBaseActivity() {

    // 搜索 View
    private var searchView: SearchView? = null
    // 搜索结果列表
    private val mListView by lazy { findViewById<ListView>(R.id.searchResultList) }
    // 搜索结果列表适配器
    private var adapter: ContactDataAdapter? = null

    private val FRIEND_KEY = "FRIEND"
    private val MSG_KEY = "MSG"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_search)

        // 设置适配器
        val groupStrategy = SearchGroupStrategy()
        // 1: 好友, 4: 聊天记录
        val dataProvider = ContactDataProvider(1, 4)
        adapter = ContactDataAdapter(this, groupStrategy, dataProvider)
        // View holders are registered per item type. Type -1 uses the label holder, and types 1
        // and 4 match the types requested from the provider above.
        adapter!!.addViewHolder(-1, LabelHolder::class.java)
        adapter!!.addViewHolder(1, ContactHolder::class.java)
        adapter!!.addViewHolder(4, MsgItemViewHolder::class.java)

        this.mListView.adapter = adapter

        // item点击事件
        mListView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val item = adapter?.getItem(position)
                // The safe cast and the null check mean a tapped row that is not an AbsContactItem
                // does nothing.
                val item1 = item as? AbsContactItem
                val itemType = item1?.getItemType()
                if (itemType == null) {
                    return
                }
                when (itemType) {
                    1 -> {
                        NimSessionManager.startP2pChat(this@MessageSearchActivity, (item1 as ContactItem).contact.contactId)
                    }
                    4 -> {
                        val memo = (item1 as MsgItem).record
                        // A record holding several matches, for example a count of 3 in one
                        // conversation, opens the detail list. A count of 1 opens that single
                        // message directly.
                        if (memo.count > 1) {
                            MessageSearchDetailActivity.start(this@MessageSearchActivity, memo)
                        } else {
                            DisplayMessageActivity.start(this@MessageSearchActivity, memo.message)
                        }

                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.message, menu)

        // 获取搜索按钮
        val searchItem = menu?.findItem(R.id.action_search)
        // 展开搜索输入框
        mainHandler.post(ExpandSearchRunnable(searchItem))
        // 收起搜索框时关闭页面
        searchItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                return true
            }

            // Leaving the search view is treated as leaving the page. Returning false refuses the
            // collapse while the activity finishes.
            override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                finish()
                return false
            }
        })

        // 搜索输入框
        searchView = searchItem?.actionView as? SearchView
        // 设置提示文案
        searchView?.setQueryHint("搜索聊天内容")
        // 设置搜索输入监听
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // 点击键盘的搜索
                toggleKeyboard(false)
                // Returning false leaves the SearchView's own submit handling in place after the
                // keyboard is hidden.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Null or empty text hides the list, but the query is still passed to the adapter
                // below.
                if (TextUtils.isEmpty(newText)) {
                    mListView.visibility = View.GONE
                } else {
                    mListView.visibility = View.VISIBLE
                }
                adapter?.query(newText)
                return true
            }
        })

        // 设置搜索输入框的空白部分背景
        val search_plate = searchView?.findViewById<View>(R.id.search_plate)
        search_plate?.background = ContextCompat.getDrawable(this, R.mipmap.search_bottom_line)

        // This clears the background of the submit area.
        val btn = searchView?.findViewById<View>(R.id.submit_area)
        btn?.background = null

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The class is an inner class so that it can read the activity's FRIEND_KEY and MSG_KEY.
     */
    private inner class SearchGroupStrategy : ContactGroupStrategy() {

        init {
            // Three groups are registered by key: "?" with an empty label, then the friends group
            // and the chat records group.
            add("?", 0, "")
            add(FRIEND_KEY, 2, "好友")
            add(MSG_KEY, 3, "聊天记录")
        }

        /**
         * Type 1 maps to the friends group and type 4 to the chat records group. Any other type
         * returns null.
         */
        override fun belongs(item: AbsContactItem): String? {
            when (item.itemType) {
                1 -> {
                    return FRIEND_KEY
                }
                4 -> {
                    return MSG_KEY
                }
            }
            return null
        }
    }

}
