/*
 * Shows a home screen with the current user's card summary (animated counters over a wave
 * background), a list of recent messages and shortcut buttons that open other screens. When the
 * content view is created, the fragment wires the shortcuts, sets up the list and requests the
 * card and the messages through CrmApi; pulling to refresh repeats the same load. Card data goes
 * through bindCard, which also stores the card on the User singleton, and the share menu item
 * reads it from there. The two "more" shortcuts report 1 or 2 to a callback set by the host, and
 * the wave animation follows the fragment's start, resume, pause and view destruction.
 */
package com.galvavia.autotel.ui.home

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ViewSwitcher
import com.bumptech.glide.Glide
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseFragment
import com.galvavia.autotel.base.BaseAdapter
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.pub.ShareHelper
import com.galvavia.autotel.support.bindView
import com.galvavia.autotel.typeface.IconFont
import com.galvavia.autotel.ui.KeywordSearchMenuActivity
import com.galvavia.autotel.ui.ai.AiCallSearchActivity
import com.galvavia.autotel.ui.ai.RobotOverviewActivity
import com.galvavia.autotel.ui.ai.robot.RobotHomeActivity
import com.galvavia.autotel.ui.ai.robot.RobotTaskActivity
import com.galvavia.autotel.ui.home.market.BusinessMarketActivity
import com.galvavia.autotel.ui.home.market.RobotPlaybackActivity
import com.galvavia.autotel.ui.mm.CardFissionActivity
import com.galvavia.autotel.ui.mm.CardOverviewActivity
import com.galvavia.autotel.ui.mm.ContentPushActivity
import com.galvavia.autotel.ui.mm.FriendCircleRadarActivity
import com.galvavia.autotel.ui.mm.InviteWechatActivity
import com.galvavia.autotel.ui.mm.WechatVisitorActivity
import com.galvavia.autotel.ui.personal.PublisherBoardActivity
import com.galvavia.autotel.ui.pool.NumberPoolActivity
import com.galvavia.display.ICardPairDisplayable
import com.galvavia.display.IMessageDisplayable
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.User
import com.galvavia.widget.CircleImageView
import com.galvavia.widget.NumberAnimTextView
import com.galvavia.widget.WaveAnimator
import com.galvavia.widget.WaveView
import com.github.florent37.fiftyshadesof.FiftyShadesOf
import com.mikepenz.iconics.view.IconicsTextView

class HomeFragment : AtcBaseFragment() {

    private val mViewSwitcher: ViewSwitcher by bindView(R.id.home_card_user_view_switcher)
    private val mCardHeadIconView: CircleImageView by bindView(R.id.home_card_header_icon)
    private val mCardNameTextView: AppCompatTextView by bindView(R.id.home_card_name)
    private val mCardPositionTextView: AppCompatTextView by bindView(R.id.home_card_position)
    private val mCardCompanyTextView: AppCompatTextView by bindView(R.id.home_card_company)
    private val mCardWaveView: WaveView by bindView(R.id.home_card_background_wave)
    private val mCardAiCallIndicator: IconicsTextView by bindView(R.id.home_card_ai_call_indicator)
    private val mCardReadIndicator: IconicsTextView by bindView(R.id.home_card_card_read_indicator)
    private val mCardAiCallView: NumberAnimTextView by bindView(R.id.home_card_ai_call)
    private val mCardReadView: NumberAnimTextView by bindView(R.id.home_card_card_read)

    private val mHomeSwipeRefreshLayout: SwipeRefreshLayout by bindView(R.id.home_swipe_refresh_layout)
    private val mRecyclerView: RecyclerView by bindView(R.id.home_record_recycler)

    /**
     * Created on first access in onContentCreated; it outlives view recreation because it is a
     * fragment field, not a view.
     */
    private val mMessageAdapter by lazy {
        HomeMessageAdapter()
    }

    private val mUserLayout: View by bindView(R.id.home_card_user_layout)

    /**
     * Lazy so that it is built from the attached activity on the first loadCards call, not at
     * construction. The same instance is reused to stop the placeholder shimmer when a load ends.
     */
    private val mFiftyShader by lazy {
        FiftyShadesOf.with(activity)
    }

