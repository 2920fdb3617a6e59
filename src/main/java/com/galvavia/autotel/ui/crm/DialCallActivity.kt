/*
 * Runs a dial pad screen where a number arrives in the "phone" intent extra or is typed on a
 * three-column key grid, can be trimmed with a delete button, and is handed to dialNumber.
 * onCreate sets the layout, then requests the call permission, wires the keypad and registers the
 * call-state listener, and only then dials any number that came in the extra. dialNumber checks
 * the number with isNotBlocked and adds the call-assistant prefix when that is on. It then hands
 * recordBinder a CallTaskPacket. The listener tracks off-hook and idle changes in inCall and is
 * removed in onDestroy.
 */
package com.galvavia.autotel.ui.crm

import android.content.Context
import android.os.Bundle
import android.os.RemoteException
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.galvavia.autotel.R
import com.galvavia.autotel.support.bindView
import com.galvavia.autotel.ui.BaseWorkActivity
import com.galvavia.service.call.CallTaskPacket
import com.galvavia.support.SupportHelper
import com.galvavia.widget.recyclerview.CommonAdapter
import com.galvavia.widget.recyclerview.base.ViewHolder
import com.zzwx.log.Logger
import me.weyye.hipermission.HiPermission
import me.weyye.hipermission.PermissionCallback
import me.weyye.hipermission.PermissionItem
import java.util.Arrays

class DialCallActivity : BaseWorkActivity() {


    private val acPhoneEdtNumber: TextView by bindView(R.id.ac_phone_edt_number)

    private val acPhoneIcDelete: AppCompatImageButton by bindView(R.id.ac_phone_ic_delete)

    private val acPhoneRv: RecyclerView by bindView(R.id.ac_phone_rv)

    private val acPhoneIcCall: AppCompatImageButton by bindView(R.id.ac_phone_ic_call)


    /**
     * Shown as one cell each, in this order, so a three-column grid gives the usual four rows of a
     * phone pad.
     */
    private val keypadKeys: Array<String> = arrayOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#")
    private var adapter: CommonAdapter<String>? = null

