/*
 * Shows a read-only list of local contacts whose import failed, giving each one's name and error
 * text. Launcher.start packs the list into the "phone" intent extra; onCreate reads that extra
 * into failedContacts and binds it to a RecyclerView through a CommonAdapter that reuses the
 * general contact row layout.
 */
package com.galvavia.autotel.ui.crm.contacts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.support.bindView
import com.galvavia.model.LocalContact
import com.galvavia.widget.recyclerview.CommonAdapter
import com.galvavia.widget.recyclerview.base.ViewHolder
import java.io.Serializable

class LocalPhoneImportFailActivity : AtcBaseActivity() {

    private val acImportFailRcDelegate = bindView<RecyclerView>(R.id.ac_import_fail_rc)
    /**
     * Reads the RecyclerView through the delegate held in the field above.
     */
    private val acImportFailRc: RecyclerView by acImportFailRcDelegate

    private lateinit var contactAdapter: CommonAdapter<LocalContact>
    /**
     * The adapter holds this list, so it is filled before the adapter is built.
     */
    private val failedContacts = arrayListOf<LocalContact>()

    companion object Launcher {
        fun start(context: Context, list: ArrayList<LocalContact>) {
            val intent = Intent(context, LocalPhoneImportFailActivity::class.java)
            intent.putExtra("phone", list as Serializable)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_local_phone_import_fail)
        title = "失败详情"
        // A missing extra or an empty list leaves failedContacts empty, and the screen then shows
        // no rows.
        intent.getParcelableArrayListExtra<LocalContact>("phone")?.let { list ->
            if (list.isNotEmpty()) {
                failedContacts.addAll(list)
            }
        }
        acImportFailRc.layoutManager = LinearLayoutManager(this)
        contactAdapter = object : CommonAdapter<LocalContact>(this, R.layout.item_contact, failedContacts) {
            // Only the contact name and the failure reason are shown for failed imports
            override fun convert(holder: ViewHolder, t: LocalContact, position: Int) {
                holder.setText(R.id.item_contacts_tv_name, t.contactName)
                holder.setText(R.id.item_contacts_tv_fail, t.error)
                // The shared row layout also has phone, email, address, department, job and import
                // controls, and each bind hides all of them.
                holder.setVisible(R.id.item_contacts_ll_phone, false)
                holder.setVisible(R.id.item_contacts_ll_email, false)
                holder.setVisible(R.id.item_contacts_ll_address, false)
                holder.setVisible(R.id.item_contacts_ll_department, false)
                holder.setVisible(R.id.item_contacts_ll_job, false)
                holder.setVisible(R.id.item_contacts_sb_imported, false)
                holder.setVisible(R.id.item_contacts_sb_import, false)
                holder.setVisible(R.id.item_contacts_tv_check, false)
                // Set on every bind, so a reused row always shows the failure text.
                holder.setVisible(R.id.item_contacts_tv_fail, true)
            }

        }
        acImportFailRc.adapter = contactAdapter
    }
}
