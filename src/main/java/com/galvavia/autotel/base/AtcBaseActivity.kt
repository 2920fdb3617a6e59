/*
 * Base activity that hooks each subclass screen into shared app plumbing: onCreate records it in a
 * process-wide stack, registers it with the EventBus and turns on swipe-back, and onDestroy undoes
 * each of these steps. Every setContentView call rebuilds the state-layout helper and looks up a
 * NavigationBar. Most other methods pass work to those two objects through null-safe calls, so
 * they do nothing until a content view has been set. Titles, the wave animation lifecycle and the
 * back button are passed to the navigation bar, while dialogs, keyboard handling and coloured
 * TSnackbar messages are built here.
 */
package com.galvavia.autotel.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.androidadvance.topsnackbar.TSnackbar
import com.galvavia.autotel.R
import com.galvavia.autotel.typeface.IconFont
import com.galvavia.widget.NavigationBar
import com.jude.swipbackhelper.SwipeBackHelper
import com.zzwx.log.Logger

import java.util.Stack

import org.simple.eventbus.EventBus

/**
 * Suppresses the lint check for an activity missing from the manifest; this class is only used as
 * a superclass.
 */
@SuppressLint("Registered")
/**
 * 一些常用的 Activity 方法集合
 */
open class AtcBaseActivity : AppCompatActivity() {

    /**
     * Set to this activity in onCreate; the styled snack helpers read colours through it, so they
     * must not run before onCreate.
     */
    protected lateinit var mContext: Activity
    /**
     * @return 全局 Handler 类
     */
    open val mainHandler: Handler
        get() = handler

    /**
     * Resolved on first access only, because resources are not ready when the field initializers
     * run.
     */
    protected val primaryColor: String by lazy {
        getColorHex(R.color.colorPrimary)
    }

    /**
     * @param resId 颜色资源的 id
     * @return 颜色值
     */
    fun getResColor(resId: Int): Int {
        // ContextCompat resolves the colour against this activity's theme and returns a packed
        // ARGB int.
        return ContextCompat.getColor(this, resId)
    }

    /**
     * @param resId 颜色资源的 id
     * @return 以#开头的十六进制字符串
     */
    fun getColorHex(resId: Int): String {
        // The first two hex digits of the ARGB value (the alpha) are dropped; for example
        // 0xFF3F51B5 becomes "ff3f51b5", which turns into "#3f51b5".
        return "#" + Integer.toHexString(getResColor(resId)).substring(2)
    }

    /**
     * Both helpers stay null until a setContentView overload calls initView, so every call made
     * through them before that is skipped.
     */
    private var hud: StateLayoutHelper? = null
    private var navBar: NavigationBar? = null

