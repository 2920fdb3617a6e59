/*
 * Shows an article's visitors as selectable tags in a paged list and sends a typed message to the
 * visitors the user taps. The article id comes in as an intent extra written by start.
 * loadVisitors fetches pages from CrmApi into the shared visitors list, which TagAdapter renders.
 * Tapping a tag flips its isRead flag, and sendPush later reads that same flag to choose
 * recipients. sendPush checks the input on a worker thread, then posts the joined keys back to the
 * main thread, where pushMessage sends the request.
 */
package com.galvavia.autotel.ui.mm

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import com.aspsine.irecyclerview.IRecyclerView
import com.coorchice.library.SuperTextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.dialog.ConfirmDialog
import com.galvavia.autotel.pub.TagLayoutManager
import com.galvavia.display.IArticleVisitorDisplayable
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.widget.ClassicRefreshHeader
import com.galvavia.widget.LoadMoreFooterView
import com.galvavia.support.TimeUtils
import kotlin.concurrent.thread

class PushDetailActivity : AtcBaseActivity() {

    /**
     * 访客标签列表
     */
    private val mTagRecyclerViewLazy = lazy {
        findViewById<IRecyclerView>(R.id.visitor_tags)
    }
    private val mTagRecyclerView by mTagRecyclerViewLazy

    /**
     * 尾部加载更多
     */
    private val mLoadMoreFooterViewLazy = lazy {
        mTagRecyclerView.loadMoreFooterView as LoadMoreFooterView
    }
    private val mLoadMoreFooterView by mLoadMoreFooterViewLazy

    private val mInputViewLazy = lazy {
        findViewById<AppCompatEditText>(R.id.visitor_push_input)
    }
    private val mInputView by mInputViewLazy

    /**
     * Read from the intent on first access, which is the first loadVisitors call in onCreate,
     * under the same key that start writes.
     */
    private val idLazy = lazy {
        intent.getStringExtra("params_argument_1")
    }
    private val id by idLazy

    /**
     * 当前页码
     */
    private var page: Int = 1

