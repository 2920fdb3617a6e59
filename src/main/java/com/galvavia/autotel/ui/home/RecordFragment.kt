/*
 * Shows a paged list of contact records and opens a new-customer screen or a follow-state detail
 * screen when a row is tapped. Each row shows the name, contact, phone, time and a state badge
 * coloured by state. This fragment does not load data itself: requestData forwards every page
 * request to the function given to setLoader, so the host must call setLoader before loading
 * starts. The enable_call argument, set by the two factory methods, decides both the paging config
 * and whether rows show a call button that starts WorkActivity.
 */
package com.galvavia.autotel.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.coorchice.library.SuperTextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.ItemCallback
import com.galvavia.autotel.base.PagingConfig
import com.galvavia.autotel.base.RecyclerFragment
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.ui.WorkActivity
import com.galvavia.autotel.ui.crm.NewCustomerActivity
import com.galvavia.autotel.ui.customer.FollowStateDetailActivity
import com.galvavia.display.IContactRecordDisplayable
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.company.CompanyContact
import com.galvavia.model.paging.PagedList
import com.galvavia.model.type.ContactState
import com.galvavia.support.formatMillisOrSeconds

class RecordFragment : RecyclerFragment<IContactRecordDisplayable, ReloadViewHolder<IContactRecordDisplayable>>() {