    override fun setTitle(titleId: Int) {
        // The framework title is still set, but initView hides the toolbar's own title, so only
        // the nav bar shows it.
        super.setTitle(titleId)
        navBar?.setTitle(titleId)
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        navBar?.setTitle(title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        // The companion stack is shared by every instance and holds the live activities; onDestroy
        // removes this entry again.
        activityStack.push(this)
        // SwipeBackHelper.onCreate must come before getCurrentPage, because the page being
        // configured is created by that call.
        SwipeBackHelper.onCreate(this)
        SwipeBackHelper.getCurrentPage(this)
                .setSwipeBackEnable(true)
                .setSwipeRelateEnable(true)
                .setSwipeEdgePercent(0.2f)
                .setSwipeRelateOffset(300)
        // Registration here is paired with unregister in onDestroy, so the bus holds no reference
        // after destruction.
        EventBus.getDefault().register(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        SwipeBackHelper.onPostCreate(this)
    }

    override fun onDestroy() {
        // Cleanup runs before super.onDestroy, while the views and helpers are still attached.
        activityStack.remove(this)
        EventBus.getDefault().unregister(this)
        SwipeBackHelper.onDestroy(this)
        // Clears both the loading state and any wait dialog so neither outlives the activity's
        // window.
        dismissAllHud()
        super.onDestroy()
    }

    /**
     * 设置滑动关闭当前页面的边缘大小
     *
     * @param edgeSize
     */
    protected fun setSwipeBackEdgeSize(edgeSize: Float) {
        SwipeBackHelper.getCurrentPage(this).setSwipeEdgePercent(edgeSize)
    }

    /**
     * 设置滑动返回是否启用
     *
     * @param isEnabled
     */
    protected fun setSwipeBackEnabled(isEnabled: Boolean) {
        SwipeBackHelper.getCurrentPage(this)
                .setSwipeBackEnable(isEnabled)
                .setSwipeRelateEnable(isEnabled)
    }

    protected val navigationBar: NavigationBar?
        get() = navBar

    /**
     * 初始化导航栏及提示框
     */
    private fun initView() {
        // Runs after every setContentView, so the helpers always match the newest layout.
        val contentView = this@AtcBaseActivity.findViewById<View>(android.R.id.content)
        hud = StateLayoutHelper(mContext, contentView)
        // A view with the id nav_bar wins; otherwise the first NavigationBar found by a
        // depth-first search of the content tree is used.
        navBar = findViewById<NavigationBar>(R.id.nav_bar) ?: findNavigationBar(contentView)
        // If no nav bar is found, null is passed and the activity ends up with no support action
        // bar.
        setSupportActionBar(navBar?.mToolbar)
        navBar?.setNavigationClickListener {
            handleNavigationClick()
        }
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    /**
     * Depth-first search that returns the first NavigationBar in child order; a child subtree
     * without one leads to the next sibling.
     */
    private fun findNavigationBar(contentView: View): NavigationBar? {
        if (contentView is NavigationBar) return contentView
        if (contentView is ViewGroup) {
            for (i in 0 until contentView.childCount) {
                val childView = contentView.getChildAt(i)
                // The elvis with continue returns as soon as a subtree yields a bar and moves on
                // to the next child otherwise.
                return findNavigationBar(childView) ?: continue
            }
        }
        return null
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        initView()
    }

    override fun setContentView(view: View) {
        super.setContentView(view)
        initView()
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        super.setContentView(view, params)
        initView()
    }

    override fun onStart() {
        super.onStart()
        // The nav bar's wave animation follows the activity lifecycle: started in onStart, resumed
        // in onResume, paused in onPause.
        navBar?.startWaveAnimation()
    }

    override fun onResume() {
        super.onResume()
        navBar?.resumeWaveAnimation()
    }

    override fun onPause() {
        super.onPause()
        navBar?.pauseWaveAnimation()
    }

    /**
     * 将导航栏右侧设置为图标样式(iconfont)
     *
     * @param icon
     */
    fun setPrimaryActionIcon(icon: IconFont) {
        navBar?.setPrimaryActionIcon(icon)
    }

    /**
     * 设置导航栏右侧文字动作
     *
     * @param text
     */
    fun setPrimaryActionText(text: CharSequence) {
        navBar?.setPrimaryActionText(text)
    }

    /**
     * 设置导航栏右侧文字动作
     *
     * @param text
     * @param textSize
     */
    fun setPrimaryActionTextWithSize(text: CharSequence
                                     , textSize: Float) {
        // Text is set before size so the size applies to the new label.
        navBar?.setPrimaryActionText(text)
        navBar?.setPrimaryActionTextSize(textSize)
    }

    /**
     * 设置导航栏右侧动作
     *
     * @param listener
     */
    fun setPrimaryActionClickListener(listener: ((View) -> Unit)?) {
        navBar?.setOnPrimaryActionClickListener(listener)
    }

    /**
     * 设置导航栏显示状态
     *
     * @param visible
     */
    fun setNavBarVisible(visible: Boolean) {
        navBar?.setNavigationBarVisible(visible)
    }

    /**
     * 设置数据加载错误时点击事件
     *
     * @param listener
     */
    fun setHudClickListener(listener: ((View) -> Unit)?) {
        // Applies to the empty state's click; setRetryAction below sets the error state's click.
        hud?.setEmptyClick(listener)
    }

    /**
     * 设置点击事件
     *
     * @param listener
     */
    fun setRetryAction(listener: ((View) -> Unit)?) {
        hud?.setErrorClick(listener)
    }

    /**
     * 判断点击的地方是否在EditText外
     *
     * @param v
     * @param ev
     */
    protected fun isTouchOutsideEditText(v: View?, ev: MotionEvent): Boolean {
        // Only an EditText counts; any other view, or null, is reported as not outside, so the
        // keyboard stays as it is.
        if (v != null && (v is EditText)) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            // Bounds are exclusive and taken in window coordinates, matching MotionEvent x/y for a
            // full-window activity; a touch exactly on the edge counts as outside.
            return !(ev.x > left && ev.x < right && ev.y > top && ev.y < bottom)
        }
        return false
    }

    /**
     * Meant to be called from dispatchTouchEvent; the keyboard is hidden only on ACTION_DOWN, with
     * a focused view, outside that EditText.
     */
    protected fun dismissKeyboardOnTouch(ev: MotionEvent?): Boolean {
        val v: View? = currentFocus
        return if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN && v != null
                && isTouchOutsideEditText(v, ev))
            // The return value is whatever hideSoftInputFromWindow reports, or false if there is
            // no token.
            hideKeyboard(v.getWindowToken())
        else
            false
    }

    /**
     * 切换键盘开关状态
     *
     * @param show
     */
    protected fun toggleKeyboard(show: Boolean) {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
        if (show) {
            if (currentFocus == null) {
                // With no focused view there is no target for showSoftInput, so the keyboard is
                // forced open for the window.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                inputMethodManager.showSoftInput(currentFocus, 0);
            }
        } else {
            // Hiding needs the focused view's window token; without focus nothing happens.
            currentFocus?.let { inputMethodManager.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS) }
        }
    }

