/*
 * Grid view that draws divider lines between its cells after the children are drawn. The column
 * count comes from the view width divided by the first child's width. Each cell's place in
 * row-major order decides whether it gets a bottom line, a right line or both. XML attributes can
 * override the line color.
 */
package com.galvavia.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import com.galvavia.autotel.R
import com.galvavia.filter.AutoMeasureHeightGridView

class LineGridView : AutoMeasureHeightGridView {
    private var lineColor: Int = Color.parseColor("#CCCCCC")
    private var lineWidth: Float = 2f

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(attrs)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            // Reads styleable index 0 as a color and index 1 as a dimension; the array is recycled
            // once both are read.
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LineGridView)
            lineColor = typedArray.getColor(0, lineColor)
            lineWidth = typedArray.getDimension(1, 2f)
            typedArray.recycle()
        }
    }

    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        // With no children there is nothing to divide, so only the children's own drawing happens.
        val columnWidth = (getChildAt(0) ?: return).width// 每一列的宽度
        val width = width// 控件宽度
        // E.g. a width of 300 and a cell width of 100 give 3 columns. With 7 cells, cells 2 and 5
        // end their rows and get only a bottom line, cell 6 sits in the unfilled last row and gets
        // only a right line, and the rest get both.
        val numColumns = width / columnWidth// 列数
        val paint = Paint()
        paint.style = Paint.Style.STROKE
        paint.color = lineColor
        for (i in 0..childCount - 1) {
            val cellView = getChildAt(i)
            if ((i + 1) % numColumns == 0) {// 每行最右边的格子, 只画底部
                canvas?.drawLine(cellView.left.toFloat(), cellView.bottom.toFloat(), cellView.right.toFloat(), cellView.bottom.toFloat(), paint)
            } else if (i + 1 > childCount - (childCount % numColumns)) {// 最后一行(未排满)的格子, 只画右边
                canvas?.drawLine(cellView.right.toFloat(), cellView.top.toFloat(), cellView.right.toFloat(), cellView.bottom.toFloat(), paint)
            } else { // 否则画底部和右边
                canvas?.drawLine(cellView.right.toFloat(), cellView.top.toFloat(), cellView.right.toFloat(), cellView.bottom.toFloat(), paint)
                canvas?.drawLine(cellView.left.toFloat(), cellView.bottom.toFloat(), cellView.right.toFloat(), cellView.bottom.toFloat(), paint)
            }
        }
    }
}
