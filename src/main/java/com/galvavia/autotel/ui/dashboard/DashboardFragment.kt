/*
 * Shows a dashboard of shortcut views and sends each tap to a destination screen. Three click
 * listeners, one per section (robot calling, WeChat marketing, CRM), each record the tap with
 * trackClick and then pick a destination by view id. After the layout is inflated,
 * onContentCreated calls bindClickListeners, which attaches each listener to its own list of ids.
 * Callers can also jump to a section by number with scrollToSection, which scrolls after a delay.
 */
package com.galvavia.autotel.ui.dashboard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseFragment
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.support.bindView
import com.galvavia.autotel.ui.KeywordSearchMenuActivity
import com.galvavia.autotel.ui.ai.AiCallSearchActivity
import com.galvavia.autotel.ui.ai.RobotOverviewActivity
import com.galvavia.autotel.ui.ai.robot.InterCutActivity
import com.galvavia.autotel.ui.ai.robot.RobotHomeActivity
import com.galvavia.autotel.ui.ai.robot.RobotTaskActivity
import com.galvavia.autotel.ui.crm.CorporateCustomerActivity
import com.galvavia.autotel.ui.crm.DialCallActivity
import com.galvavia.autotel.ui.crm.NewCustomerActivity
import com.galvavia.autotel.ui.crm.NewReminderActivity
import com.galvavia.autotel.ui.crm.SearchDataActivity
import com.galvavia.autotel.ui.crm.TopWatcherActivity
import com.galvavia.autotel.ui.crm.contacts.LocalPhoneContactsActivity
import com.galvavia.autotel.ui.crm.statistics.CrmStatisticsActivity
import com.galvavia.autotel.ui.mm.CardFissionActivity
import com.galvavia.autotel.ui.mm.CardOverviewActivity
import com.galvavia.autotel.ui.mm.ContentPushActivity
import com.galvavia.autotel.ui.mm.FriendCircleRadarActivity
import com.galvavia.autotel.ui.mm.InviteWechatActivity
import com.galvavia.autotel.ui.pool.NumberPoolActivity
import com.galvavia.model.User

class DashboardFragment : AtcBaseFragment() {

    /**
     * Scroll container for the whole dashboard; findNavigationBar scrolls it.
     */
    private val mScrollView by bindView<ScrollView>(R.id.dashboard_scroll_view)
    /**
     * Anchor for section 2 in scrollToSection.
     */
    private val mTelemarketingView by bindView<View>(R.id.dashboard_ai_telemarketing)
    /**
     * Anchor for section 1 in scrollToSection.
     */
    private val mWechatMarketingView by bindView<View>(R.id.dashboard_ai_wechat_marketing)

