/*
 * Lists the contacts of one phone group, read from the intent extra "contacts", and uploads chosen
 * ones to the CRM, either one row at a time or as a batch. Long-pressing a row enters edit mode.
 * In edit mode rows toggle in and out of selectedContacts, a select-all box covers every contact
 * not yet imported, and the confirm button uploads the selection. Every contact is keyed by phone
 * followed by id. importedKeys mirrors the keys kept in TeleStorage, and once the upload callback
 * reports success, saveImportedKeys adds the uploaded keys and writes the map back. Each state
 * change ends in notifyDataSetChanged so convert redraws check marks and import badges.
 */
package com.galvavia.autotel.ui.crm.contacts

import android.content.Context
import android.os.Bundle
import android.os.Vibrator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.support.bindView
import com.galvavia.common.TeleStorage
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.GroupEntity
import com.galvavia.model.LocalContact
import com.galvavia.widget.StateButton
import com.galvavia.widget.recyclerview.CommonAdapter
import com.galvavia.widget.recyclerview.base.ViewHolder

class LocalPhoneGroupsContactActivity : AtcBaseActivity() {
    private val acGroupContactsCbSelect by bindView<CheckBox>(R.id.ac_group_contacts_cb_selsect)
    private val acGroupContactsBtnConfirm by bindView<StateButton>(R.id.ac_group_contacts_btn_confirm)
    private val acGroupContactsLlImport by bindView<LinearLayout>(R.id.ac_group_contacts_ll_import)
    private val acPhoneGroupRv by bindView<RecyclerView>(R.id.ac_phone_group_rv)
    /**
     * Read lazily on first access, which is the title assignment in onCreate.
     */
    private val group: GroupEntity by lazy {
        intent.getParcelableExtra<GroupEntity>("contacts")
    }
    /**
     * Resolved on first use; onDestroy calls cancel on it, which resolves it even if no long press
     * ever vibrated.
     */
    private val systemService by lazy { getSystemService(Context.VIBRATOR_SERVICE) as Vibrator }
    private var adapter: CommonAdapter<LocalContact>? = null
    /**
     * editMode and checkVisible are always set together by enterEditMode and initNavigationBar;
     * editMode gates the long press, checkVisible drives the check column and row toggling.
     */
    private var editMode = false
    private var checkVisible = false
    private val contactList = ArrayList<LocalContact>()
    // Selected contacts, keyed by phone followed by id
    private val selectedContacts: MutableMap<String, LocalContact> = HashMap()
    /**
     * Key and value are both the phone+id string, as saveImportedKeys puts them; lookups only test
     * for a non-null value.
     */
    private val importedKeys = HashMap<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_local_phone_groups_contact)

        title = group.name
        contactList.clear()
        // A null contacts list leaves the screen empty here.
        group.contacts?.let { contactList.addAll(it) }
        // Loaded once per creation; later additions come only from saveImportedKeys.
        val keys = TeleStorage.instance.getImportTel()
        importedKeys.clear()
        keys?.let { importedKeys.putAll(keys)  }

        acPhoneGroupRv.layoutManager = LinearLayoutManager(this)
        adapter = object : CommonAdapter<LocalContact>(this, R.layout.item_contact, contactList) {
            override fun convert(holder: ViewHolder, contact: LocalContact, position: Int) {
                holder.setText(R.id.item_contacts_tv_name, contact.name)
                holder.setText(R.id.item_contacts_tv_phone, contact.phone)
                // TextUtils.isEmpty is true for both null and "", so either hides the optional
                // row.
                if (!TextUtils.isEmpty(contact.email)) {
                    holder.setVisible(R.id.item_contacts_ll_email, true)
                    holder.setText(R.id.item_contacts_tv_email, contact.email)
                } else {
                    holder.setVisible(R.id.item_contacts_ll_email, false)
                }
                if (!TextUtils.isEmpty(contact.displayName)) {
                    holder.setVisible(R.id.item_contacts_ll_address, true)
                    holder.setText(R.id.item_contacts_tv_address, contact.displayName)
                } else {
                    holder.setVisible(R.id.item_contacts_ll_address, false)
                }
                if (!TextUtils.isEmpty(contact.department)) {
                    holder.setVisible(R.id.item_contacts_ll_department, true)
                    holder.setText(R.id.item_contacts_tv_department, contact.department)
                } else {
                    holder.setVisible(R.id.item_contacts_ll_department, false)
                }
                if (!TextUtils.isEmpty(contact.job)) {
                    holder.setVisible(R.id.item_contacts_ll_job, true)
                    holder.setText(R.id.item_contacts_tv_job, contact.job)
                } else {
                    holder.setVisible(R.id.item_contacts_ll_job, false)
                }

                if (checkVisible) {
                    holder.setVisible(R.id.item_contacts_ll_check, true)
                } else {
                    holder.setVisible(R.id.item_contacts_ll_check, false)
                }
                // Imported rows swap the import button for the imported badge and hide the check
                // mark, and the row click handler tests that mark's visibility, so imported rows
                // cannot be selected.
                if (importedKeys[contact.phone + contact.id] != null) {
                    holder.setVisible(R.id.item_contacts_sb_import, false)
                    holder.setVisible(R.id.item_contacts_sb_imported, true)
                    holder.setVisible(R.id.item_contacts_tv_check, false)
                } else {
                    holder.setVisible(R.id.item_contacts_sb_import, true)
                    holder.setVisible(R.id.item_contacts_sb_imported, false)
                    holder.setVisible(R.id.item_contacts_tv_check, true)
                }
                // Set on every bind so a recycled view never keeps the previous row's check state.
                if (selectedContacts[contact.phone + contact.id] != null) {
                    (holder.getView(R.id.item_contacts_tv_check) as TextView).setBackgroundResource(R.drawable.ic_customer_selected)
                } else {
                    (holder.getView(R.id.item_contacts_tv_check) as TextView).setBackgroundResource(R.drawable.ic_customer_unselect)
                }

                // Importing one row discards any current selection, so only this contact is
                // uploaded.
                holder.setOnClickListener(R.id.item_contacts_sb_import, View.OnClickListener {
                    selectedContacts.clear()
                    selectedContacts.put(contact.phone + contact.id, contact)
                    importSelected()
                })

                holder.itemView.setOnClickListener {
                    if (checkVisible) {
                        // Visibility of the check mark stands for "not yet imported", set above
                        // from importedKeys.
                        if ((holder.getView(R.id.item_contacts_tv_check) as TextView).visibility == View.VISIBLE) {
                            if (selectedContacts[contact.phone + contact.id] != null) {
                                selectedContacts.remove(contact.phone + contact.id)
                                (holder.getView(R.id.item_contacts_tv_check) as TextView).setBackgroundResource(R.drawable.ic_customer_unselect)
                            } else {
                                selectedContacts.put(contact.phone + contact.id, contact)
                                (holder.getView(R.id.item_contacts_tv_check) as TextView).setBackgroundResource(R.drawable.ic_customer_selected)
                            }
                            // Setting isChecked fires the select-all listener; unchecking it after
                            // deselecting one row leaves the sizes unequal, so that listener keeps
                            // the remaining selection.
                            acGroupContactsCbSelect.isChecked = selectedContacts.size == unimportedContacts.size
                        }
                    }
                }
                holder.itemView.setOnLongClickListener {
                    // Returning false leaves the long press unconsumed, so the click listener
                    // still fires on release and, now in edit mode, selects the pressed row.
                    if (!editMode && unimportedContacts.size > 0) {
                        systemService.vibrate(40)
                        enterEditMode()
                    }
                    false
                }
            }
        }
        acPhoneGroupRv.adapter = adapter

        // In edit mode the primary action reads "取消" and leaves edit mode; outside it the click
        // does nothing.
        setPrimaryActionClickListener {
            if (checkVisible) {
                initNavigationBar()
            }
        }

        // Checking selects every contact still unimported according to storage. Unchecking clears
        // the selection only when everything was selected, so a single deselection does not wipe
        // the others.
        acGroupContactsCbSelect.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                acGroupContactsCbSelect.text = "取消全选"
                selectedContacts.clear()
                for (contact in unimportedContacts) {
                    selectedContacts.put(contact.phone + contact.id, contact)
                }
            } else {
                acGroupContactsCbSelect.text = "全选"
                if (selectedContacts.size == unimportedContacts.size) {
                    selectedContacts.clear()
                }
            }
            adapter?.notifyDataSetChanged()
        }

        acGroupContactsBtnConfirm.setOnClickListener {
            // An empty selection only shows a toast and does not reach importSelected.
            if (selectedContacts.isEmpty()) {
                Toast.makeText(this, "请选择客户", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            importSelected()
        }
    }

    /** Contacts of the group whose phone is not in the stored import list. */
    val unimportedContacts: ArrayList<LocalContact>
            get() {
                // Built fresh on each access and re-reads storage rather than importedKeys; both
                // agree once saveImportedKeys has written.
                val list = ArrayList<LocalContact>()

                val keys = TeleStorage.instance.getImportTel()

                // Starts from all group contacts and removes those whose phone+id key is stored,
                // e.g. phone 555 with id 7 is dropped when "5557" is present.
                list.addAll(group.contacts)

                keys?.let {
                    // Matches by phone followed by id against the stored keys.
                    group.contacts.filter {
                        keys?.get(it.phone + it.id) != null
                    }.forEach { list.remove(it) }
                }
                return list
            }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any vibration still running when the screen goes away.
        systemService.cancel()
    }

    fun enterEditMode() {
        editMode = true
        checkVisible = true
        setPrimaryActionText("取消")
        setNavBarVisible(true)
        // Swipe-back is off while selecting and turned back on by initNavigationBar.
        setSwipeBackEnabled(false)
        acGroupContactsLlImport.visibility = View.VISIBLE
        adapter?.notifyDataSetChanged()
    }

    /**
     * Leaves edit mode and is used by the primary action and after every upload; the selection is
     * cleared before the box is unchecked, so the listener finds nothing left to clear.
     */
    fun initNavigationBar() {
        editMode = false
        checkVisible = false
        setSwipeBackEnabled(true)
        setNavBarVisible(false)
        selectedContacts.clear()
        acGroupContactsCbSelect.isChecked = false
        acGroupContactsLlImport.visibility = View.GONE
        adapter?.notifyDataSetChanged()
    }

    fun importSelected() {
        if (selectedContacts.isEmpty()) return
        showHUD()
        val list = ArrayList<LocalContact>()
        val keys = ArrayList<String>()
        // Keys whose value is non-null are copied first, so the !! below cannot fail for them.
        selectedContacts.keys.filter { selectedContacts[it] != null }.forEach { keys.add(it) }
        keys.forEach { list.add(selectedContacts[it]!!) }
        // The payload is the ArrayList string form, "[a, b]", built from each contact's toString.
        val json = list.toString()

        CrmApi.getInstance().uploadContacts(json, object : ResponseCallback<List<LocalContact>> {

            // fails holds the contacts the server rejected; the dialog reuses list to pass them to
            // the failure screen.
            override fun onSuccess(fails: List<LocalContact>?) {
                if (fails != null && !fails.isEmpty())
                    showConfirmDialog("${fails.size}条导入失败", "查看详情",
                            callback = { _, _ ->
                                list.clear()
                                list.addAll(fails)
                                LocalPhoneImportFailActivity.start(this@LocalPhoneGroupsContactActivity, list)
                            })
                else
                    Toast.makeText(this@LocalPhoneGroupsContactActivity, "导入成功", Toast.LENGTH_SHORT).show()

                // Must run before initNavigationBar, which clears selectedContacts; every uploaded
                // key is saved, including those reported in fails.
                saveImportedKeys()
                initNavigationBar()
                dismissAllHud()
            }

            override fun onError(code: Int, msg: String?) {
                // On error nothing is saved and the selection is dropped by initNavigationBar.
                dismissAllHud()
                showMessage(msg)
                initNavigationBar()
            }
        })
    }

    fun saveImportedKeys() {
        val keys = ArrayList<String>()
        // Only keys not already present are added, so repeated imports of the same contact leave
        // one entry.
        selectedContacts.keys.filter { importedKeys[it] == null }.forEach { keys.add(it) }
        keys.forEach { importedKeys.put(it, it) }

        // The whole map is written back, then rows redraw with imported badges.
        TeleStorage.instance.setImportTel(importedKeys)
        adapter?.notifyDataSetChanged()
    }
}