    /**
     * Set by handleCallState when the line goes off-hook and cleared when it returns to idle.
     */
    private var inCall: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dial_call)
        val phone = intent.getStringExtra("phone")
        title = "拨号盘"
        requestCallPermission()
        bindRecordService()
        registerPhoneListener()
        // The extra is dialed as given, without the whitespace and hyphen cleanup or the
        // digits-only check that the call button applies.
        if (!TextUtils.isEmpty(phone)) {
            acPhoneEdtNumber.text = phone
            dialNumber(phone)
        }
    }

    /**
     * Despite its name, this method only wires the keypad, the delete button and the call button
     * to acPhoneEdtNumber; all three read and write that one text view.
     */
    fun bindRecordService() {
        acPhoneRv.layoutManager = GridLayoutManager(this, 3);
        adapter = object : CommonAdapter<String>(this, R.layout.item_phone_call, Arrays.asList(*keypadKeys)) {
            override fun convert(holder: ViewHolder, item: String, i: Int) {
                holder.setText(R.id.item_tv_call, item)
                // Each press appends the key's label to the current text, so pressing 1 and then #
                // turns "55" into "551#".
                holder.itemView?.setOnClickListener {
                    val number = acPhoneEdtNumber.text.toString()
                    acPhoneEdtNumber.text = "$number$item"
                }
            }
        }
        acPhoneRv.adapter = adapter

        acPhoneEdtNumber.addTextChangedListener(object : TextWatcher {
            // Hides the delete button whenever the text is empty, so it only shows when there is
            // something to remove.
            override fun afterTextChanged(s: Editable?) {
                val inputContent = s.toString()
                if (TextUtils.isEmpty(inputContent)) {
                    acPhoneIcDelete.visibility = View.GONE
                } else {
                    acPhoneIcDelete.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        acPhoneIcDelete.setOnClickListener {
            val content = acPhoneEdtNumber.text.toString()
            // Trims first, so trailing spaces go along with the last character: "123 " becomes
            // "12".
            val trim = content.trim()
            if (trim.isNotEmpty()) {
                val substring = trim.substring(0, trim.length - 1)
                acPhoneEdtNumber.text = substring
            }
        }
        acPhoneIcCall.setOnClickListener {
            val phone = acPhoneEdtNumber.text.toString()
            // Strips spaces and hyphens, so "138-0013 8000" is dialed as "13800138000". Text
            // containing "*" or "#" fails the digits-only check and nothing happens.
            val trimPhone = phone.replace("[\\s-]".toRegex(), "")
            if (!TextUtils.isEmpty(trimPhone) && TextUtils.isDigitsOnly(trimPhone)) {
                dialNumber(trimPhone)
            }
        }
    }

    private fun requestCallPermission() {
        val callPhone = "android.permission.CALL_PHONE"
        val has = HiPermission.checkPermission(this, callPhone)
        // The request runs through a callback, so onCreate carries on past this call without
        // waiting for an answer.
        if (!has) {
            val permissions = ArrayList<PermissionItem>()
            permissions.add(PermissionItem(callPhone, "电话", R.drawable.permission_ic_phone))
            HiPermission.create(this)
                    .permissions(permissions)
                    .checkMutiPermission(object : PermissionCallback {
                        override fun onFinish() {

                        }

                        // Refusing the phone permission closes the screen.
                        override fun onDeny(s: String?, i: Int) {
                            Toast.makeText(this@DialCallActivity, "权限拒绝了", Toast.LENGTH_SHORT).show()
                            finish()
                        }

                        override fun onClose() {
                        }

                        override fun onGuarantee(s: String?, i: Int) {
                        }
                    })
        }
    }


    private fun dialNumber(phone: String?) {
        if (phone.isNullOrEmpty()) {
            return
        }
        // A false result from isNotBlocked shows a message and stops here.
        val blocked = isNotBlocked(phone)
        if (!blocked) {
            showMessage("该号码在白名单中")
            return
        }

        val settings = SupportHelper.AppSettings

        // With the call assistant on, the configured prefix goes in front of the number
        val numberRef = when {
            (settings.isCallAssistant && settings.callPrefix != null) -> settings.callPrefix + phone
            else -> phone
        }

        // Without a bound recordBinder the number is only logged and no packet is sent.
        if (recordBinder == null) {
            Logger.d("record service is not bind")
        } else {
            try {
                val packet = CallTaskPacket(numberRef, action = "com.galvavia.telecat.DIAL")
                // The raw number and the Base64 packet holding the possibly prefixed number are
                // passed together.
                recordBinder!!.setExpectedPhone(phone, packet.toBase64())
            } catch (error: RemoteException) {
                error.printStackTrace()
            }

        }
    }


    private fun registerPhoneListener() {
        // Registers the same callStateListener instance that onDestroy later unregisters.
        val manager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        manager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    private inner class CallStateListener : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            handleCallState(state)
        }
    }

    /**
     * The ringing state is left without any action.
     */
    fun handleCallState(state: Int) {
        when (state) {
            TelephonyManager.CALL_STATE_RINGING -> {
            }
            TelephonyManager.CALL_STATE_OFFHOOK -> {
                inCall = true
            }
            TelephonyManager.CALL_STATE_IDLE -> {
                if (inCall) {
                    inCall = false
                }
            }
            else -> {
                Logger.e("default state")
            }
        }
    }

    override fun onDestroy() {
        val manager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // LISTEN_NONE on the same instance stops the callbacks once the activity is gone.
        manager.listen(callStateListener, PhoneStateListener.LISTEN_NONE)
        super.onDestroy()
    }

    /**
     * Property initializers run when the object is constructed, before onCreate, so this is ready
     * when registerPhoneListener uses it, even though it is declared last.
     */
    private val callStateListener: CallStateListener = CallStateListener()


}
