/*
 * Shows the pull-to-refresh header of a list as a RefreshTrigger: the list's callbacks decide
 * which of the arrow, progress bar and success icon is visible and what the status text says.
 * onStart stores the distance that separates the pull text from the release text, and onMove
 * compares each new distance with it. onMove, onComplete and onReset share the flipped flag, so
 * the arrow rotation runs only when the threshold is crossed. onStart has to come before onMove;
 * until then the threshold is 0 and any positive distance shows the release text.
 */
package com.galvavia.widget

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.aspsine.irecyclerview.RefreshTrigger
import com.galvavia.autotel.R
import com.galvavia.support.TimeUtils

class ClassicRefreshHeader(context: Context) : RelativeLayout(context), RefreshTrigger {
    init {
        // Runs before the property initializers below because Kotlin applies them in written
        // order; without the inflated layout the findViewById casts would fail.
        inflate(context, R.layout.layout_irecyclerview_classic_refresh_header_view, this)
    }

    /**状态标题文本*/
    private val statusText: TextView = findViewById(R.id.tvRefresh) as TextView
    /**状态箭头图标*/
    private val arrowView: ImageView = findViewById(R.id.ivArrow) as ImageView
    /**状态成功图标*/
    private val successView: ImageView = findViewById(R.id.ivSuccess) as ImageView
    /**状态进度动画效果*/
    private val progressBar: ProgressBar = findViewById(R.id.progressbar) as ProgressBar
    /**向上的动画效果*/
    private val rotateUpAnim: Animation = AnimationUtils.loadAnimation(context, R.anim.rotate_up)
    /**向下的动画效果*/
    private val rotateDownAnim: Animation = AnimationUtils.loadAnimation(context, R.anim.rotate_down)
    /**上下翻转状态标识*/
    private var flipped = false
    /**下拉刷新的偏移值*/
    private var refreshOffset: Int = 0
    /**下拉刷新(没达到偏移值的文本)*/
    private var pullText: CharSequence = "继续下拉以刷新"
    /**释放立即刷新(达到偏移值的文本)*/
    private var releaseText: CharSequence = "松开立即刷新"

    /**
     * 开始下拉时记录刷新的偏移值
     *
     * @param distance  刷新的偏移值
     */
    override fun onStart(isPulling: Boolean, distance: Int, limit: Int) {
        // Stored as the threshold for onMove; e.g. 120 here means a move to 130 shows the release
        // text and a move to 100 shows the pull text.
        this.refreshOffset = distance
        progressBar.isIndeterminate = false
    }

    /**
     * 根据下拉距离切换箭头方向和提示文本
     *
     * @param isPulling 为 true 时不更新
     * @param distance  下拉的距离
     */
    override fun onMove(isPulling: Boolean, isComplete: Boolean, distance: Int) {
        if (!isPulling) {
            arrowView.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
            successView.visibility = View.GONE
            if (distance > refreshOffset) {//下拉距离超过偏移值就显示松开刷新并向上翻转箭头
                statusText.text = releaseText
                // The flag keeps the up rotation from restarting on every move event past the
                // threshold, so it runs once per crossing.
                if (!flipped) {
                    arrowView.clearAnimation()
                    arrowView.startAnimation(rotateUpAnim)
                    flipped = true
                }
            } else {
                if (flipped) {
                    arrowView.clearAnimation()
                    arrowView.startAnimation(rotateDownAnim)
                    flipped = false
                }
                statusText.text = pullText
            }
        }
    }

    /**
     * 设置给定距离但未完成的刷新文本值
     */
    fun setPreText(text: CharSequence) {
        this.pullText = text
    }

    /**
     * 设置达到偏移值后(松开即刷新)的文本值
     */
    fun setReleaseText(text: CharSequence) {
        this.releaseText = text
    }

    override fun onRefresh() {
        successView.visibility = View.GONE
        arrowView.clearAnimation()
        arrowView.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        statusText.text = "正在刷新"
    }

    override fun onRelease() {

    }

    override fun onComplete() {
        // Cleared together with clearAnimation below, so the flag matches the arrow, which is now
        // drawn without rotation, for the next pull.
        flipped = false
        successView.visibility = View.VISIBLE
        arrowView.clearAnimation()
        arrowView.visibility = View.GONE
        progressBar.visibility = View.GONE
        statusText.text = TimeUtils.formatTimestamp(System.currentTimeMillis(), "yyyy年MM月dd日 hh:mm:ss")
    }

    override fun onReset() {
        flipped = false
        successView.visibility = View.GONE
        arrowView.clearAnimation()
        arrowView.visibility = View.GONE
        progressBar.visibility = View.GONE
    }
}
