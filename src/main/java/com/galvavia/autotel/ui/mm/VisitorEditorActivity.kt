/*
 * Lets the user edit a visitor's company name, contact and phone, then saves them. Launcher.start
 * puts the visitor into the intent, and onCreate fills the three inputs from it. The save button
 * calls submitChanges, which sends the values as JSON through CrmApi. On success the same JSON is
 * posted on the event bus and the screen closes; on error the screen stays open with the inputs
 * kept.
 */
package com.galvavia.autotel.ui.mm

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.support.bindView
import com.galvavia.display.IWechatVisitorDisplayable
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.widget.StateButton
import org.json.JSONObject
import org.simple.eventbus.EventBus

/**
 * Edits the customer info of a visitor and posts the saved data on the event bus.
 */
class VisitorEditorActivity : AtcBaseActivity() {

    companion object Launcher {
        /**
         * The visitor is stored under the key that mVisitor reads back with getSerializableExtra.
         */
        fun start(context: Context, visitor: IWechatVisitorDisplayable) {
            context.startActivity(Intent(context, VisitorEditorActivity::class.java).apply {
                putExtra("params_argument_1", visitor)
            })
        }
    }

    /**
     * The cast fails if the activity was started without this extra, so start is the expected
     * entry point.
     */
    private val mVisitor by lazy { intent.getSerializableExtra("params_argument_1") as IWechatVisitorDisplayable }

    private val mNameInput: EditText by bindView(R.id.visitor_enterprise_input)
    private val mContactInput: EditText by bindView(R.id.visitor_contact_input)
    private val mPhoneInput: EditText by bindView(R.id.visitor_telephone_input)
    private val mTipsView: TextView by bindView(R.id.visitor_info_tip)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_visitor_editor)

        setTitle(mVisitor.avatar)

        mTipsView.text = "编辑${mVisitor.avatar}访客的客户信息"
        mNameInput.setText(mVisitor.title)

        mContactInput.setText(mVisitor.unionId)

        // The phone field shows company when it is non-empty and falls back to phone otherwise.
        if (!mVisitor.company.isNullOrEmpty()) {
            mPhoneInput.setText(mVisitor.company)
        } else {
            mPhoneInput.setText(mVisitor.phone)
        }

        findViewById<StateButton>(R.id.mSaveButton).setOnClickListener {
            it.trackClick()
            submitChanges()
        }

    }

    private fun submitChanges() {
        val mName = mNameInput.text.toString()
        val mContact = mContactInput.text.toString()
        val mPhone = mPhoneInput.text.toString()

        showHUD("保存中")
        val data = JSONObject()

        // The visitor's key is sent as _id, along with the three inputs exactly as typed, without
        // trimming.
        data.put("_id", mVisitor.key)
        data.put("entname", mName)
        data.put("contact", mContact)
        data.put("phone", mPhone)

        CrmApi.getInstance().submitWechatData(data.toString(), object : RequestListener {
            override fun onFinish() {
                dismissAllHud()
                // Subscribers to the "visitor_customer_changed" tag receive the submitted JSON,
                // not a server response.
                EventBus.getDefault().post(data, "visitor_customer_changed")
                finish()
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                dismissAllHud()
                resetAndShowErrorSnack("保存失败：" + errorMsg + "(" + errorCode + ")")
            }
        })
    }
}
