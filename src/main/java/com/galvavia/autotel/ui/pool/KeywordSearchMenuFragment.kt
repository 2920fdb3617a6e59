/*
 * Shows a two-column grid of four search categories, each with an icon font glyph and a title.
 * Tapping a cell passes that category's title, input hint and search type to a callback set by the
 * host. Until the host sets the callback, taps do nothing.
 */
package com.galvavia.autotel.ui.pool

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseFragment
import com.galvavia.autotel.support.bindView
import com.galvavia.autotel.typeface.IconFont
import com.galvavia.widget.recyclerview.CommonAdapter
import com.galvavia.widget.recyclerview.base.ViewHolder
import com.luck.picture.lib.decoration.GridSpacingItemDecoration

class KeywordSearchMenuFragment : AtcBaseFragment() {

    private val recyclerView by bindView<RecyclerView>(R.id.keyword_recycler_view)

    /**
     * Stays null until setSearchCallback is called, and the safe call on tap then skips it.
     */
    private var searchCallback: ((name: String, hint: String, type: String) -> Unit)? = null

    fun setSearchCallback(callback: (name: String, hint: String, type: String) -> Unit) {
        this.searchCallback = callback
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
            View = inflater.inflate(R.layout.fragment_number_pool_keyword, container, false)

    override fun onContentCreated(view: View) {

        // The span count 2 must match the first argument of the spacing decoration below.
        recyclerView.layoutManager = GridLayoutManager(activity, 2)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(2, 2, false))

        // The constructor order is icon, title, searchType, hint. Putting hint and searchType in
        // the wrong order would send the wrong strings. For example, the first entry's searchType
        // is "isNameSearch".
        val menus = listOf(ItemMenu(IconFont.ion_Q企业, "企业", "isNameSearch", "请输入企业关键词进行搜索"),
                ItemMenu(IconFont.ion_Z招聘, "企业招聘", "isJobSearch", "请输入企业招聘的职位关键词"),
                ItemMenu(IconFont.ion_SEM选中, "运营推广", "isTgSearch", "请输入企业的产品名称、网站名称或SEO关键词"),
                ItemMenu(IconFont.ion_B版权, "知识产权", "isIPSearch", "请输入企业的商标、专利或版权名称"))

        recyclerView.adapter = object : CommonAdapter<ItemMenu>(activity, R.layout.item_number_pool_keyword_menu, menus) {
            override fun convert(holder: ViewHolder, data: ItemMenu, position: Int) {
                holder.setText(R.id.number_pool_keyword_icon, data.icon.iconTag)
                holder.setText(R.id.number_pool_keyword_title, data.title)

                // A new listener is set on each bind, and the bound position indexes the fixed
                // menus list.
                holder.itemView.setOnClickListener {
                    val item = menus[position]
                    // The callback takes name, hint, type, which differs from the ItemMenu field
                    // order.
                    searchCallback?.invoke(item.title, item.hint,item.searchType)
                }
            }
        }
    }

    private data class ItemMenu(val icon: IconFont, val title: String, val searchType :String, val hint: String)

    companion object {

        fun newInstance() = KeywordSearchMenuFragment()
    }
}
