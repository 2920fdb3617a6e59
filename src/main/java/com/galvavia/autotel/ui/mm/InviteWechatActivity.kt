/*
 * Shows a searchable list of enterprises and lets the user reach each one's contacts through the
 * share helper or by saving them to the device contact book. Search text flows through
 * requestSearch into a shared filter and the API, and results are bound by the inner view holder.
 * A selectMode flag switches rows between opening an enterprise card and toggling membership in
 * mChooseData. The setter of selectMode drives the bottom bar, so all mode changes go through that
 * property, and leaving the mode always clears the selection.
 */
package com.galvavia.autotel.ui.mm

import android.Manifest
import android.os.Bundle
import android.widget.LinearLayout
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatCheckBox
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.cocosw.bottomsheet.BottomSheet
import com.galvavia.autotel.R
import com.galvavia.autotel.base.HistorySearchActivity
import com.galvavia.autotel.base.PagingConfig
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.pub.ShareHelper
import com.galvavia.autotel.ui.KeywordSearchMenuActivity
import com.galvavia.autotel.ui.personal.SettingsActivity
import com.galvavia.common.TeleStorage
import com.galvavia.display.IContactBook
import com.galvavia.display.IEnterpriseItemDisplayable
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.paging.PagedList
import com.galvavia.model.SearchFilter2
import com.galvavia.model.type.FilterPhone
import com.galvavia.service.message.ContactGroupHandler
import com.galvavia.support.SupportHelper
import com.galvavia.support.TimeUtils
import com.galvavia.widget.checkbox.SmoothCheckBox
import com.mikepenz.iconics.view.IconicsTextView

class InviteWechatActivity : HistorySearchActivity<IEnterpriseItemDisplayable, ReloadViewHolder<IEnterpriseItemDisplayable>>() {

    /**
     * Binds one enterprise row, and reads the activity's selection state, so rows stay in step
     * with the select-all box.
     */
    inner class EnterpriseItemViewHolder(parent: ViewGroup) : ReloadViewHolder<IEnterpriseItemDisplayable>(layoutInflater.inflate(R.layout.item_invite_wechat, parent, false)) {

        private val nameView = itemView.findViewById<TextView>(R.id.item_invite_wechat_name)
        private val locationView = itemView.findViewById<TextView>(R.id.item_invite_wechat_location)
        private val industryView = itemView.findViewById<TextView>(R.id.item_invite_wechat_industry)
        private val sendView = itemView.findViewById<IconicsTextView>(R.id.item_invite_wechat_send)
        private val exportView = itemView.findViewById<IconicsTextView>(R.id.item_invite_wechat_export)
        private val checkBox: SmoothCheckBox = itemView.findViewById(R.id.item_invite_wechat_checkbox)

        override fun bind(data: IEnterpriseItemDisplayable, position: Int) {

            // Spans wrapped in em tags within data.code are rewritten as font tags using the
            // highlight color resource, so matches render colored through Html.fromHtml.
            nameView.text = Html.fromHtml(data.code.replace("<em>", "<font color='${getString(R.string.html_highlight_color)}'>").replace("</em>", "</font>"))
            locationView.text = data.status
            industryView.text = data.remark

            val contacts = data.contacts

            // The send action appears only when at least one contact passes
            // TimeUtils.isPhoneNumber, and it uses the first such contact, not necessarily the
            // first contact.
            val phoneContact = contacts.firstOrNull { TimeUtils.isPhoneNumber(it.phone) }
            if (phoneContact == null) {
                sendView.visibility = View.GONE
            } else {
                sendView.visibility = View.VISIBLE
                sendView.setOnClickListener {
                    it.trackClick()

                    // When tryAddFriend returns false, the snackbar message depends on
                    // isWechatAccessibility. It stays for 15000 ms, and its settings button calls
                    // SettingsActivity.ensureAccessibilityEnabled.
                    if (!mAttendant.tryAddFriend(phoneContact.phone)) {
                        val message = if (!SupportHelper.AppSettings.isWechatAccessibility) {
                            getString(R.string.open_add_wechat_friend_switch)
                        } else {
                            getString(R.string.open_wechat_accessibility_switch)
                        }
                        snackErrorAction(message, button = getString(R.string.settings), duration = 15000, action = { SettingsActivity.ensureAccessibilityEnabled(this@InviteWechatActivity) })
                    }
                }
            }

            // The export action passes every contact of the row to confirmExport, unlike the bulk
            // export, which takes one per enterprise.
            if (contacts.isNotEmpty()) {
                exportView.visibility = View.VISIBLE
                exportView.setOnClickListener {
                    it.trackClick()
                    confirmExport(contacts)
                }
            } else {
                exportView.visibility = View.GONE
            }

            if (selectMode) {
                checkBox.visibility = View.VISIBLE
                // The checked state is restored from mChooseData on every bind, so recycled views
                // do not show another row's selection.
                checkBox.setChecked(mChooseData.containsKey(data.key as String))

                itemView.setOnClickListener {
                    // Deselecting any row unchecks select-all. Selecting one checks it only when
                    // the chosen count equals the adapter's item count, for example 10 of 10.
                    if (mChooseData.containsKey(data.key as String)) {
                        checkBox.setChecked(false, true)
                        mChooseData.remove(data.key as String)
                        findViewById<AppCompatCheckBox>(R.id.mSelectAllButton).isChecked = false
                    } else {
                        checkBox.setChecked(true, true)
                        mChooseData[data.key as String] = data
                        findViewById<AppCompatCheckBox>(R.id.mSelectAllButton).isChecked = mChooseData.size == mAdapter?.itemCount
                    }
                }
            } else {
                checkBox.visibility = View.GONE
                itemView.setOnClickListener {
                    openEnterpriseCard(data)
                }
            }
        }
    }

