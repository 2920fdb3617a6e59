/*
 * Hosts a reminder board and a notice list as two ViewPager pages under a custom tab strip, where
 * each tab shows an icon above a title. launch limits the requested page to 0 or 1 and passes it
 * as the "page" extra, and onCreate selects that page once the adapter is set. setupIndicator
 * builds the tab views and binds the strip to the pager, so swipes and tab taps stay in step. The
 * primary action always starts a new reminder, whichever tab is showing.
 */
package com.galvavia.autotel.ui.personal

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.base.RecyclerFragment
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.support.bindView
import com.galvavia.autotel.ui.crm.NewReminderActivity
import com.galvavia.display.IDisplayable
import com.galvavia.magicindicator.MagicIndicator
import com.galvavia.magicindicator.ViewPagerHelper
import com.galvavia.magicindicator.buildins.commonnavigator.CommonNavigator
import com.galvavia.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import com.galvavia.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import com.galvavia.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import com.galvavia.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class PublisherBoardActivity : AtcBaseActivity() {
    private val mIndicator by bindView<MagicIndicator>(R.id.indicator)
    private val mViewPager by bindView<ViewPager>(R.id.pager)

    /**
     * The list order defines the pages: index 0 is reminders and 1 is notices. The title and icon
     * arrays and the pages that launch accepts all follow this order, and the list is created once
     * on first use.
     */
    private val mFragments by lazy {
        listOf<RecyclerFragment<out IDisplayable<Long>, *>>(ReminderBoardFragment.newInstance(),
                NoticeFragment.newInstance()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish_board)
        // Opens the new-reminder screen on either tab; the current page is not checked.
        setPrimaryActionClickListener {
            it.trackClick()
            NewReminderActivity.launch(this)
        }

        setupIndicator()
        mViewPager.adapter = BoardPagerAdapter()
        // Set after the adapter is attached so that the page exists; a missing extra selects page
        // 0.
        val page = intent.getIntExtra("page", 0)
        mViewPager.currentItem = page
    }

    /**
     * Page count and page fragments both come from mFragments, so the pager always has exactly as
     * many pages as that list.
     */
    private inner class BoardPagerAdapter: FragmentPagerAdapter(supportFragmentManager) {

        override fun getItem(position: Int): Fragment = mFragments[position]

        override fun getCount(): Int = mFragments.size
    }

    private fun setupIndicator() {
        // Parallel arrays indexed by tab position; they must keep the same length and order as
        // mFragments, or getTitleView reads past their end or pairs the wrong icon.
        val mTitles = arrayOf("提醒", "公告")
        val selectedIcons = arrayOf(R.drawable.ic_vector_crm_add_reminder_24dp,
                R.drawable.ic_vector_system_notice)
        val normalIcons = arrayOf(R.drawable.ic_vector_crm_reminder_normal_24dp
                , R.drawable.ic_vector_system_notice_normal
        )

        mIndicator.setBackgroundColor(Color.WHITE)
        val commonNavigator = CommonNavigator(this)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTitles.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val commonPagerTitleView = CommonPagerTitleView(context)
                // Each tab inflates its own icon-and-title layout, and the listeners below capture
                // these particular views.
                val iconView = layoutInflater.inflate(R.layout.item_indicator_view, null)
                val iconImage = iconView.findViewById<ImageView>(R.id.item_icon_view)
                val iconText = iconView.findViewById<TextView>(R.id.item_title)
                iconImage.setImageResource(normalIcons[index])
                iconImage.setBackgroundResource(R.drawable.home_item_background)
                iconText.text = mTitles[index]
                commonPagerTitleView.setContentView(iconView)
                // Selecting a tab switches to the selected icon and the primary text color;
                // deselecting restores the normal icon, gray text and unselected background. The
                // scroll-progress callbacks do nothing, so the change happens at once.
                commonPagerTitleView.onPagerTitleChangeListener = object : CommonPagerTitleView.OnPagerTitleChangeListener {
                    override fun onSelected(index: Int, totalCount: Int) {
                        iconText.setTextColor(getResColor(R.color.colorPrimary))
                        iconImage.setImageResource(selectedIcons[index])
                        iconImage.setBackgroundResource(R.drawable.home_item_background)
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        iconText.setTextColor(getResColor(R.color.colorGray33))
                        iconImage.setImageResource(normalIcons[index])
                        iconImage.setBackgroundResource(R.drawable.home_item_background_unselected)
                    }

                    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {}

                    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {}
                }
                // A tab tap only moves the pager, and the binding below then reports the change
                // back so that onSelected restyles the tabs.
                commonPagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        mViewPager.currentItem = index
                    }
                })
                return commonPagerTitleView
            }

            // Returning null draws no underline or marker, so only the title views show which tab
            // is selected.
            override fun getIndicator(context: Context?): IPagerIndicator? {
                return null
            }
        }
        mIndicator.navigator = commonNavigator
        // Passes the pager's page changes to the indicator so the tabs follow swipes.
        ViewPagerHelper.bind(mIndicator, mViewPager)
    }

    companion object {
        fun launch(context: Context, page: Int) {
            // Unknown pages fall back to the first tab.
            val validPage = if (page in arrayOf(0, 1)) {
                page
            } else {
                0
            }
            val intent = Intent(context, PublisherBoardActivity::class.java)
            // Uses the same key that onCreate reads; for example, launch(ctx, 1) opens notices and
            // launch(ctx, 2) opens reminders.
            intent.putExtra("page", validPage)
            context.startActivity(intent)
        }
    }
}