    companion object {
        fun newInstanceWithCall(): RecordFragment {
            return RecordFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("enable_call", true)
                }
            }
        }

        fun newInstanceWithoutCall(): RecordFragment {
            return RecordFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("enable_call", false)
                }
            }
        }
    }

    /**
     * The value is read from the arguments once. It is null when the fragment has no arguments,
     * and the == true checks treat null the same as false.
     */
    private val enableCall by lazy {
        arguments?.getBoolean("enable_call")
    }

    override val layoutId: Int get() {
        return R.layout.fragment_padding_recyclerview
    }

    override fun createViewHolder(parent: ViewGroup): ReloadViewHolder<IContactRecordDisplayable> {
        return createRecordViewHolder(parent)
    }

    override fun createPagingConfig(): PagingConfig {
        // Only an explicit true selects the default paging. False or null falls back to a fixed
        // PagingConfig(1, 1).
        return if (readCallEnabled() == true) PagingConfig.default else PagingConfig(1, 1)
    }

    override fun onContentCreated(view: View) {
        super.onContentCreated(view)
        setOnItemClickListener(object : ItemCallback<IContactRecordDisplayable> {
            override fun onValueChanged(position: Int, item: IContactRecordDisplayable) {
                openRecord(item)
            }
        })
    }

    /**
     * The page loader set by the host. It is not saved with the fragment, so a recreated instance
     * has none until setLoader runs again.
     */
    private var loadCallback: ((position: Int, callback: ResponseCallback<PagedList<IContactRecordDisplayable>>) -> Unit)? = null

    /**
     * Returns this so the call can be chained onto a factory call or a fragment lookup, as
     * ContactRecordActivity does.
     */
    fun setLoader(f: ((position: Int, callback: ResponseCallback<PagedList<IContactRecordDisplayable>>) -> Unit)?): RecordFragment {
        loadCallback = f
        return this
    }


    /**
     * If no loader has been set, the request is dropped and the callback is never invoked.
     */
    override fun requestData(position: Int, callback: ResponseCallback<PagedList<IContactRecordDisplayable>>) {
        loadCallback?.invoke(position, callback)
    }


    protected open fun createRecordViewHolder(parent: ViewGroup): RecordViewHolder {
        return RecordViewHolder(parent)
    }

    /**
     * A record that is no longer connected only shows a dialog with its name. Only connected
     * records lead to a new screen.
     */
    private fun openRecord(data: IContactRecordDisplayable) {
        if (!data.isConnected) {
            showDialog("\"${data.name}\"已经不是您的客户了。")
            return
        }
        // A customer id of 0 is treated as no customer yet, so the create screen opens with the
        // follow id as a string and the phone number.
        if (data.customerId == 0L) {
            NewCustomerActivity.start(activity!!, data.followId.toString(), data.phoneNumber)
        } else {
            // The detail screen receives the follow id in the "id" extra.
            Intent(activity, FollowStateDetailActivity::class.java).apply {
                putExtra("id", data.followId)
                startActivity(this)
            }
        }
    }

    private fun readCallEnabled() = enableCall

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * This is an inner class so it can use the fragment's layoutInflater, activity and
     * readCallEnabled. The row is inflated without attaching it to the parent, which RecyclerView
     * requires.
     */
    inner class RecordViewHolder(parent: ViewGroup) : ReloadViewHolder<IContactRecordDisplayable>(
        layoutInflater.inflate(
            R.layout.item_contact_record,
            parent,
            false
        )
    ) {
        /**
         * Each view is looked up on first use and then cached for the life of the holder, since
         * itemView never changes.
         */
        private val iCompanyView by lazy {
            itemView.findViewById<TextView>(R.id.record_title)
        }

        private val iContactView by lazy {
            itemView.findViewById<TextView>(R.id.record_contact)
        }

        private val iPhoneView by lazy {
            itemView.findViewById<TextView>(R.id.record_phone)
        }

        private val iTimeView by lazy {
            itemView.findViewById<TextView>(R.id.time_view)
        }

        private val iStateView by lazy {
            itemView.findViewById<SuperTextView>(R.id.state_view)
        }


        private val iCallView by lazy {
            itemView.findViewById<View>(R.id.record_call)
        }

        override fun bind(data: IContactRecordDisplayable, position: Int) {
            iCompanyView.text = data.name

            iContactView.text = data.contactName

            iPhoneView.text = data.phoneNumber

            iTimeView.text = data.time.formatMillisOrSeconds("yyyy-MM-dd HH:mm")

            iStateView.text = data.state.value

            // States map to colours in groups: missed and reject are yellow, schedule and busy are
            // green, and the error and refusal states are red. Answered uses the primary colour,
            // and every other state falls to grey. For example, ContactStateBusy gets
            // colorConfirmGreen.
            val stateColor = when (data.state) {
                ContactState.ContactStateMissed, ContactState.ContactStateReject -> {
                    getResColor(R.color.colorWarningYellow)
                }
                ContactState.ContactStateSchedule, ContactState.ContactStateBusy -> {
                    getResColor(R.color.colorConfirmGreen)
                }
                ContactState.ContactStateInfoError, ContactState.ContactStateSuspending, ContactState.ContactStateNumberWrong, ContactState.ContactStateRefused -> {
                    getResColor(R.color.colorRedFE)
                }
                ContactState.ContactStateAnswered -> {
                    getResColor(R.color.colorPrimary)
                }
                else -> {
                    getResColor(R.color.colorGray99)
                }
            }

            // The same colour drives both the outline and the text, so the badge reads as one
            // state.
            iStateView.setStrokeColor(stateColor)
            iStateView.setTextColor(stateColor)




            // The listener is attached only when calls are enabled. It builds a CompanyContact
            // from this row's fields and passes customerId to WorkActivity both on its own and
            // inside the contact.
            if (readCallEnabled() == true) {
                iCallView.visibility = View.VISIBLE
                iCallView.setOnClickListener { view ->
                    view.trackClick()
                    CompanyContact().apply {
                        name = data.contactName
                        company = data.name
                        tel = data.phoneNumber
                        cid = data.customerId
                    }.also {
                        WorkActivity.start(activity!!, data.customerId, it)
                    }
                }
            } else {
                iCallView.visibility = View.GONE
            }

            // This check overrides the visibility set just above. The button shows only when calls
            // are enabled and the record is connected. A disconnected record in a call-enabled
            // list keeps its listener but is hidden.
            if (data.isConnected && readCallEnabled() == true) {
                iCallView.visibility = View.VISIBLE
            } else {
                iCallView.visibility = View.GONE
            }
        }

    }
}