    /**
     * Shared by every robot-section id; the when on v.id chooses the screen, and an id with no
     * branch only records the click.
     */
    private val robotClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // Tracking runs before the id switch, so every bound view is recorded even if no
            // screen opens.
            v.trackClick()
            when (v.id) {
                R.id.dashboard_robot_home -> startActivity(Intent(activity, RobotHomeActivity::class.java))
                R.id.dashboard_robot_task -> startActivity(Intent(activity, RobotTaskActivity::class.java))
                // This entry does not open AiCallSearchActivity directly; it hands that Intent and
                // a title to KeywordSearchMenuActivity.start.
                R.id.dashboard_robot_ai_call -> {
                    KeywordSearchMenuActivity.start(
                        activity!!,
                        Intent(context, AiCallSearchActivity::class.java),
                        getString(R.string.ai_call)
                    )
                }
                // activity!! throws if the fragment is no longer attached when the click arrives.
                R.id.dashboard_robot_phone_pool -> NumberPoolActivity.start(activity!!)
                R.id.dashboard_robot_prioritize_all -> InterCutActivity.start(activity!!)
                R.id.dashboard_robot_overview -> startActivity(Intent(activity, RobotOverviewActivity::class.java))
            }
        }
    }

    /**
     * Same pattern as robotClickListener, for the WeChat marketing ids.
     */
    private val wechatClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            v.trackClick()
            when (v.id) {
                // Routed through KeywordSearchMenuActivity like the AI call entry, with
                // InviteWechatActivity as the wrapped Intent.
                R.id.dashboard_wechat_add_friend -> {
                    KeywordSearchMenuActivity.start(
                        activity!!,
                        Intent(activity, InviteWechatActivity::class.java),
                        getString(R.string.add_wechat_friend)
                    )
                }
                R.id.dashboard_wechat_friend_circle_radar -> startActivity(
                    Intent(
                        activity,
                        FriendCircleRadarActivity::class.java
                    )
                )
                R.id.dashboard_wechat_message_push -> startActivity(Intent(activity, ContentPushActivity::class.java))
                R.id.dashboard_wechat_card_exposed -> startActivity(Intent(activity, CardFissionActivity::class.java))
                R.id.dashboard_wechat_card_overview -> startActivity(Intent(activity, CardOverviewActivity::class.java))
            }

        }
    }

    /**
     * Same pattern, for the CRM ids; only the big-data entry is gated by a permission check.
     */
    private val crmClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            v.trackClick()
            when (v.id) {
                R.id.dashboard_crm_big_data -> startActivity(
                    if (User.getInstance().hasPermission(2L)) {
                        Intent(activity, SearchDataActivity::class.java)
                    } else {
                        showSnackError("您未开通大数据权限，请联系管理员开通！")
                        return
                    }
                )
                R.id.dashboard_crm_contact_book -> startActivity(Intent(activity, LocalPhoneContactsActivity::class.java))
                R.id.dashboard_crm_dial_pad -> startActivity(Intent(activity, DialCallActivity::class.java))
                R.id.dashboard_crm_god_eye -> startActivity(Intent(activity, TopWatcherActivity::class.java))
                R.id.dashboard_crm_new_add_customer -> startActivity(Intent(activity, NewCustomerActivity::class.java))
                R.id.dashboard_crm_new_reminder -> startActivity(Intent(activity, NewReminderActivity::class.java))
                R.id.dashboard_crm_statistic -> startActivity(Intent(activity, CrmStatisticsActivity::class.java))
                R.id.dashboard_crm_customer_pool -> startActivity(Intent(activity, CorporateCustomerActivity::class.java))
            }
        }
    }

    /**
     * attachToRoot is false, so container only supplies layout params and the caller adds the
     * view.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_main_dashboard, container, false)
    }

    /**
     * Listeners are bound on the freshly inflated view, so they must be bound again whenever the
     * content view is recreated.
     */
    override fun onContentCreated(view: View) {
        bindClickListeners(view)
    }

    /**
     * Section 1 scrolls to WeChat marketing and section 2 to telemarketing; any other number does
     * nothing.
     */
    fun scrollToSection(section: Int) {
        if (section == 1) {
            findNavigationBar(mWechatMarketingView)
        } else if (section == 2) {
            findNavigationBar(mTelemarketingView)
        }
    }

    /**
     * Each id in the three arrays must exist in fragment_main_dashboard, because the result of
     * findViewById is used without a null check and a missing id fails on setOnClickListener.
     */
    private fun bindClickListeners(view: View) {
        //ai外呼点击事件
        for (id in arrayOf(
            R.id.dashboard_robot_home,
            R.id.dashboard_robot_task,
            R.id.dashboard_robot_ai_call,
            R.id.dashboard_robot_phone_pool,
            R.id.dashboard_robot_prioritize_all,
            R.id.dashboard_robot_overview
        )
        ) {
            // One listener instance is shared by all ids in the group, and its when on v.id tells
            // them apart.
            view.findViewById<View>(id).setOnClickListener(robotClickListener)
        }

        //微信营销点击事件
        for (id in arrayOf(
            R.id.dashboard_wechat_add_friend,
            R.id.dashboard_wechat_card_exposed,
            R.id.dashboard_wechat_friend_circle_radar,
            R.id.dashboard_wechat_message_push,
            R.id.dashboard_wechat_card_overview,
            R.id.dashboard_wechat_send_files,
            R.id.dashboard_wechat_add_group_friend,
            R.id.dashboard_wechat_share_friend_circle
        )
        ) {
            view.findViewById<View>(id).setOnClickListener(wechatClickListener)
        }

        //crm点击事件
        for (id in arrayOf(
            R.id.dashboard_crm_big_data,
            R.id.dashboard_crm_god_eye,
            R.id.dashboard_crm_statistic,
            R.id.dashboard_crm_customer_pool,
            R.id.dashboard_crm_new_add_customer,
            R.id.dashboard_crm_new_reminder,
            R.id.dashboard_crm_contact_book,
            R.id.dashboard_crm_dial_pad,
            R.id.dashboard_crm_card_scan
        )
        ) {
            view.findViewById<View>(id).setOnClickListener(crmClickListener)
        }
    }

    // Scrolls the dashboard to the given section after a short delay
    private fun findNavigationBar(view: View) {
        // The lambda reads view.left and view.top when it runs, 500 ms later, not at call time;
        // both are relative to the view's direct parent.
        mScrollView.postDelayed(
            { mScrollView.smoothScrollTo(view.left, view.top) },
            500
        )
    }

    companion object {
        /**
         * Factory that returns a new fragment with no arguments.
         */
        fun create() = DashboardFragment()
    }
}
