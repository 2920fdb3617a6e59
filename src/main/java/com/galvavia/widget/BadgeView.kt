package com.galvavia.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A round badge, a filled circle in the badge colour as large as the view allows.
 */
class BadgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }

    fun setBadgeColor(color: Int) {
        paint.color = color
        // Padding is ignored: the circle is centred in the whole view, and its diameter is the
        // shorter side, so 40x30 gives radius 15.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = Math.min(width, height) / 2f
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
    }
}
