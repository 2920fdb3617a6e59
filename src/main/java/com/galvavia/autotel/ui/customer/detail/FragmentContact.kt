/*
 * Shows a paged list of contacts for one customer, identified by the "cid" and "isTeam" arguments.
 * RecyclerFragment calls requestData for each page, and CrmApi returns the PagedList through the
 * callback. Each row is filled by CompanyContactHolder, which formats the address, name, job and
 * phone, masks the number depending on the current User, and wires the call and WeChat buttons. A
 * "customer_contact_changed" event makes the list reload. Every argument read uses arguments!!, so
 * the fragment must be built with newInstance before it is shown.
 */
package com.galvavia.autotel.ui.customer.detail

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.RecyclerFragment
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.pub.ShareHelper
import com.galvavia.autotel.ui.WorkActivity
import com.galvavia.autotel.ui.personal.SettingsActivity
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.paging.PagedList
import com.galvavia.model.User
import com.galvavia.model.company.CompanyContact
import com.galvavia.support.SupportHelper
import com.galvavia.support.TimeUtils.disableViewTemporarily
import com.galvavia.support.TimeUtils.isPhoneNumber
import com.galvavia.support.TimeUtils.maskString
import com.galvavia.widget.BadgeView
import com.mikepenz.iconics.view.IconicsTextView
import org.simple.eventbus.Subscriber

class FragmentContact : RecyclerFragment<CompanyContact, ReloadViewHolder<CompanyContact>>() {
    /**
     * Lazy, so it is read only after the arguments are attached; it is 0 when the key is absent,
     * and it is passed unchanged to getContactList.
     */
    private val isTeam by lazy { arguments!!.getInt("isTeam", 0) }


    override fun createViewHolder(group: ViewGroup): ReloadViewHolder<CompanyContact> {
        return createHolder(group)
    }

    /**
     * Builds the inner holder, which needs this fragment's activity, context, arguments and
     * checkWechat.
     */
    protected fun createHolder(parent: ViewGroup): CompanyContactHolder {
        return CompanyContactHolder(LayoutInflater.from(activity).inflate(R.layout.item_company_contact, parent, false))
    }

    override fun requestData(page: Int, callback: ResponseCallback<PagedList<CompanyContact>>) {
        // Read on every page request; Bundle.getLong gives 0 when "cid" was never set.
        val cid = arguments!!.getLong("cid")
        CrmApi.getInstance().getContactList(cid, isTeam, page, callback)
    }

    /**
     * The Boolean payload is not used: any post with this tag triggers refreshData.
     */
    @Subscriber(tag = "customer_contact_changed")
    fun onEventChanged(isTeam: Boolean) {
        refreshData()
    }