    /**
     * 隐藏键盘
     *
     * @param token
     */
    protected fun hideKeyboard(token: IBinder?): Boolean {
        if (token == null) return false
        // The safe cast with the elvis makes a missing input service return false instead of
        // throwing.
        return (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS) ?: false
    }

    /**
     * 显示弹提示框
     *
     * @param title
     * @param message
     */
    protected fun showAlertDialog(title: CharSequence, message: CharSequence) {
        AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("好吧!", null)
                .create()
                .show()
    }

    /**
     * 显示弹提示框
     *
     * @param message
     */
    protected fun showMessage(message: String?) {
        // A null message shows no dialog at all; showMessageWithCallback and showConfirmDialog
        // behave the same through let.
        if (message == null) return // Do Nothing
        AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(message)
                .setNegativeButton("知道了", null)
                .create()
                .show()
    }

    /**
     * 显示弹提示框
     *
     * @param message
     */
    protected fun showMessageWithCallback(message: String?, callback: ((DialogInterface, Int) -> Unit)?) {
        message?.let {
            AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage(message)
                    .setNegativeButton("知道了", callback)
                    .create()
                    .show()
        }
    }

    /**
     * Shows confirmation dialog which user can process any action.
     *
     * @param message
     */
    protected fun showConfirmDialog(message: String?
                                    , actionButton: String, callback: ((DialogInterface, Int) -> Unit)?) {
        // Cancel only closes the dialog; the callback is attached to the positive action button
        // alone.
        message?.let {
            AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage(message)
                    .setNegativeButton("取消", null)
                    .setPositiveButton(actionButton, callback)
                    .create()
                    .show()
        }
    }

    /**
     * 显示实时[进度]提示框
     *
     * @param status
     */
    protected fun showHUD(status: String? = "") {
        // Same call as showHudWithStatus; the default passes an empty status.
        hud?.showLoading(status)
    }

    /**
     * 显示带状态的[进度]提示框
     *
     * @param text
     */
    protected fun showProgressHUD(text: String = "") {
        hud?.setProgressMessage(text)
    }

    /**
     * 显示带状态的[加载中]提示框
     *
     * @param status
     */
    protected fun showHudWithStatus(status: String?) {
        hud?.showLoading(status)
    }

    /**
     * 设置进度提示框数值
     *
     * @param progress
     */
    protected fun setHudProgress(progress: Float) {
        hud?.setProgress(progress)
    }