    /**
     * Lazy because mCardWaveView is bound from the inflated layout, so the builder must not run
     * before the view exists; onStart is the first caller.
     */
    private val mWaveHelper: WaveAnimator by lazy {
        WaveAnimator.Builder(mCardWaveView)
            .setWaveShiftRange(0.0f, 1.0f)
            .setWaveShiftDuration(3300L)
            .setAmplitudeRange(0.01f, 0.1f)
            .build()
    }

    /**
     * Set by the host. It receives 1 from the WeChat "more" button and 2 from the robot "more"
     * button, and the host decides what those values mean. While it is null, both buttons do
     * nothing beyond tracking the click.
     */
    private var callback: ((Int) -> Unit)? = null

    fun setCallback(callback: ((Int) -> Unit)?) {
        this.callback = callback
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_main_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).setSupportActionBar(navigationBar?.mToolbar)
        // Without this the framework never calls onCreateOptionsMenu or onOptionsItemSelected for
        // this fragment.
        setHasOptionsMenu(true)
    }

    override fun onContentCreated(view: View) {
        bindCardClickListeners(view)
        mHomeSwipeRefreshLayout.setOnRefreshListener { reloadData() }
        mRecyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        // Stops the list from taking part in nested scrolling with its parent.
        mRecyclerView.isNestedScrollingEnabled = false
        mRecyclerView.adapter = mMessageAdapter
        // Both counters animate to their new value over 1300 ms each time bindCard sets a number.
        mCardAiCallView.duration = 1300L
        mCardReadView.duration = 1300L
        loadCards(0)
    }

    /**
     * retry is the number of failed attempts so far. Only the first call (retry 0) shows the
     * loading message and starts the shimmer, so retries run without restarting the placeholder.
     */
    private fun loadCards(retry: Int) {
        if (retry == 0) {
            showMessage("获取数据")
            mFiftyShader.on(mUserLayout).start()
        }
        CrmApi.getInstance().getHomeData(object :
            ResponseCallback<ICardPairDisplayable> {
            override fun onSuccess(data: ICardPairDisplayable?) {
                mFiftyShader.stop()
                showContent()
                mHomeSwipeRefreshLayout.isRefreshing = false
                bindCard(data)
            }

            override fun onError(code: Int, message: String?) {
                // Up to three retries before the error is shown
                if (retry < 3) {
                    // For example, failures at retry 0, 1 and 2 lead to calls with 1, 2 and 3. A
                    // failure at retry 3 falls through to the error branch, so the request is made
                    // at most four times.
                    loadCards(retry + 1)
                } else {
                    mFiftyShader.stop()
                    showContent()
                    mHomeSwipeRefreshLayout.isRefreshing = false
                    showSnackError("获取名片失败：$message($code)")
                }
            }
        })
        // This runs on every call, retries included, so each retry also re-requests the message
        // list.
        loadMessages()
    }

    /**
     * Has no retry. A null result leaves the current rows as they are, while a non-null list, even
     * an empty one, replaces them.
     */
    private fun loadMessages() {
        CrmApi.getInstance().listMessages(object :
            ResponseCallback<List<IMessageDisplayable>> {
            override fun onSuccess(data: List<IMessageDisplayable>?) {
                if (data != null) {
                    mMessageAdapter.replaceItems(data)
                }
            }

            override fun onError(code: Int, message: String?) {
                showSnackError("获取最近消息失败：$message($code)")
            }
        })
    }

    private fun bindCard(card: ICardPairDisplayable?) {
        val basicCard = card?.card
        // Runs before any view work and also when the card is null, so a failed bind still clears
        // the card that the share menu reads.
        User.getInstance().card = basicCard
        if (basicCard == null) {
            // Child 1 is the layout shown when there is no card, and child 0, set at the end of
            // the else branch, shows the bound card.
            mViewSwitcher.displayedChild = 1
            mCardHeadIconView.setImageResource(R.mipmap.default_wechat_placeholder)
        } else {
            val headIconUrl = basicCard.headIconUrl
            // A URL that is only whitespace counts as empty and gets the placeholder.
            if (TextUtils.isEmpty(headIconUrl?.trim())) {
                mCardHeadIconView.setImageResource(R.mipmap.default_wechat_placeholder)
            } else {
                // The avatar is loaded 500 ms later on the main handler, using the application
                // context so the request is not tied to this fragment.
                mainHandler.postDelayed({
                    Glide.with(mContext.applicationContext).load(headIconUrl?.trim())
                        .into(mCardHeadIconView)
                }, 500L)
            }
            mCardNameTextView.text = basicCard.name
            mCardPositionTextView.text = "/ ${basicCard.position}"
            mCardCompanyTextView.text = basicCard.company
            mCardReadIndicator.text = IconFont.ion_S上升.iconTag
            mCardAiCallIndicator.text = IconFont.ion_S上升.iconTag
            // Only warms Glide's cache for the cover image; nothing here displays it.
            basicCard.coverUrl?.let {
                Glide.with(context!!.applicationContext)
                    .load(it).preload()
            }
            headIconUrl?.let {
                // Passes the untrimmed URL to ShareHelper, unlike the display load above.
                ShareHelper(activity!!).updateAvatar(it)
            }
            mViewSwitcher.displayedChild = 0
        }
        // With no card both counters show 0.
        mCardReadView.setNumberString((card?.readCount ?: 0).toString())
        mCardAiCallView.setNumberString((card?.aiCallCount ?: 0).toString())
    }

    private fun reloadData() {
        loadCards(0)
    }

    /**
     * The three listener properties used here are initialised at construction, so they are already
     * set when onContentCreated calls this. Every id must exist in the inflated layout, because
     * findViewById returns null for a missing one and the call on it then fails.
     */
    private fun bindCardClickListeners(view: View) {
        intArrayOf(
            R.id.home_card_ai_wechat_more_button,
            R.id.home_card_wechat_add_friend,
            R.id.home_card_wechat_card,
            R.id.home_card_wechat_message_push,
            R.id.home_card_wechat_friend_circle_radar
        ).forEach {
            view.findViewById<View>(it).setOnClickListener(wechatClickListener)
        }
        intArrayOf(
            R.id.home_card_ai_robot_more_button,
            R.id.home_card_robot_home,
            R.id.home_card_robot_task,
            R.id.home_card_robot_ai_call,
            R.id.home_card_robot_phone_number_pool
        ).forEach {
            view.findViewById<View>(it).setOnClickListener(robotClickListener)
        }
        intArrayOf(
            R.id.home_card_record_business_market,
            R.id.home_card_record_card_overview,
            R.id.home_card_record_robot_overview,
            R.id.home_card_record_ai_call_record
        ).forEach {
            view.findViewById<View>(it).setOnClickListener(recordClickListener)
        }
    }

    /**
     * Every branch records the click first. The "more" button goes to the host callback, the
     * add-friend entry opens through the keyword search menu, and the others start their activity
     * directly.
     */
    private val wechatClickListener = View.OnClickListener {
        it.trackClick()
        when (it.id) {
            R.id.home_card_ai_wechat_more_button -> {
                callback?.invoke(1)
            }
            R.id.home_card_wechat_add_friend -> {
                KeywordSearchMenuActivity.start(
                    activity!!,
                    Intent(activity, InviteWechatActivity::class.java),
                    getString(R.string.add_wechat_friend)
                )
            }
            R.id.home_card_wechat_card -> {
                startActivity(Intent(activity, CardFissionActivity::class.java))
            }
            R.id.home_card_wechat_message_push -> {
                startActivity(Intent(activity, ContentPushActivity::class.java))
            }
            R.id.home_card_wechat_friend_circle_radar -> {
                startActivity(Intent(activity, FriendCircleRadarActivity::class.java))
            }
        }
    }

    /**
     * Works like wechatClickListener, with callback value 2. The AI call entry also goes through
     * the keyword search menu, and the number pool uses NumberPoolActivity's own start helper.
     */
    private val robotClickListener = View.OnClickListener {
        it.trackClick()
        when (it.id) {
            R.id.home_card_ai_robot_more_button -> {
                callback?.invoke(2)
            }
            R.id.home_card_robot_home -> {
                startActivity(Intent(activity, RobotHomeActivity::class.java))
            }
            R.id.home_card_robot_task -> {
                startActivity(Intent(activity, RobotTaskActivity::class.java))
            }
            R.id.home_card_robot_ai_call -> {
                KeywordSearchMenuActivity.start(
                    activity!!,
                    Intent(context, AiCallSearchActivity::class.java),
                    getString(R.string.ai_call)
                )
            }
            R.id.home_card_robot_phone_number_pool -> {
                NumberPoolActivity.start(activity!!)
            }
        }
    }

    /**
     * Has no "more" button; each record entry only starts its activity.
     */
    private val recordClickListener = View.OnClickListener {
        it.trackClick()
        when (it.id) {
            R.id.home_card_record_business_market -> {
                startActivity(Intent(activity, BusinessMarketActivity::class.java))
            }
            R.id.home_card_record_robot_overview -> {
                startActivity(Intent(activity, RobotOverviewActivity::class.java))
            }
            R.id.home_card_record_card_overview -> {
                startActivity(Intent(activity, CardOverviewActivity::class.java))
            }
            R.id.home_card_record_ai_call_record -> {
                startActivity(Intent(activity, ContactRecordActivity::class.java))
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // First access builds mWaveHelper, so the views must already be bound by the time onStart
        // runs.
        mWaveHelper.start()
    }

    override fun onResume() {
        super.onResume()
        mWaveHelper.resume()
    }

    override fun onPause() {
        super.onPause()
        mWaveHelper.pause()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.home, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Share sends the card stored by bindCard as a mini program. With no stored card nothing
        // is shared, but the item still counts as handled.
        return if (item?.itemId == R.id.home_menu_share) {
            User.getInstance().card?.let {
                ShareHelper(activity!!).shareCardAsMiniProgram(it)
            }
            true
        } else if (item?.itemId == R.id.home_menu_announce) {
            // Opens the publisher board with argument 1; any other menu item is left to the
            // default handling by returning false.
            PublisherBoardActivity.launch(activity!!, 1)
            true
        } else {
            false
        }
    }

    override fun onDestroyView() {
        // Cancelled before super.onDestroyView so the animator stops while the wave view still
        // exists. The lazy helper keeps its reference to that view across later view recreation.
        mWaveHelper.cancel()
        super.onDestroyView()
    }

    /**
     * Inner class so it can use the fragment's layoutInflater. Rows come from BaseAdapter's item
     * list, which loadMessages fills through replaceItems.
     */
    inner class HomeMessageAdapter : BaseAdapter<IMessageDisplayable, HomeMessageViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): HomeMessageViewHolder {
            val view = layoutInflater.inflate(R.layout.item_home_message, parent, false)
            return HomeMessageViewHolder(view)
        }

        override fun onBindViewHolder(
            holder: HomeMessageViewHolder,
            position: Int
        ) {
            holder?.bind(getItemList()[position], position)
        }
    }

    /**
     * Rows are recycled, so bind sets every field again and replaces the click listener on each
     * call.
     */
    inner class HomeMessageViewHolder(itemView: View) :
        ReloadViewHolder<IMessageDisplayable>(itemView) {
        private val typeView: IconicsTextView = itemView.findViewById(R.id.home_message_type_view)
        private val contentView: AppCompatTextView =
            itemView.findViewById(R.id.home_message_content_view)
        private val timeView: AppCompatTextView = itemView.findViewById(R.id.home_message_time_view)

        /**
         * Sets the icon, background and click action by type; type 2 gets no click action (the
         * recycled row's is cleared).
         */
        override fun bind(data: IMessageDisplayable, position: Int) {
            contentView.text = data.content
            timeView.text = data.sender
            // Types 0 and 1 open a detail screen only when the item's time value is non-blank
            // after trimming, and they pass that value as the identifier.
            when (data.type) {
                0 -> {
                    typeView.text = IconFont.ion_M名片_checked.iconTag
                    typeView.setBackgroundResource(R.drawable.home_message_item_type_background_yellow)
                    itemView.setOnClickListener {
                        it.trackClick()
                        if (data.time.trim().isNotEmpty()) {
                            WechatVisitorActivity.launchByVid(
                                mContext,
                                data.time,
                                null,
                                false
                            )
                        }
                    }
                }
                1 -> {
                    typeView.text = IconFont.ion_X小喵机器人.iconTag
                    typeView.setBackgroundResource(R.drawable.home_message_item_type_background_blue)
                    itemView.setOnClickListener {
                        it.trackClick()
                        if (data.time.trim().isNotEmpty()) {
                            RobotPlaybackActivity.startById(mContext, data.time)
                        }
                    }
                }
                2 -> {
                    typeView.text = IconFont.ion_T提醒.iconTag
                    typeView.setBackgroundResource(R.drawable.home_message_item_type_background_red)
                    itemView.setOnClickListener(null)
                }
            }
        }

    }

    companion object {
        /**
         * Takes no arguments; everything is loaded after the view is created.
         */
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

}
