/*
 * Shows a paged list of content pushes loaded through CrmApi and lets the user pick several of
 * them for deletion in one batch. The primary action switches select mode on and off through
 * applySelectMode, which rebinds every row. Each row reads the shared selectMode flag and
 * chooseData map to choose between a checkbox toggle and opening the detail screen. The delete
 * button checks that something is chosen, asks for confirmation in a bottom sheet, then sends all
 * chosen keys in a single request.
 */
package com.galvavia.autotel.ui.mm

import android.os.Bundle
import android.widget.LinearLayout
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cocosw.bottomsheet.BottomSheet
import com.galvavia.autotel.R
import com.galvavia.autotel.base.PagingConfig
import com.galvavia.autotel.base.RecyclerActivity
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.base.trackClick
import com.galvavia.display.IContentPushDisplayable
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.paging.PagedList
import com.galvavia.support.TimeUtils
import com.galvavia.widget.StateButton

class ContentPushActivity : RecyclerActivity<IContentPushDisplayable, ContentPushActivity.ContentPushViewHolder>() {

    /**
     * Read by every bind call, so change it only through applySelectMode, which also rebinds the
     * rows and updates the bottom bar.
     */
    private var selectMode: Boolean = false

    /**
     * Chosen items keyed by data.key cast to String, so choosing the same item twice leaves one
     * entry; row taps and the select-all box both write it, and leaving select mode clears it.
     */
    private val chooseData: HashMap<String, IContentPushDisplayable> by lazy { hashMapOf<String, IContentPushDisplayable>() }

    override fun getLayoutId(): Int = R.layout.activity_content_push

    override fun createPageInfo(): PagingConfig = PagingConfig(1, 1)


    /**
     * The page number and callback are passed straight to CrmApi, and results return through the
     * callback that RecyclerActivity supplies.
     */
    override fun requestPage(page: Int, callback: ResponseCallback<PagedList<IContentPushDisplayable>>) {
        CrmApi.getInstance().listContentPushes(page = page, callback = callback)
    }

    /**
     * The nav bar is shown only when the adapter holds at least one item, so select mode cannot be
     * entered on an empty list; if mAdapter is null nothing changes.
     */
    override fun onLoadComplete(success: Boolean) {
        mAdapter?.let {
            if (it.itemCount > 0) {
                setPrimaryActionText(getString(R.string.action))
                setNavBarVisible(true)
            } else {
                setNavBarVisible(false)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /** Toggle select mode */
        setPrimaryActionClickListener { applySelectMode(!selectMode) }

        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {//当屏幕停止滚动，加载图片
                        Glide.with(mContext).resumeRequests()
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> {//当屏幕滚动且用户使用的触碰或手指还在屏幕上，停止加载图片
                        Glide.with(mContext).pauseRequests()
                    }
                }
            }
        })

        // The checkbox has already toggled when the click fires, so isChecked is its new state;
        // checking copies only the items currently loaded in the adapter into chooseData.
        findViewById<AppCompatCheckBox>(R.id.mSelectAllButton).setOnClickListener {
            val checked = findViewById<AppCompatCheckBox>(R.id.mSelectAllButton).isChecked
            if (checked) {
                mAdapter?.getItemList()?.forEach { data -> chooseData[data.key as String] = data }
            } else {
                chooseData.clear()
            }
            // Rebinding every row makes each row checkbox follow the new contents of chooseData.
            mAdapter?.notifyDataSetChanged()
        }

