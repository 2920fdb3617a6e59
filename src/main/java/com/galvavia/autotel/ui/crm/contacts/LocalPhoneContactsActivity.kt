/*
 * Shows the phone's address-book contacts in pages and lets the user import them into the CRM,
 * either one at a time or in a batch select mode. After the contacts permission is granted, a
 * background thread reads the groups, then pages through the contacts provider, and posts each
 * page back to the UI thread. There the page is appended to contactList and the adapter. Selection
 * lives in selectedContacts and imported state in importedMap, both keyed by phone concatenated
 * with contact id. Background work reaches the UI through MainHandler's numbered messages and
 * runOnUiThread.
 */
package com.galvavia.autotel.ui.crm.contacts

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Vibrator
import android.provider.ContactsContract
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.CardView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.aspsine.irecyclerview.IRecyclerView
import com.aspsine.irecyclerview.OnLoadMoreListener
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.base.BaseAdapter
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.support.bindView
import com.galvavia.common.TeleStorage
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.GroupEntity
import com.galvavia.model.LocalContact
import com.galvavia.service.message.ContactGroupHandler
import com.galvavia.widget.ClassicRefreshHeader
import com.galvavia.widget.ClearEditText
import com.galvavia.widget.LoadMoreFooterView
import com.galvavia.widget.StateButton
import com.mikepenz.iconics.view.IconicsTextView
import com.zzwx.log.Logger
import com.galvavia.support.TimeUtils
import me.weyye.hipermission.HiPermission
import me.weyye.hipermission.PermissionCallback
import me.weyye.hipermission.PermissionItem
import java.lang.ref.SoftReference
import kotlin.concurrent.thread

class LocalPhoneContactsActivity : AtcBaseActivity(), OnLoadMoreListener {
    private val acContactsCvSearch: CardView by bindView(R.id.ac_contacts_cv_search)
    private val acContactsEdtSearch: ClearEditText by bindView(R.id.ac_contacts_edt_search)
    private val acContactsBtnConfirm: StateButton by bindView(R.id.ac_contacts_btn_confirm)
    private val acContactsLlImport: LinearLayout by bindView(R.id.ac_contacts_ll_import)
    private val acContactsCbSelsect: CheckBox by bindView(R.id.ac_contacts_cb_selsect)
    private val acContactsLlGroup: FrameLayout by bindView(R.id.ac_contacts_ll_group)
    private val acContactsLlPermisssion: FrameLayout by bindView(R.id.ac_contacts_ll_permission)
    private val acContactsLlContent: LinearLayout by bindView(R.id.ac_contacts_ll_content)
    private val mRecyclerView: IRecyclerView by bindView(R.id.ac_phone_recyclerview)
    /**
     * Starts at 1 and is bumped once per non-empty page shown, so it equals 2 right after the
     * first page; appendContacts relies on that value.
     */
    private var pageIndex = 1
    /**
     * Caps how many list entries a page collects. A contact with several numbers can push one page
     * past it.
     */
    private var pageSize = 10
    /**
     * Cursor position of the next contacts row to read. It advances once per row consumed, even
     * when the row adds no entries.
     */
    private var contactOffset = 0
    /**
     * Holds -1 until the first query sets it to the provider's row count.
     */
    private var totalCount = -1
    private var selectMode = false
    private var batchMode = false
    private var adapter: ReloadAdapter? = null
    private var loadMoreFooter: LoadMoreFooterView? = null
    private var loadThread: Thread? = null
    private val loadedContacts = arrayListOf<LocalContact>()
    /**
     * Every contact shown so far across all pages; search, select-all and the empty-search reset
     * all work from this list.
     */
    private val contactList = arrayListOf<LocalContact>()
    private val groupEntities = arrayListOf<GroupEntity>()
    /**
     * Phone numbers collected by loadGroups; queryContacts skips any number found here.
     */
    private val mobileContactMap = hashMapOf<String, LocalContact>()
    /**
     * Key is phone + id, for example phone 555 and id 7 give key 5557, so one contact with two
     * numbers forms two separate entries.
     */
    private val selectedContacts = hashMapOf<String, LocalContact>()
    /**
     * Imported keys, same phone + id form, each mapped to itself; loaded from and saved to
     * TeleStorage.
     */
    private val importedMap = hashMapOf<String, String>()
    private val systemService by lazy { getSystemService(Context.VIBRATOR_SERVICE) as Vibrator }
    /**
     * Lazy, so the handler is built on first use, which may happen on the loading thread; it is
     * tied to the main looper either way.
     */
    private val mHandler by lazy { MainHandler(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_local_phone_contacts)
        // Fills importedMap before the list exists so the first bound rows already show their
        // imported state.
        val importTels = TeleStorage.instance.getImportTel()
        importedMap.clear()
        if (importTels != null) importedMap.putAll(importTels)
        initRecyclerView()
        initListeners()
        checkContactPermission()
    }

