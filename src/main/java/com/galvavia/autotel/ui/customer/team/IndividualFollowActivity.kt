/*
 * Shows one employee's follow-up call records as a paged list that can be filtered and sorted, and
 * each row can play the call's recording. requestPage fetches each page for the employee id from
 * the intent, using the shared filter. The two menus built in onCreate change that filter in place
 * and then refresh. FollowViewHolder fills each row. Tapping a row opens the detail screen, and
 * tapping its recorder icon plays a cached file or downloads it first. The last opened player
 * dialog is kept in popup and is paused and resumed along with the activity.
 */
package com.galvavia.autotel.ui.customer.team

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.FilterMenuActivity
import com.galvavia.autotel.base.ItemCallback
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.pub.createListView
import com.galvavia.autotel.typeface.IconFont
import com.galvavia.autotel.ui.customer.FollowStateDetailActivity
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.RecentCallContact
import com.galvavia.model.paging.PagedList
import com.galvavia.model.SearchFilter
import com.galvavia.model.type.ContactState
import com.galvavia.model.type.FollowState
import com.galvavia.model.type.SearchSort
import com.galvavia.support.ClickUtils
import com.galvavia.support.FileDownloader
import com.galvavia.support.TimeUtils
import com.galvavia.widget.AudioPlayerDialog
import com.mikepenz.iconics.view.IconicsTextView
import com.zzwx.utils.DateFormatUtils
import java.io.File
import android.content.Intent

//团队通话记录页面
class IndividualFollowActivity : FilterMenuActivity<RecentCallContact, IndividualFollowActivity.FollowViewHolder>() {

    /**
     * Holds the most recently opened player dialog so onPause and onResume can reach it; each new
     * playback replaces the reference.
     */
    private var popup: AudioPlayerDialog? = null
    //团队通话记录，成员姓名
    private val personName: String? by lazy { intent.getStringExtra("name") }
    /**
     * Shared by both menus and requestPage; menu picks change its fields in place, so every later
     * page request carries the chosen state and sort.
     */
    private var filter = SearchFilter()

    override fun getLayoutId() = R.layout.activity_team_individual_list

    override fun createViewHolder(parent: ViewGroup) = createFollowViewHolder(parent)

    /**
     * Inflates without attaching to the parent, leaving it to the list to add the row.
     */
    protected fun createFollowViewHolder(parent: ViewGroup): FollowViewHolder {
        val v = LayoutInflater.from(this).inflate(R.layout.item_team_follow, parent, false)
        return FollowViewHolder(v)
    }

