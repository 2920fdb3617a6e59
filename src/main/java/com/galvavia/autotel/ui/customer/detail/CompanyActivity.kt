/*
 * Shows one company's details in four tabs (contacts, basic info, follow-up records, related
 * products), paged by a ViewPager that is linked to a TabLayout. CompanyLauncher starts it and
 * puts extras that onCreate and the lazy fields read: "cid", plus either "uniqueKey" and "name" or
 * "isTeam". The isTeam value goes to every tab fragment and also controls the navigation bar,
 * which is visible only on the first tab and only when isTeam is 0. The primary action opens
 * AddContactActivity with uniqueKey.
 */
package com.galvavia.autotel.ui.customer.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.MenuItem
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.ui.customer.AddContactActivity
import com.galvavia.fragment.customer.FragmentProduct

/**
 * 关联客户详情信息界面
 */
class CompanyActivity : AtcBaseActivity(), TabLayout.OnTabSelectedListener {
    /**
     * Null when launched through startForTeam, which puts no "uniqueKey" extra.
     */
    private val uniqueKey by lazy { intent.getStringExtra("uniqueKey") }
    /**
     * Defaults to 0 when launched through start, which puts no "isTeam" extra.
     */
    private val isTeam by lazy { intent.getIntExtra("isTeam", 0) }
    private var companyId: Long = 0

    private var sectionsPagerAdapter: CompanyActivity.SectionsPagerAdapter? = null

    private var viewPager: ViewPager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company)
        // Falls back to 0 if no "cid" extra is present.
        companyId = intent.getLongExtra("cid", 0)
        sectionsPagerAdapter = SectionsPagerAdapter(getSupportFragmentManager())
        viewPager = findViewById(R.id.container) as ViewPager
        viewPager!!.setAdapter(sectionsPagerAdapter)
        viewPager!!.setCurrentItem(0)
        val tabLayout = findViewById(R.id.tabs) as TabLayout
        tabLayout.setTabMode(TabLayout.MODE_FIXED)
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.addOnTabSelectedListener(this)
        val title = intent.getStringExtra("name")

        // A null or empty name, as with startForTeam, shows the default title.
        setTitle(if (TextUtils.isEmpty(title)) "客户信息" else title)

        setPrimaryActionClickListener {
            AddContactActivity.start(this@CompanyActivity, uniqueKey)
        }

        // Sets the initial visibility for tab 0, using the same rule that onTabSelected applies
        // later.
        setNavBarVisible(isTeam == 0)

    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId

        if (id != null) {
            // The up button closes the screen, and the call still passes on to super.
            if (id == android.R.id.home) {
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    inner class SectionsPagerAdapter internal constructor(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * getCount limits positions to 0..3; any other position gets a blank Fragment.
         */
        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> return FragmentContact.newInstance(companyId, isTeam = isTeam);
                1 -> return FragmentInfo.newInstance(companyId, isTeam = isTeam)
                2 -> return FragmentFollow.newInstance(companyId, isTeam = isTeam)
                3 -> return FragmentProduct.newInstance(companyId, isTeam = isTeam)
            }
            return Fragment()
        }

        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> return "联系人"
                1 -> return "基本信息"
                2 -> return "跟进记录"
                3 -> return "关联产品"

            }
            // Positions outside 0..3 have no title.
            return null
        }

        override fun getCount(): Int {
            return 4
        }
    }

    /**
     * A null tab or any tab past the first hides the bar. For example, with isTeam 1, selecting
     * tab 0 changes nothing, so the bar stays hidden.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab != null && tab.position == 0) {
            if (isTeam == 0) {
                setNavBarVisible(true)
            }
        } else {
            setNavBarVisible(false)
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    companion object CompanyLauncher {
        /**
         * 打开公司A详情界面
         */
        fun start(context: Context, companyId: Long, uniqueKey: String, title: String?) {
            val intent = Intent(context, CompanyActivity::class.java);
            intent.putExtra("cid", companyId);
            intent.putExtra("uniqueKey", uniqueKey)
            intent.putExtra("name", title)
            context.startActivity(intent);
        }

        /**
         * No "uniqueKey" or "name" extra is put here, so the title falls back to the default.
         */
        fun startForTeam(context: Context, companyId: Long, isTeam: Int) {
            val intent = Intent(context, CompanyActivity::class.java);
            intent.putExtra("cid", companyId);
            intent.putExtra("isTeam", isTeam)
            context.startActivity(intent);
        }
    }
}
