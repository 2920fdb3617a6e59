/*
 * Base fragment that builds its content view once through the abstract createContentView, keeps it
 * behind a weak reference and reuses it when the fragment's view is recreated. On first creation
 * it finds a NavigationBar in the view tree, wraps the view in a StateLayoutHelper and then calls
 * onContentCreated, so subclasses can rely on both being set up there. The protected state helpers
 * forward to that helper, and the action setters forward to the navigation bar; both do nothing
 * when the target is absent. The fragment stays registered with the default EventBus from onCreate
 * to onDestroy. Its TSnackbar helpers pick their anchor through getSnackBarParent.
 */
package com.galvavia.autotel.base

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.androidadvance.topsnackbar.TSnackbar
import com.galvavia.autotel.R
import com.galvavia.widget.NavigationBar

import java.lang.ref.WeakReference

import org.simple.eventbus.EventBus

abstract class AtcBaseFragment : Fragment(), Marker {

    //变成弱引用
    private var cachedView: WeakReference<View>? = null
    /**
     * Assigned only when a fresh content view is created; stays null when that view tree contains
     * no NavigationBar.
     */
    protected var navigationBar: NavigationBar? = null
        private set
    private var statusHelper:StateLayoutHelper?=null
    private var backAction: (() -> Unit)? = null

    /**
     * 主线程 Handler，所有实例共用
     */
    companion object {
        val mainHandler = Handler(Looper.getMainLooper())
    }

    /**
     * 使用懒加载方式加载 Context对象
     */
    protected val mContext: FragmentActivity by lazy {
        // Resolved on first access and then kept; reading it before the fragment is attached
        // throws, because activity is null then.
        activity!!
    }

    /**
     * App 主体色系
     */
    protected val primaryColor: String by lazy {
        // Lazy so the colour is read only once resources are reachable through an attached
        // activity; yields a "#rrggbb" string via getColorHex.
        getColorHex(R.color.colorPrimary)
    }

    /**
     * 内容视图
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    protected abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    /**
     * 内容视图创建后调用
     * @param contentView
     */
    protected  abstract fun onContentCreated(contentView:View)


    private var navigationEnabled = true

    /**
     * 设置是否开启导航条
     * @param navigationEnabled
     */
    protected fun setNavigationEnabled(navigationEnabled: Boolean) {
        this.navigationEnabled = navigationEnabled
    }

    /**
     * 请求添加注册氏持有者 用于接受事件
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy so the bus keeps no reference to a destroyed
        // fragment.
        EventBus.getDefault().register(this)
    }

    open fun shouldHandleBack(): Boolean = false

    /**
     * 请求解除注册
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * 如果存在 缓存视图则直接使用缓存视图
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return View?
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var contentView = cachedView?.get()

        if (contentView != null) { //从缓存得到视图 并且这个视图存在父视图则删除这个视图
            // A view can have only one parent, and the framework fails when it adds a view that is
            // still attached elsewhere, so a reused view is detached from its old container first.
            val parent = contentView.parent
            if (parent is ViewGroup) {
                parent.removeView(contentView)
            }
        } else {
            // The navigation bar and state helper are set before the icons and the back listener,
            // because those calls go through the two nullable fields and would be skipped
            // otherwise. onContentCreated runs only on this path, never when a cached view is
            // reused.
            contentView = createContentView(inflater, container, savedInstanceState)
            cachedView = WeakReference(contentView)
            navigationBar = findNavigationBar(contentView)
            // statusHelper stays null when the fragment has no activity, which turns every state
            // helper call below into a no-op.
            statusHelper = activity?.let { StateLayoutHelper(it, contentView) }
            setEmptyIcon(R.drawable.ic_box_empty)
            setErrorIcon(R.drawable.ic_error)
            navigationBar?.setNavigationClickListener { handleNavigationBack() }
            this.onContentCreated(contentView)
        }

        // Non-null on both paths: either the reused cached view or the one just created.
        return contentView!!
    }

    fun getCachedView(): View? = cachedView?.get()

    protected fun getMainHandler() = mainHandler

    /**
     * create view 创建完成后
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (navigationEnabled) {
        }
    }

    override fun onStart() {
        super.onStart()
        // The wave animation follows the lifecycle: started in onStart, resumed in onResume,
        // paused in onPause.
        navigationBar?.startWaveAnimation()
    }

    override fun onResume() {
        super.onResume()
        navigationBar?.resumeWaveAnimation()
    }

    override fun onPause() {
        super.onPause()
        navigationBar?.pauseWaveAnimation()
    }

    protected fun showDialog(message: String?) {
        // A null message shows nothing, and a detached fragment with no activity shows nothing
        // either.
        message ?: return
        activity?.let {
            AlertDialog.Builder(it)
                    .setTitle("提示")
                    .setMessage(message)
                    .setNegativeButton("知道了", null)
                    .create()?.show()
        }

    }

    /**
     * Depth-first search in child order: it returns the view itself if it is a NavigationBar,
     * otherwise the first one found among its descendants, or null.
     */
    private fun findNavigationBar(view: View): NavigationBar? {
        var bar: NavigationBar? = null
        if (view is NavigationBar) {
            bar = view
        } else if (view is ViewGroup) {
            val vg: ViewGroup = view
            for (i in 0 until vg.childCount) {
                val child = vg.getChildAt(i)
                bar = findNavigationBar(child)
                if (bar != null) {
                    break
                }
            }
        }
        return bar
    }

