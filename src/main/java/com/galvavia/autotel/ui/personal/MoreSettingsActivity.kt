/*
 * Settings screen that toggles two page-position preferences and lets the user clear stored call
 * recordings, cached playback audio and exported contacts. onCreate loads both switches from
 * SupportHelper.AppSettings, wires the click handlers, and fills the size and count labels only
 * when the matching permission is already held. Each clear action follows the same path: onClick,
 * then a permission request if needed, then a bottom sheet. Recordings also pass through a confirm
 * dialog. The deletion then runs on a background thread, and a callback on the UI thread shows a
 * HUD status and re-reads the label. Recording deletion touches two places: the folder named by
 * RegexLoader's recordPath under external storage, and the phone-number-named entries in the
 * record cache path.
 */
package com.galvavia.autotel.ui.personal

import android.Manifest
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SwitchCompat
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.cocosw.bottomsheet.BottomSheet
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.model.User
import com.galvavia.service.message.ContactGroupHandler
import com.galvavia.service.record.RegexLoader
import com.galvavia.support.FileSizeFormatter
import com.galvavia.support.PermissionJumper
import com.galvavia.support.SupportHelper
import com.galvavia.support.TimeUtils
import com.zzwx.utils.DateFormatUtils

import me.weyye.hipermission.HiPermission
import me.weyye.hipermission.PermissionCallback
import me.weyye.hipermission.PermissionItem

import java.io.File
import java.util.ArrayList
import java.util.Date
import kotlin.concurrent.thread

class MoreSettingsActivity : AtcBaseActivity() , View.OnClickListener {

    /**
     * These lazy lookups resolve on first access, so they must not be read before setContentView
     * has run in onCreate, or findViewById finds nothing.
     */
    private val mRefreshSwitch by lazy { findViewById<SwitchCompat>(R.id.ac_more_settings_refresh_switch) }
    private val mPageSwitch by lazy { findViewById<SwitchCompat>(R.id.ac_more_settings_settings_page_switch) }
    private val mRefreshTipsView by lazy { findViewById<TextView>(R.id.ac_more_settings_tv_refresh_tips) }

    private val mCallRecordView by lazy { findViewById<TextView>(R.id.ac_search_settings_call_record_size) }
    private val mCallRecordTipsView by lazy { findViewById<TextView>(R.id.activity_search_settings_clear_call_record_tips) }

    private val mAudioSizeView by lazy { findViewById<TextView>(R.id.ac_search_settings_audio_size) }

    private val mExportContactsView by lazy { findViewById<TextView>(R.id.ac_search_settings_export_contact_num) }


    private val mPermissionView by lazy { findViewById<View>(R.id.activity_search_settings_permission) }
    /**
     * Created on first use with this activity. It supplies both the contact count and the group
     * deletion.
     */
    private val mContactProcessor by lazy { ContactGroupHandler(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_settings)

        // The stored value is applied before the listener is attached, so loading it does not call
        // onPageSwitchChanged and write the setting back.
        mPageSwitch.isChecked = SupportHelper.AppSettings.isRememberPageIndex

        mPageSwitch.setOnCheckedChangeListener { _, isChecked -> onPageSwitchChanged(isChecked) }

        mRefreshSwitch.isChecked = SupportHelper.AppSettings.isRefreshPageIndex

        mRefreshSwitch.setOnCheckedChangeListener { _, isChecked -> onRefreshSwitchChanged(isChecked) }

        // The refresh row and its tip only matter while page remembering is on, so they start
        // hidden the same way onPageSwitchChanged hides them.
        if (!mPageSwitch.isChecked) {
            mRefreshTipsView.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ac_more_settings_refresh_layout).visibility = View.GONE
        }

