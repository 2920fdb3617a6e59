/*
 * Runs a settings screen that sends each row tap to another screen or action, and keeps a WeChat
 * auto-add switch in step with the accessibility service and the AppSettings flags. onCreate wires
 * the click listeners and sets the switch from the stored flag. onResume re-checks it through
 * refreshState, which detaches the switch listener before applySwitchState sets the state and
 * reattaches it. Turning the switch on leads to the accessibility prompt or the choice alert, and
 * only the alert's buttons store the flags. An update check registers a listener that goes through
 * a storage permission request and an update dialog to DownloadClickListener; onDestroy
 * unregisters it.
 */
package com.galvavia.autotel.ui.personal

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SwitchCompat
import android.text.Html
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.cocosw.bottomsheet.BottomSheet
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.model.User
import com.galvavia.service.AutoAddFriendService
import com.galvavia.support.SupportHelper.AppSettings
import com.galvavia.support.TimeUtils
import com.pgyersdk.update.PgyUpdateManager
import com.pgyersdk.update.UpdateManagerListener
import com.pgyersdk.update.javabean.AppBean

import me.weyye.hipermission.HiPermission
import me.weyye.hipermission.PermissionCallback
import me.weyye.hipermission.PermissionItem

class SettingsActivity : AtcBaseActivity(), View.OnClickListener {

    /**
     * Set once checkUpdate has registered its listener, so onDestroy calls unRegister only after a
     * registration.
     */
    private var updateRegistered = false
    /**
     * The accessibility prompt last created; showAccessibilityDialog dismisses a showing one
     * before building the next, so repeated switch-ons don't stack prompts.
     */
    private var pendingDialog: Dialog? = null

    companion object {
        fun start(from: Context) {
            from.startActivity(Intent(from, SettingsActivity::class.java))
        }

        /**
         * For the screens whose WeChat auto-add is refused: the system's accessibility settings
         * while the auto-add service is not connected, else this screen, whose switch turns the
         * auto-add on.
         */
        fun ensureAccessibilityEnabled(context: Context) {
            if (!AutoAddFriendService.isServiceConnected()) {
                context.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
            } else {
                start(context)
            }
        }
    }

    override fun onClick(v: View?) {
        // Each tap first passes the view to TimeUtils.disableViewTemporarily; a null view then
        // matches no branch and nothing else happens.
        TimeUtils.disableViewTemporarily(v)

        when (v?.id) {
            R.id.activity_settings_btn_logout -> {
                showLogoutSheet()
            }

            R.id.activity_settings_ll_password -> openModifyPassword()

            R.id.activity_settings_ll_about -> openAbout()

            R.id.activity_settings_ll_advice -> {
                // 问题反馈
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse("mailto:feedback@support.example")
                }

                // resolveActivity is null when no installed app handles mailto; startActivity
                // would then throw ActivityNotFoundException, so an error snack is shown instead.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                } else {
                    val errorStr = getString(R.string.no_default_email_app)
                    resetAndShowErrorSnack(errorStr)
                }
            }

            // The apply-text and call rows reach this listener through wechatApply and callSetting
            // in onCreate, not through the id list.
            R.id.activity_settings_ll_apply_text -> {
                WechatApplyActivity.start(this)
            }

            R.id.activity_settings_ll_call -> {
                startActivity(Intent(this, CallLimitActivity::class.java))
            }

            R.id.activity_settings_ll_check_update -> {
                checkUpdate()
            }

            R.id.activity_settings_ll_call_setting -> {
                startActivity(Intent(this, CallAssistantActivity::class.java))
            }

            R.id.activity_settings_ll_record -> {
                startActivity(Intent(this, RecordSettingsActivity::class.java))
            }

            R.id.activity_settings_ll_search -> {
                startActivity(Intent(this, MoreSettingsActivity::class.java))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        title = "设置"
        // Every id in this list must exist in activity_settings, since the result of findViewById
        // is used without a null check.
        listOf(R.id.activity_settings_btn_logout, R.id.activity_settings_ll_about,
                R.id.activity_settings_ll_advice, R.id.activity_settings_ll_password,
                R.id.activity_settings_ll_check_update, R.id.activity_settings_ll_call_setting,
                R.id.activity_settings_ll_record, R.id.activity_settings_ll_search)
                .forEach {
                    findViewById<View>(it).setOnClickListener(this)
                }

        wechatApply.setOnClickListener(this)
        callSetting.setOnClickListener(this)
        // The first state needs both the stored flag and an enabled accessibility service. For
        // example, stored true with the service off gives false, and applySwitchState then writes
        // the flag back to false.
        applySwitchState(isWechatAutoAddEnabled() && TimeUtils.isAccessibilityServiceEnabled(this))
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, including coming back from the system accessibility
        // settings, so the switch follows changes made there.
        refreshState()
    }