    override val historyLimit: Int
        get() = 20

    override fun getLayoutId(): Int = R.layout.activity_invite_wechat

    override val inputViewId: Int get() =R.id.mInviteWechatView

    /**
     * Nothing happens for an empty result. Otherwise the primary action toggles selectMode, and
     * the nav bar is shown only when the adapter list is non-empty.
     */
    override fun onLoadComplete(isEmptyData: Boolean) {
        if (isEmptyData == false) {
            setPrimaryActionText(getString(R.string.action))
            setPrimaryActionClickListener {
                selectMode = !selectMode
            }

            if (mAdapter?.getItemList()?.isNotEmpty() == true) {
                setNavBarVisible(true)
                return
            }
            setNavBarVisible(false)
        }
    }

    override fun createPageInfo(): PagingConfig {
        return PagingConfig(1, 1)
    }

    /**
     * Each assignment, even of the same value, runs updateBottomBar, which rebinds all rows.
     */
    private var selectMode: Boolean = false
        set(value) {
            field = value
            updateBottomBar(value)
        }

    /**
     * The selection map is keyed by data.key cast to String, so one enterprise is held only once.
     */
    private val mChooseData by lazy { HashMap<String, IEnterpriseItemDisplayable>() }
    private val mAttendant by lazy { ShareHelper(this) }
    /**
     * The search type read from the intent both names the history key and adds an extra filter
     * parameter. A null type gives the key search_history_null.
     */
    private val mSearchType: String? by lazy { KeywordSearchMenuActivity.getSearchType(intent) }
    /**
     * The filter object is shared by all requests, and its phone type is fixed once on creation.
     */
    private val dataSearchFilter: SearchFilter2 by lazy {
        SearchFilter2().apply {
            phoneType = FilterPhone.TypePhone
        }
    }

    init {
        autoRefresh = false
    }

    override val historyKey: String
        get() = "search_history_$mSearchType"

    override fun createViewHolder(parent: ViewGroup): ReloadViewHolder<IEnterpriseItemDisplayable> = createViewHolder11(parent)

    protected fun createViewHolder11(parent: ViewGroup): EnterpriseItemViewHolder = EnterpriseItemViewHolder(parent)

    /**
     * The keyword is written into the shared filter before the API call, so each request carries
     * the latest text.
     */
    override fun requestSearch(pageIndex: Int, keyword: String?, callback: ResponseCallback<PagedList<IEnterpriseItemDisplayable>>) {
        dataSearchFilter.keyword = keyword
        CrmApi.getInstance().searchEnterprises(pageIndex, dataSearchFilter, callback)
        dataSearchFilter.pageIndex = pageIndex
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = getString(R.string.wechat_friend_search)
        // When a search type exists, extraParams is replaced with a single entry mapping that type
        // to true.
        mSearchType?.let {
            dataSearchFilter.extraParams = hashMapOf<String, Any>(it to true)
        }

        mInputView.setHint(KeywordSearchMenuActivity.getSearchHint(intent))

        // Checking select-all adds every loaded item to mChooseData, and unchecking clears it. The
        // rebind then updates every row checkbox.
        findViewById<AppCompatCheckBox>(R.id.mSelectAllButton).setOnClickListener { v ->
            v.trackClick()

            val cb = v as AppCompatCheckBox
            if (cb.isChecked) {
                mAdapter?.getItemList()?.forEach {
                    mChooseData[it.key as String] = it
                }
            } else {
                mChooseData.clear()
            }

            mAdapter?.notifyDataSetChanged()
        }

        findViewById<AppCompatButton>(R.id.mAiCallButton).text = "保存到通讯录"
        findViewById<AppCompatButton>(R.id.mAiCallButton).setOnClickListener { v ->
            v.trackClick()

            // An empty selection stops here with an error snack, and select mode stays on.
            if (mChooseData.isEmpty()) {
                resetAndShowErrorSnack("没有选择任何数据！")
                return@setOnClickListener
            }

            val list = mutableListOf<IContactBook>()

            // Only the first contact of each chosen enterprise is exported, and enterprises with
            // no contacts are skipped.
            mChooseData.values.forEach {
                it.contacts.firstOrNull()?.let {
                    list.add(it)
                }
            }

            exportContacts(list)

            // The selection is cleared when select mode ends, so the list must be built before
            // this line.
            selectMode = false
        }
    }


