package com.galvavia.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An ImageView that shows its image cut to the largest circle that fits the view.
 */
class CircleImageView : ImageView {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var frame: Bitmap? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /** The image is drawn as ImageView draws it (scale type and all) into a bitmap, then painted through a circle. */
    override fun onDraw(canvas: Canvas) {
        if (drawable == null || width == 0 || height == 0) return
        // The offscreen bitmap is reused while the view keeps its size, and replaced when the size
        // changes.
        val bitmap = frame?.takeIf { it.width == width && it.height == height }
                ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { frame = it }
        // The bitmap is cleared on every draw so a transparent or smaller image leaves no earlier
        // pixels behind.
        bitmap.eraseColor(0)
        super.onDraw(Canvas(bitmap))
        paint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        // The circle sits in the padded content area. For example, 100x80 with 10 padding on each
        // side gives radius 30 at (50, 40).
        canvas.drawCircle(paddingLeft + contentWidth / 2f, paddingTop + contentHeight / 2f,
                Math.min(contentWidth, contentHeight) / 2f, paint)
    }
}
