/*
 * Opens a statistics screen and hosts a web statistics fragment built from the URL, optional title
 * and parameter map that start puts into the intent. The primary action reopens the same URL in
 * TelWebViewActivity as a POST, using a copy of the parameters whose state entry is set to 2.
 */
package com.galvavia.autotel.ui.crm.statistics

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.ui.TelWebViewActivity
import com.galvavia.autotel.ui.fragment.FragmentWebStatistics
import com.galvavia.model.manager.Colleague
import java.util.ArrayList
import java.util.HashMap

class StatisticsActivity : AtcBaseActivity() {


    companion object {
        /**
         * Callers should launch through this method so the extra keys match the ones onCreate
         * reads. The params map travels as a Serializable and colleagues as a Parcelable list, and
         * the title and colleagues extras are left out when null.
         */
        fun start(
            context: Context,
            url: String,
            title: String?,
            params: HashMap<String, String>,
            colleagues: ArrayList<Colleague>? = null,
            showAction: Boolean = true
        ) {
            val intent = Intent(context, StatisticsActivity::class.java)
            intent.putExtra("p_url", url)
            if (title != null) {
                intent.putExtra("p_title", title)
            }
            intent.putExtra("p_state", params)
            intent.putExtra("p_show_action", showAction)
            intent.putExtra("p_method", "post")
            if (colleagues != null) {
                intent.putParcelableArrayListExtra("p_s_c", colleagues)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statistics)
        setSwipeBackEdgeSize(0.1f)

        val title = intent.getStringExtra("p_title")
        setTitle(title)

        val url = intent.getStringExtra("p_url")

        val colleagues = intent.getParcelableArrayListExtra<Colleague>("p_s_c")
        val params = intent.getSerializableExtra("p_state") as HashMap<String, String>?
        setPrimaryActionText("表格")
        setPrimaryActionClickListener {
            // Copying leaves the map given to the fragment unchanged, so each tap starts from the
            // original state value.
            val nps = HashMap(params)
            nps["state"] = "2"
            TelWebViewActivity.startWithPost(this@StatisticsActivity, url, title, nps, false, false)
        }
        // After recreation the fragment manager restores the earlier fragment, so it is reused and
        // only a newly built one is added, which avoids a second copy in the container.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_layout)
            ?: FragmentWebStatistics.newInstance(url, params, "post", colleagues)
        if (!fragment.isAdded) supportFragmentManager.beginTransaction().add(R.id.fragment_layout, fragment).commit()

    }

}
