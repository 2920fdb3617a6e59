package com.galvavia.autotel.pub

import android.app.Activity
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.manager.Department

/**
 * Loads the company's departments and staff, as a tree whose root is the company, for a screen:
 * the answer reaches it only while it is still open.
 */
class DepartmentLoader(private val activity: Activity) {

    /** The tree, or null when it could not be loaded. */
    fun loadDepartment(onResult: (Department?) -> Unit) {
        CrmApi.getInstance().getDepartments(object : ResponseCallback<Department?> {
            override fun onSuccess(data: Department?) {
                // Once the screen is finishing, onResult is never called, not even with null, so
                // no cleanup can rest on it.
                if (!activity.isFinishing) onResult(data)
            }

            override fun onError(code: Int, message: String?) {
                // The code and message are dropped; the screen only sees null.
                if (!activity.isFinishing) onResult(null)
            }
        })
    }
}
