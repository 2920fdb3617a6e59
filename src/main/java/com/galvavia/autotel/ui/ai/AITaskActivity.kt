/*
 * Shows two record lists in a swipeable pager with a tab indicator on top: the first page is a
 * pending list and the second pages through contact records fetched from CrmApi. Both fragments
 * are built lazily on first use, and the same list feeds the pager adapter and the back-press
 * handling. onCreate must set the layout before the views are touched.
 */
package com.galvavia.autotel.ui.ai

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.base.RecyclerFragment
import com.galvavia.autotel.pub.bindTitles
import com.galvavia.autotel.pub.pagerFragment
import com.galvavia.autotel.support.bindView
import com.galvavia.autotel.ui.home.RecordFragment
import com.galvavia.display.IContactRecordDisplayable
import com.galvavia.display.IDisplayable
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.magicindicator.MagicIndicator
import com.galvavia.model.paging.PagedList

class AITaskActivity : AtcBaseActivity() {

    companion object Launcher {

        fun start(context: Context) {
            context.startActivity(Intent(context, AITaskActivity::class.java))
        }
    }

    private val mTabIndicatorView by bindView<MagicIndicator>(R.id.title_magic_indicator)
    /**
     * This resolves on first access, which happens in bindTitles after setContentView; touching it
     * earlier would find no view and fail.
     */
    private val mViewPager: ViewPager by lazy { findViewById<ViewPager>(R.id.content_view) }
    private val mTitles: List<String> by lazy {
        listOf(
            "待执行",
            "已插播"
        )
    }
    /**
     * The order must match mTitles and the pager positions, 0 pending and 1 records; the second
     * fragment is given requestData as its page loader.
     */
    private val mFragments: List<RecyclerFragment<out IDisplayable<Any>, *>> by lazy {
        // After recreation the pager shows the pages the fragment manager restored, so those are used.
        listOf(
            (pagerFragment(R.id.content_view, 0) ?: AiPendingFragment.newInstance()) as RecyclerFragment<out IDisplayable<Any>, *>,
            (pagerFragment(R.id.content_view, 1) as? RecordFragment ?: RecordFragment.newInstanceWithoutCall())
                .apply { setLoader(::requestData) } as RecyclerFragment<out IDisplayable<Any>, *>
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_task_record)
        setSwipeBackEdgeSize(0.1f)
        bindTitles(mTabIndicatorView, this, mTitles, mViewPager)
        mViewPager.adapter = TaskPagerAdapter()
        mViewPager.currentItem = 0
    }

    /**
     * any stops at the first fragment that handles back, so later fragments are not asked; the
     * activity closes only when none handles it.
     */
    override fun onBackPressed() {
        // Give the fragments a chance to consume the back press first
        if (!mFragments.any { it.shouldHandleBack() }) {
            super.onBackPressed()
        }
    }

    /**
     * The page number is passed through unchanged, and the callback receives that page's records.
     */
    private fun requestData(page: Int, callback: ResponseCallback<PagedList<IContactRecordDisplayable>>) {
        CrmApi.getInstance().listContactRecordsPaged(page, callback)
    }

    private inner class TaskPagerAdapter : FragmentPagerAdapter(supportFragmentManager) {

        /**
         * FragmentPagerAdapter calls this only when no fragment is stored for the position yet.
         */
        override fun getItem(position: Int): Fragment = mFragments[position]

        override fun getCount(): Int = mFragments.size
    }
}
