/*
 * Shows one visitor in a two-page pager with a tab indicator: the first page holds the visitor's
 * details and the second the chat history. Both launch helpers pack a VisitorConfig into the
 * intent under "params", which the activity reads lazily and hands to both page fragments. The
 * page list is built on first use, when the adapter set in onCreate asks for its count, and it
 * reuses fragments the fragment manager restored. Once the details page reports visitor info, the
 * nav bar appears and its primary action opens the editor. Back presses go to the pages first.
 */
package com.galvavia.autotel.ui.mm

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.base.AtcBaseFragment
import com.galvavia.autotel.pub.bindTitles
import com.galvavia.autotel.pub.pagerFragment
import com.galvavia.autotel.support.bindView
import com.galvavia.display.IWechatCardDisplayable
import com.galvavia.display.IWechatVisitorDisplayable
import com.galvavia.magicindicator.MagicIndicator

class WechatVisitorActivity : AtcBaseActivity() {

    companion object {
        /**
         * 根据信息启动访客界面
         * @param context Context
         * @param visitor IWechatCardDisplayable
         * @param query String
         */
        fun launch(context: Context, visitor: IWechatCardDisplayable, query: String) {
            val intent = Intent(context, WechatVisitorActivity::class.java)
            // Opens from a card, with the third argument fixed to true, unlike launchByVid, where
            // the caller chooses it.
            intent.putExtra("params", VisitorConfig(visitor.remark, visitor, true, query, visitor.nickname))
            context.startActivity(intent)
        }

        /**
         * 根据ID启动访客界面
         * @param context Context
         * @param vid String
         * @param icon String
         * @param canReplyByWrittenIfNotExists Boolean
         */
        fun launchByVid(context: Context, vid: String, icon:String?, canReplyByWrittenIfNotExists: Boolean) {
            val intent = Intent(context, WechatVisitorActivity::class.java)
            intent.putExtra("params", VisitorConfig(visitorId = vid, showNext = canReplyByWrittenIfNotExists, icon = icon))
            context.startActivity(intent)
        }

    }

    private val mTabIndicatorView by bindView<MagicIndicator>(R.id.title_magic_indicator)

    private val mViewPager: ViewPager by lazy { findViewById<ViewPager>(R.id.view_pager) }

    private val mTitles: List<String> by lazy {
        listOf("访客详情", "历史记录")
    }

    /**
     * The key must match the one both launch helpers use. An intent without it yields null, which
     * is handed unchanged to both fragment factories.
     */
    private val mVisitorConfig by lazy { intent.getParcelableExtra<VisitorConfig>("params") }

    private val mFragments: List<AtcBaseFragment> by lazy {
        val config = mVisitorConfig
        // After recreation the pager shows the pages the fragment manager restored, so those are used.
        val historyFragment = pagerFragment(R.id.view_pager, 1) as? VisitorChatHistoryFragment
                ?: VisitorChatHistoryFragment.newInstance(config)
        // Restored pages are looked up because FragmentPagerAdapter does not call getItem for
        // pages it restores itself. A freshly made fragment would then never be shown, and the
        // callback below would be lost. Indexes 0 and 1 line up with the order of mTitles.
        val fragment = pagerFragment(R.id.view_pager, 0) as? WechatVisitorFragment
                ?: WechatVisitorFragment.newInstance(config)
        fragment.setCallback { info ->
            openVisitorEditor(info)
            historyFragment.avatarUrl = info.nickname
        }
        listOf(fragment, historyFragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setNavBarVisible(false)
        setContentView(R.layout.activity_indicator_fragment)
        bindTitles(mTabIndicatorView, this, mTitles, mViewPager)
        mViewPager.adapter = VisitorPagerAdapter()
        mViewPager.currentItem = 0
    }

    override fun onBackPressed() {
        // all stops at the first page that consumes the back press, so the details page is asked
        // first and the history page only if the details page declines.
        if (mFragments.all { !it.shouldHandleBack() }) {
            super.onBackPressed()
        }
    }

    private inner class VisitorPagerAdapter : FragmentPagerAdapter(supportFragmentManager) {

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getCount() = mFragments.size
    }

    private fun openVisitorEditor(info: IWechatVisitorDisplayable) {
        setNavBarVisible(true)
        setPrimaryActionClickListener {
            VisitorEditorActivity.start(this, info)
        }
    }
}