    protected fun getResColor(colorRes: Int): Int {
        // Throws if the fragment is not attached to an activity.
        return ContextCompat.getColor(activity!!,colorRes)
    }

    /**
     * 颜色资源转为 #RRGGBB 字符串
     */
    fun getColorHex(resId: Int): String {
        // toHexString of an opaque colour gives eight hex digits with alpha first, and dropping
        // two leaves RRGGBB in lowercase; for example 0xFF3F51B5 gives "ff3f51b5", then "#3f51b5".
        return "#" + Integer.toHexString(getResColor(resId)).substring(2)
    }

    /**
     * 设置主要的 点击事件
     */
    fun setPrimaryAction(action: ((View) -> Unit)?) {
        // Does nothing when no navigation bar was found in the content view.
        navigationBar?.setOnPrimaryActionClickListener(action)
    }

    /**
     * 页面左侧按钮事件处理
     */
    fun setLeftAction(action: ((View) -> Unit)?) {
        navigationBar?.setOnLeftActionClickListener(action)
    }

    /**
     * 设置空页面点击事件
     */
    fun setActionClickListener(listener: View.OnClickListener?) {
        // Does nothing until onCreateView has built the state helper.
        statusHelper?.setEmptyListener(listener)
    }

    /**
     * 重试点击事件
     */
    fun setRetryAction(action: ((View) -> Unit)?) {
        statusHelper?.setErrorClick(action)
    }


    protected fun setTitle(text: String) {
        // Shows the text through the helper's loading call, the same call setLoadingText makes.
        statusHelper?.showLoading(text)
    }

    protected fun setMessage(text: String) {
        // Passes the text to the helper's success display.
        statusHelper?.showSuccess(text)
    }

    protected fun showContent() {
        statusHelper?.showContentState()
    }

    protected fun showMessage(message: String?) {
        // showMessage and showEmpty both use the empty state; showEmpty passes null as its text.
        statusHelper?.showEmptyState(message)
    }

    protected fun showLoading(){
        statusHelper?.showLoadingState()
    }

    protected fun showEmpty(){
        statusHelper?.showEmptyState(null)
    }

    protected  fun  setLoadingText(msg:String){
        statusHelper?.showLoading(msg)
    }

    protected fun setEmptyIcon(resId: Int) {
        statusHelper?.setEmptyImage(resId)
    }

    protected fun setErrorIcon(resId: Int) {
        statusHelper?.setErrorImage(resId)
    }

    protected fun showErrorState(text: String?) {
        statusHelper?.showErrorState(text)
    }


    /**
     * Anchor order: the navigation bar's container view wins over the parent argument, and the
     * activity's content root is used only when both are null. So when a navigation bar with a
     * container exists, a parent passed in is ignored.
     */
    protected fun getSnackBarParent(parent: View?): View {
        var container: View? = parent

        val nb = navigationBar
        if (nb != null) {
            nb.containerView?.let { container = it }
        }

        if (container == null) {
            // Throws if the fragment is detached, since activity is null then.
            container = activity!!.findViewById(android.R.id.content)
        }

        return container!!
    }