    override fun shouldHandleBack(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override val layoutId: Int get() {
        return R.layout.fragment_padding_recyclerview
    }

    /**
     * Inner rather than nested so bind can reach the fragment's activity, context, arguments and
     * checkWechat.
     */
    inner class CompanyContactHolder(itemView: View) : ReloadViewHolder<CompanyContact>(itemView) {
        private val wechatIcon: View = itemView.findViewById(R.id.item_company_iv_wechat)
        private val nameView: TextView = itemView.findViewById(R.id.item_company_contact_tv_name)
        private val productView: TextView = itemView.findViewById(R.id.item_company_contact_tv_product)
        private val entNameView: TextView = itemView.findViewById(R.id.item_company_contact_tv_entname)
        private val callIcon: IconicsTextView = itemView.findViewById(R.id.item_company_contact_iv_call)
        private val jobView: TextView = itemView.findViewById(R.id.item_company_contact_tv_job)
        private val numberView: TextView = itemView.findViewById(R.id.item_company_contact_tv_number)
        private val addrView: TextView = itemView.findViewById(R.id.item_company_contact_tv_addr)
        private val badgeView: BadgeView = itemView.findViewById(R.id.item_company_contact_bv_badgeveiw)

        @SuppressLint("SetTextI18n")
        override fun bind(data: CompanyContact, position: Int) {
            // Avoids repeating a name when province and city match: "Beijing"/"Beijing" shows
            // "Beijing", while "Zhejiang"/"Hangzhou" shows "Zhejiang Hangzhou".
            if (data.province.toString() == data.city.toString()) {
                addrView.text = "${data.city}".trim()
            } else {
                addrView.text = "${data.province} ${data.city}".trim()
            }

            nameView.text = if (!TextUtils.isEmpty(data.name)) {
                data.name
            } else {
                "--"
            }
            if (!TextUtils.isEmpty(data.productName)) {
                productView.text = "(${data.productName})"
            } else {
                productView.text = ""
            }
            entNameView.text = data.company?.trim()
            // Department and job are joined by a space, and trim drops the leading space when only
            // the job is set: "Sales"+"Manager" gives "Sales Manager", and ""+"Manager" gives
            // "Manager".
            var job = ""
            if (!TextUtils.isEmpty(data.department)) {
                job += data.department
            }
            if (!TextUtils.isEmpty(data.job)) {
                job += " ${data.job}"
            }
            jobView.text = job.trim()
            // The call icon and the number view share the same empty-tel test, so both are hidden
            // or shown together.
            callIcon.visibility = if (TextUtils.isEmpty(data.tel)) {
                View.GONE
            } else View.VISIBLE

            if (TextUtils.isEmpty(data.tel)) {
                numberView.visibility = View.GONE
            } else {
                numberView.visibility = View.VISIBLE
                // Super admins, and users who lack the 0x80000000L permission, see the full
                // number; everyone else gets the output of maskString.
                if (User.getInstance().isSuperAdmin || !User.getInstance().hasPermission(0x80000000L)) {
                    numberView.text = data.tel
                } else {
                    numberView.text = maskString(data.tel)
                }
            }

            // Listeners are set again on every bind because holders are recycled, so each tap acts
            // on the current row's data.
            callIcon.setOnClickListener {
                disableViewTemporarily(it)
                WorkActivity.start(activity!!, arguments!!.getLong("cid"), data)
            }
            // Only the values 1, 2 and 0 set a colour; any other value leaves the badge with
            // whatever colour an earlier bind gave this recycled view.
            when (data.isNormal) {
                1 -> {
                    badgeView.setBadgeColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                }
                2 -> {
                    badgeView.setBadgeColor(Color.RED)
                }
                0 -> {
                    badgeView.setBadgeColor(ContextCompat.getColor(context!!, R.color.colore4c67d))
                }
            }

            //微信相关
            if (isPhoneNumber(data.tel)) {
                // The WeChat shortcut appears only when isPhoneNumber accepts tel; otherwise it is
                // hidden, so a reused view does not keep a stale button.
                wechatIcon.visibility = View.VISIBLE
                wechatIcon.setOnClickListener {
                    disableViewTemporarily(it)
                    checkWechat(data.tel!!)
                }
            } else {
                wechatIcon.visibility = View.GONE
            }
        }
    }


    /**
     * If ShareHelper cannot add the number as a friend, a 15-second snackbar appears. Its message
     * depends on the isWechatAccessibility setting, and its action opens SettingsActivity.
     */
    private fun checkWechat(phone: String) {
        if (!ShareHelper(mContext).tryAddFriend(phone)) {
            showSnackWarningAction(
                    if (!SupportHelper.AppSettings.isWechatAccessibility) {
                        getString(R.string.open_add_wechat_friend_switch)
                    } else {
                        getString(R.string.open_wechat_accessibility_switch)
                    },
                    actionName = getString(R.string.settings),
                    duration = 15000
            ) {
                SettingsActivity.start(mContext)
            }
        }
    }

    companion object Factory {
        /**
         * The only place the "cid" and "isTeam" keys are written, which the arguments!! reads
         * elsewhere depend on.
         */
        fun newInstance(cid: Long, isTeam: Int): FragmentContact {
            val fragment = FragmentContact()
            val bundle = Bundle()
            bundle.putLong("cid", cid)
            bundle.putInt("isTeam", isTeam)
            fragment.arguments = bundle
            return fragment
        }
    }

}
