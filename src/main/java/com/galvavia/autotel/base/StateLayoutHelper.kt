/*
 * Wraps an Activity and one of its views to drive two kinds of feedback: an optional StateLayout
 * that switches among loading, content, error and empty screens, and the MNDialog progress and
 * status popups. The StateLayout is resolved once at construction; when none is found, every state
 * method quietly does nothing. Dialog methods run only while the Activity is not finishing (or
 * destroyed, on API 17+). Two progress dialogs are kept apart: a static spinner from
 * MProgressDialog, and an instance progress bar kept in loadingDialog. showSuccess and showError
 * close both before showing their status popup.
 */
package com.galvavia.autotel.base

import android.app.Activity
import android.os.Build
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import com.galvavia.autotel.R
import com.lufficc.stateLayout.StateLayout
import com.maning.mndialoglibrary.MProgressBarDialog
import com.maning.mndialoglibrary.MProgressDialog
import com.maning.mndialoglibrary.MStatusDialog

/**
 * 对话框及状态布局辅助类
 */
class StateLayoutHelper(private val context: Activity, view: View) {

    /**
     * Looks up the view by the state_layout id first; if that is missing or not a StateLayout, it
     * falls back to a depth-first search of the whole tree, and ends up null if neither finds one.
     */
    private val stateLayout: StateLayout? = run {
        var stateLayout: StateLayout? = view.findViewById<View>(R.id.state_layout) as? StateLayout
        if (stateLayout == null) {
            stateLayout = findStateLayout(view)
        }
        stateLayout
    }

    /**
     * Built lazily by createLoadingDialogIfNeeded and shared by every progress call, so repeated
     * updates reuse one dialog; set back to null whenever it is dismissed so the next update
     * builds a fresh one.
     */
    private var loadingDialog: MProgressBarDialog? = null

    fun getActivity(): Activity {
        return context
    }

    fun setEmptyClick(action: ((View) -> Unit)?) {
        stateLayout?.setEmptyAction(action)
    }

    fun setEmptyListener(listener: View.OnClickListener?) {
        stateLayout?.setEmptyAction(listener)
    }

    fun setErrorClick(action: ((View) -> Unit)?) {
        stateLayout?.setErrorAction(action)
    }

    /**
     * Shows the static MProgressDialog spinner rather than loadingDialog, so it is closed by
     * dismissWaitDialog, showSuccess or showError, not by dismissLoading.
     */
    fun showLoading(message: String?) = runIfAlive {
        MProgressDialog.showProgress(context, message)
    }

    private fun createLoadingDialogIfNeeded(): MProgressBarDialog {
        if (loadingDialog == null) {
            loadingDialog = MProgressBarDialog.Builder(context)
                    .setStyle(1)
                    .build()
        }
        return loadingDialog!!
    }

    /**
     * Closes only the progress-bar dialog; a spinner from showLoading stays open.
     */
    fun dismissLoading() = runIfAlive {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * Closes both kinds of progress dialog first, so a success popup never sits on top of a
     * running spinner or progress bar.
     */
    fun showSuccess(message: String?) = runIfAlive {
        MProgressDialog.dismissProgress()
        loadingDialog?.dismiss()
        loadingDialog = null
        // 显示操作成功弹出框
        MStatusDialog(context)
                .show(message, ContextCompat.getDrawable(context, R.mipmap.mn_icon_dialog_ok))
    }


    fun setProgressMessage(message: String?) = runIfAlive {
        createLoadingDialogIfNeeded().showProgress(0, message)
    }

    fun showError(message: String?) = runIfAlive {
        MProgressDialog.dismissProgress()
        loadingDialog?.dismiss()
        loadingDialog = null
        // 显示操作失败弹出框
        MStatusDialog(context)
                .show(message, ContextCompat.getDrawable(context, R.drawable.ic_vector_error_info))
    }

    fun setProgress(progress: Float) = runIfAlive {
        // Takes a fraction and truncates it to a whole percent, e.g. 0.456 becomes 45 and is shown
        // with the label "45%".
        val i = (progress * 100).toInt()
        createLoadingDialogIfNeeded().showProgress(i, "$i%")
    }

    fun setProgressWithMessage(progress: Float, message: String?) = runIfAlive {
        val i = (progress * 100).toInt()
        createLoadingDialogIfNeeded().showProgress(i, message)
    }

    fun dismissWaitDialog() = runIfAlive {
        MProgressDialog.dismissProgress()
    }

    fun showLoadingState() {
        stateLayout?.showProgressView()
    }

    fun showContentState() {
        stateLayout?.showContentView()
    }

    fun showErrorState(message: String?) {
        stateLayout?.showErrorView(message)
    }

    fun showEmptyState(message: String?) {
        stateLayout?.showEmptyView(message)
    }

    fun setEmptyImage(resId: Int) {
        stateLayout?.emptyImageView?.setImageResource(resId)
    }

    fun setErrorImage(resId: Int) {
        stateLayout?.errorImageView?.setImageResource(resId)
    }

    /**
     * isDestroyed exists only from API 17, so older devices check isFinishing alone.
     */
    private fun runIfAlive(block: () -> Unit) {
        if (Build.VERSION.SDK_INT >= 17) {
            if (!context.isFinishing && !context.isDestroyed) {
                block()
            }
        } else {
            if (!context.isFinishing) {
                block()
            }
        }
    }

    /**
     * Pre-order depth-first search that counts the given view itself and returns the first
     * StateLayout found among children, in child index order.
     */
    private fun findStateLayout(view: View): StateLayout? {
        return when (view) {
            is StateLayout -> view
            is ViewGroup -> {
                for (i in 0 until view.childCount) {
                    findStateLayout(view.getChildAt(i))?.let { return it }
                }
                null
            }
            else -> null
        }
    }

}