    /**
     * 显示带进度状态的进度提示框
     *
     * @param progress 状态, 从 0 到1 的浮点数
     * @param status   进度需展示的状态文字
     */
    protected fun setHudProgressWithStatus(progress: Float, status: String?) {
        hud?.setProgressWithMessage(progress, status)
    }

    /**
     * 隐藏进度提示框
     */
    protected fun dismissHud() {
        hud?.dismissLoading()
    }

    /**
     * 重置隐藏进度提示框
     */
    protected fun dismissAllHud() {
        dismissHud()
        // dismissLoading clears the loading overlay, and the wait dialog is closed on its own
        // here.
        hud?.dismissWaitDialog()
    }

    /**
     * 显示[无数据]提示框
     *
     * @param status
     */
    protected fun showInfoHud(status: String?) {
        hud?.showEmptyState(status)
    }

    /**
     * 显示[数据错误]提示框
     *
     * @param status
     */
    protected fun showErrorHud(status: String?) {
        hud?.showError(status)
    }

    /**
     * 显示[未知错误]提示框
     *
     * @param status
     */
    protected fun showWarningHud(status: String?) {
        hud?.showErrorState(status)
    }

    /**
     * 获取用于展示提示的父 View
     *
     * @param view
     */
    protected fun findStateLayoutView(view: View?): View {
        // The anchor is picked in this order: the nav bar's container, then the given view, then
        // the window content.
        return navBar?.containerView ?: (view
                ?: findViewById(android.R.id.content))
    }

    /**
     * 显示加载中状态
     */
    protected fun showLoadingHud() {
        hud?.showLoadingState()
    }

    /**
     * 隐藏进度提示框
     */
    protected fun hideProgressHud() {
        hud?.showContentState()
    }

    /**
     * 显示 Snackbar 提示
     *
     * @param text
     * @param view
     * @param backgroundColor
     * @param textColor
     * @param duration
     */
    fun snack(text: CharSequence, view: View? = null, backgroundColor: Int = Color.argb(255, 61, 61, 61),
              textColor: Int = -1, duration: Int = 0) {
        // Default background is opaque dark grey (61,61,61); the default text colour -1 is all
        // ARGB bits set, that is opaque white.
        val snackbar = TSnackbar.make(findStateLayoutView(view), text, duration)
        snackbar.view.setBackgroundColor(backgroundColor)
        (snackbar.view.findViewById<View>(R.id.snackbar_text) as? TextView)?.setTextColor(textColor)
        snackbar.show()
    }

    /**
     * 显示警告样式的 Snackbar 提示
     */
    fun snackWarning(text: CharSequence, duration: Int = 0, view: View? = null) {
        // Only the warning and light variants set a text colour; the others keep the default
        // white.
        snack(text, view, ContextCompat.getColor(mContext, R.color.colorWarn),
                ContextCompat.getColor(mContext, R.color.white), duration)
    }

    /**
     * 显示错误样式的 Snackbar 提示
     */
    fun snackError(text: CharSequence, duration: Int = 0, view: View? = null) {
        snack(text, view, ContextCompat.getColor(mContext, R.color.colorRedFE), duration = duration)
    }

    /**
     * 显示成功样式的 Snackbar 提示
     */
    fun snackSuccess(text: CharSequence, duration: Int = 0, view: View? = null) {
        snack(text, view, ContextCompat.getColor(mContext, R.color.success_green), duration = duration)
    }

    /**
     * 显示深色样式的 Snackbar 提示
     */
    fun snackDark(text: CharSequence, duration: Int = 0, view: View? = null) {
        snack(text, view, ContextCompat.getColor(mContext, R.color.navigationColor), duration = duration)
    }

    /**
     * 显示浅色样式的 Snackbar 提示
     */
    fun snackLight(text: CharSequence, duration: Int = 0, view: View? = null) {
        snack(text, view, ContextCompat.getColor(mContext, R.color.colorGrayEF),
                ContextCompat.getColor(mContext, R.color.navigationColor), duration)
    }