    /**
     * This one list backs the adapter, grows with each loaded page and is filtered by sendPush.
     * Its order is the display order.
     */
    private val visitors: ArrayList<IArticleVisitorDisplayable> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置外观
        setContentView(R.layout.activity_push_detail)
        //加载自定义尾部
        mTagRecyclerView.setLoadMoreFooterView(R.layout.layout_irecyclerview_load_more_footer)
        //加载header
        val refreshHeaderView = ClassicRefreshHeader(this)
        // The header is full width and 50dp high, converted to pixels for the current screen
        // density.
        refreshHeaderView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            TimeUtils.convertDpToPx(this@PushDetailActivity, 50)
        )
        mTagRecyclerView.setRefreshHeaderView(refreshHeaderView)
        //加载更多
        mTagRecyclerView.setOnLoadMoreListener {
            // Load-more asks for the current page, which an earlier full page has already
            // advanced.
            loadVisitors(true)
        }
        //下拉刷新
        mTagRecyclerView.setOnRefreshListener { loadVisitors(false) }
        //设置布局管理器
        mTagRecyclerView.layoutManager = TagLayoutManager()
        //设置适配器
        mTagRecyclerView.iAdapter = TagAdapter()
        //初始状态不可刷新
        mTagRecyclerView.setRefreshEnabled(false)
        //点击操作按钮时重新加载
        setPrimaryActionClickListener { loadVisitors(false) }
        //点击发送按钮
        findViewById<AppCompatButton>(R.id.visitor_push_send).setOnClickListener {
            sendPush()
        }
        //加载第一页数据
        loadVisitors(false)
        //隐藏正在加载对话框
        showLoadingHud()
        ConfirmDialog(this)
            .setOnResultListener { cancel ->
                if (!cancel) {
                    finish()
                }
            }
            .show()
    }

    /**
     * 加载文章访客列表
     */
    private fun loadVisitors(loadMore: Boolean) {
        // A refresh starts again from page 1 and turns load-more back on, because a short page or
        // a failed load may have switched it off.
        if (!loadMore) {
            //刷新时重置页码
            page = 1
            mTagRecyclerView.setLoadMoreEnabled(true)
        } else {
            //加载更多时显示加载中
            mLoadMoreFooterView.status = LoadMoreFooterView.Status.LOADING
        }
        //请求访客列表
        CrmApi.getInstance().listArticleVisitors(
            id,
            page,
            object : ResponseCallback<List<IArticleVisitorDisplayable>> {
                override fun onSuccess(result: List<IArticleVisitorDisplayable>?) {
                    if (!loadMore) {
                        //隐藏加载等待动画
                        hideProgressHud()
                        //停止刷新动画
                        mTagRecyclerView.setRefreshing(false)
                        //清空旧数据
                        visitors.clear()
                        // Old items are cleared and the list is redrawn before the new page is
                        // appended, so a refresh replaces the data instead of adding to it.
                        mTagRecyclerView.adapter!!.notifyDataSetChanged()
                    } else {
                        mLoadMoreFooterView.status = LoadMoreFooterView.Status.GONE
                    }
                    // A null result leaves the list as it is after the clear. A full page has 100
                    // items: 100 items advance page from 1 to 2, while 40 items end paging.
                    result?.let { list ->
                        if (list.size < 100) {
                            mTagRecyclerView.setLoadMoreEnabled(false)
                        } else {
                            page += 1
                        }
                        if (list.isNotEmpty()) {
                            visitors.addAll(list)
                            mTagRecyclerView.adapter!!.notifyDataSetChanged()
                        } else {
                            // An empty page adds nothing and only shows a warning.
                            showWarningHud("总会有人看到的！")
                        }
                    }
                }

                // A failed refresh shows an error HUD. A failed load-more shows a snack and
                // switches off further load-more until the next refresh turns it back on.
                override fun onError(errorCode: Int, errorMsg: String?) {
                    if (!loadMore) {
                        //获取访客列表失败
                        showErrorHud("获取文章访客失败：${errorMsg}(${errorCode})")
                    } else {
                        resetAndShowErrorSnack("获取文章访客失败：${errorMsg}(${errorCode})")
                        //加载更多失败，禁止加载更多
                        mTagRecyclerView.setLoadMoreEnabled(false)
                    }
                }
            }
        )
    }

    private fun sendPush() {
        //在后台线程整理推送内容与选中的访客
        thread {
            val content = mInputView.text.toString().trim()

            // Whitespace-only input trims to empty and is rejected the same way as no input.
            if (content.isEmpty()) {
                mainHandler.post {
                    resetAndShowErrorSnack("请输入推送内容")
                }
                return@thread
            }

            // Selected visitors are those with isRead set by tapping. takeIf turns an empty
            // selection into null, and that stops the send.
            val pushVisitors = visitors.filter { customer ->
                customer.isRead
            }.takeIf { it.isNotEmpty() }
            if (pushVisitors == null) {
                mainHandler.post {
                    resetAndShowErrorSnack("请先选择推送对象")
                }
                return@thread
            }

            // Keys are joined in list order with commas, so selected keys a and b give "a,b".
            val msgTarget = pushVisitors.joinToString(",") { visitor ->
                visitor.key as String
            }

            // The request is posted back to the main thread because pushMessage shows HUDs and
            // changes views.
            mainHandler.post {
                pushMessage(content, msgTarget)
            }
        }
    }

    private fun pushMessage(content: String, msgTarget: String) {
        showProgressHUD()
        // On success the input is cleared but the selection flags stay set, so the same visitors
        // remain selected for the next message.
        CrmApi.getInstance().sendWechatMessage(content, msgTarget, object : RequestListener {
            override fun onFinish() {
                dismissAllHud()
                mInputView.setText("")
                Toast.makeText(mContext, "消息推送成功！", Toast.LENGTH_SHORT).show()
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                dismissAllHud()
                resetAndShowErrorSnack("推送失败: ${errorMsg}(${errorCode})")
            }
        })
    }

    /**
     * 访客标签适配器
     */
    private inner class TagAdapter : RecyclerView.Adapter<TagViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
            return TagViewHolder(parent)
        }

        override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
            // The holder is bound to the visitor at the same index in the shared list, so the
            // adapter and the list must be changed together.
            val item = visitors[position]
            holder?.bind(item)
        }

        override fun getItemCount(): Int {
            return visitors.size
        }
    }

    private inner class TagViewHolder(parent: ViewGroup?) :
        RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_hot_tag, parent, false)) {
        private val titleViewLazy = lazy {
            itemView.findViewById<SuperTextView>(R.id.item_hot_grid_tv_title)
        }
        private val titleView by titleViewLazy
        fun bind(data: IArticleVisitorDisplayable) {
            titleView.text = data.title
            applySelection(data.isRead)
            // The listener is set again on every bind so that a recycled holder toggles the item
            // it now shows, and not an earlier one.
            itemView.setOnClickListener {
                // The tap changes the data object itself, so the choice survives scrolling and is
                // seen by sendPush.
                data.isRead = !data.isRead
                applySelection(data.isRead)
            }
        }

        /**
         * Selected tags use a light primary fill with a primary border and text. Unselected tags
         * use a gray fill and border with darker gray text.
         */
        private fun applySelection(selection: Boolean) {
            if (selection) {
                titleView.setSolid(getResColor(R.color.colorPrimaryAlpha))
                titleView.setStrokeColor(getResColor(R.color.colorPrimary))
                titleView.setTextColor(getResColor(R.color.colorPrimary))
            } else {
                titleView.setSolid(getResColor(R.color.colorGrayEF))
                titleView.setStrokeColor(getResColor(R.color.colorGrayEF))
                titleView.setTextColor(getResColor(R.color.colorGray66))
            }
        }

    }

    companion object {
        /**
         * Puts the id into the extra that idLazy reads. A context that is not an Activity starts
         * this without a new-task flag.
         */
        fun start(context: Context, id: String) {
            val intent = Intent(context, PushDetailActivity::class.java).apply {
                putExtra("params_argument_1", id)
            }
            context.startActivity(intent)
        }
    }
}
