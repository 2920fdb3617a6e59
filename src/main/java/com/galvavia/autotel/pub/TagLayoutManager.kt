/*
 * Arranges RecyclerView items left to right in rows that wrap at the available width, and scrolls
 * them vertically. onLayoutChildren measures every item once, stores each item's rectangle in
 * content coordinates in the shared State, and adds up the row heights to get the content size. It
 * then clamps the scroll offsets and calls updateVisibleChildren. updateVisibleChildren recycles
 * attached children that fall outside the viewport and attaches items that enter it, working from
 * the stored rectangles and placed flags. Scrolling and scroll-to-position read the rectangles, so
 * they only act after a layout pass has filled them in.
 */
package com.galvavia.autotel.pub

import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.view.View
import android.view.ViewGroup
import kotlin.math.max
import kotlin.math.min

class TagLayoutManager : RecyclerView.LayoutManager(){


    /* 判断某个位置的子项是否独占一整行
     * */
    interface FullSpanChecker{
        /**
         * When this returns true for a position, the item is widened to the full horizontal space
         * and starts a new row.
         */
        fun isFullSpan(pos:Int):Boolean
    }

    private var fullSpanChecker:FullSpanChecker? = null

    /* 布局状态：各子项的位置、是否已放置、滚动偏移、内容尺寸和行数
     * */
    inner class State{
        /**
         * Item rectangles keyed by adapter position, in content coordinates (not shifted by
         * scroll); the Rect objects are reused across layout passes.
         */
        var rects       = SparseArray<Rect>()
            private set
        /**
         * True only while the item at that position is attached and laid out; this stops the same
         * item from being added twice.
         */
        var placed      = SparseBooleanArray()
            private set
        /**
         * Set only by scrollToPosition and clampScroll; scrollVerticallyBy leaves it unchanged.
         */
        var scrollX     = 0
        var scrollY     = 0
        /**
         * Content size is never smaller than the padded space once a non-empty layout finishes, so
         * the largest allowed offset is never negative.
         */
        var width       = 0
        var height      = 0
        private var laidOut     = true
        /**
         * canScrollVertically returns this flag; it starts true and only this class can change it.
         */
        var verticallyScrollable = true
            private set
        var rowCount = 0
    }
    val state by lazy{
        State()
    }

    /* 可用于摆放子视图的宽度和高度（去掉内边距）
     * */
    private fun getHorizontalSpace():Int {
        // Usable width inside the padding; both the wrap test and the content-size floor are based
        // on it.
        return self.getWidth() - self.getPaddingRight() - self.getPaddingLeft()
    }
    private fun getVerticalSpace():Int{
        return self.getHeight() - self.getPaddingBottom() - self.getPaddingTop()
    }

    /* onLayoutChildren 的重写
     * */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        // Positions are computed only in the real layout pass; pre-layout is skipped.
        if(state!!.isPreLayout())
            return
        // Scrapping the attached views lets getViewForPosition below hand them back without
        // inflating them again.
        self.detachAndScrapAttachedViews(recycler!!)
        self.state.width = 0
        self.state.height = 0
        // With no items, the scroll and row count reset and the content size stays zero.
        if(self.getItemCount() == 0){
            self.state.scrollX = 0
            self.state.scrollY = 0
            self.state.rowCount = 0
            return
        }

