/*
 * Collects a contact name and a phone number for the customer identified by the uniquekey extra
 * and sends them to the CRM API. The save button checks both fields before it calls submit. On
 * success an event tagged customer_contact_changed is posted and the screen closes; on failure it
 * stays open and shows the error.
 */
package com.galvavia.autotel.ui.customer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.support.bindView
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.widget.ClearEditText
import com.galvavia.widget.StateButton
import org.simple.eventbus.EventBus

class AddContactActivity : AtcBaseActivity() {

    companion object {
        fun start(context: Context, uniquekey: String) {
            val intent = Intent(context, AddContactActivity::class.java)
            intent.putExtra("uniquekey", uniquekey)
            context.startActivity(intent)
        }
    }

    /**
     * The value is read from the intent on first use, which happens in submit, so the key passed
     * to start is the one that gets sent.
     */
    private val uniquekey by lazy {
        intent.getStringExtra("uniquekey")
    }

    private val acNewcustomeContactEdtContact: ClearEditText by bindView(R.id.ac_newcustome_contact_edt_contact)
    private val acNewcustomeContactEdtPhone: ClearEditText by bindView(R.id.ac_newcustome_contact_edt_phone)

    private val acCusomerContactBtnSave: StateButton by bindView(R.id.ac_cusomer_contact_btn_save)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_customer_contact)
        setTitle("新增联系人")
        acCusomerContactBtnSave.setOnClickListener {
            it.trackClick()
            val contact = acNewcustomeContactEdtContact.text.toString()
            // Trimming first rejects input that is only whitespace. The fields are checked in
            // turn, and only the first empty one is reported.
            if (TextUtils.isEmpty(contact.trim())) {
                Toast.makeText(this, "请输入联系人名字", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val phone = acNewcustomeContactEdtPhone.text.toString()
            if (TextUtils.isEmpty(phone.trim())) {
                Toast.makeText(this, "请输入联系方式", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            submit()
        }
    }

    private fun submit() {
        // The phone comes before the name in the argument list. Both values are trimmed again, so
        // surrounding spaces are not sent.
        CrmApi.getInstance().addContact(uniquekey,
            acNewcustomeContactEdtPhone.text.toString().trim(),
            acNewcustomeContactEdtContact.text.toString().trim(),
            object : RequestListener {
                override fun onFinish() {
                    Toast.makeText(this@AddContactActivity, "添加成功", Toast.LENGTH_SHORT).show()
                    // Any subscriber registered under this tag receives true, so other screens can
                    // react to the new contact.
                    EventBus.getDefault().post(true, "customer_contact_changed")
                    finish()
                }

                // Nothing else happens on error, so the form keeps its input for another try.
                override fun onError(code: Int, message: String?) {
                    Toast.makeText(
                        this@AddContactActivity,
                        "添加失败$message",
                        Toast.LENGTH_SHORT
                    ).show()
                }

            })
    }

}
