/*
 * Changes the logged-in user's password. sureModify checks the three fields in order and stops at
 * the first failure. A passing form asks for confirmation, then doModifyPassword sends the request
 * with a progress HUD. On success, the local user is logged out and a dialog that cannot be
 * dismissed leads only to the login screen.
 */
package com.galvavia.autotel.ui.personal

import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.support.bindView
import com.galvavia.autotel.ui.LoginActivity
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.model.User
import com.galvavia.widget.ClearEditText

/**
 * 修改密码
 */
class ModifyPasswordActivity : AtcBaseActivity() {

    private val mOldPasswordView: ClearEditText by bindView(R.id.ac_pwd_old)
    private val mNewPasswordView: ClearEditText by bindView(R.id.ac_pwd_new)
    private val mEnsurePasswordView: ClearEditText by bindView(R.id.ac_pwd_newsure)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_password)
        title = "修改密码"
    }

    /**
     * 确定修改
     */
    fun sureModify(v: View) {
        // Input is trimmed, so whitespace-only fields count as empty and surrounding spaces are
        // never sent.
        val pwdOld = mOldPasswordView.text.toString().trim()
        val pwdNew = mNewPasswordView.text.toString().trim()
        val pwdNewSure = mEnsurePasswordView.text.toString().trim()
        // Each failure marks the offending field and shows a snack with the same message, then
        // returns.
        if (TextUtils.isEmpty(pwdOld)) {
            mOldPasswordView.error = getString(R.string.please_input_old_password)
            resetAndShowErrorSnack(getString(R.string.please_input_old_password))
            return
        }
        if (TextUtils.isEmpty(pwdNew)) {
            mNewPasswordView.error = getString(R.string.please_input_new_password)
            resetAndShowErrorSnack(getString(R.string.please_input_new_password))
            return
        }
        if (TextUtils.isEmpty(pwdNewSure)) {
            mEnsurePasswordView.error = getString(R.string.please_input_confirm_new_password)
            resetAndShowErrorSnack(getString(R.string.please_input_confirm_new_password))
            return
        }
        // This is an exact, case-sensitive match of the trimmed strings.
        if (pwdNew != pwdNewSure) {
            mEnsurePasswordView.error = getString(R.string.input_new_password_no_match)
            resetAndShowErrorSnack(getString(R.string.input_new_password_no_match))
            return
        }
        // The positive button captures the values checked above, so edits made while the dialog is
        // open are not used.
        AlertDialog.Builder(this)
                .setMessage("您确定要修改密码吗？")
                .setPositiveButton("确定") { di, i -> doModifyPassword(pwdOld, pwdNew, pwdNewSure) }
                .setNegativeButton("取消", null)
                .create()
                .show()
    }

    /**
     * 请求修改密码
     */
    private fun doModifyPassword(oldPwd: String, newPwd: String, ensurePwd: String) {
        // The HUD is dismissed in both the success and the error callback.
        showHUD("正在修改...")
        CrmApi.getInstance().changePassword(oldPwd, newPwd, ensurePwd, object : RequestListener {
            override fun onFinish() {
                dismissAllHud()
                // Logout happens before the dialog appears, so the old session is gone even before
                // the user taps OK.
                User.getInstance().logout()
                showSuccessDialog()
            }

            override fun onError(code: Int, msg: String) {
                dismissAllHud()
                resetAndShowErrorSnack("修改失败" + code + "：" + msg)
            }
        })
    }

    /**
     * 显示修改成功对话框，然后跳转到登录页面
     */
    private fun showSuccessDialog() {
        // Returning true for the back key consumes it. Together with setCancelable(false), only
        // the positive button closes the dialog.
        val keyBackListener = DialogInterface.OnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }
        AlertDialog.Builder(this)
                .setTitle(R.string.change_password)
                .setMessage(R.string.password_changed_success)
                .setCancelable(false)
                .setOnKeyListener(keyBackListener)
                .setPositiveButton(R.string.ok) { dialog, which -> LoginActivity.start(this@ModifyPasswordActivity) }
                .create()
                .show()
    }
}
