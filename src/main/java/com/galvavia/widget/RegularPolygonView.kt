/*
 * Draws a regular polygon with its vertices on a circle, in a view measured at a fixed 80 by 80
 * pixels. Each constructor calls readAttributes, which loads the side count, colors, stroke width
 * and style from XML when they are given. It then calls initPaint to create the path and paint and
 * set the size. onMeasure reports that size whatever the parent asks. onDraw builds the vertices
 * around the center with cosDeg and sinDeg and draws a fill, a stroke or both, depending on
 * drawStyle.
 */
package com.galvavia.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.galvavia.autotel.R

/**
 * 正多边形(规则多边形)
 * 五边形、六边形、七边形、八边形等(类似圆形), 少于五条边时不绘制
 */
class RegularPolygonView : View {
    /**边数*/
    private var sides: Int = 6
    /**画笔*/
    private lateinit var paint: Paint
    /**填充色*/
    private var fillColor: Int = Color.BLUE
    /**边框色*/
    private var strokeColor: Int = Color.BLUE
    /**边框线条的宽度*/
    private var strokeWidth: Float = 3f
    /**绘图样式 (填充、空心或填充+空心)*/
    private var drawStyle: Int = 0

    /**路径*/
    private lateinit var path: Path
    /**控件的宽、高*/
    private var width = 0
    private var height = 0

    /**
     * Calling readAttributes without attributes still runs initPaint, so the lateinit path and
     * paint exist before onDraw; sides stays 6.
     */
    constructor(context: Context) : super(context) {
        readAttributes(null)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        readAttributes(attrs)
    }

    /**
     * 初始化属性值
     */
    private fun readAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RegularPolygonView)
            // When XML attributes are given, a missing side count becomes 8, not the field's 6.
            sides = typedArray.getInt(0, 8)
            val primaryColor = ContextCompat.getColor(context, R.color.colorPrimary)
            fillColor = typedArray.getColor(1, primaryColor)
            drawStyle = typedArray.getInt(4, 0)
            strokeColor = typedArray.getColor(2, primaryColor)
            strokeWidth = typedArray.getDimension(3, 3f)
            typedArray.recycle()
        }
        initPaint()
    }

    /**初始化*/
    private fun initPaint() {
        width = 80
        height = 80
        path = Path()
        paint = Paint()
        paint.isAntiAlias = true// 抗锯齿
        paint.color = fillColor// 画笔颜色 (默认蓝色)
        paint.style = Paint.Style.FILL
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(width, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The radius is half the width, 40 px for the 80 px box, and drawPolygon moves the canvas
        // origin to that center at (40, 40).
        drawPolygon(canvas, sides, (width / 2).toFloat())
    }

    /*绘制N边形 */
    private fun drawPolygon(canvas: Canvas, sides: Int, radius: Float) {
        //移动位置，将画布坐标原点移动到中心位置
        canvas.translate(radius, radius)
        if (sides < 5) {
            return
        }
        // E.g. 6 sides and a radius of 40 give vertices at 0, 60, and so on up to 300 degrees:
        // (40, 0), (20, 34.6), (-20, 34.6), (-40, 0), (-20, -34.6), (20, -34.6). Screen y grows
        // downward, so the points run clockwise.
        for (i in 0..sides - 1) {
            if (i == 0) {// 移动到第一个点
                // The angle step is computed in floating point, so every edge has the same length.
                // The first vertex is at 0 degrees, which is
                // (radius, 0).
                path.moveTo(cosDeg(360.0 / sides * i) * radius, sinDeg(360.0 / sides * i) * radius)
            } else {// 绘制其余点
                path.lineTo(cosDeg(360.0 / sides * i) * radius, sinDeg(360.0 / sides * i) * radius)
            }
        }
        // 最后回到起点
        path.close()

        // (大于等于 0) 0：填充(默认)    1：空心     2：填充+空心
        if (drawStyle == 0 || drawStyle == 2) {
            paint.color = fillColor
            paint.style = Paint.Style.FILL
            canvas.drawPath(path, paint)
        }
        // Style 2 runs both branches with the fill first, so the stroke is painted over the filled
        // edge; values other than 0, 1 and 2 draw nothing.
        if (drawStyle == 1 || drawStyle == 2) {
            paint.strokeWidth = strokeWidth
            paint.color = strokeColor
            paint.style = Paint.Style.STROKE
            canvas.drawPath(path, paint)
        }

    }

    /**
     * 根据角度计算正弦值(无四舍五入)
     */
    private fun sinDeg(Deg: Double): Float {
        // Degrees become radians by multiplying by pi/180; e.g. 90 gives pi/2 and a sine of 1.
        return Math.sin(Deg * Math.PI / 180.0).toFloat()
    }

    /**
     * 根据角度计算余弦值(无四舍五入)
     */
    private fun cosDeg(Deg: Double): Float {
        return Math.cos(Deg * Math.PI / 180.0).toFloat()
    }
}
