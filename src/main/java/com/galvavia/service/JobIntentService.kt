package com.galvavia.service

import android.app.IntentService
import android.content.Intent

/**
 * An [IntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 *
 */
class JobIntentService : IntentService("JobIntentService") {
  
  /**
   * Runs on the IntentService worker thread, which handles one intent at a time.
   */
  override fun onHandleIntent(intent: Intent?) {
    // A null intent or an action other than FOO or BAZ is ignored.
    when (intent?.action) {
      ACTION_FOO -> {
        val param1 = intent.getStringExtra(EXTRA_PARAM1)
        val param2 = intent.getStringExtra(EXTRA_PARAM2)
        handleFoo(param1, param2)
      }
      ACTION_BAZ -> {
        val param1 = intent.getStringExtra(EXTRA_PARAM1)
        val param2 = intent.getStringExtra(EXTRA_PARAM2)
        handleBaz(param1, param2)
      }
    }
  }
  
  /**
   * Handle action Foo in the provided background thread with the provided
   * parameters.
   */
  private fun handleFoo(param1: String, param2: String) {
    TODO("Handle action Foo")
  }
  
  /**
   * Handle action Baz in the provided background thread with the provided
   * parameters.
   */
  private fun handleBaz(param1: String, param2: String) {
    TODO("Handle action Baz")
  }
  
  /**
   * These keys are private, so matching intents can only be built inside this class.
   */
  companion object {
    private const val ACTION_FOO = "com.galvavia.service.action.FOO"
    private const val ACTION_BAZ = "com.galvavia.service.action.BAZ"
    private const val EXTRA_PARAM1 = "com.galvavia.service.extra.PARAM1"
    private const val EXTRA_PARAM2 = "com.galvavia.service.extra.PARAM2"
  }
}
