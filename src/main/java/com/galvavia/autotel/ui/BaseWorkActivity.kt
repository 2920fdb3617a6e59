/*
 * Base activity that binds RecordService for its whole lifetime: onCreate starts the bind, the
 * connection object stores the returned binder and hands it to the overridable
 * onRecordServiceConnected hook, and onDestroy unbinds. The binder arrives asynchronously, so
 * recordBinder stays null until the connection callback runs and is reset to null on disconnect.
 * It also offers isNotBlocked, which checks a string against a list taken from SupportHelper's app
 * settings.
 */
package com.galvavia.autotel.ui

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder

import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.service.RecordService
import com.galvavia.support.SupportHelper
import com.zzwx.log.Logger

@SuppressLint("Registered")
open class BaseWorkActivity : AtcBaseActivity() {

    protected var recordBinder: RecordService.IDaemonBinder? = null
    /**
     * Read once when the activity object is constructed; a null list makes isNotBlocked accept
     * everything.
     */
    private val filterList: List<String>?= SupportHelper.AppSettings.whiteList


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindRecordService()
    }

    override fun onDestroy() {
        // Unbinds with the same connection object that was passed to bindService, before the
        // superclass teardown runs.
        unbindService(recordConnection)
        super.onDestroy()
    }

    private fun bindRecordService() {
        val recordIntent = Intent(this, RecordService::class.java)
        // BIND_AUTO_CREATE starts the service if it is not running; the call returns before the
        // binder is delivered.
        bindService(recordIntent, recordConnection, Context.BIND_AUTO_CREATE)

    }

    protected open fun onRecordServiceConnected(binder: RecordService.IDaemonBinder?) {
    }

    //服务绑定
    private val recordConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            Logger.e("onService disconnected")
            recordBinder = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Logger.d("onServiceConnected Success: service $service")
            // Expects the service's binder to implement IDaemonBinder.
            recordBinder = service as RecordService.IDaemonBinder
            onRecordServiceConnected(recordBinder)
        }
    }

    /**
     * 判断号码或姓名是否不在过滤名单中(比较时忽略空白和"-")
     * param 需要判断的号码或者姓名
     * return 名单为空时为 true, 号码为 null 时为 false, 否则不在名单中时为 true
     */
    protected fun isNotBlocked(s: String?): Boolean {
        return if (filterList==null)
            true
        else if (s==null)
            false
        else {
            // Whitespace and hyphens are stripped from both sides before comparing, e.g. "138-0013
            // 8000" and "138 0013-8000" both become "13800138000" and match, giving false. An
            // empty list skips the loop and returns true.
            val str = s.replace("[\\s-]".toRegex(), "")
            for (blocked in filterList) {
                if (blocked.replace("[\\s-]".toRegex(), "") == str)
                    return false
            }
            true
        }
    }
}
