package com.galvavia.widget

import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPropertyAnimatorCompat
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.View

/**
 * An item animator whose subclass only says how a row comes in and goes out: onPreAnimateAdd puts
 * an added row in its starting state, onAnimateAdd and onAnimateRemove return the animation (or
 * null for none). Rows are left at full alpha and no translation when their animation ends. Moves
 * are the subclass's own; changes are not animated.
 */
abstract class BaseItemAnimator : SimpleItemAnimator() {
    /**
     * Pending lists hold holders queued by animateAdd and animateRemove until runPendingAnimations
     * starts them. Running lists hold holders whose animation has started. isRunning is true while
     * any of the four lists has an entry.
     */
    private val pendingAdds = ArrayList<RecyclerView.ViewHolder>()
    private val pendingRemoves = ArrayList<RecyclerView.ViewHolder>()
    private val runningAdds = ArrayList<RecyclerView.ViewHolder>()
    private val runningRemoves = ArrayList<RecyclerView.ViewHolder>()

    abstract fun onPreAnimateAdd(holder: RecyclerView.ViewHolder)

    abstract fun onAnimateAdd(holder: RecyclerView.ViewHolder): ViewPropertyAnimatorCompat?

    abstract fun onAnimateRemove(holder: RecyclerView.ViewHolder): ViewPropertyAnimatorCompat?

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        // The old animation must end before onPreAnimateAdd, because ending it resets the view to
        // full alpha and no translation, which would wipe out the starting state.
        endAnimation(holder)
        onPreAnimateAdd(holder)
        pendingAdds.add(holder)
        return true
    }

    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        endAnimation(holder)
        pendingRemoves.add(holder)
        return true
    }

    override fun animateChange(oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder?,
                               fromLeft: Int, fromTop: Int, toLeft: Int, toTop: Int): Boolean {
        // Changes are reported finished at once, and false tells RecyclerView that
        // runPendingAnimations is not needed for them.
        dispatchChangeFinished(oldHolder, true)
        // A holder that stands for both the old and the new item is reported only once.
        if (newHolder != null && newHolder !== oldHolder) {
            dispatchChangeFinished(newHolder, false)
        }
        return false
    }

    override fun runPendingAnimations() {
        // Removes and adds all start together; neither waits for the other to end.
        for (holder in pendingRemoves) {
            start(holder, onAnimateRemove(holder), removeDuration, runningRemoves, false)
        }
        pendingRemoves.clear()
        for (holder in pendingAdds) {
            start(holder, onAnimateAdd(holder), addDuration, runningAdds, true)
        }
        pendingAdds.clear()
    }

    private fun start(holder: RecyclerView.ViewHolder, animator: ViewPropertyAnimatorCompat?, duration: Long,
                      running: ArrayList<RecyclerView.ViewHolder>, add: Boolean) {
        // With no animation, the row is reset and finished at once, without a starting callback.
        if (animator == null) {
            finish(holder, add)
            return
        }
        running.add(holder)
        animator.setDuration(duration).setListener(object : ViewPropertyAnimatorListenerAdapter() {
            override fun onAnimationStart(view: View) {
                if (add) dispatchAddStarting(holder) else dispatchRemoveStarting(holder)
            }

            override fun onAnimationEnd(view: View) {
                // The listener is cleared first so later animations of the same view do not call
                // back for this holder.
                animator.setListener(null)
                // The holder leaves the running list before the finished check, or isRunning would
                // still report it.
                running.remove(holder)
                finish(holder, add)
                dispatchFinishedWhenDone()
            }
        }).start()
    }

    private fun finish(holder: RecyclerView.ViewHolder, add: Boolean) {
        resetView(holder.itemView)
        if (add) dispatchAddFinished(holder) else dispatchRemoveFinished(holder)
    }

    private fun resetView(view: View) {
        view.alpha = 1f
        view.translationX = 0f
        view.translationY = 0f
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {
        // Ending a running animation calls its end listener, which finishes the row.
        ViewCompat.animate(item.itemView).cancel()
        if (pendingAdds.remove(item)) finish(item, true)
        if (pendingRemoves.remove(item)) finish(item, false)
        dispatchFinishedWhenDone()
    }

    override fun endAnimations() {
        // This iterates over a copy, because cancelling calls onAnimationEnd, which removes
        // holders from the running lists.
        for (holder in ArrayList(runningAdds + runningRemoves)) {
            ViewCompat.animate(holder.itemView).cancel()
        }
        for (holder in pendingAdds) finish(holder, true)
        for (holder in pendingRemoves) finish(holder, false)
        pendingAdds.clear()
        pendingRemoves.clear()
        dispatchAnimationsFinished()
    }

    override fun isRunning(): Boolean =
            pendingAdds.isNotEmpty() || pendingRemoves.isNotEmpty() || runningAdds.isNotEmpty() || runningRemoves.isNotEmpty()

    private fun dispatchFinishedWhenDone() {
        if (!isRunning()) dispatchAnimationsFinished()
    }
}
