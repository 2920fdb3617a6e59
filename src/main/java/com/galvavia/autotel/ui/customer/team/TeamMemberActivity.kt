package com.galvavia.autotel.ui.customer.team

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.support.bindView
import com.galvavia.model.manager.Colleague

/**
 * The team view: the colleagues chosen in the employee picker, each with three entries, their
 * customers (IndividualCustomerActivity), contact log (IndividualContactActivity) and follow log
 * (IndividualFollowActivity).
 */
class TeamMemberActivity : AtcBaseActivity() {
    private val memberList: RecyclerView by bindView(R.id.team_member_list)
    private val colleagues: List<Colleague> by lazy {
        // Without the extra the list is empty and no rows show.
        intent.getParcelableArrayListExtra<Colleague>("colleagues") ?: arrayListOf()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_member)
        setTitle(R.string.team_member_title)
        memberList.layoutManager = LinearLayoutManager(this)
        memberList.adapter = MemberAdapter()
    }

    /** Opens one of the colleague's screens, which read the colleague's id and name. */
    private fun open(screen: Class<out Activity>, colleague: Colleague) {
        // These keys must match what the three opened screens read.
        startActivity(Intent(this, screen).putExtra("employeeId", colleague.id).putExtra("name", colleague.name))
    }

    private inner class MemberAdapter : RecyclerView.Adapter<MemberHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            MemberHolder(layoutInflater.inflate(R.layout.item_team_member, parent, false))

        override fun onBindViewHolder(holder: MemberHolder, position: Int) = holder.bind(colleagues[position])

        override fun getItemCount() = colleagues.size
    }

    private inner class MemberHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameView: TextView = itemView.findViewById(R.id.team_member_name)
        /**
         * Each id must be in item_team_member. findViewById returns null otherwise, and setting
         * its listener throws.
         */
        private val entries = mapOf(
            R.id.team_member_customers to IndividualCustomerActivity::class.java,
            R.id.team_member_contacts to IndividualContactActivity::class.java,
            R.id.team_member_follows to IndividualFollowActivity::class.java
        )

        fun bind(colleague: Colleague) {
            nameView.text = colleague.name
            // Listeners are rebound on each bind, since a reused holder shows another colleague.
            entries.forEach { (id, screen) ->
                itemView.findViewById<View>(id).setOnClickListener {
                    it.trackClick()
                    open(screen, colleague)
                }
            }
        }
    }

    companion object {
        fun start(activity: Activity, colleagues: List<Colleague>) {
            // The list is copied into an ArrayList because the extra takes only that type.
            activity.startActivity(Intent(activity, TeamMemberActivity::class.java)
                .putParcelableArrayListExtra("colleagues", ArrayList(colleagues)))
        }
    }
}
