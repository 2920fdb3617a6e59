package com.galvavia.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * The service that keeps the app's connection to its server while a user is logged in.
 */
class CoreService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null
}