        /* 把每个子布局放到一个矩形里面，再把这个矩形记录到布局状态中去
         * */
        self.state.rowCount = 1
        // Width of the widest row that a wrap has closed.
        var finalWidth:Int = 0
        var cx = self.getPaddingStart()
        var cy = self.getPaddingTop()
        var rowHeight = 0
        var rowLength = 0
        for(eachIndex in 0 until self.getItemCount()){
            var layoutPiece = recycler!!.getViewForPosition(eachIndex)
            self.addView(layoutPiece)
            self.measureChildWithMargins(layoutPiece,0,0)
            var pieceWidth = self.getDecoratedMeasuredWidth(layoutPiece)
            var pieceHeight = self.getDecoratedMeasuredHeight(layoutPiece)
            // 独占一行的子项或者本行放不下时换行
            var newLine = if(fullSpanChecker!=null && fullSpanChecker!!.isFullSpan(eachIndex)){
                pieceWidth = getHorizontalSpace()
                true
            }else{
                // The row wraps when the item plus the end padding would pass the usable width.
                // For example, with a width of 300 and padding of 10 on each side, the usable
                // width is 280; at cx 200 a 80-wide item gives 200+80+10=290>280, so it wraps.
                cx + pieceWidth + self.getPaddingEnd() > getHorizontalSpace()
            }
            if(newLine){
                cx = self.getPaddingStart()
                // The next row starts below the tallest item of the row just closed.
                cy = cy + rowHeight
                self.state.height += rowHeight
                finalWidth = max(finalWidth,rowLength)
                self.state.rowCount += 1
                rowHeight = 0
                rowLength = 0
            }


            // An existing Rect for this position is reused rather than allocated again.
            val rect = self.state.rects.get(eachIndex) ?: Rect()
            rect!!.set(cx,cy,cx+pieceWidth,cy+pieceHeight)
            self.state.rects.put(eachIndex,rect)


            // Set to false because the view goes back to scrap below; updateVisibleChildren does
            // the real attachment.
            self.state.placed.put(eachIndex,false)

            //完成此行可放下一区域的大小设置
            rowHeight = max(rowHeight,pieceHeight)
            rowLength += pieceWidth
            cx += pieceWidth

            // This pass only measures; the view is returned to scrap for reuse.
            self.detachAndScrapView(layoutPiece,recycler)
        }

        
        /* 汇总内容的总宽高，至少占满可用空间
         * */
        self.state.width = finalWidth
        // The loop only adds a row's height when that row wraps, so the last row's height is added
        // here.
        self.state.height = self.state.height + rowHeight
        self.state.width = if(self.state.width>getHorizontalSpace())
            self.state.width
        else
            getHorizontalSpace()
        // Example: content 150 tall in a 400-tall space gives a height of 400, so the largest
        // scrollY is 0.
        self.state.height = if(self.state.height>getVerticalSpace())
            self.state.height
        else
            getVerticalSpace()
        clampScroll()
        updateVisibleChildren(recycler,state)
    }

    /* TagLayoutManager 默认开启纵向滑动
     * */
    override fun canScrollVertically(): Boolean {
        return self.state.verticallyScrollable
    }

    /* scrollVerticallyBy 的重写
     **/
    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        // dy is limited so scrollY stays within 0 and height minus the usable height. Example:
        // height 1000, space 400, scrollY 550, dy 100; 650>600, so dtY becomes 50.
        var dtY:Int
        when{
            self.state.scrollY + dy < 0
            -> dtY = -self.state.scrollY
            self.state.scrollY + dy > self.state.height - getVerticalSpace()
            -> dtY = self.state.height-getVerticalSpace() - self.state.scrollY
            else
            -> dtY = dy
        }
        if(dtY == 0)
            // Returning 0 tells RecyclerView that the edge has been reached.
            return 0

        self.state.scrollY += dtY
        // Children move opposite to the scroll so that content-space positions stay consistent
        // with scrollY.
        self!!.offsetChildrenVertical(-dtY)
        updateVisibleChildren(recycler, state!!)
        return dtY
    }

    /*
     * scrollToPosition 的重写
     * */
    override fun scrollToPosition(position: Int) {
        // The position is kept within 0 and count-1; with no items the result is 0.
        var pos = max(min(position, self.getItemCount() - 1), 0)
        // If no rectangle has been recorded yet, nothing happens.
        val target = self.state.rects.get(pos) ?: return
        // Puts the item's top-left corner at the viewport origin, within the clamped range.
        self.state.scrollX = target.left
        self.state.scrollY = target.top
        clampScroll()
        // The new offsets take effect in onLayoutChildren, which clamps and places children again.
        self.requestLayout()
        return
    }

    /* smoothScrollToPosition 的重写
     * */
    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
        val pos = max(min(position, self.getItemCount() - 1), 0)

        // The vector is found by setting the target offsets for a moment, clamping them, then
        // restoring the old ones, so the scroller aims at the clamped distance.
        val linearSmoothScroller = object : LinearSmoothScroller(recyclerView!!.context) {
            override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
                val originX = self.state.scrollX
                val originY = self.state.scrollY
                val target = self.state.rects.get(targetPosition) ?: return null
                self.state.scrollX = target.left
                self.state.scrollY = target.top
                self.clampScroll()
                val returnX = self.state.scrollX
                val returnY = self.state.scrollY
                self.state.scrollX = originX
                self.state.scrollY = originY
                return PointF((returnX - originX).toFloat(), (returnY - originY).toFloat())
            }
        }
        linearSmoothScroller!!.setTargetPosition(pos)
        self.startSmoothScroll(linearSmoothScroller)
    }

    /* 重写的 generateDefaultLayoutParams
     * */
    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return createDefaultLayoutParams()
    }
    fun createDefaultLayoutParams(): LayoutParams {
        return LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
    }
    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): RecyclerView.LayoutParams {
        // A margin-aware source keeps its margins in the copy.
        return if(lp is ViewGroup.MarginLayoutParams)
            LayoutParams(lp as ViewGroup.MarginLayoutParams)
        else
            LayoutParams(lp)
    }
    override fun generateLayoutParams(c: Context, attrs: AttributeSet): RecyclerView.LayoutParams {
        return LayoutParams(c,attrs)
    }

    /**
     * Only this class's LayoutParams are accepted; RecyclerView converts any others through
     * generateLayoutParams.
     */
    override fun checkLayoutParams(lp: RecyclerView.LayoutParams?): Boolean {
        return lp is LayoutParams
    }

    /* 回收移出可见区域的子视图，并放置进入可见区域的子视图
     * */
    private fun updateVisibleChildren(recycler: RecyclerView.Recycler?,state: RecyclerView.State){
        if(state.isPreLayout())
            return
        // The viewport expressed in content coordinates.
        var queryRect:Rect = Rect(self.state.scrollX,self.state.scrollY,self.state.scrollX + getHorizontalSpace(),self.state.scrollY + getVerticalSpace())
        var childRect:Rect = Rect(0,0,0,0)
        val count = self.getChildCount()
        // Iterating backwards keeps the remaining child indices valid while children are removed.
        for(i in count - 1 downTo 0){
            val childAt = self.getChildAt(i)?:continue
            childRect.left = self.getDecoratedLeft(childAt)
            childRect.top  = self.getDecoratedTop(childAt)
            childRect.right= self.getDecoratedRight(childAt)
            childRect.bottom=self.getDecoratedBottom(childAt)
            // Decorated bounds are relative to the screen; adding the scroll offsets turns them
            // back into content coordinates so they can be compared with queryRect.
            childRect.offset(self.state.scrollX,self.state.scrollY)
            if(!Rect.intersects(queryRect,childRect)){
                self.state.placed.put(self!!.getPosition(childAt),false)// 按子视图的位置标记为未放置
                self.removeAndRecycleView(childAt,recycler!!)
            }
        }

        // Every adapter position is checked on each call, so the cost grows with the item count.
        for(i in 0 until  self.getItemCount()){
            if(Rect.intersects(queryRect,self.state.rects.get(i)) && !self.state.placed.get(i)) {//防止重复放置
                val view = recycler!!.getViewForPosition(i)
                self.measureChildWithMargins(view,0,0)
                self.addView(view)

                // Example: rect.top 900 with scrollY 600 is placed at top 300 on screen.
                val rect = self.state.rects.get(i)

                // 换算为相对于当前滚动位置的坐标
                self.layoutDecorated(view,rect.left-self.state.scrollX,rect.top-self.state.scrollY,rect.right-self.state.scrollX,rect.bottom-self.state.scrollY)

                self.state.placed.put(i,true)
            }
        }
    }

    /* 把滚动偏移限制在内容范围之内
     * */
    private fun clampScroll(){
        // When the content exactly fits, the offset is forced to 0; otherwise any offset beyond
        // content minus space is brought back to the limit.
        if(self.state.width==getHorizontalSpace())
            self.state.scrollX = 0
        if(self.state.scrollX>self.state.width - getHorizontalSpace())
            self.state.scrollX = self.state.width - getHorizontalSpace()
        // Example: height 1000, space 400 and scrollY 700 become 600 on the next check.
        if(self.state.height==getVerticalSpace())
            self.state.scrollY = 0
        if(self.state.scrollY>self.state.height - getVerticalSpace())
            self.state.scrollY = self.state.height - getVerticalSpace()
    }


    /* 这是特化的 LayoutParams
     * */
    class LayoutParams:RecyclerView.LayoutParams{
        /**
         * Each constructor passes straight to the matching RecyclerView.LayoutParams constructor.
         */
        constructor(c: Context,attrs: AttributeSet): super(c,attrs)
        constructor(width:Int,height:Int): super(width,height)
        constructor(source: ViewGroup.MarginLayoutParams):super(source)
        constructor(source: ViewGroup.LayoutParams):super(source)
    }

    /* 指向自身，供内部类访问
     * */
    private val self = this

}