    private fun refreshState() {
        // 清空listener
        switcher.setOnCheckedChangeListener(null)

        // 更新权限状态, accessibility权限改变, switcher一定得相应改变
        val accessibilityEnabled = TimeUtils.isAccessibilityServiceEnabled(this)
        // With accessibility off and the switch still on, a showing choice alert is dismissed so
        // neither of its buttons can store the flag as on.
        if (!accessibilityEnabled && switcher.isChecked) {
            if (alert.isShowing) {
                alert.dismiss()
            }
        }
        // Unlike onCreate, this keeps the switch's current position rather than the stored flag;
        // on stays on only while accessibility is enabled.
        applySwitchState(accessibilityEnabled && switcher.isChecked)
    }

    private fun isWechatAutoAddEnabled(): Boolean {
        return AppSettings.isWechatAccessibility
    }

    private fun isAlwaysAllowed(): Boolean {
        return AppSettings.isWechatAutoSend
    }

    /**
     * The listener is attached last, so setting isChecked above never fires it; refreshState
     * clears the old one first, and in onCreate none exists yet.
     */
    private fun applySwitchState(isOn: Boolean) {
        switcher.isChecked = isOn
        // For example, isOn true with isWechatAutoSend true shows 总是允许, with it false 自己选择, and
        // isOn false shows empty text.
        statusView.text = if (isOn) {if (isAlwaysAllowed()) "总是允许" else "自己选择"} else ""
        wechatApply.visibility = if (isOn) View.VISIBLE else View.GONE
        // Only turning off is saved here; the flag is set to true solely by the choice alert's
        // buttons.
        if (!isOn) {
            AppSettings.setWechatAccessibility(false)
        }

        switcher.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                wechatApply.visibility = View.VISIBLE
                // Turning on shows the apply row at once but stores nothing until a dialog button
                // is pressed.
                ensureAccessibilityEnabled(this)
            } else {
                // A user switch-off clears the stored flag and hides both the status text and the
                // apply row.
                AppSettings.setWechatAccessibility(false)
                statusView.text = ""
                wechatApply.visibility = View.GONE
            }
        }
    }

    private fun showAlert() {
        alert.show()
    }

    private fun showLogoutSheet() {
        BottomSheet.Builder(this).let { builder ->
            builder.title("您确定要退出当前账号吗？")
                    .titleTextSize(12f)
                    .sheet(1, Html.fromHtml("<font color='#d20407'>退出</font>"), android.view.Gravity.CENTER)
                    .divider()
                    .sheet(1000, Html.fromHtml("<font color='#333333'>取消</font>"), android.view.Gravity.CENTER)
                    .listener { dialog, which ->
                        when (which) {
                            // Only sheet id 1 logs out. Id 1000 and any other selection fall into
                            // the empty branch, and the sheet just closes.
                            1 -> logout()
                            else -> {
                            }
                        }
                    }.build().show()
        }
    }

    private fun logout() {
        User.getInstance().logout()
        // The screen finishes 500 ms after User.logout() returns, on a Handler bound to the
        // calling thread's looper, which is the main thread for a click.
        Handler().postDelayed({
            finish()
        }, 500)
    }

    private fun openAbout() {
        AboutActivity.launch(this)
    }

    private fun openModifyPassword() {
        startActivity(Intent(this, ModifyPasswordActivity::class.java))
    }

    /**
     * Instance version that stays on this screen. It shows the accessibility prompt while the
     * service is not connected, else the choice alert directly.
     */
    private fun ensureAccessibilityEnabled(context: Context) {
        if (!AutoAddFriendService.isServiceConnected()) {
            showAccessibilityDialog(context)
        } else {
            showAlert()
        }
    }

    private fun showAccessibilityDialog(context: Context) {
        // Only a prompt that is still showing is dismissed; the field is then overwritten either
        // way.
        if (pendingDialog != null && pendingDialog!!.isShowing) {
            pendingDialog!!.dismiss()
            pendingDialog = null
        }

        // Not cancelable, so the user must press a button. 设置 sits in the negative slot and 取消 in
        // the positive one.
        pendingDialog = AlertDialog.Builder(context).setCancelable(false)
                .setMessage("使用微信自动服务需要打开辅助服务, 去设置?")
                .setNegativeButton("设置") { dialog, _ ->
                    // 去打开设置界面
                    val intent = Intent().apply {
                        action = Settings.ACTION_ACCESSIBILITY_SETTINGS
                    }

                    startActivity(intent)
                    // The alert is queued 500 ms after the settings screen is launched. If the
                    // user returns with accessibility still off and the switch on, refreshState
                    // dismisses it again.
                    switcher.postDelayed({
                        showAlert()
                    }, 500L)
                }
                .setPositiveButton("取消") { _, _ ->
                    switcher.isChecked = false
                }
                .create()
        pendingDialog!!.show()
    }

    private fun checkUpdate() {
        // The HUD stays until one of the three listener callbacks dismisses it.
        showHUD("正在检查更新")
        PgyUpdateManager.Builder()
                .setForced(false)
                .setUpdateManagerListener(object : UpdateManagerListener {
                    override fun onUpdateAvailable(bean: AppBean?) {
                        dismissAllHud()
                        // A null bean only closes the HUD and shows nothing.
                        bean?.let {
                            handleUpdateFound(it)
                        }
                    }

                    override fun checkUpdateFailed(e: Exception?) {
                        dismissAllHud()
                        resetAndShowErrorSnack("检查更新遇到一个错误！")
                    }

                    override fun onNoUpdateAvailable() {
                        dismissAllHud()
                        resetAndShowSuccessSnack("已经是最新版本了！")
                    }
                })
                .register()
        updateRegistered = true
    }

    private fun handleUpdateFound(bean: AppBean) {
        val ctx = this
        // The download path needs WRITE_EXTERNAL_STORAGE. Without it, a HiPermission request runs,
        // and only onGuarantee opens the update dialog; onClose and onFinish do nothing.
        if (!HiPermission.checkPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val permissions = ArrayList<PermissionItem>()
            permissions.add(PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储", R.drawable.permission_ic_storage))
            HiPermission.create(ctx)
                    .permissions(permissions)
                    .checkMutiPermission(object : PermissionCallback {
                        override fun onClose() {
                        }

                        override fun onFinish() {
                        }

                        override fun onDeny(permission: String?, position: Int) {
                            Toast.makeText(this@SettingsActivity, "权限拒绝了", Toast.LENGTH_SHORT).show()
                            // A denial finishes the whole settings screen, not only the update
                            // flow.
                            finish()
                        }

                        override fun onGuarantee(permission: String?, position: Int) {
                            showUpdateDialog(bean)
                        }
                    })
        } else {
            showUpdateDialog(bean)
        }
    }

    private fun showUpdateDialog(bean: AppBean) {
        // builder holds the created AlertDialog, not a Builder, since create() ends the chain.
        val builder = AlertDialog.Builder(this)
                .setTitle("发现一个闪亮的新版本" + bean.versionName)
                .setMessage(bean.releaseNote)
                .setCancelable(false)
                .setOnKeyListener { dialog, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Handler().postDelayed({
                            finish()
                        }, 500);
                        true
                    } else {
                        false
                    }
                }
                .setPositiveButton("取消", null)
                .setNegativeButton("下载", DownloadClickListener(bean))
                .create()
        // Together with setCancelable(false), this leaves 取消, 下载 or the back key as the only ways
        // out.
        builder.setCanceledOnTouchOutside(false)
        builder.show()
    }

    override fun onDestroy() {
        // Skipped when no check ran in this activity, so unRegister follows only a register call
        // made here.
        if (updateRegistered) {
            PgyUpdateManager.unRegister()
        }

        super.onDestroy()
    }

    /**
     * Lazy views resolve on first use, which must come after setContentView in onCreate.
     */
    private val switcher: SwitchCompat by lazy {
        findViewById(R.id.activity_settings_switch) as SwitchCompat
    }

    private val statusView: TextView by lazy {
        findViewById(R.id.activity_settings_tv_wechat_status) as TextView
    }

    private val wechatApply: View by lazy {
        findViewById(R.id.activity_settings_ll_apply_text)
    }

    /**
     * Built once and reused across switch toggles. Both buttons set the accessibility flag to true
     * and differ only in the auto-send flag and the status text, which match applySwitchState's
     * labels.
     */
    private val alert by lazy {
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("微信自动加好友")
                .setMessage("您与客户电话沟通结束后，是否允许自销猫尝试搜索客户的微信并申请添加为好友？")
                .setNegativeButton("自己选择", { _, _ ->
                    run {
                        AppSettings.setWechatAccessibility(true)
                        AppSettings.setWechatAutoSend(false)
                        statusView.text = "自己选择"
                    }
                })
                .setPositiveButton("总是允许", { _, _ ->
                    run {
                        AppSettings.setWechatAccessibility(true)
                        AppSettings.setWechatAutoSend(true)
                        statusView.text = "总是允许"
                    }
                })
                .create()
    }

    /**
     * Used only to attach the click listener that opens CallLimitActivity.
     */
    private val callSetting: View by lazy {
        findViewById(R.id.activity_settings_ll_call)
    }
}