    /**
     * 显示带动作按钮的 Snackbar 提示
     *
     * @param text
     * @param view
     * @param actionText
     * @param backgroundColor
     * @param textColor
     * @param actionTextColor
     * @param duration
     * @param action
     */
    fun snackAction(text: CharSequence, view: View? = null, actionText: CharSequence? = null,
                    backgroundColor: Int = Color.argb(255, 61, 61, 61), textColor: Int = -1,
                    actionTextColor: Int = textColor, duration: Int = -2, action: (() -> Unit)? = null) {
        val snackbar = TSnackbar.make(findStateLayoutView(view), text, duration)
        snackbar.view.setBackgroundColor(backgroundColor)
        (snackbar.view.findViewById<View>(R.id.snackbar_text) as? TextView)?.setTextColor(textColor)
        // The action button is added only for non-empty text; otherwise action is never called
        // even when given.
        if (!TextUtils.isEmpty(actionText)) {
            // ActionClickListener calls only the callback; the colour and text arguments it
            // receives are not used on click.
            snackbar.setAction(actionText, ActionClickListener(backgroundColor, textColor, actionText, action, actionTextColor))
            snackbar.setActionTextColor(actionTextColor)
        }
        snackbar.show()
    }

    /**
     * 显示警告样式、带动作按钮的 Snackbar 提示
     */
    fun snackWarningAction(text: CharSequence, view: View? = null,
                           button: CharSequence = getString(R.string.acknowledge),
                           duration: Int = -2, action: (() -> Unit)? = null) {
        // The button label defaults to the acknowledge string resource, and the text colour is
        // white for the warning variant.
        snackAction(text, view, button, ContextCompat.getColor(mContext, R.color.colorWarn),
                ContextCompat.getColor(mContext, R.color.white), duration = duration, action = action)
    }

    /**
     * 显示错误样式、带动作按钮的 Snackbar 提示
     */
    fun snackErrorAction(text: CharSequence, view: View? = null,
                         button: CharSequence = getString(R.string.acknowledge),
                         duration: Int = -2, action: (() -> Unit)? = null) {
        snackAction(text, view, button, ContextCompat.getColor(mContext, R.color.colorCrayonRed),
                duration = duration, action = action)
    }

    /**
     * 展示批量提示
     *
     * @param text
     */
    protected fun resetAndShowSuccessSnack(text: CharSequence) {
        dismissAllHud() // DANGER: Test me to see if origin HUD still showing ?
        dismissHud()
        snackSuccess(text, 0)
    }

    /**
     * 展示批量提示
     *
     * @param text
     */
    protected fun resetAndShowErrorSnack(text: CharSequence) {
        dismissAllHud() // DANGER: Test me to see if origin HUD still showing ?
        dismissHud()
        snackError(text, 0)
    }

    /**
     * Null means the navigation button finishes the activity.
     */
    private var backAction: (() -> Unit)? = null

    /**
     * 设置导航条后退按钮动作（默认 finish ）
     *
     * @param callback
     */
    protected fun setBackAction(callback: (() -> Unit)?) {
        backAction = callback
    }

    protected fun handleNavigationClick() {
        // Mode 0 is the plain back button; any other non-null mode names a method to call; a
        // missing nav bar makes the mode null and the click does nothing.
        if (navBar?.mNavButtonMode == 0) {
            if (backAction != null) {
                backAction?.invoke()
            } else {
                finish()
            }
        } else if (navBar?.mNavButtonMode != null) {
            try {
                // 通过反射调用导航栏指定的后退方法
                val suspendFunc = this@AtcBaseActivity::class.java.getMethod(navBar!!.getBackActionFun())
                suspendFunc?.invoke(this@AtcBaseActivity)
            } catch (e: Exception) {
                // A missing method or an exception thrown inside it is only logged; the click then
                // has no other effect.
                Logger.e(e.localizedMessage)
            }
        }
    }

    companion object {

        /**
         * Runs once when the class is initialized, before any activity inflates layouts, so vector
         * drawables can be loaded from resources on older platforms.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        private val activityStack: Stack<Activity> = Stack()

        /**
         * Bound to the main looper, so posted work runs on the UI thread whichever thread posts
         * it; shared by all instances through mainHandler.
         */
        private val handler = Handler(Looper.getMainLooper())
    }
}