    /**
     * 当前Fragment 自带SnackBar
     * @param message CharSequence
     * @param parent View?
     * @param bgColor Int
     * @param textColor Int
     */
    fun showSnack(message: CharSequence, parent: View? = null,
                  bgColor: Int = 0xFF3D3D3D.toInt(),
                  textColor: Int = Color.WHITE,
                  length: Int = 0) {
        val snackBar = TSnackbar.make(getSnackBarParent(parent), message, length)
        snackBar.getView().setBackgroundColor(bgColor)

        // The as? cast gives null when the snackbar view has no TextView with this id, and then
        // the text colour is simply not set.
        val textView = snackBar.getView().findViewById(R.id.snackbar_text) as? TextView

        textView?.setTextColor(textColor)
        snackBar.show()

    }

    fun showSnackError(message: CharSequence,
                       length: Int = 0,
                       parent: View? = null) {
        showSnack(message,
                parent,
                getResColor(R.color.colorCrayonRed),
                Color.WHITE, length)
    }

    fun showSnackSuccess(message: CharSequence,
                         length: Int = 0,
                         parent: View? = null) {
        // Switches the state layout back to content before the green snackbar appears.
        showContent();
        showSnack(message, parent, getResColor(R.color.success_green), Color.WHITE, length)
    }

    fun showSnackDark(message: CharSequence,
                      length: Int = 0,
                      parent: View? = null) {
        showSnack(message, parent, getResColor(R.color.navigationColor), Color.WHITE, length)
    }

    /**
     * Show message with one action.
     *
     * @param message           Message for snackbar
     * @param parent            View parent
     * @param actionName        The name of action
     * @param bgColor           The color of snackbar
     * @param textColor         The color of message text
     * @param actionTextColor   The color of action text
     * @param duration          The duration of snackbar
     * @param action            Callback of the action
     */
    fun showSnackAction(message: CharSequence,
                        parent: View? = null,
                        actionName: CharSequence? = null,
                        bgColor: Int = 0xFF3D3D3D.toInt(),
                        textColor: Int = Color.WHITE,
                        actionTextColor: Int = textColor,
                        duration: Int = TSnackbar.LENGTH_INDEFINITE,
                        action: (() -> Unit)? = null) {
        val snackBar = TSnackbar.make(getSnackBarParent(parent), message, duration)
        snackBar.getView().setBackgroundColor(bgColor)

        val textView = snackBar.getView().findViewById(R.id.snackbar_text) as? TextView
        textView?.setTextColor(textColor)

        // An action button is added only for a non-null, non-empty name; otherwise the snackbar
        // shows just the message.
        if (actionName != null && !TextUtils.isEmpty(actionName)) {
            // The listener runs action on click; the colours and name are only passed along to it.
            snackBar.setAction(actionName, SnackActionListener(bgColor, textColor, actionName, action, actionTextColor))
            snackBar.setActionTextColor(actionTextColor)
        }
        snackBar.show()
    }

    fun showSnackWarningAction(message: CharSequence, parent: View? = null,
                               actionName: CharSequence = getString(R.string.acknowledge),
                               duration: Int = TSnackbar.LENGTH_INDEFINITE,
                               action: (() -> Unit)? = null) {
        // The positional arguments stop at textColor, so actionTextColor takes its default, the
        // same white as the text; duration and action are named because that parameter is skipped.
        showSnackAction(message,
                parent,
                actionName,
                getResColor(R.color.colorWarn),
                getResColor(R.color.white),
                duration = duration,
                action = action)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    protected open fun handleNavigationBack() {
        // With mode 0, a set backAction runs; without one, the activity finishes. Any other mode
        // looks up a public no-argument method named by getBackActionFun on this fragment's class
        // by reflection and calls it. Java's getMethod throws NoSuchMethodException when no such
        // method exists. With no navigation bar, none of the branches run.
        if (navigationBar?.mNavButtonMode == 0 && backAction != null) {
            backAction!!()
        } else if (navigationBar?.mNavButtonMode == 0) {
            activity?.finish()
        } else if (navigationBar != null) {
            val method = javaClass.getMethod(navigationBar!!.getBackActionFun())
            method?.invoke(this)
        }
    }
}
