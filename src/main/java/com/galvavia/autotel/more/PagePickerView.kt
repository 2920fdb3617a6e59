/*
 * Drives a page chooser inside an existing view: a vertical list of page labels, a text field for
 * typing a page number, a search button and a total label. setTotalPages fills the list with
 * 1..totalPages, and setCurrentPage chooses which label is highlighted and writes that number into
 * the field. Tapping a row or submitting a valid number calls pageListener with a 1-based page.
 * currentPage changes only through setCurrentPage, never through a tap or a search.
 */
package com.galvavia.autotel.more

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galvavia.autotel.R
import com.galvavia.widget.StateButton

class PagePickerView(itemView: View) {

    private val recyclerView: RecyclerView
    private val adapter: BaseQuickAdapter<Int, BaseViewHolder>
    private val searchEdit: EditText
    private val searchButton: StateButton
    private val totalText: TextView

    /**
     * Upper bound for typed page numbers; it stays 0 until setTotalPages runs.
     */
    private var totalPages: Int = 0
    private var currentPage = 1
    private var pageListener: ((Int) -> Unit)? = null

    init {
        val context = itemView.context
        recyclerView = itemView.findViewById(R.id.content_recycler_view)
        searchEdit = itemView.findViewById(R.id.lay_edt_search)
        searchButton = itemView.findViewById(R.id.lay_tv_search)
        totalText = itemView.findViewById(R.id.lay_tv_total)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        adapter = object : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_category_area) {
            override fun convert(helper: BaseViewHolder, item: Int) {
                convertPage(helper, item)
            }

            private fun convertPage(helper: BaseViewHolder, item: Int) {
                helper.setText(R.id.item_category, "第" + item + "页")
                // Adapter positions are 0-based while pages are 1-based, so the row at position 2
                // (第3页) is highlighted only when currentPage is 3.
                if (helper.adapterPosition + 1 != currentPage) {
                    helper.setTextColor(R.id.item_category, ContextCompat.getColor(context, R.color
                        .colorGray33))
                } else {
                    helper.setTextColor(R.id.item_category, ContextCompat.getColor(context, R.color
                        .colorPrimary))
                }
            }
        }

        recyclerView.adapter = adapter

        // Converts the 0-based row position to the 1-based page number, e.g. row 0 reports page 1.
        adapter.setOnItemClickListener { adapter, view, position ->
            pageListener?.invoke(position+1)
        }

        searchButton.setOnClickListener {
            // Blank input is ignored silently; a number above totalPages clears the field and
            // shows a toast instead of calling the listener.
            if(TextUtils.isEmpty(searchEdit.text.toString().trim())){
                return@setOnClickListener
            }
            if(searchEdit.text.toString().trim().toInt()>totalPages){
                searchEdit.setText("")
                Toast.makeText(context,"超过了最大页码，请重新输入",Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val mInputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Hides the keyboard before the typed page is reported.
            mInputMethodManager.hideSoftInputFromWindow(searchEdit.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            pageListener?.invoke(searchEdit.text.toString().trim().toInt())
        }
    }

    fun setPageListener(block: ((Int) -> Unit)?) {
        pageListener = block
    }

    fun setCurrentPage(currentPage: Int) {
        this.currentPage = currentPage
        searchEdit.setText(this.currentPage.toString())
        // A full refresh is used because both the previously highlighted row and the new one
        // change colour.
        adapter.notifyDataSetChanged()
    }


    fun setTotalPages(totalPages: Int) {
       this.totalPages = totalPages
        // Rebuilds the data from scratch so that a smaller total drops the old rows; a total of 0
        // or less leaves the list empty, since 1..totalPages is then an empty range.
        adapter.data.clear()
        for(i in 1..totalPages){
            adapter.data.add(i)
        }
        adapter.notifyDataSetChanged()
        totalText.text="/"+this.totalPages+"页"
    }
}