        findViewById<StateButton>(R.id.mDeleteButton).setOnClickListener { showDeleteDialog() }
    }

    override fun createViewHolder(parent: ViewGroup): ContentPushViewHolder {
        return ContentPushViewHolder(layoutInflater.inflate(R.layout.item_content_push, parent, false))
    }

    /**
     * Declared inner so that bind can read the activity's selectMode, chooseData and mAdapter.
     */
    inner class ContentPushViewHolder(itemView: View) : ReloadViewHolder<IContentPushDisplayable>(itemView) {
        private val checkBox: AppCompatCheckBox = itemView.findViewById(R.id.item_content_push_checkbox)
        private val cover: AppCompatImageView = itemView.findViewById(R.id.item_content_push_img)
        private val titleView: TextView = itemView.findViewById(R.id.item_content_push_title)
        private val exposedView: TextView = itemView.findViewById(R.id.item_content_push_exposed)
        private val timeView: TextView = itemView.findViewById(R.id.item_content_push_time)

        /**
         * The click listener is replaced on every bind, so the rebind after a mode switch also
         * swaps what a tap does.
         */
        override fun bind(data: IContentPushDisplayable, position: Int) {
            if (selectMode) {
                checkBox.visibility = View.VISIBLE
                checkBox.isChecked = chooseData.containsKey(data.key as String)
                itemView.setOnClickListener {
                    // A tap toggles membership; removing always unchecks select-all. Adding checks
                    // select-all only when every loaded item is chosen: with 5 items and 4 chosen,
                    // the fifth tap gives 5 == 5, so it becomes checked.
                    val del = chooseData.containsKey(data.key as String)
                    if (del) {
                        checkBox.isChecked = false
                        chooseData.remove(data.key as String)
                        findViewById<AppCompatCheckBox>(R.id.mSelectAllButton).isChecked = false
                    } else {
                        checkBox.isChecked = true
                        chooseData[data.key as String] = data
                        findViewById<AppCompatCheckBox>(R.id.mSelectAllButton).isChecked = chooseData.size == mAdapter?.itemCount
                    }
                }
            } else {
                checkBox.visibility = View.GONE
                itemView.setOnClickListener { v ->
                    v.trackClick()
                    PushDetailActivity.start(mContext, data.key as String)
                }
            }

            // data.title is the image source given to Glide; when it is null or empty the
            // placeholder is set instead.
            if (!TextUtils.isEmpty(data.title)) {
                Glide.with(mContext).load(data.title).apply(RequestOptions.centerCropTransform()).into(cover)
            } else {
                cover.setImageResource(R.mipmap.default_placeholder)
            }
            titleView.text = data.content
            exposedView.text = data.type.toString()
            timeView.text = TimeUtils.formatRelativeTime(data.pushTime)
        }
    }

    /**
     * Stores the flag before updateSelectUi runs, because the rebind triggered there reads it.
     */
    private fun applySelectMode(selectMode: Boolean) {
        this.selectMode = selectMode
        updateSelectUi(selectMode)
    }

    private fun updateSelectUi(selectMode: Boolean) {
        if (selectMode) {
            setPrimaryActionText(getString(R.string.cancel))
            // Refresh and load-more stay off during selection so the list cannot change while keys
            // are being chosen.
            mRecyclerView.setRefreshEnabled(false)
            mRecyclerView.setLoadMoreEnabled(false)
            findViewById<LinearLayout>(R.id.mBottomLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.mBottomLayout).startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in))
            // Select-all starts unchecked because chooseData is empty when select mode begins.
            findViewById<AppCompatCheckBox>(R.id.mSelectAllButton).isChecked = false
        } else {
            setPrimaryActionText(getString(R.string.action))
            mRecyclerView.setRefreshEnabled(true)
            mRecyclerView.setLoadMoreEnabled(true)
            // Clearing here means a later return to select mode starts with nothing chosen.
            chooseData.clear()
            findViewById<LinearLayout>(R.id.mBottomLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.mBottomLayout).startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out))

        }
        // Rebinding all rows shows or hides their checkboxes and swaps their click handlers.
        mAdapter?.notifyDataSetChanged()
    }

    private fun showDeleteDialog() {
        // Stops here with an error snack, so no dialog or request is made when nothing is chosen.
        if (chooseData.isEmpty()) {
            resetAndShowErrorSnack("没有选择删除的消息！")
            return
        }

        // The title shows how many items are chosen; sheet id 1 confirms and id -1 cancels, and
        // the listener acts only on 1.
        BottomSheet.Builder(this).title("删除" + chooseData.size + "篇文章").titleTextSize(13.0f).sheet(1, Html.fromHtml(getString(R.string.destroy_alert_fmt, "删除")), Gravity.CENTER)
                .divider()
                .sheet(-1, Html.fromHtml(getString(R.string.cancel_dialog)), Gravity.CENTER)
                .listener { _, which ->
                    if (which == 1) {
                        deleteChosen()
                    }
                }
                .build()
                .show()
    }

    private fun deleteChosen() {
        showHUD()
        // The keys are joined with commas, so chosen keys "a" and "b" are sent as "a,b". On
        // success the code leaves select mode, which clears chooseData, and then refreshes the
        // list. On error the selection is kept.
        CrmApi.getInstance().deleteWechatMessage(chooseData.keys.joinToString(","), object : RequestListener {
            override fun onFinish() {
                dismissAllHud()
                resetAndShowSuccessSnack("删除成功!")
                applySelectMode(false)
                showRefreshing()
            }

            override fun onError(code: Int, msg: String) {
                dismissAllHud()
                resetAndShowErrorSnack("删除失败：" + msg + "(" + code + ")")
            }
        })
    }
}
