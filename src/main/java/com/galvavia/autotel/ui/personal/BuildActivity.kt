/*
 * Shows a debug settings screen whose switches mirror flags held on the application object and
 * write each change back to it. On creation, each switch is first set from the current application
 * state, and only then are the listeners attached. A text field shows the phone number used for
 * debug calls: the saved number if one exists, otherwise a default picked from the carrier name.
 * Pressing Enter saves the typed number with spaces and hyphens removed.
 */
package com.galvavia.autotel.ui.personal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.SwitchCompat
import android.text.TextUtils
import android.view.KeyEvent
import android.widget.CompoundButton
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcApplication
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.support.CallUtils
import com.galvavia.support.SupportHelper.AppSettings

class BuildActivity : AtcBaseActivity() {

    companion object {

        /**
         * Needs only a Context, and the screen takes no extras, so any caller can open it.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, BuildActivity::class.java))
        }
    }

    /**
     * Each view is looked up lazily on first access, so none may be touched before setContentView
     * in onCreate.
     */
    private val debugModeView: SwitchCompat by lazy { findViewById<SwitchCompat>(R.id.activity_build_debug_switch) }
    private val logView: SwitchCompat by lazy { findViewById<SwitchCompat>(R.id.activity_build_log_switch) }
    private val socketView: SwitchCompat by lazy { findViewById<SwitchCompat>(R.id.activity_build_socket_switch) }
    private val callView: SwitchCompat by lazy { findViewById<SwitchCompat>(R.id.activity_build_call_switch) }
    private val editText: AppCompatEditText by lazy { findViewById<AppCompatEditText>(R.id.activity_build_call_number) }
    private val logcatView: SwitchCompat by lazy { findViewById<SwitchCompat>(R.id.activity_build_logcat_switch) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_build)
        setTitle("调试模式")

        // The checked states are set before the listeners are attached, so restoring them does not
        // call back into the application setters.
        debugModeView.isChecked = AtcApplication.getApplication().isDebugEnabled
        logView.isChecked = AtcApplication.getApplication().isLogEnabled
        socketView.isChecked = AtcApplication.getApplication().isSocketDebug
        callView.isChecked = AtcApplication.getApplication().isCallSimulation
        // This switch only displays isReady; no listener is attached to it here, so toggling it
        // changes no state.
        logcatView.isChecked = AtcApplication.getApplication().isReady

        debugModeView.setOnCheckedChangeListener(DebugSwitchListener)
        logView.setOnCheckedChangeListener(LogSwitchListener)
        socketView.setOnCheckedChangeListener(SocketSwitchListener)
        callView.setOnCheckedChangeListener(CallSwitchListener)

        // Default service number depends on the carrier
        val operatorName = CallUtils.getOperatorName(this)
        // Two known operator names map to 10086 and 10010; any other name, including an
        // unrecognised one, falls back to 10000.
        val defaultNumber = when (operatorName) {
            "中国移动" -> "10086"
            "中国联通" -> "10010"
            else -> "10000"
        }

        val debugCallPhone = AppSettings.getDebugCallPhone()
        // A non-empty saved number always wins over the carrier default.
        val number = if (!TextUtils.isEmpty(debugCallPhone)) debugCallPhone else defaultNumber

        editText.setText(number)
        // The listener gets both the down and up events for Enter, so the same cleaned value is
        // saved twice; for example, "100 86-1" is saved as "100861".
        editText.setOnKeyListener { view, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                AppSettings.setDebugCallPhone(editText.text.toString().replace("[\\s-]".toRegex(), ""))
                true
            } else {
                false
            }
        }
    }

    /**
     * Each listener is a stateless singleton that forwards the new checked state straight to the
     * application.
     */
    private object DebugSwitchListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            AtcApplication.getApplication().isDebugEnabled = isChecked
        }
    }

    private object LogSwitchListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            AtcApplication.getApplication().enableLog(isChecked)
        }
    }

    private object SocketSwitchListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            AtcApplication.getApplication().setSocketDebugMode(isChecked)
        }
    }

    private object CallSwitchListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            AtcApplication.getApplication().setCallSimulate(isChecked)
        }
    }
}
