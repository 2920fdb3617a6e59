/*
 * Lists the pending entries of one task on top of the shared paged-list fragment. The task id
 * travels in the arguments bundle that create fills and is read lazily on first use. requestData
 * passes that id and the base class's callback to the CRM API, and it makes no request when the id
 * is missing. PendingViewHolder binds each entry to a row, showing "未知" when the name or
 * description is blank.
 */
package com.galvavia.autotel.ui.ai.robot

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.RecyclerFragment
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.display.ITaskPendingDisplayable
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.paging.PagedList

class TaskPendingFragment: RecyclerFragment<ITaskPendingDisplayable, TaskPendingFragment.PendingViewHolder>() {

    /**
     * Null when the fragment was made without create(), in which case requestData never calls the
     * callback.
     */
    private val mTaskId: String? by lazy {
        arguments?.getString("taskId")
    }

    override fun createViewHolder(parent: ViewGroup): PendingViewHolder {
        return PendingViewHolder(parent)
    }

    override fun requestData(page: Int, callback: ResponseCallback<PagedList<ITaskPendingDisplayable>>) {
        mTaskId?.also {
            CrmApi.getInstance().getTaskPendingDetail(it, callback)
        }
    }

    /**
     * Inner class so it can use the fragment's layoutInflater; the row is inflated unattached and
     * the list attaches it.
     */
    inner class PendingViewHolder(parent: ViewGroup) : ReloadViewHolder<ITaskPendingDisplayable>(
        layoutInflater.inflate(R.layout.item_robot_task_pending, parent, false)
    ) {
        private val iNameView: TextView = itemView.findViewById(R.id.robot_task_called_name)
        private val iContactView: TextView = itemView.findViewById(R.id.item_robot_task_called_name)
        private val iPhoneView: TextView = itemView.findViewById(R.id.item_robot_task_pending_phone)
        private val iLocationView: TextView = itemView.findViewById(R.id.item_robot_task_pending_location)

        override fun bind(data: ITaskPendingDisplayable, position: Int) {
            // Whitespace-only text counts as blank, so "  " shows 未知, while non-blank text is
            // shown untrimmed.
            iNameView.text = data.name.let {
                if (it.trim().isNotEmpty()) it else "未知"
            }
            iContactView.text = data.description.let {
                if (it.trim().isNotEmpty()) it else "未知"
            }
            iPhoneView.text = data.owner

            // Null parts become empty and trim drops the leftover space: deadline "A" with null
            // priority gives "A", and both null gives "".
            iLocationView.text = "${data.deadline ?: ""} ${data.priority ?: ""}".trim()
        }
    }

    companion object Factory {
        /**
         * Stores the id under "taskId", the key mTaskId reads back.
         */
        fun create(taskId: String): TaskPendingFragment {
            val fragment = TaskPendingFragment()
            fragment.arguments = Bundle().apply {
                putString("taskId", taskId)
            }
            return fragment
        }
    }

}
