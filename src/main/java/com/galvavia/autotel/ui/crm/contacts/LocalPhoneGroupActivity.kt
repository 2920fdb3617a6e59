/*
 * Shows the phone address book's contact groups in a list, each row reading as the group name
 * followed by its contact count. onCreate starts a background thread that queries the system
 * groups table and builds entities from the ones it keeps. The results and a message with code 102
 * go to a main-looper handler, and the UI is refreshed there. The groups list is only changed and
 * read on the main thread. Tapping a group that has contacts opens LocalPhoneGroupsContactActivity
 * with that group.
 */
package com.galvavia.autotel.ui.crm.contacts

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.support.bindView
import com.galvavia.model.GroupEntity
import com.galvavia.service.message.ContactGroupHandler
import com.galvavia.widget.recyclerview.CommonAdapter
import com.galvavia.widget.recyclerview.base.ViewHolder
import com.galvavia.support.TimeUtils
import kotlin.concurrent.thread

/**
 * @Use: 所有通讯录中所有联系人分组（群组）
 */
class LocalPhoneGroupActivity : AtcBaseActivity() {
    private val acContactsGroupRv:RecyclerView by bindView(R.id.ac_contacts_group_rv)
    private var groupAdapter: CommonAdapter<GroupEntity>? = null
    private val groups = ArrayList<GroupEntity>()
    /**
     * Lazy, so handlerCallback (declared below) is already set when the loading thread first
     * touches this handler; Kotlin's default lazy is synchronized.
     */
    private val mHandler: Handler by lazy { Handler(Looper.getMainLooper(),handlerCallback) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_local_phone_group)
        title = "我的群组"
        // Handler messages run only after onCreate returns, so the adapter built in
        // initNavigationBar exists before any refresh.
        initData()
        initNavigationBar()
    }

    private fun initNavigationBar() {
        acContactsGroupRv.layoutManager = LinearLayoutManager(this@LocalPhoneGroupActivity)
        acContactsGroupRv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Only items whose adapter position is above 0 get a 1dp top gap, so the gap falls
                // between rows and never above the first.
                val position = parent.getChildAdapterPosition(view)
                if (position > 0) {
                    outRect.top = TimeUtils.convertDpToPx(this@LocalPhoneGroupActivity, 1)
                }
            }
        })
        groupAdapter = object : CommonAdapter<GroupEntity>(this@LocalPhoneGroupActivity, R.layout.item_contact_group, groups) {
            override fun convert(holder: ViewHolder, item: GroupEntity, position: Int) {
                // A group named Family with 3 contacts shows as Family(3).
                holder.setText(R.id.item_grouplist_tv, item.name + "(" + item.contacts.size + ")")
                holder.setOnClickListener(R.id.item_grouplist_ll_main, View.OnClickListener {
                    // Taps on a group without contacts do nothing.
                    if (item.contacts.size > 0) {
                        val intent = Intent(this@LocalPhoneGroupActivity, LocalPhoneGroupsContactActivity::class.java)
                        intent.putExtra("contacts", item)
                        startActivity(intent)
                    }
                })
            }
        }
        acContactsGroupRv.adapter = groupAdapter
    }

    //加载数据
    private fun initData() {
        showLoadingHud()
        thread {
            loadGroups()
        }
    }

    //查询手机通讯录分组
    private fun loadGroups() {
        val loaded = ArrayList<GroupEntity>()
        // Runs on the worker thread; a null cursor leaves the list empty, and the empty message
        // still shows.
        val cursor = contentResolver.query(ContactsContract.Groups.CONTENT_URI, null, null, null, null)
        if (cursor != null) {
            val contactGroupHandler = ContactGroupHandler(this)
            while (cursor.moveToNext()) {
                val groupEntity = GroupEntity()
                val groupId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Groups._ID))
                val name = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE))
                // Groups for which ContactGroupHandler.isInGroup returns true are skipped
                // entirely.
                if (contactGroupHandler.isInGroup(groupId)) continue
                groupEntity.setId(groupId.toString())
                groupEntity.name = name
                groupEntity.contacts = contactGroupHandler.loadContacts(this@LocalPhoneGroupActivity, groupId)
                // Groups with no contacts are dropped.
                if (groupEntity.contacts.isNotEmpty()) loaded.add(groupEntity)
            }
            cursor.close()
        }
        // Both calls queue on the same main-looper handler in order, so addAll runs before message
        // 102 reads groups.
        mHandler.post { groups.addAll(loaded) }
        mHandler.sendEmptyMessage(102)
    }

    private val handlerCallback = Handler.Callback { msg ->
        if (this@LocalPhoneGroupActivity.isFinishing) return@Callback true
        when (msg.what) {
            102 -> {
                // An empty result shows a notice instead of hiding the progress HUD.
                if (groups.isEmpty()) {
                    showMessage("通讯录中还没有群组")
                } else {
                    hideProgressHud()
                }
                // Refreshes in both branches so the list matches groups.
                groupAdapter?.notifyDataSetChanged()
            }
        }
        true
    }

}
