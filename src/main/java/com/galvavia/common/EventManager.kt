package com.galvavia.common

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import java.util.HashMap

/**
 * Event Manager gère tous les BroadcastReceiver en automatisé
 */
class EventManager private constructor(private val application: Application) {

    /**
     * Entries are keyed by activity instance and removed when that activity is destroyed.
     */
    private val receiversByActivity = HashMap<Any, Pair<android.content.BroadcastReceiver, ActionHandler>>()
    private val callbacksByActivity = HashMap<Any, ActionHandler>()
    private val lifecycleLazy = lazy { ActivityLifeRecycleImpl() }

    private val lifecycleCallbacks: ActivityLifeRecycleImpl
        get() = lifecycleLazy.value

    private val customerStateReceiver = CustomerStateReceiver()

    init {
        // Registered once, when the manager is first created, so only activity lifecycles after
        // the first access to manager are observed.
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    /**
     * Enregistre le BroadcastReceiver du changement de statut du client
     */
    fun registerCustomerStateReceiver() {
        // Registered on the application context, so it keeps receiving for as long as the
        // application runs, beyond any single activity.
        application.registerReceiver(
            customerStateReceiver,
            IntentFilter("com.galvavia.telecat.customer_state_changed")
        )
    }

    /**
     * Envoie un broadcast sur le changement de statut du client (customer)
     * @param intent L'intent à diffuser
     */
    fun sendCustomerStateBroadcast(intent: Intent) {
        // Only receivers holding this permission get the broadcast. To reach
        // customerStateReceiver, the intent's action must match its filter.
        application.sendBroadcast(intent, "com.galvavia.autotel.permission.CORE_TASK")
    }

    fun initialize() {}

    /**
     * Traite le callback de cycle de vie de l'activité
     */
    inner class ActivityLifeRecycleImpl : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle?) {}

        override fun onActivityDestroyed(activity: Activity?) {
            if (activity != null) {

                // Annule receiver (le désenregistrement) (s'il y a une), ainsi on n'a pas besoin de le faire dans la méthode onDestroy() de l'activité
                val receiverAndAction = receiversByActivity.remove(activity)
                // Remove returns null when the activity never had a receiver, and then there is
                // nothing to unregister.
                if (receiverAndAction != null) {
                    val receiver = receiverAndAction.first
                    if (receiver != null) {
                        application.unregisterReceiver(receiver)
                    }
                }

                // annule le monitorización des callbacks (s'il y a un)
                callbacksByActivity.remove(activity)
            }
        }
    }

    companion object {

        /**
         * Created on first read of manager. BaseApplication.getInstance() must already be set by then.
         */
        private val managerLazy = lazy { EventManager(BaseApplication.getInstance() as Application) }

        val manager: EventManager
            get() = managerLazy.value
    }
}
