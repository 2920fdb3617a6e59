/*
 * Base list adapter that keeps its own copy of the data and recycles row views. getView inflates
 * the subclass's layout only when no view is supplied, stores a ViewHolder in the view's tag, and
 * then always hands off to bindView. Subclasses supply the layout and the binding, and setItems
 * replaces the contents and refreshes.
 */
package com.galvavia.filter.more.adapter

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

abstract class SimpleBaseAdapter<T>(protected val context: Context, data: List<T>) : BaseAdapter() {

    protected val items: ArrayList<T> = ArrayList(data)

    /**
     * Locks both the adapter and the list, and notifies only after the list lock is released, once
     * the new contents are fully in place.
     */
    @Synchronized
    fun setItems(elem: List<T>) {
        synchronized(items) {
            items.clear()
            items.addAll(elem)
        }
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): T {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            // The layout id is read only here, so a recycled view keeps the layout it was first
            // inflated with.
            view = View.inflate(context, getLayoutResId(position), null)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        return bindView(position, view, holder)
    }

    /**
     * 获取当前ListView每个条目所展现的布局Id
     * @param position 当前布局位置
     * @return 布局资源Id
     */
    abstract fun getLayoutResId(position: Int): Int

    /**
     * 对Item中控件的点击事件绑定在这个方法里
     * 当getView()重用View的时候, 这个方法就会执行(即getView()不管是否重用了view都会被执行)
     * @param position 当前点击的Item所对应的position
     * @param convertView 当前Item所持有的View
     * @param holder 当前Item所出的ViewHolder(也就是当前的 convertView.getTag())
     */
    abstract fun bindView(position: Int, convertView: View, holder: ViewHolder): View

    class ViewHolder(private val convertView: View) {
        private val views = SparseArray<View>()

        /**
         * Caches each lookup by id, so repeated binds of a recycled view skip findViewById. The
         * cast to T is unchecked.
         */
        fun <T : View> findViewById(id: Int): T {
            var view: View? = views.get(id)
            if (view != null) {
                return view as T
            } else {
                view = convertView.findViewById<View>(id)
                views.put(id, view)
                return view as T
            }
        }
    }
}