    override fun requestPage(page: Int, callback: ResponseCallback<PagedList<RecentCallContact>>) {
        //根据人员id获取个人团队跟进记录
        val employerId = intent.getLongExtra("employeeId", 0)
        CrmApi.getInstance().listRecentCalls(employerId, page, filter, callback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "$personName" + "跟进记录"
        // 设置菜单
        val cs1 = listOf(ContactState.ContactStateAll, ContactState.ContactStateInitial,
                ContactState.ContactStateIntent, ContactState.ContactStateOffer, ContactState.ContactStateDeal)
        // On a pick, the menu is closed and the state is written into filter before
        // showRefreshing, so whatever the refresh loads already sees the new value.
        val v1 = createListView(cs1, this) { state ->
            mFilterMenu.close()
            filter.followState = state
            showRefreshing()
        }
        val cs2 = listOf(SearchSort.SearchSortFDASC, SearchSort.SearchSortFDDSC)
        val v2 = createListView(cs2, this) { sort ->
            mFilterMenu.close()
            filter.sort = sort
            showRefreshing()
        }
        // Titles and views pair by index: the first title goes with the state list, the second
        // with the sort list.
        mFilterMenu.setMenus(listOf("跟进状态", "排序"), listOf(v1, v2))
        setOnItemClickListener(object : ItemCallback<RecentCallContact> {
            override fun onValueChanged(position: Int, item: RecentCallContact) {
                //防止连续多次点击
                if (ClickUtils.isIntervalPassed()) {
                    // A record flagged as deleted opens nothing and only shows a message with its
                    // company name; otherwise the detail screen gets the follow id and an isTeam
                    // flag of 1.
                    if (item.isDeleted) {
                        showMessage("\"${item.companyName}\"客户已转移")
                    } else {
                        val intent = Intent(this@IndividualFollowActivity, FollowStateDetailActivity::class.java)
                        intent.putExtra("id", item.followId)
                        intent.putExtra("isTeam", 1)
                        startActivity(intent)
                    }
                }
            }
        })
    }

    inner class FollowViewHolder(itemView: View) : ReloadViewHolder<RecentCallContact>(itemView) {
        private val tvName = itemView.findViewById<View>(R.id.item_customer_follow_tv_name) as TextView
        private val tvAddress = itemView.findViewById<View>(R.id.item_customer_follow_tv_addr) as TextView
        private val tvCompany = itemView.findViewById<View>(R.id.item_team_follow_tv_company) as TextView
        private val tvStatus = itemView.findViewById<View>(R.id.item_team_follow_tv_status) as TextView
        private val tvDeal = itemView.findViewById<View>(R.id.item_team_follow_tv_deal) as TextView
        private val tvCallTime = itemView.findViewById<View>(R.id.item_team_follow_tv_calltime) as TextView
        private val tvRemark = itemView.findViewById<View>(R.id.item_team_follow_tv_remark) as TextView
        private val layoutDeal = itemView.findViewById<View>(R.id.item_team_follow_layout_deal) as LinearLayout
        private val iconRecorder = itemView.findViewById<View>(R.id.item_team_follow_icon_recorder) as IconicsTextView
        private val icon = itemView.findViewById<View>(R.id.item_team_follow_icon) as IconicsTextView


        override fun bind(data: RecentCallContact, position: Int) {
            // A contact whose text contains that marker gets the star icon, any other contact the
            // person icon.
            if(data.contact.contains("工商联络人")){
                icon.text = IconFont.ion_W五角星.iconTag
            }else{
                icon.text = IconFont.ion_L联系人.iconTag
            }
            tvName.text = if (TextUtils.isEmpty(data.contact)) "未知联系人" else data.contact
            tvAddress.text = TimeUtils.formatRelativeTime(data.lastContactTime)
            tvCompany.text = data.companyName
            tvStatus.text = data.followState.name
            tvRemark.text = if (TextUtils.isEmpty(data.remark2)) "无" else data.remark2
            // duration2 is scaled to milliseconds because formatDuration divides by 1000 again,
            // e.g. 125 becomes 125000 and shows as "02:05".
            tvCallTime.text = formatDuration(data.duration2 * 1000)
            // Each listed state sets its own round background. Only the deal state makes the deal
            // row visible, filling it with the relative time of the last contact.
            when (data.followState) {
                FollowState.初访 -> {
                    icon.setBackgroundResource(R.drawable.bg_round_visist)
                    layoutDeal.visibility = View.GONE
                }
                FollowState.意向 -> {
                    icon.setBackgroundResource(R.drawable.bg_round_want)
                    layoutDeal.visibility = View.GONE
                }
                FollowState.线索 -> {
                    icon.setBackgroundResource(R.drawable.bg_round_clue)
                    layoutDeal.visibility = View.GONE
                }
                FollowState.报价 -> {
                    icon.setBackgroundResource(R.drawable.bg_round_price)
                    layoutDeal.visibility = View.GONE
                }
                FollowState.成交 -> {
                    icon.setBackgroundResource(R.drawable.bg_round_deal)
                    layoutDeal.visibility = View.VISIBLE
                    tvDeal.text = TimeUtils.formatRelativeTime(data.lastContactTime)
                }
                else -> {

                }
            }
            // The recorder icon shows only when the record has a recording URL.
            if (TextUtils.isEmpty(data.recordingUrl)) {
                iconRecorder.visibility = View.GONE
            } else {
                iconRecorder.visibility = View.VISIBLE
            }
            // The listener is set again on every bind, so it always captures the record currently
            // shown in this recycled row.
            iconRecorder.setOnClickListener {
                it.trackClick()
                if (TextUtils.isEmpty(data.recordingUrl)) {
                    return@setOnClickListener
                }
                var name = FileDownloader.getFileName(data.recordingUrl)
                // Downloads are cached under "down/" with the file name from the URL, so an
                // existing cache file plays at once without a network call.
                var downloadFile = DateFormatUtils.getCacheFile(this@IndividualFollowActivity, "down/$name")
                if (downloadFile.exists()) {
                    popup = AudioPlayerDialog(itemView.context, downloadFile.absolutePath)
                    popup!!.show()
                } else {
                    //下载录音并播放
                    showHUD("正在加载录音文件")
                    // Listener callbacks may arrive off the main thread, which is why the UI work
                    // below is wrapped in runOnUiThread.
                    FileDownloader.getInstance().download(data.recordingUrl, "down", object : FileDownloader.DownloadListener {
                        override fun onSuccess(path: String) {
                            dismissAllHud()
                            runOnUiThread {
                                val fileName = "$path/${FileDownloader.getFileName(data.recordingUrl)}"
                                val file = File(fileName)
                                // A zero-length result counts as failure and is deleted;
                                // File.length also returns 0 for a missing file. If an empty file
                                // were left behind, the exists check above would try to play it on
                                // the next tap instead of downloading again.
                                if (file.length() > 0) {
                                    popup = AudioPlayerDialog(itemView.context, "$path/${FileDownloader.getFileName(data.recordingUrl)}")
                                    popup!!.show()
                                } else {
                                    file.delete()
                                    showInfoHud("加载失败")
                                }

                            }
                        }

                        override fun onFailure() {
                            runOnUiThread {
                                showInfoHud("加载失败")
                            }
                        }

                        // Download progress is not shown; only the HUD shown before the download
                        // indicates loading.
                        override fun onProgress(total: Int) {}
                    })
                }
            }
        }

    }

    override fun onPause() {
        super.onPause()
        // Only a dialog that is still showing is paused, so a dismissed player is left alone.
        if (popup != null && popup!!.isShowing) popup!!.pause()
    }

    override fun onResume() {
        super.onResume()
        if (popup != null && popup!!.isShowing) popup!!.resume()
    }

    /**
     * Takes milliseconds and returns minutes and seconds only, with minutes taken modulo 60; e.g.
     * 125000 gives 125 s, second 5, minute 2, so "02:05".
     */
    fun formatDuration(time: Int): String {
        val seconds = time / 1000
        val second = seconds % 60
        val minute = seconds / 60 % 60
        val hour = seconds / 60 / 60
        return String.format("%02d:%02d", minute, second)
    }

}