    private fun initRecyclerView() {
        mRecyclerView.layoutManager = LinearLayoutManager(this).apply { setOrientation(LinearLayoutManager.VERTICAL) }
        loadMoreFooter = mRecyclerView.loadMoreFooterView as LoadMoreFooterView
        mRecyclerView.setRefreshHeaderView(ClassicRefreshHeader(this).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TimeUtils.convertDpToPx(this@LocalPhoneContactsActivity, 50))
        })
        mRecyclerView.setLoadMoreEnabled(true)
        mRecyclerView.setOnLoadMoreListener(this)
        mRecyclerView.setRefreshEnabled(false)
        adapter = ReloadAdapter(this)
        mRecyclerView.setIAdapter(adapter)
    }

    private fun initListeners() {
        title = "我的手机通讯录"
        acContactsLlPermisssion.setOnClickListener { checkContactPermission() }
        acContactsLlGroup.setOnClickListener { startActivity(Intent(this@LocalPhoneContactsActivity, LocalPhoneGroupActivity::class.java)) }
        // Selecting all replaces the selection with every loaded, not yet imported contact.
        acContactsCbSelsect.setOnCheckedChangeListener { _, isChecked ->
            val contacts = getUnimportedContacts()
            if (isChecked) {
                acContactsCbSelsect.text = "取消全选"
                selectedContacts.clear()
                contacts.forEach { selectedContacts[it.phone + it.id] = it }
            } else {
                // Clearing only when everything was selected lets the listener ignore the uncheck
                // done by a row click in bind. That row click sets isChecked false after a single
                // deselection, and the remaining selection must survive it.
                if (selectedContacts.size == contacts.size) selectedContacts.clear()
                acContactsCbSelsect.text = "全选"
            }
            adapter?.notifyDataSetChanged()
        }
        // The primary action is relabelled by enterSelectMode, so here it only leaves batch mode.
        setPrimaryActionClickListener {
            if (batchMode) exitSelectMode()
        }
        acContactsBtnConfirm.setOnClickListener {
            if (selectedContacts.isEmpty()) {
                resetAndShowErrorSnack("请选择客户")
            } else importSelectedContacts()
        }
        acContactsEdtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // An emptied box restores the full contactList; any other edit passes null to the
                // adapter until Enter runs a search.
                if (s.toString().isEmpty()) setContacts(contactList) else setContacts(null)
            }
        })
        // Searches only on key release of Enter with non-blank text. Returning false leaves the
        // key event unconsumed.
        acContactsEdtSearch.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                if (acContactsEdtSearch.text.toString().trim().isNotEmpty()) {
                    search(acContactsEdtSearch.text.toString().trim())
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .hideSoftInputFromWindow(acContactsEdtSearch.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                } else resetAndShowErrorSnack("输入的内容太短，再多打点字吧！")
            }
            false
        }
    }

    private fun checkContactPermission() {
        val items = arrayListOf<PermissionItem>().also {
            it.add(PermissionItem(Manifest.permission.READ_CONTACTS, "联系人", R.drawable.permission_ic_phone))
        }
        // Already granted goes straight to loadContacts. Otherwise the dialog loads on onFinish,
        // and a denial shows the permission panel, whose click runs this check again.
        if (!HiPermission.checkPermission(this@LocalPhoneContactsActivity, Manifest.permission.READ_CONTACTS))
            HiPermission.create(this@LocalPhoneContactsActivity)
                    .title("亲爱的用户")
                    .permissions(items)
                    .msg("为保证功能正常使用，请开启以下权限")
                    .animStyle(R.style.PermissionAnimModal)
                    .style(R.style.PermissionPrimaryStyle)
                    .checkMutiPermission(object : PermissionCallback {
                        override fun onFinish() {
                            loadContacts()
                        }

                        override fun onClose() {
                        }

                        override fun onDeny(permission: String, position: Int) {
                            acContactsLlPermisssion.visibility = View.VISIBLE
                            acContactsLlContent.visibility = View.GONE
                        }

                        override fun onGuarantee(permission: String, position: Int) {
                        }
                    })
        else loadContacts()
    }

    /**
     * Entering batch mode hides search and the group entry (message 101), and turns off load-more
     * so the list cannot grow while a selection is being made.
     */
    private fun enterSelectMode() {
        selectMode = true
        batchMode = true
        selectedContacts.clear()
        setPrimaryActionText("取消")
        setNavBarVisible(true)
        setSwipeBackEnabled(false)
        mHandler.sendEmptyMessage(101)
        acContactsLlImport.visibility = View.VISIBLE
        acContactsCvSearch.visibility = View.GONE
        mRecyclerView.setLoadMoreEnabled(false)
        mRecyclerView.setOnLoadMoreListener(null)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Undoes enterSelectMode. The group entry is shown again only when loadGroups found groups.
     */
    private fun exitSelectMode() {
        selectMode = false
        batchMode = false
        setSwipeBackEnabled(true)
        setNavBarVisible(false)
        selectedContacts.clear()
        acContactsCbSelsect.isChecked = false
        acContactsLlImport.visibility = View.GONE
        acContactsCvSearch.visibility = View.VISIBLE
        if (groupEntities.size > 0) mHandler.sendEmptyMessage(103)
        mRecyclerView.setLoadMoreEnabled(true)
        mRecyclerView.setOnLoadMoreListener(this)
        adapter?.notifyDataSetChanged()
    }

    /**
     * loadGroups must finish before loadData runs, because queryContacts filters against the
     * mobileContactMap that loadGroups fills; both run in order on the same new thread.
     */
    private fun loadContacts() {
        acContactsLlPermisssion.visibility = View.GONE
        acContactsLlContent.visibility = View.VISIBLE
        showLoadingHud()
        Thread(Runnable {
            loadGroups()
            loadData(false)
        }).start()
    }

    /**
     * Runs off the UI thread, so the group entry's visibility is changed only through mHandler.
     */
    private fun loadGroups() {
        contentResolver.query(ContactsContract.Groups.CONTENT_URI, arrayOf(ContactsContract.Groups._ID, ContactsContract.Groups.TITLE), null, null, null)?.run {
            val groupHandler = ContactGroupHandler(this@LocalPhoneContactsActivity)
            while (moveToNext()) {
                val groupEntity = GroupEntity()
                val id = getInt(getColumnIndex(ContactsContract.Groups._ID))
                val title = getString(getColumnIndex(ContactsContract.Groups.TITLE))
                // Groups for which the handler's isInGroup returns true add their contacts' phones
                // to mobileContactMap and are not listed. All other groups become GroupEntity
                // items.
                if (groupHandler.isInGroup(id))
                    groupHandler.loadContacts(this@LocalPhoneContactsActivity, id).run {
                        if (!this.isEmpty()) this.forEach { mobileContactMap[it.phone!!] = it }
                    }
                else groupEntity.run {
                    this.setId(id.toString())
                    this.name = title
                    groupEntities.add(this)
                }
            }
            close()
        }
        // Message 101 hides the group entry when no listable groups were found, and 103 shows it.
        if (groupEntities.size == 0) mHandler.sendEmptyMessage(101) else mHandler.sendEmptyMessage(103)
    }

    /**
     * Storage is read afresh on each call. The result is a copy of contactList without entries
     * whose phone + id key is stored, so removing from it leaves contactList intact.
     */
    private fun getUnimportedContacts(): ArrayList<LocalContact> {
        val result = arrayListOf<LocalContact>()
        val importTels = TeleStorage.instance.getImportTel()
        result.addAll(contactList)
        if (importTels != null) {
            val importedContacts = arrayListOf<LocalContact>()
            contactList.forEach {
                // Looks up the stored map by phone + id, as saveImportedContacts keys it.
                if (importTels[it.phone + it.id] != null)
                    importedContacts.add(it)
            }
            importedContacts.forEach {
                result.remove(it)
            }
        }
        return result
    }

    /**
     * Builds the upload list from the selection's values, skipping null entries.
     */
    private fun importSelectedContacts() {
        if (selectedContacts.isEmpty()) return
        showHUD()
        val addContacts = arrayListOf<LocalContact>()
        selectedContacts.keys.filter { selectedContacts[it] != null }.forEach {
            addContacts.add(selectedContacts[it]!!)
        }
        CrmApi.getInstance().uploadContacts(addContacts.toString(), object : ResponseCallback<List<LocalContact>> {
            // A non-empty data list is taken as the failed entries. Its size goes in the dialog,
            // and the dialog action refills addContacts with it for the detail screen.
            override fun onSuccess(data: List<LocalContact>?) {
                if (null != data && data.isNotEmpty()) {
                    showConfirmDialog("${data.size}条导入失败", "查看详情") { _, _ ->
                        addContacts.clear()
                        addContacts.addAll(data)
                        LocalPhoneImportFailActivity.start(this@LocalPhoneContactsActivity, addContacts)
                    }
                } else resetAndShowSuccessSnack("导入成功")
                // Must run before exitSelectMode, which clears selectedContacts, the source of the
                // keys saved here.
                saveImportedContacts()
                exitSelectMode()
                dismissAllHud()
            }

            // On error the selection is dropped by exitSelectMode without anything being recorded
            // as imported.
            override fun onError(code: Int, msg: String) {
                dismissAllHud()
                exitSelectMode()
                showMessage(msg)
            }
        })
    }

    /**
     * 保存已导入的客户
     */
    private fun saveImportedContacts() {
        // Adds each selected key not yet present, persists the whole map, and rebinds rows so they
        // switch to the imported button.
        selectedContacts.keys.filter { importedMap[it] == null }.forEach { importedMap[it] = it }
        TeleStorage.instance.setImportTel(importedMap)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Matches a substring of the name first, then of the phone, over the loaded contacts only.
     * Rows not yet paged in cannot match.
     */
    private fun search(key: String) {
        val groupInfoList = arrayListOf<LocalContact>()
        contactList.forEach {
            if (it.name!!.contains(key)) groupInfoList.add(it)
            else if (it.phone!!.contains(key)) groupInfoList.add(it)
        }
        if (groupInfoList.size > 0) setContacts(groupInfoList)
        else {
            resetAndShowErrorSnack("未搜索到,请重新输入")
            // Clearing the box fires the text watcher, which puts the full contactList back.
            acContactsEdtSearch.setText("")
            acContactsEdtSearch.requestFocus()
        }
    }

    private fun setContacts(contacts: List<LocalContact>?) {
        adapter?.replaceItems(contacts)
    }

    /**
     * Each call starts a new thread, and loadThread keeps only the latest one for finish to
     * interrupt.
     */
    private fun loadData(append: Boolean) {
        if (append) loadMoreFooter?.setStatus(LoadMoreFooterView.Status.LOADING)
        loadThread = thread {
            try {
                val arrayList = queryContacts()
                // The page is handed to appendContacts on the UI thread, where the adapter and
                // load-more state are touched.
                runOnUiThread { appendContacts(append, arrayList) }
            } catch (e: InterruptedException) {
                Logger.e("contact thread is interrupted")
            }
        }
    }

    private fun queryContacts(): ArrayList<LocalContact> {
        val list = arrayListOf<LocalContact>()
        // Queries every contact on each page; paging comes from contactOffset, not from the query.
        val cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)
        cursor?.let {
            totalCount = it.count
            if (contactOffset < totalCount) {
                // Placing the cursor one before contactOffset makes the next moveToNext land on
                // it. Offset 0 goes to -1, before the first row.
                cursor.moveToPosition(contactOffset - 1)
                list.clear()
                // moveToNext runs before the size test, so a row reached after the list is full is
                // left unread. contactOffset does not count it, and the next page starts there.
                while (cursor.moveToNext() && list.size < pageSize) {
                    val contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                    val name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                    val contactMap = queryContactDetails(contactId, name)
                    // Each number of the contact becomes its own entry with the same details. For
                    // "a,b" with b in mobileContactMap, only a is added.
                    contactMap["mobile"]?.let {
                        var i = 0
                        val split: List<String> = it.split(",")
                        while (i < split.size) {
                            val num = split[i]
                            if (!mobileContactMap.containsKey(num)) {
                                LocalContact().apply {
                                    this.id = contactMap["contactId"]
                                    this.name = contactMap["name"]
                                    this.remark = contactMap["address"]
                                    this.department = contactMap["department"]
                                    this.displayName = contactMap["company"]
                                    this.phone = num.replace(" ", "")
                                    this.job = contactMap["job"]
                                    this.email = contactMap["email"]
                                    loadedContacts.add(this)
                                    list.add(this)
                                }
                            }
                            i++
                        }
                    }
                    // Advances even when no entry was added, so a page can come back empty while
                    // rows remain.
                    contactOffset++
                }
            }
            cursor.close()
        }
        return list
    }

    /**
     * Collects one contact's fields into a map under fixed keys, which queryContacts reads; keys
     * with no data are left absent.
     */
    private fun queryContactDetails(contactId: String, name: String?): HashMap<String, String?> {
        val contactMap = hashMapOf<String, String?>(Pair("contactId", contactId), Pair("name", name))
        var phoneStr = ""
        contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", arrayOf(contactId), null)?.run {
            while (moveToNext()) {
                val phoneNumber = getString(getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                if (phoneNumber.isNotEmpty()) {
                    // Joins numbers with a trailing comma, "a,b,", and the trailing comma is
                    // removed below to give "a,b".
                    phoneStr += "$phoneNumber,"
                }
            }
            if (phoneStr.isNotEmpty()) contactMap["mobile"] = phoneStr.substring(0, phoneStr.length - 1)
            close()
        }
        contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", arrayOf(contactId), null)?.run {
            while (moveToNext()) {
                // Each row overwrites the last, so only the final email row is kept.
                contactMap["email"] = getString(getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))
            }
            close()
        }
        contentResolver.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", arrayOf(contactId), null)?.run {
            while (moveToNext()) {
                contactMap["address"] = getString(getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA))
            }
            close()
        }
        contentResolver.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                arrayOf(contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE), null)?.run {
            // Only the first organization row is read, and null company, title or department
            // values are left out of the map.
            if (moveToFirst()) {
                val company = getString(getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY))
                if (company != null) contactMap["company"] = company
                val job = getString(getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE))
                if (job != null) contactMap["job"] = job
                val department = getString(getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT))
                if (department != null) contactMap["department"] = department
            }
            close()
        }
        return contactMap
    }

    /**
     * Runs on the UI thread. The first page (append false) also hides the progress hud with
     * message 100 and scrolls to the top.
     */
    private fun appendContacts(append: Boolean, list: ArrayList<LocalContact>) {
        Logger.d("append $append contact list size is : ${list.size}")
        contactList.addAll(list)
        if (list.size > 0) {
            if (append) {
                adapter!!.addItems(list)
            } else {
                mHandler.sendEmptyMessage(100)
                adapter?.replaceItems(list)
                mRecyclerView.scrollToPosition(0)
            }
            pageIndex++
            if (contactOffset >= totalCount) {
                mRecyclerView.setLoadMoreEnabled(false)
                if (pageIndex != 2)
                    loadMoreFooter?.setStatus(LoadMoreFooterView.Status.THE_END)
            } else {
                mRecyclerView.setLoadMoreEnabled(true)
                loadMoreFooter?.setStatus(LoadMoreFooterView.Status.GONE)
            }
        } else if (totalCount > 0 && totalCount != contactOffset) loadData(true)
        else mHandler.sendEmptyMessage(102)
    }

    /**
     * The footer's idle check keeps a second load from starting while one is in progress.
     */
    @Synchronized
    override fun onLoadMore() {
        if (loadMoreFooter!!.isIdle()) loadData(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any vibration started by a long press.
        systemService.cancel()
    }


    override fun finish() {
        // Interrupts the loading thread; queryContacts' caller catches InterruptedException and
        // only logs it.
        loadThread?.interrupt()
        super.finish()
    }

    /**
     * Thin adapter: view creation and binding are both handed to ContactViewHold.
     */
    inner class ReloadAdapter(private val mContext: Context) : BaseAdapter<LocalContact, RecyclerView.ViewHolder>() {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindContactHolder(holder as ContactViewHold?, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = createContactHolder(parent, viewType)

        fun createContactHolder(parent: ViewGroup?, viewType: Int): ContactViewHold = this@LocalPhoneContactsActivity.ContactViewHold(LayoutInflater.from(mContext).inflate(R.layout.item_contact, parent, false))

        fun bindContactHolder(hold: ContactViewHold?, position: Int) {
            val data = getItems()[position] as LocalContact
            hold?.bind(data, position)
        }
    }

    /**
     * Binds one contact row and wires its single-import, selection-toggle and long-press handlers
     * to the activity's shared maps.
     */
    inner class ContactViewHold(itemView: View) : ReloadViewHolder<LocalContact>(itemView) {
        private val checkText = itemView.findViewById(R.id.item_contacts_tv_check) as TextView
        private val checkLayout = itemView.findViewById(R.id.item_contacts_ll_check) as LinearLayout
        private val nameText = itemView.findViewById(R.id.item_contacts_tv_name) as TextView
        private val importButton = itemView.findViewById(R.id.item_contacts_sb_import) as StateButton
        private val importedButton = itemView.findViewById(R.id.item_contacts_sb_imported) as StateButton
        private val callIcon = itemView.findViewById(R.id.item_cat_call_customer_iv_icon) as IconicsTextView
        private val phoneText = itemView.findViewById(R.id.item_contacts_tv_phone) as TextView
        private val phoneLayout = itemView.findViewById(R.id.item_contacts_ll_phone) as LinearLayout
        private val emailText = itemView.findViewById(R.id.item_contacts_tv_email) as TextView
        private val emailLayout = itemView.findViewById(R.id.item_contacts_ll_email) as LinearLayout
        private val departmentText = itemView.findViewById(R.id.item_contacts_tv_department) as TextView
        private val departmentLayout = itemView.findViewById(R.id.item_contacts_ll_department) as LinearLayout
        private val jobText = itemView.findViewById(R.id.item_contacts_tv_job) as TextView
        private val jobLayout = itemView.findViewById(R.id.item_contacts_ll_job) as LinearLayout
        private val addressText = itemView.findViewById(R.id.item_contacts_tv_address) as TextView
        private val addressLayout = itemView.findViewById(R.id.item_contacts_ll_address) as LinearLayout
        private val failText = itemView.findViewById(R.id.item_contacts_tv_fail) as TextView
        private val customerLayout = itemView.findViewById(R.id.item_customer_ll) as LinearLayout
        override fun bind(data: LocalContact, position: Int) {
            data.name.run { nameText.text = this }
            data.phone.run { phoneText.text = this }
            if (!TextUtils.isEmpty(data.email)) {
                emailLayout.visibility = View.VISIBLE
                emailText.text = data.email
            } else emailLayout.visibility = View.GONE
            // The address row shows displayName, which queryContacts fills from the organization's
            // company.
            if (!TextUtils.isEmpty(data.displayName)) {
                addressLayout.visibility = View.VISIBLE
                addressText.text = data.displayName
            } else addressLayout.visibility = View.GONE
            if (!TextUtils.isEmpty(data.department)) {
                departmentLayout.visibility = View.VISIBLE
                departmentText.text = data.department
            } else departmentLayout.visibility = View.GONE
            if (!TextUtils.isEmpty(data.job)) {
                jobLayout.visibility = View.VISIBLE
                jobText.text = data.job
            } else jobLayout.visibility = View.GONE
            // Imported rows show the imported button and hide the check mark, so they cannot be
            // toggled in batch mode.
            if (importedMap[data.phone + data.id] != null) {
                importButton.visibility = View.GONE
                importedButton.visibility = View.VISIBLE
                checkText.visibility = View.GONE
            } else {
                importButton.visibility = View.VISIBLE
                importedButton.visibility = View.GONE
                checkText.visibility = View.VISIBLE
            }
            if (batchMode) checkLayout.visibility = View.VISIBLE
            else checkLayout.visibility = View.GONE
            if (selectedContacts[data.phone + data.id] != null) checkText.setBackgroundResource(R.drawable.ic_customer_selected)
            else checkText.setBackgroundResource(R.drawable.ic_customer_unselect)
            // Single import replaces any selection with just this row, then uses the same upload
            // path as a batch import.
            importButton.setOnClickListener {
                selectedContacts.clear()
                selectedContacts[data.phone + data.id] = data
                importSelectedContacts()
            }
            customerLayout.setOnClickListener {
                // Toggles only in batch mode and only for rows whose check mark is shown, meaning
                // rows not yet imported.
                if (batchMode && checkText.visibility == View.VISIBLE) {
                    if (selectedContacts[data.phone + data.id] != null) {
                        selectedContacts.remove(data.phone + data.id)
                        checkText.setBackgroundResource(R.drawable.ic_customer_unselect)
                    } else {
                        selectedContacts[data.phone + data.id] = data
                        checkText.setBackgroundResource(R.drawable.ic_customer_selected)
                    }
                    // Keeps the select-all box in step with the selection. Its listener clears the
                    // selection only when everything was selected.
                    acContactsCbSelsect.isChecked = selectedContacts.size == getUnimportedContacts().size
                }
            }
            customerLayout.setOnLongClickListener {
                // A long press opens batch mode only if it is not already open and something is
                // left to import. It vibrates for 60 ms and returns false.
                if (!selectMode && getUnimportedContacts().size > 0) {
                    systemService.vibrate(60)
                    enterSelectMode()
                }
                false
            }
        }
    }

    /**
     * Bound to the main looper so messages sent from loading threads run on the UI thread. The
     * soft reference does not keep the activity alive, and messages are ignored once it is
     * finishing.
     */
    private class MainHandler(act: LocalPhoneContactsActivity) : Handler(Looper.getMainLooper()) {
        private val activityRef = SoftReference<LocalPhoneContactsActivity>(act)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            activityRef.get()?.let {
                if (!it.isFinishing) {
                    // 100 hides the progress hud, 101 hides the group entry, 102 shows the
                    // no-contacts warning and 103 shows the group entry.
                    when (msg.what) {
                        100 -> it.hideProgressHud()
                        101 -> it.acContactsLlGroup.visibility = View.GONE
                        102 -> it.showWarningHud("暂无联系人")
                        103 -> it.acContactsLlGroup.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
