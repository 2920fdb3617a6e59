/*
 * Lets a user reset a password by phone number. The launcher passes an optional account name and
 * avatar URL as extras. onCreate prefills the phone field and shows that avatar, and a watcher
 * switches back to the default icon once the phone text differs. The code button validates the
 * phone, starts a 60-second countdown that disables it, and requests an SMS code. The reset button
 * validates phone, code and password before calling the reset API, closing the page on success.
 * The timer is built in the instance initializer and cancelled in onDestroy.
 */
package com.galvavia.autotel.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.support.bindView
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.model.StorageUser
import com.galvavia.support.TimeUtils
import com.mikepenz.iconics.view.IconicsTextView

/**
 * 忘记密码页面
 *
 * ## 产品说明
 * 1、填写手机号
 * 2、获取验证码
 * 3、重置密码
 *
 * ## 参数说明
 * params_argument_1       账号
 * params_argument_2       头像
 *
 *
 */

class ForgetPasswordActivity : AtcBaseActivity() {


    companion object Launcher {
        /**
         * Each extra is put only when both the user and that field are non-null, so onCreate falls
         * back to an empty phone and the default icon otherwise.
         */
        fun start(context: Context, storageUser: StorageUser?) {
            val intent = Intent(context, ForgetPasswordActivity::class.java)
            storageUser?.username?.let { intent.putExtra("params_argument_1", it) }
            storageUser?.headIcon?.let { intent.putExtra("params_argument_2", it) }
            context.startActivity(intent)
        }
    }

    private val actionBack: IconicsTextView by bindView(R.id.action_back)
    private val layoutForgetTvPhone: EditText by bindView(R.id.layout_forget_tv_phone)
    private val layoutForgetTvRandCode: EditText by bindView(R.id.layout_forget_tv_randcode)
    private val layoutForgetBtnRandCode: TextView by bindView(R.id.layout_forget_btn_rand_code)
    private val layoutForgetTvPassword: EditText by bindView(R.id.layout_forget_tv_passwd)
    private val layoutForgetBtn: TextView by bindView(R.id.layout_forget_btn)
    private val mImageView: ImageView by bindView(R.id.forgot_user_icon)

    /**
     * Countdown length in seconds; the timer turns it into 60 × 1000 = 60000 ms with a 1000 ms
     * tick.
     */
    private val COUNTDOWN = 60

    private var timer: CountDownTimer? = null

    /**
     * The timer is built before onCreate runs, but its callbacks fire only after start() from a
     * click, which happens after setContentView.
     */
    init {
        timer = object : CountDownTimer(COUNTDOWN * 1000L, 1000) {
            override fun onFinish() {
                layoutForgetBtnRandCode.isEnabled = true
                layoutForgetBtnRandCode.text = "获取验证码"
            }

            // With 45300 ms left, integer division gives 45 for the retry label; the button stays
            // disabled until onFinish re-enables it.
            override fun onTick(millisUntilFinished: Long) {
                layoutForgetBtnRandCode.text = TimeUtils.formatString(this@ForgetPasswordActivity, "重新获取 %1\$s", (millisUntilFinished / 1000).toString())
                layoutForgetBtnRandCode.isEnabled = false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_pwd)
        actionBack.setOnClickListener { finish() }
        layoutForgetBtnRandCode.setOnClickListener { sendVerificationCode() }
        layoutForgetBtn.setOnClickListener { resetPassword() }

        // An empty default keeps the prefill and the watcher's comparison non-null.
        val arg1 = intent.getStringExtra("params_argument_1") ?: ""
        val arg2 = intent.getStringExtra("params_argument_2")

        // Both loaders are also handed to the watcher so the avatar can follow later edits of the
        // phone field.
        val loadIcon: () -> Unit = {
            Glide.with(this@ForgetPasswordActivity)
                    .load(arg2)
                    .apply(RequestOptions.placeholderOf(R.mipmap.app_icon).circleCrop())
                    .into(mImageView)
        }
        val loadDefaultIcon = {
            mImageView.setImageResource(R.mipmap.app_icon)
        }

        // The prefill is set before the watcher is attached, so it does not trigger the watcher
        // itself.
        layoutForgetTvPhone.setText(arg1)
        // With a prefilled account, focus goes straight to the verification code field.
        if (arg1.trim().isNotEmpty()) {
            layoutForgetTvRandCode.requestFocus()
        }
        if (!TextUtils.isEmpty(arg2)) {
            loadIcon()
        } else {
            loadDefaultIcon()
        }
        layoutForgetTvPhone.addTextChangedListener(ForgetPasswordWatcher(arg1, loadIcon, loadDefaultIcon))
    }

    /**
     * Both checks use the trimmed text; the SMS request is sent only after they pass.
     */
    private fun sendVerificationCode() {
        if (TextUtils.isEmpty(layoutForgetTvPhone.text.toString().trim())) {
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show()
            return
        }

        if (!TimeUtils.isPhoneNumber(layoutForgetTvPhone.text.toString().trim())) {
            Toast.makeText(this, "手机号码填写有误", Toast.LENGTH_SHORT).show()
            return
        }

        // The countdown starts as the request is issued and keeps running whatever the response
        // is.
        timer!!.start()
        CrmApi.getInstance().sendSmsCode(layoutForgetTvPhone.text.toString().trim(), object : RequestListener {
            override fun onError(code: Int, msg: String) {
                Toast.makeText(this@ForgetPasswordActivity, msg, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                Toast.makeText(this@ForgetPasswordActivity, "发送成功", Toast.LENGTH_SHORT).show()
            }

        })
    }


    /**
     * Checks run in the order phone present, phone format, code present, password present. The
     * first failure shows a toast and returns, and the values sent are trimmed.
     */
    private fun resetPassword() {

        if (TextUtils.isEmpty(layoutForgetTvPhone.text.toString().trim())) {
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show()
            return
        }

        if (!TimeUtils.isPhoneNumber(layoutForgetTvPhone.text.toString().trim())) {
            Toast.makeText(this, "手机号码填写有误", Toast.LENGTH_SHORT).show()
            return
        }

        if (TextUtils.isEmpty(layoutForgetTvRandCode.text.toString().trim())) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show()
            return
        }

        if (TextUtils.isEmpty(layoutForgetTvPassword.text.toString().trim())) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show()
            return
        }

        CrmApi.getInstance().resetPassword(layoutForgetTvPhone.text.toString().trim(), layoutForgetTvRandCode.text.toString().trim(), layoutForgetTvPassword.text.toString().trim(), object : RequestListener {
            override fun onError(code: Int, msg: String) {
                Toast.makeText(this@ForgetPasswordActivity, msg, Toast.LENGTH_SHORT).show()
            }

            // The page closes only on success; on error the user stays here with their input.
            override fun onFinish() {
                Toast.makeText(this@ForgetPasswordActivity, "重置成功", Toast.LENGTH_SHORT).show()
                finish()
            }

        })
    }


    /**
     * Cancelling before super stops further ticks from reaching the views. Clearing the field
     * drops the reference to the anonymous timer, which holds this activity.
     */
    override fun onDestroy() {
        timer!!.cancel()
        timer = null

        super.onDestroy()
    }


}