        // All three views share this activity as listener; onClick tells them apart by view id.
        val ids = arrayOf(R.id.activity_search_settings_clear_call_record, R.id.activity_search_settings_clear_audio
                , R.id.activity_search_settings_remove_export_contacts)

        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }

        // Without storage permission, both labels show a denied message instead of sizes. In this
        // screen they are recomputed only by the delete callbacks.
        if (TimeUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            refreshCallRecordInfo()
            refreshAudioSize()
        }else{
            mCallRecordView.text = getString(R.string.storage_permission_denied)
            mAudioSizeView.text = getString(R.string.storage_permission_denied)
        }

        if (TimeUtils.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            refreshContactCount()
        }else{
            mExportContactsView.text = getString(R.string.contact_permission_denied)
        }

        // This layout is hidden unconditionally on every launch.
        findViewById<View>(R.id.ac_more_settings_big_data_layout).visibility = View.GONE

        mPermissionView.setOnClickListener { PermissionJumper(this).jumpPermissionPage() }
    }

    /**
     * Persists the choice first. When it is enabled, the refresh row reappears and its switch is
     * re-synced from storage; if that changes the switch state, onRefreshSwitchChanged fires as
     * well.
     */
    private fun onPageSwitchChanged(isChecked: Boolean) {
        SupportHelper.AppSettings.setRememberPageIndex(isChecked)
        if (isChecked) {
            mRefreshTipsView.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ac_more_settings_refresh_layout).visibility = View.VISIBLE

            mRefreshSwitch.isChecked = SupportHelper.AppSettings.isRefreshPageIndex
        } else {
            mRefreshTipsView.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ac_more_settings_refresh_layout).visibility = View.GONE
        }
    }

    /**
     * Persists the refresh choice and swaps the tip below it: a string resource when on, an inline
     * literal when off.
     */
    private fun onRefreshSwitchChanged(isChecked: Boolean) {
        SupportHelper.AppSettings.setRefreshPageIndex(isChecked)
        if (isChecked) {
            mRefreshTipsView.text = getString(R.string.remember_location_tips_n)
        } else {

            mRefreshTipsView.text = "在大数据拓客检索客户页面，下拉刷新会加载您搜索关键词的第1页数据。"
        }
    }

    /**
     * Builds the label from two sources. downSize sums the cache-dir entries whose names pass
     * isPhoneNumber. size is the recordPath folder, but only if it exists. With both, they are
     * combined through storage_amount_info_fmt; otherwise only downSize is shown. The tip text
     * below is also chosen by whether that folder exists.
     */
    private fun refreshCallRecordInfo() {
        // Null when recordPath is null or the folder is absent, which selects the cache-only label
        // and tip below.
        val recordFolder = RegexLoader.getInstance().recordPath?.let { File(Environment.getExternalStorageDirectory(), it) }?.takeIf { it.exists() }

        var size: String? = null

        val downPath = DateFormatUtils.getRecordCachePath(this)
        val files = File(downPath)

        // A missing cache directory shows the literal "0B", the same text refreshAudioSize uses.
        val downSize = if (files.exists()) {
            val list = files.listFiles().filter { TimeUtils.isPhoneNumber(it.name) }
            FileSizeFormatter.formatSize(list)
        } else {
            "0B"
        }

        if(recordFolder != null){
            size = FileSizeFormatter.formatSize(recordFolder)
        }

        mCallRecordView.text = if (null != size) getString(R.string.storage_amount_info_fmt, downSize, size) else downSize

        mCallRecordTipsView.text = if (size != null) getString(R.string.delete_local_record_audio_files) else getString(R.string.delete_all_record_audio_files)
    }

    private fun refreshAudioSize() {
        // The "down" subfolder of the record cache path, which is the exact folder
        // deleteAudioFiles removes.
        val file = File(DateFormatUtils.getRecordCachePath(this), "down")
        mAudioSizeView.text = if (file.exists()) FileSizeFormatter.formatSize(file) else "0B"
    }

    private fun refreshContactCount() {
        mExportContactsView.text = getString(R.string.contact_num_fmt, mContactProcessor.countGroupMembers())
    }


    /**
     * Runs off the main thread. It empties the recordPath folder (keeping the folder itself), then
     * removes every phone-number-named entry of the cache dir wholesale. onDone is posted with
     * runOnUiThread so it may touch views.
     */
    private fun deleteCallRecordFiles(onDone: (() -> Unit)?) {
        thread {

            RegexLoader.getInstance().recordPath?.let {
                File(Environment.getExternalStorageDirectory(), RegexLoader.getInstance().recordPath).takeIf { it.exists() }
            }?.let {
                it.listFiles()?.forEach {
                    it.deleteRecursively()
                }
            }


            val downPath = DateFormatUtils.getRecordCachePath(this@MoreSettingsActivity)
            val files = File(downPath)
            val downList = if (files.exists()) {
                files.listFiles().filter { TimeUtils.isPhoneNumber(it.name) }
            } else
                null

            downList?.forEach {
                it.deleteRecursively()
            }

            runOnUiThread {
                onDone?.invoke()
            }
        }
    }

    // With days <= 0 nothing is deleted and only the callback runs.
    private fun deleteDaysTimeCallRecordFiles(days: Int, onDone: (() -> Unit)?) {
        if (days > 0) {
            thread {
                // Cutoff in epoch milliseconds. For days = 7: 7 * 24 * 3600 = 604,800 as Int, and
                // times 1000L gives 604,800,000 ms, about a week before now. The L makes that last
                // multiplication Long.
                val time = Date().time - days * 24 * 3600 * 1000L

                RegexLoader.getInstance().recordPath?.let {
                    File(Environment.getExternalStorageDirectory(), RegexLoader.getInstance().recordPath).takeIf { it.exists() }
                }?.listFiles()?.filter { it.lastModified() < time }?.forEach {
                    it.deleteRecursively()
                }


                val downPath = DateFormatUtils.getRecordCachePath(this@MoreSettingsActivity)
                val files = File(downPath)
                val downList = if (files.exists()) {
                    // Every phone-number entry except the current user's phone is removed whole,
                    // regardless of age. The user's own entry is instead pruned by age just below.
                    files.listFiles().filter { TimeUtils.isPhoneNumber(it.name) && it.name != User.getInstance().phone }
                } else null

                downList?.forEach {
                    it.deleteRecursively()
                }

                // Inside the user's own cache folder, only children whose lastModified is before
                // the cutoff are deleted.
                File(DateFormatUtils.getRecordCachePath(this@MoreSettingsActivity), User.getInstance().phone)
                        .takeIf { it.exists() }?.listFiles()?.filter { it.lastModified() < time }?.forEach {
                            it.deleteRecursively()
                        }

                runOnUiThread {
                    onDone?.invoke()
                }
            }
        } else {
            // This path runs onDone synchronously on the caller's thread, with no background
            // thread.
            onDone?.invoke()
        }

    }

    private fun deleteAudioFiles(onDone: (() -> Unit)?) {
        thread {
            // The whole "down" folder goes at once, so a following refreshAudioSize reports "0B".
            File(DateFormatUtils.getRecordCachePath(this@MoreSettingsActivity), "down").takeIf { it.exists() }?.deleteRecursively()
            runOnUiThread {
                onDone?.invoke()
            }
        }
    }


    /**
     * The action runs only from the positive button; the negative button just dismisses the
     * dialog.
     */
    private fun showDeleteConfirmDialog(tips: CharSequence, action: () -> Unit) {
        AlertDialog.Builder(this).setTitle("删除本地录音")
                .setMessage(tips)
                .setPositiveButton("确定") { _, _ ->
                    action()
                }
                .setNegativeButton("取消", null)
                .create()
                .show()
    }

    /**
     * v may be null, in which case no branch matches. In each branch, a missing permission defers
     * opening the sheet to requestPermission's grant callback.
     */
    override fun onClick(v: View?) {
        TimeUtils.disableViewTemporarily(v)
        when (v?.id) {
            R.id.activity_search_settings_clear_call_record -> {
                if (!TimeUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermission(PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储", R.drawable.permission_ic_storage)){
                        showDeleteRangeSheet()
                    }
                } else {
                    showDeleteRangeSheet()
                }
            }

            R.id.activity_search_settings_clear_audio -> {
                if (!TimeUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermission(PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储", R.drawable.permission_ic_storage)){
                        showClearAudioSheet()
                    }
                } else {
                    showClearAudioSheet()
                }
            }

            R.id.activity_search_settings_remove_export_contacts -> {
                // This branch checks WRITE_CONTACTS, while onCreate gates the count on
                // READ_CONTACTS, so the count can show while this branch still asks.
                if (TimeUtils.hasPermission(this, Manifest.permission.WRITE_CONTACTS)) {
                    showExportContactsSheet()
                } else {
                    requestPermission(PermissionItem(Manifest.permission.WRITE_CONTACTS, "联系人", R.drawable.permission_ic_contacts)){
                        showExportContactsSheet()
                    }
                }
            }
        }
    }

    // Item ids: 1000 = all recordings, other positive ids = age in days, 0 = cancel.
    private fun showDeleteRangeSheet(){

        // Example: tapping the "30" row gives which = 30. After confirmation,
        // deleteDaysTimeCallRecordFiles(30) removes recordings older than 30 days. The 1000 row
        // instead calls deleteCallRecordFiles.
        BottomSheet.Builder(this@MoreSettingsActivity)
                .title("删除本地通话录音文件").titleTextSize(12f)
                .sheet(1000, Html.fromHtml("<font color='#ff0000'>所有录音</font>"), Gravity.CENTER)
                .divider().sheet(7, Html.fromHtml("<font color='#ff0000'>一周前的</font>"), Gravity.CENTER)
                .sheet(30, Html.fromHtml("<font color='#ff0000'>30天前的</font>"), Gravity.CENTER)
                .sheet(60, Html.fromHtml("<font color='#ff0000'>60天前的</font>"), Gravity.CENTER)
                .sheet(90, Html.fromHtml("<font color='#ff0000'>90天前的</font>"), Gravity.CENTER)
                .divider().sheet(0, Html.fromHtml("<font color='#999999'>取消</font>"), Gravity.CENTER)
                .listener { _, which ->
                    if (which == 0) {
                        return@listener
                    } else if (which == 1000) {
                        showDeleteConfirmDialog("确定要删除所有的本地通话录音文件？") {
                            // The HUD appears before the background thread starts. The callback
                            // replaces it with the success status and recomputes the label from
                            // disk.
                            showHUD("正在清理中")
                            deleteCallRecordFiles {
                                showHudWithStatus("清理成功！")
                                refreshCallRecordInfo()
                            }
                        }
                    } else {
                        showDeleteConfirmDialog("确定要删除" + which + "天前的本地通话录音文件？") {
                            showHUD("正在清理中")
                            deleteDaysTimeCallRecordFiles(which) {
                                showHudWithStatus("清理成功！")
                                refreshCallRecordInfo()
                            }
                        }
                    }
                }.build()

                .show()
    }

    /**
     * Unlike the recording sheet, item 1 clears the cache immediately with no confirm dialog; item
     * 0 does nothing.
     */
    private fun showClearAudioSheet(){
        BottomSheet.Builder(this@MoreSettingsActivity)
                .title("清理本地播放录音缓存").titleTextSize(12f)
                .sheet(1, Html.fromHtml("<font color='#ff0000'>确认清理</font>"), Gravity.CENTER)
                .divider().sheet(0, Html.fromHtml("<font color='#999999'>取消</font>"), Gravity.CENTER)
                .listener { _, which ->
                    if (which == 1) {
                        showHUD("正在清理中")
                        deleteAudioFiles {
                            showHudWithStatus("清理成功!")
                            refreshAudioSize()
                        }
                    }
                }.build()
                .show()
    }


    /**
     * Wraps the single item in a list for HiPermission. action runs only from onGuarantee. The
     * other callbacks are empty, so a denied or closed request never reaches the sheet.
     */
    private fun requestPermission(permissionItem: PermissionItem, action: () -> Unit){
        val permissionList = ArrayList<PermissionItem>()
        permissionList.add(permissionItem)
        HiPermission.create(this).title("亲爱的用户").permissions(permissionList)
                .msg("为保证功能正常使用，请开启以下权限")
                .animStyle(R.style.PermissionAnimModal)
                .style(R.style.PermissionPrimaryStyle)
                .checkMutiPermission(object : PermissionCallback {
                    override fun onFinish() {
                    }

                    override fun onClose() {
                    }

                    // position indexes permissionList, which here holds one item, so it is 0.
                    override fun onGuarantee(permission: String, position: Int) {
                        action()
                    }

                    override fun onDeny(permission: String, position: Int) {
                    }

                })
    }


    /**
     * Item 1 deletes the contact group through mContactProcessor; item 0 does nothing.
     */
    private fun showExportContactsSheet(){
        BottomSheet.Builder(this@MoreSettingsActivity)
                .title(getString(R.string.clean_up_export_contact))
                .titleTextSize(12f)
                .sheet(1, Html.fromHtml("<font color='#ff0000'>确认删除</font>"), Gravity.CENTER)
                .divider()
                .sheet(0, Html.fromHtml("<font color='#999999'>取消</font>"), Gravity.CENTER)
                .listener { _, which ->
                    if(which == 1){
                        showHUD("正在删除...")
                        // The callback shows the result status and recounts, so the label reflects
                        // the group after deletion.
                        mContactProcessor.deleteGroup{
                            showHudWithStatus("删除成功!")
                            refreshContactCount()
                        }

                    }
                }.build()
                .show()
    }

}
