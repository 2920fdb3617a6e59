/*
 * Provides an account-entry auto-complete field that draws its own clear icon inside a right
 * padding it reserves. Focus and text changes flip isShowingClear and start either a slide-in
 * animator or a shrink animator. onDraw reads the running animator's value each frame and
 * invalidates until the animation ends. A tap inside the icon's horizontal band clears the text.
 * Any other tap filters the current text and opens the dropdown 200 ms later.
 */
package com.galvavia.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.AppCompatAutoCompleteTextView
import android.util.AttributeSet
import android.view.MotionEvent
import com.galvavia.autotel.R

class AccountAutoCompleteTextView : AppCompatAutoCompleteTextView {

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?) : super(context)

    /**
     * Pixel sizes are computed lazily because they need the view's resources.
     */
    private val mInterval by lazy { dpToPx(5f)  }
    private val mWidthClear by lazy { dpToPx(23f) }
    /**
     * At density 2 this is 10 + 46 + 10 = 66 px.
     */
    private val mPaddingRight by lazy { mInterval + mWidthClear + mInterval }

    /**
     * The icon is tinted with the hint colour current at first use, so later hint colour changes
     * do not reach it.
     */
    private val mBitmapClear by lazy { loadTintedBitmap(R.drawable.ic_close_white_24dp, context) }

    /**
     * The icon's right edge is pushed out by this offset, falling from 56 px to 0 at density 2, so
     * it slides in from beyond the view's edge.
     */
    private val mAnimatorVisible by lazy { ValueAnimator.ofInt(mWidthClear + mInterval, 0).setDuration(200) }
    /**
     * Scale factor of the icon while it is being hidden.
     */
    private val mAnimatorGone by lazy { ValueAnimator.ofFloat(1f, 0f).setDuration(200) }

    private val drawFilter by lazy { PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG) }

    /**
     * Added to the right padding and subtracted from the icon position, so the two stay aligned.
     */
    private var extraPadding = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Re-applied on every measure, which overrides any right padding set in the layout.
        setPadding(paddingLeft, paddingTop, mPaddingRight + extraPadding, paddingBottom)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas?.let {

            canvas.drawFilter = drawFilter

            // While the animator runs, invalidate requests the next frame. Afterwards the icon is
            // drawn at rest only if it is meant to be shown.
            if (mAnimatorVisible.isRunning) {
                drawClearButton(mAnimatorVisible.animatedValue as Int, canvas)
                invalidate()
            } else {
                if (isShowingClear) {
                    drawClearButton(0, canvas)
                }
            }

            // Drawn regardless of the flag, which is already false by the time hiding starts.
            if (mAnimatorGone.isRunning) {
                drawClearAnimation(mAnimatorGone.animatedValue as Float, canvas)
                invalidate()
            }
        }
    }

    private fun drawClearButton( offset: Int, canvas: Canvas) {
        // Adding scrollX keeps the icon fixed while the text scrolls horizontally.
        val right = width + scrollX - mInterval - extraPadding + offset
        val left = right - mWidthClear
        // Centres the icon vertically.
        val top = (height - mWidthClear) / 2
        val bottom = top + mWidthClear
        val rectF = Rect(left, top, right, bottom)

        canvas.drawBitmap(mBitmapClear, null, rectF, null)
    }

    // Shrinks the clear icon towards its centre while the hide animation runs
    private fun drawClearAnimation(f: Float, canvas: Canvas) {
        // With f = 0.5 and a 46 px icon, the right edge moves in by 11.5 and the left edge by
        // 34.5, giving a 23 px icon on the same centre.
        val right = width + scrollX - mInterval - extraPadding.toFloat() - mWidthClear * (1f - f) / 2f
        val left: Int = ((width + scrollX - mInterval - extraPadding) - mWidthClear * (f + (1f - f) / 2f)).toInt()
        val top = ((height - mWidthClear * f) / 2).toInt()
        val bottom = top + mWidthClear * f
        val rectF = Rect(left, top, right.toInt(), bottom.toInt())

        canvas.drawBitmap(mBitmapClear, null, rectF, null)
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)

        // Gaining focus with text shows the icon and returns early. Losing focus, or gaining it
        // with no text, hides it.
        if (gainFocus) {
            val text = text
            if (text != null && text.isNotEmpty()) {
                if (isShowingClear.not()) {
                    isShowingClear = true
                    showClear()
                }
                return
            }
        }

        if (isShowingClear) {
            isShowingClear = false
            hideClear()
        }
    }

    private var isShowingClear = false

    /**
     * end() jumps any running animator to its final value, so only one of the two ever animates.
     */
    private fun showClear() {
        cancelAnimations()
        mAnimatorVisible.start()
        invalidate()
    }

    private fun hideClear() {
        cancelAnimations()
        mAnimatorGone.start()
        invalidate()
    }

    private fun cancelAnimations() {
        mAnimatorGone.end()
        mAnimatorVisible.end()
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Uses the same rule as onFocusChanged: shown only while focused and non-empty.
        if (hasFocus() && text != null && text.isNotEmpty()) {
            if (isShowingClear.not()) {
                isShowingClear = true
                showClear()
            }
        } else {
            if (isShowingClear) {
                isShowingClear = false
                hideClear()
            }
        }
    }

    fun dpToPx(f: Float): Int {
        val px = resources.displayMetrics.density * f
        // Adding 0.5 rounds to the nearest pixel, so 5 dp at density 1.5 becomes 8.
        return (px + .5f).toInt()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            if (it.action == MotionEvent.ACTION_UP) {
                // Only x is tested, so a tap at any height within the band counts.
                val clearLeft = width - mInterval - extraPadding - mWidthClear
                val clearRight = width - mInterval - extraPadding
                if (isShowingClear && clearLeft < it.x && it.x < clearRight) {
                    // setText("") calls onTextChanged with empty text, which hides the icon.
                    error = null
                    setText("")
                } else {
                    // super.onTouchEvent still handles the event in both branches.
                    postDelayed({
                        performFiltering2()
                        showDropDown()
                    }, 200)
                }
            }
        }

        return super.onTouchEvent(event)
    }

    companion object

    private fun loadTintedBitmap(id: Int, context: Context): Bitmap {
        // Throws if the resource cannot be loaded.
        val vectorDrawable = ContextCompat.getDrawable(context, id)!!
        val wrapDrawable = DrawableCompat.wrap(vectorDrawable)
        DrawableCompat.setTint(wrapDrawable, currentHintTextColor)
        return drawableToBitmap(wrapDrawable)
    }

    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        val intrinsicWidth = drawable.intrinsicWidth
        val intrinsicHeight = drawable.intrinsicHeight
        // createBitmap needs a positive intrinsic size. The alpha config is used unless the
        // drawable is opaque.
        val bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        drawable.draw(canvas)
        return bitmap
    }

    private fun performFiltering2() {
        // Does nothing when the adapter supplies no filter. Otherwise it filters on the full
        // current text with key code 0.
        filter?.let {
            performFiltering(text, 0)
        }
    }
}