    /**
     * Entering select mode disables refresh and load-more so the loaded list stays fixed while
     * items are chosen. It slides the bottom bar in and unchecks select-all.
     */
    private fun updateBottomBar(isSelect: Boolean) {
        if (isSelect) {
            setPrimaryActionText(getString(R.string.cancel))
            mRecyclerView.setRefreshEnabled(false)
            mRecyclerView.setLoadMoreEnabled(false)

            findViewById<LinearLayout>(R.id.mBottomLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.mBottomLayout).startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in))

            findViewById<AppCompatCheckBox>(R.id.mSelectAllButton).isChecked = false
        } else {
            // Leaving select mode re-enables paging, clears the selection and slides the bottom
            // bar out.
            setPrimaryActionText(getString(R.string.action))
            mRecyclerView.setRefreshEnabled(true)
            mRecyclerView.setLoadMoreEnabled(true)
            mChooseData.clear()
            findViewById<LinearLayout>(R.id.mBottomLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.mBottomLayout).startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out))
        }
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Back first leaves select mode and only closes the screen when selection is off.
     */
    override fun onBackPressed() {
        if (selectMode) {
            selectMode = false
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Each contact becomes a JSON object with name, phone and customerName, the last taken from
     * department. The handler's callback reports success, or failure with an optional message that
     * falls back to a string resource.
     */
    private fun exportContacts(list: List<IContactBook>) {
        val handler = ContactGroupHandler(this)

        showHUD(getString(R.string.exporting_into_contact))

        val contacts = org.json.JSONArray()
        list.forEach {
            contacts.put(org.json.JSONObject().apply {
                put("name", it.name)
                put("phone", it.phone)
                put("customerName", it.department)
            })
        }

        handler.addContacts(contacts) { s, t ->
            if (s) {
                showHudWithStatus(getString(R.string.export_contact_success))
            } else {
                showInfoHud(t ?: getString(R.string.export_contact_failure))
            }
        }
    }

    private fun confirmExport(contacts: List<IContactBook>) {
        // Without WRITE_CONTACTS only an error snack is shown. This method does not request the
        // permission.
        val hasPermission = TimeUtils.hasPermission(this, Manifest.permission.WRITE_CONTACTS)
        if (hasPermission == false) {
            resetAndShowErrorSnack(getString(R.string.no_contact_permission))
        } else {
            val vkey = "export_confirm"
            val contains = TeleStorage.instance.contains(vkey)
            // Export skips the sheet only when export_confirm is stored as false, which happens
            // after the user picks the first sheet option.
            if (contains != false && TeleStorage.instance.getBoolean(vkey, true) == false) {
                exportContacts(contacts)
            } else {
                BottomSheet.Builder(this)
                        .title(R.string.export_into_contact_book).titleTextSize(14f)
                        .also {
                            // While export_confirm is absent, a counter tracks how often the sheet
                            // is shown. With counts 0, 1 and 2 the extra option appears, and at
                            // count 2 the key is stored as true. Later sheets then omit that
                            // option, but they still ask each time.
                            if (contains == false) {
                                val count = TeleStorage.instance.getInt("export_confirm_show_times", 0)
                                TeleStorage.instance.putInteger("export_confirm_show_times", count + 1)
                                if (count + 1 >= 3) {
                                    TeleStorage.instance.putBoolean(vkey, true)
                                }
                                if (count < 3) {
                                    it.sheet(0, Html.fromHtml(getString(R.string.destroy_alert_fmt, "导入，不再提示")), Gravity.CENTER)
                                }
                            }
                        }
                        .sheet(1, Html.fromHtml(getString(R.string.confirm_dialog, "导入")), Gravity.CENTER).divider()
                        .sheet(-1, Html.fromHtml(getString(R.string.cancel_dialog)), Gravity.CENTER)
                        .listener { p0, p1 ->
                            if (p1 == 0) {
                                // Option 0 exports and stores false so later exports skip the
                                // sheet. Option 1 exports once, and -1 does nothing.
                                exportContacts(contacts)
                                TeleStorage.instance.putBoolean(vkey, false)
                            } else if (p1 == 1) {
                                exportContacts(contacts)
                            }
                        }
                        .build()
                        .show()
            }
        }
    }

    /**
     * Outside select mode, tapping a row opens the enterprise card for that row's data.
     */
    private fun openEnterpriseCard(data: IEnterpriseItemDisplayable) {
        EnterpriseCardActivity.launch(this, data)
    }
}
