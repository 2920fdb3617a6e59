/*
 * Shows app info with links to the official website, email, QQ and WeChat, and hides an entry to
 * BuildActivity behind taps. When any of the debug-type flags is already on, a tap on the logo or
 * the version text opens BuildActivity at once. Otherwise those taps only count up, and a handler
 * message clears both counts after two quiet seconds. A later tap on the website row opens
 * BuildActivity when both counts are exactly seven, and resets them either way. The version line
 * is rebuilt on each resume so its suffix follows the current flags.
 */
package com.galvavia.autotel.ui.personal

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcApplication
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.support.TimeUtils
import com.zzwx.utils.DateFormatUtils

/**
 *  说明:关于我们
 */
class AboutActivity : AtcBaseActivity(), View.OnClickListener {
    companion object {
        // 捷径跳转
        fun launch(context: Context) {
            context.startActivity(Intent(context, AboutActivity::class.java))
        }
    }

    private var logoClickCount = 0
    private var versionClickCount = 0

    /**
     * Message 10 is the idle timeout. Each counted tap cancels the pending one and posts a new
     * one, so taps must follow each other within 2000 ms, and the timeout wipes both counters
     * together.
     */
    private val handler = Handler(Handler.Callback {
        if (it.what == 10) {
            logoClickCount = 0
            versionClickCount = 0
        }
        return@Callback true
    })

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setTitle("关于我们")
        findViewById<View>(R.id.activity_about_layout_website).setOnClickListener(this)
        findViewById<View>(R.id.activity_about_layout_email).setOnClickListener(this)
        findViewById<View>(R.id.activity_about_layout_qq).setOnClickListener(this)
        findViewById<View>(R.id.activity_about_layout_wechat).setOnClickListener(this)

        val versionView = findViewById<TextView>(R.id.activity_about_version)
        findViewById<View>(R.id.abount_our_logo).setOnClickListener {
            if (isModeEnabled()) {
                TimeUtils.disableViewTemporarily(it)
                BuildActivity.start(this)
            } else {
                // Restarting the timer here means logo and version taps share one window: a pause
                // of two seconds between any of them starts the sequence over.
                handler.removeMessages(10)
                synchronized(this) {
                    logoClickCount++
                    handler.sendEmptyMessageDelayed(10, 2000)
                }
            }
        }

        versionView.setOnClickListener {
            if (isModeEnabled()) {
                TimeUtils.disableViewTemporarily(it)
                BuildActivity.start(this)
            } else {
                handler.removeMessages(10)
                synchronized(this) {
                    versionClickCount++
                    handler.sendEmptyMessageDelayed(10, 2000)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val textView = findViewById<TextView>(R.id.activity_about_version)
        // Runs on every resume rather than in onCreate, so returning from BuildActivity shows the
        // suffix for whatever the flags are now.
        if (isModeEnabled()) {
            textView.text = getString(R.string.about_version, resources.getString(R.string.app_name), DateFormatUtils.getVersionName(this), DateFormatUtils.getVersionCode(this).toString(), "(模拟)")
        } else {
            textView.text = getString(R.string.about_version, resources.getString(R.string.app_name), DateFormatUtils.getVersionName(this), DateFormatUtils.getVersionCode(this).toString(), "")
        }
    }

    private fun isModeEnabled(): Boolean {
        // True if any one of the four application flags is set.
        return AtcApplication.getApplication().isDebugEnabled ||
                AtcApplication.getApplication().isLogEnabled ||
                AtcApplication.getApplication().isCallSimulation ||
                AtcApplication.getApplication().isSocketDebug
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.activity_about_layout_email -> {
                val intent = Intent("android.intent.action.VIEW")
                val uri = Uri.parse("mailto:" + resources.getString(R.string.official_email))
                intent.data = uri
                intent.putExtra(Intent.EXTRA_SUBJECT, "关于" + resources.getString(R.string.app_name) + "的一些意见和建议")
                // Without an app that handles mailto, startActivity would throw
                // ActivityNotFoundException, so the error message is shown instead.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                } else {
                    resetAndShowErrorSnack(
                        getString(R.string.no_default_email_app)
                    )
                }
            }
            R.id.activity_about_layout_qq -> {
                val qq = resources.getString(R.string.official_qq)
                copyToClipboard(qq, "QQ号已复制到剪贴板")
            }
            R.id.activity_about_layout_website -> {
                // Exactly seven each. For example, an eighth tap on either view overshoots, and
                // the counts must then be left to time out before trying again.
                if (logoClickCount == 7 && versionClickCount == 7) {
                    BuildActivity.start(this)
                } else {
                    val intent = Intent("android.intent.action.VIEW")
                    val uri = Uri.parse(resources.getString(R.string.official_website))
                    intent.data = uri
                    startActivity(intent)
                }
                // Both counts reset after every website tap, whichever branch ran, so one wrong
                // attempt needs a full new sequence.
                logoClickCount = 0
                versionClickCount = 0
            }
            R.id.activity_about_layout_wechat -> {
                val wechat = resources.getString(R.string.official_wechat)
                copyToClipboard(wechat, "微信号已复制到剪贴板")
            }
        }
    }

    /**
     * The first parameter is the text to copy, not a Context, and the clip is created with a null
     * label.
     */
    private fun copyToClipboard(context: String, success: String) {
        //获取剪贴板管理器：
        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // 创建普通字符型ClipData
        val mClipData = ClipData.newPlainText(null, context)
        // 将ClipData内容放到系统剪贴板里。
        cm.primaryClip = mClipData
        Toast.makeText(this, success, Toast.LENGTH_SHORT).show()
    }
}
