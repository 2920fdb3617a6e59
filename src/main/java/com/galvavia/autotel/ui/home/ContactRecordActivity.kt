/*
 * Hosts a call-enabled RecordFragment in the content container and gives it a loader that pages
 * contact records through CrmApi. The fragment is reused if one is already in the container, or
 * created if not, and it is added only when not yet attached.
 */
package com.galvavia.autotel.ui.home

import android.os.Bundle
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.display.IContactRecordDisplayable
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.paging.PagedList

class ContactRecordActivity : AtcBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment)
        title = "联系记录"

        // The loader is set again even on a reused fragment, because loadCallback is a plain field
        // that starts out null on every new fragment instance.
        val recordFg = (supportFragmentManager.findFragmentById(R.id.content_layout) as? RecordFragment
                ?: RecordFragment.newInstanceWithCall()).setLoader { position, callback ->
            fetchRecords(position, callback)
        }

        if (!recordFg.isAdded) {
            supportFragmentManager.beginTransaction().also {
                it.add(R.id.content_layout, recordFg)
            }.commit()
        }
    }

    private fun fetchRecords(position: Int, callback: ResponseCallback<PagedList<IContactRecordDisplayable>>) {
        CrmApi.getInstance().listContactRecords(position, callback)
    }
}
