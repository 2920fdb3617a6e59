/*
 * Starts the update manager's APK download from the update's downloadURL when the dialog button it
 * is attached to is clicked.
 */
package com.galvavia.autotel.ui.personal

import android.content.DialogInterface

import com.pgyersdk.update.PgyUpdateManager
import com.pgyersdk.update.javabean.AppBean

internal class DownloadClickListener(val bean: AppBean) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        PgyUpdateManager.downLoadApk(bean.downloadURL)
    }
}
