/*
 * Lets the chat input panel send a single file. A click opens a single-selection file picker that
 * starts at external storage. The chosen path comes back through onActivityResult, where it is
 * wrapped in a file message for the current account and session type and sent. The picker launch
 * and the result check are linked only by the request code, so both must change together.
 */
package com.galvavia.autotel.nim.action

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.support.v4.content.ContextCompat
import com.galvavia.autotel.R
import com.leon.lfilepickerlibrary.LFilePicker
import com.netease.nim.uikit.business.session.actions.BaseAction
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.zzwx.log.Logger
import java.io.File

class FileAction : BaseAction(R.drawable.drawable_chat_file, R.string.input_panel_file) {

    override fun onClick() {
        openFilePicker()
    }

    private fun openFilePicker() {
        // Builds and starts the picker. The size limit is 15 * 1024 * 1024 = 15,728,640 bytes. The
        // header colour is the primary colour turned into a hex string with its first two
        // characters, the alpha byte, removed: 0xFF112233 becomes "ff112233" and then "#112233".
        LFilePicker().withActivity(activity)
            .withTitle("选择一个文件")//设置标题
            .withTitleColor("#ffffff")//设置标题颜色，字符串类型的颜色
            .withRequestCode(makeRequestCode(3))
            .withStartPath(Environment.getExternalStorageDirectory().absolutePath)//设置默认打开文件路径
            .withIsGreater(false)
            .withMutilyMode(false)
            .withFileSize(15 * 1024 * 1024L)//设置文件大小
            .withBackIcon(R.drawable.ic_chevron_left_black_24dp)//设置返回图标
            .withBackgroundColor("#${Integer.toHexString(ContextCompat.getColor(activity, R.color.colorPrimary)).substring(2)}")//设置头部颜色，字符串类型的颜色
            .withChooseMode(true)
            .start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == 3 && resultCode == Activity.RESULT_OK && data != null) {
            val filePaths = data.getStringArrayListExtra("paths")
            // Only the first path is used, since multi-select is off; a null or empty list sends
            // nothing.
            if (filePaths != null && filePaths.isNotEmpty()) {
                // 获取当前选择文件
                val path = filePaths.first()
                val file = File(path)
                Logger.d("file: ${file.name}")
                sendMessage(
                    MessageBuilder.createFileMessage(
                        account,
                        sessionType,
                        file,
                        file.name
                    )
                )
            }
        }
    }

}
