/*
 * Hosts the app's main tabbed screen and sends the user to login instead when no saved username or
 * token exists. When logged in, the bottom navigation bar drives a ViewPager of five fragments:
 * tapping an item, or setting its selected id in code, moves the pager and saves the position.
 * Setup registers two broadcast receivers, starts a background thread that refreshes the session
 * every two minutes, and chains permission prompts that can lead to a call-recording probe. Deep
 * links, push-payload extras and EventBus events switch tabs, open pages or dialogs, and refresh a
 * badge on the message tab. onDestroy releases the registered services only if setup actually ran.
 */
package com.galvavia.autotel.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.support.design.internal.BottomNavigationItemView
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcApplication
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.base.AtcBaseFragment
import com.galvavia.autotel.base.Marker
import com.galvavia.autotel.pub.ShareHelper
import com.galvavia.autotel.ui.customer.CustomerFragment
import com.galvavia.autotel.ui.dashboard.DashboardFragment
import com.galvavia.autotel.ui.home.HomeFragment
import com.galvavia.autotel.ui.home.market.BusinessMarketActivity
import com.galvavia.autotel.ui.personal.PublisherBoardActivity
import com.galvavia.autotel.ui.message.MessageFragment
import com.galvavia.autotel.ui.personal.PersonalFragment
import com.galvavia.autotel.ui.personal.RecordSettingsActivity
import com.galvavia.display.ICountedEntryDisplayable
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.libbadge.MaterialBadgeTextView
import com.galvavia.model.User
import com.galvavia.support.SupportHelper.AppSettings
import com.galvavia.support.TimeUtils.hasPermission
import com.galvavia.support.TimeUtils.isAccessibilityServiceEnabled
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.pgyersdk.update.PgyUpdateManager
import com.zzwx.log.Logger
import com.zzwx.utils.DateFormatUtils

import kotlin.Pair
import kotlin.concurrent.thread

import com.galvavia.autotel.support.bindView

import me.weyye.hipermission.HiPermission
import me.weyye.hipermission.PermissionCallback
import me.weyye.hipermission.PermissionItem

import org.json.JSONObject

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * Main screen hosting the bottom navigation tabs.
 */
class MainActivity : AtcBaseActivity() {

    /**
     * Changed only by selectTab, which skips a request equal to it, so it can differ from the
     * visible page after the user taps the navigation bar.
     */
    private var selectedIndex = 0

    /**
     * Built on syncThread's looper in initServices and null before then; it drives the periodic
     * session refresh.
     */
    private var networkHandler: Handler? = null
    /**
     * Set once initServices has registered the receivers and the update manager. onDestroy checks
     * it because an activity finished early for login never registered them, and unregistering an
     * unregistered receiver throws IllegalArgumentException.
     */
    private var registered = false
    /**
     * Built on the first showBadge call and afterwards only shown or hidden.
     */
    private var badgeView: MaterialBadgeTextView? = null
    /**
     * One snackbar reused while it is on screen; dismissSnackbar clears the reference so the next
     * message builds a new one.
     */
    private var snackbar: Snackbar? = null

    /**
     * Menu ids in page order: position i here must be page i in mFragments, because several
     * methods convert between the two by index.
     */
    private val tabIds = arrayOf(
        R.id.navigation_home, R.id.navigation_customer, R.id.navigation_message,
        R.id.navigation_dashboard, R.id.navigation_mine
    )

    // menu item id -> tab index
    private val tabIndexMap = HashMap<Int, Int>().apply {
        // Inverse lookup, e.g. navigation_message maps to 2.
        tabIds.forEachIndexed { index, id -> put(id, index) }
    }

    /**
     * Setting selectedItemId in code also runs this listener, so selectTab and openDashboardTab
     * move the pager through it. An id missing from the map returns false and leaves the item
     * unselected.
     */
    private val navListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        val index = tabIndexMap[item.itemId]
        if (index != null) {
            mViewPager.setCurrentItem(index, true)
            AppSettings.setPosition(index)
            true
        } else false
    }

    /**
     * Created on first access; the order must match tabIds, and openCustomerTab assumes
     * CustomerFragment sits at index 1.
     */
    private val mFragments by lazy {
        listOf<AtcBaseFragment>(
            HomeFragment.newInstance().apply {
                // Lets the home page ask for the dashboard tab scrolled to a given section.
                setCallback(::openDashboardTab)
            },
            CustomerFragment.newInstance(),
            MessageFragment.newInstance(),
            DashboardFragment.create(),
            PersonalFragment.newInstance()
        )
    }
    /**
     * Lazy view lookups; they are valid only after setContentView in onCreate.
     */
    private val mViewPager by lazy { findViewById<ViewPager>(R.id.view_pager) }
    private val mBottomNavigationView: BottomNavigationView by bindView(R.id.mBottomNavigationView)
    private val mContainerLayout by lazy { findViewById<CoordinatorLayout>(R.id.frameLayout) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before the login check so the lazy views exist whenever they are first
        // touched.
        setContentView(R.layout.activity_main_tab)
        setSwipeBackEnabled(false)
        // Returning here skips initServices, which leaves registered false for onDestroy.
        if (!checkLoggedIn()) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }

        // Runs before the listener is attached, so re-checking items inside it cannot trigger
        // navigation.
        disableShiftingMode(mBottomNavigationView)

        mBottomNavigationView.setOnNavigationItemSelectedListener(navListener)

        mViewPager.adapter = TabPagerAdapter(supportFragmentManager)

        initServices()

        // Deep link, push extras, then the "index" extra; when several pick a tab, the last one
        // wins.
        handleDeepLink()
        handleIntentExtras(intent)
        if (intent.hasExtra("index")) {
            selectTab(intent.getIntExtra("index", selectedIndex))
        }

        // With no count given, it queries each unread source in turn.
        refreshUnreadBadge()
    }

    override fun onDestroy() {
        if (registered) {
            // Quitting the looper drops any pending refresh message, which ends the two-minute
            // loop.
            syncThread.quit()
            PgyUpdateManager.unRegister()
            unregisterReceiver(networkReceiver)
            unregisterReceiver(mWechatReceiver)
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only the push extras are handled again; deep-link data and the "index" extra are read in
        // onCreate alone.
        handleIntentExtras(intent)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // While the customer page is showing, it gets the touch first, and if it consumes it the
        // normal dispatch is skipped. The event is force-unwrapped, so a null event throws.
        if (mFragments[mViewPager.currentItem] is CustomerFragment) {
            if (((mFragments[mViewPager.currentItem] as CustomerFragment).dispatchTouchToCustomer(ev!!)))
                return true
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Results for request 10000 stop here and are not passed to the base class; every
            // other code goes through super.
            10000 -> {}
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun selectTab(index: Int) {
        // Out-of-range values are ignored, e.g. 5 or -1 with five tabs, as is the already selected
        // index.
        if (index >= 0 && tabIds.size > index && index != selectedIndex) {
            selectedIndex = index
            // Triggers navListener, which moves the pager and saves the position.
            mBottomNavigationView.selectedItemId = tabIds[index]
        }
    }

    private fun checkLoggedIn(): Boolean {
        val username = AppSettings.defaultLoginUsername
        Logger.warn("create main activity: $username")
        // Both a non-empty saved username and a token on the current user are required.
        return !TextUtils.isEmpty(username) && User.getInstance().hasToken()
    }

    private fun initServices() {
        registerReceiver(
            networkReceiver, IntentFilter().apply {
                // Both actions go to NetworkQualityReceiver, which picks the snackbar style by
                // action.
                addAction("com.galvavia.telcore.network_quality_changed")
                addAction("com.galvavia.telcore.network_quality_retry")
            })

        //注册 微信状态监听广播
        registerReceiver(mWechatReceiver, IntentFilter().apply {
            // An intent that lists categories matches only if each one is this package name; an
            // intent with no category still matches.
            addAction("com.galvavia.telcore.release.add_wechat_friend_complete")
            addCategory(application.packageName)
        })

        // Registered before the flag is set, so onDestroy unregisters it only after this line has
        // run.
        PgyUpdateManager.Builder().setForced(false).register()
        registered = true

        AtcApplication.getApplication().keepAlive()
        AtcApplication.getApplication().connectServer()

        // Starts the permission chain one second later: phone permissions first, then contact
        // permissions.
        mainHandler.postDelayed({
            requestPhonePermissions()
        }, 1000)

        // The thread must be started before its looper is read on the next line.
        syncThread.start()
        // Each tick schedules the next one before refreshing the session, giving one refresh every
        // 120000 ms (two minutes) until syncThread quits.
        networkHandler = Handler(syncThread.looper, Handler.Callback {
            networkHandler?.sendEmptyMessageDelayed(0, 120000L)
            CrmApi.getInstance().refreshSession()
            true
        })
        // The first refresh happens two minutes after startup, not immediately.
        networkHandler!!.sendEmptyMessageDelayed(0, 120000L)

        promptAccessibilityService()

        //同步数据
        ShareHelper(this).syncData()

        //是否已支持能够通话录音
        if (AppSettings.hasAudioSource()) {
            Logger.info("audio source is configured " + AppSettings.getAudioSource() + "!")
        } else {
            // The probe runs only when no audio source is saved yet. It saves VOICE_CALL or MIC,
            // so later launches skip it.
            checkVoiceCall()
        }
    }

    private fun handleDeepLink() {
        val url = intent.dataString
        // e.g. a link with query f=msg selects tab 2; a missing or unknown value leaves the
        // current tab.
        if (!TextUtils.isEmpty(url)) {
            val uri = Uri.parse(url)
            when (uri.getQueryParameter("f")) {
                "home" -> selectTab(0)
                "crm" -> selectTab(1)
                "msg" -> selectTab(2)
                "dash" -> selectTab(3)
                "mine" -> selectTab(4)
            }
        }
    }

    private fun openDashboardTab(index: Int) {
        // Finds the dashboard by type, not by a fixed index; if none is in the list, nothing
        // happens.
        val fragment = mFragments.find {
            it is DashboardFragment
        }
        val fragmentIndex = if (fragment != null) mFragments.indexOf(fragment) else -1
        if (fragmentIndex >= 0) {
            // Selecting the item runs navListener to switch pages, and then the section scroll is
            // requested.
            mBottomNavigationView.selectedItemId = tabIds[fragmentIndex]
            (fragment as DashboardFragment).scrollToSection(index)
        }
    }

    private fun showBadge() {
        // The first call builds the badge and attaches it to the message tab's item view.
        if (badgeView == null) {
            // In this support-library widget, the first child is the menu view that holds one item
            // view per menu entry.
            val bottomNavigationMenuView = mBottomNavigationView.getChildAt(0) as BottomNavigationMenuView
            // The fragment index is used as a menu-item index, which relies on tabIds and
            // mFragments sharing one order.
            val msgFragmentIndex = mFragments.indexOfFirst { it is MessageFragment }
            val messageView = bottomNavigationMenuView.getChildAt(msgFragmentIndex) as BottomNavigationItemView
            badgeView = MaterialBadgeTextView(this).apply {
                setBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.errorRed))
                setTextSize(9f)
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
            }

            messageView.addView(
                badgeView,
                FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.END
                    // Places the badge 6 dp from the top and 14 dp from the right edge of the
                    // item, converted to pixels.
                    topMargin = com.galvavia.support.TimeUtils.convertDpToPx(this@MainActivity, 6)
                    rightMargin = com.galvavia.support.TimeUtils.convertDpToPx(this@MainActivity, 14)
                })
            badgeView!!.initBadge()
        }
        badgeView?.visibility = View.VISIBLE
    }

    private fun hideBadge() {
        badgeView?.visibility = View.GONE
    }

    /**
     * Checks the sources in order and stops at the first nonzero one: the given count, NIM total
     * unread, visitor stats, then the wechat overview. Only the last step ever hides the badge.
     * For example, count 0, NIM 0 and visitor counts (0, 3) show the badge without asking for the
     * overview.
     */
    private fun refreshUnreadBadge(count: Int = 0) {
        if (count > 0) {
            showBadge()
        } else {
            if (NIMClient.getService(MsgService::class.java).totalUnreadCount > 0) {
                showBadge()
            } else {
                CrmApi.getInstance().getVisitorStats(object :
                    ResponseCallback<Pair<ICountedEntryDisplayable, ICountedEntryDisplayable>> {
                    override fun onSuccess(result: Pair<ICountedEntryDisplayable, ICountedEntryDisplayable>?) {
                        // The two visitor counts are summed, so either one being positive is
                        // enough.
                        if (result != null && result.first.count + result.second.count > 0) {
                            showBadge()
                        } else {
                            loadNotify()
                        }
                    }

                    override fun onError(code: Int, message: String?) {
                        // A failed visitor-stats request still falls through to the overview
                        // check.
                        loadNotify()
                    }

                    // A helper on the anonymous callback, shared by its success and error paths.
                    fun loadNotify() {
                        CrmApi.getInstance().getWechatOverview(object : ResponseCallback<ICountedEntryDisplayable> {
                            override fun onSuccess(result: ICountedEntryDisplayable?) {
                                if (result != null && result.count > 0) {
                                    showBadge()
                                } else {
                                    hideBadge()
                                }
                            }

                            override fun onError(code: Int, message: String?) {
                                // An overview error counts as nothing unread, so the badge is
                                // hidden.
                                hideBadge()
                            }
                        })
                    }
                })

            }
        }
    }

    private fun handleIntentExtras(intent: Intent?) {
        // "cc" carries the push payload as a JSON object string, and "ic" tells whether the
        // notification was clicked.
        val content = intent?.getStringExtra("cc")
        val isClicked = intent?.getBooleanExtra("ic", false)
        // getBooleanExtra returns a value for any non-null intent, so in practice this checks for
        // a non-null intent and a present payload. The payload must parse as a JSON object, or the
        // constructor throws JSONException.
        if (content != null && isClicked != null) {
            handlePushMessage(JSONObject(content), isClicked)
        }
    }

    private fun handlePushMessage(content: JSONObject, isClicked: Boolean) {
        // optString returns an empty string for a missing type, which matches no branch, so the
        // payload is ignored.
        when (content.optString("type")) {
            "proclamation" -> handleProclamation(isClicked)
            "remind" -> delayFor(content.optLong("id"))
            "intention_customer" -> openBusinessMarket()
            "link" -> openLink(content.optString("url"))
            "alert" -> showAlertDialog(content.optString("title") as String?, content.optString("text"))
            "customer_receiver" -> openCustomerTab()
            "system_message" -> handleProclamation(isClicked)
        }
    }

    private fun openCustomerTab() {
        // Moves the pager directly instead of going through the navigation bar.
        mViewPager.setCurrentItem(1)
        val tab = mFragments[1] as CustomerFragment
        // The inner tab is selected only once the fragment's view exists.
        tab.view?.run { tab.selectTab(0) }
        EventBus.getDefault().post(true, "customer_state_changed")
    }

    private fun openBusinessMarket() {
        // A one-second delay before starting the market screen in a new task.
        mainHandler.postDelayed({
            val i = Intent(this@MainActivity, BusinessMarketActivity::class.java)
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(i)
        }, 1000L)
    }

    private fun showAlertDialog(title: String?, message: String?) {
        // The dialog is built now and shown one second later through mainHandler.
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton(R.string.acknowledge, null)
            .create().also { dialog ->
                mainHandler.postDelayed({ dialog.show() }, 1000L)
            }
    }

    private fun openLink(url: String?) {
        // Returns early for a null url. An empty string still reaches Uri.parse.
        url ?: return

        mainHandler.postDelayed({
            val i = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(i)
        }, 1000L)
    }

    private fun handleProclamation(isClicked: Boolean) {
        // Both "proclamation" and "system_message" open board page 1, but only when the
        // notification was clicked.
        if (isClicked) PublisherBoardActivity.launch(this, 1)
    }

    private fun delayFor(id: Long) {
        PublisherBoardActivity.launch(this, 0)
    }

    private fun checkVoiceCall() {
        // The HUD stays up until detectVoiceCallRecord reports a result or returns early.
        showHUD(getString(R.string.check_voice_call_desc))
        detectVoiceCallRecord()
    }

    private fun detectVoiceCallRecord() {
        // Without RECORD_AUDIO, shows an error snackbar and saves no audio source.
        if (!hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            showErrorSnackbar(getString(R.string.permission_record_audio_denied))
            return
        }

        // Runs on a new thread because it sleeps three seconds; UI updates go back through
        // runOnUiThread.
        thread {
            val sampleRate = 8000
            val channelConfig = AudioFormat.CHANNEL_IN_MONO
            val audioFormat = AudioFormat.ENCODING_PCM_16BIT
            // An 8 kHz mono 16-bit stream is opened with the smallest buffer the platform allows.
            val minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
            var audioRecord: AudioRecord? = null
            try {
                audioRecord = AudioRecord(
                    MediaRecorder.AudioSource.VOICE_CALL, sampleRate, channelConfig, audioFormat, minBufferSize
                )
                // On an uninitialised AudioRecord this throws IllegalStateException, which selects
                // the MIC branch below.
                audioRecord.startRecording()
                Thread.sleep(3000)
                Logger.debug(true, "init record success!")
                // Reaching this line after three seconds of recording counts as support for
                // recording the call's own audio.
                AppSettings.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL)
                runOnUiThread { showHudWithStatus(getString(R.string.support_voice_call_desc)) }
                audioRecord.stop()
            } catch (e: Exception) {
                Logger.warn(true, "init record failure")
                // Any exception, from the constructor, startRecording or the sleep, saves MIC as
                // the source.
                AppSettings.setAudioSource(MediaRecorder.AudioSource.MIC)
                runOnUiThread {
                    showPermissionsDialog()
                    showRecordSettingsDialog()
                }
            } finally {
                // Runs on both paths; audioRecord is still null if the constructor threw.
                audioRecord?.release()
            }
        }
    }

    /**
     * The call's own voice can't be recorded: tells that the recording permission is needed and
     * offers the app's settings page, where it is granted.
     */
    private fun showPermissionsDialog() {
        // The package: URI built from this app's package name opens this app's own details page in
        // system settings.
        AlertDialog.Builder(this)
            .setTitle(R.string.warning_tips)
            .setMessage(R.string.permission_record_audio_denied)
            .setPositiveButton(R.string.go_settings) { _, _ ->
                startActivity(Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
            }
            .setNegativeButton(R.string.acknowledge, null)
            .show()
    }

    /**
     * Cannot be cancelled, so the user must pick a button; the message is HTML from a string
     * resource, and the positive button opens RecordSettingsActivity.
     */
    private fun showRecordSettingsDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.warning_tips)
            .setMessage(Html.fromHtml(getString(R.string.only_support_record_self_voice_desc)))
            .setCancelable(false)
            .setPositiveButton(R.string.go_settings, { _, _ ->
                startActivity(Intent(this, RecordSettingsActivity::class.java))
            })
            .setNegativeButton(R.string.acknowledge, null)
            .show()
    }

    /**
     * Asks for call, phone-state and storage permissions. Both onClose and onFinish start the
     * contact request one second later, so the second prompt follows whether this one is finished
     * or dismissed.
     */
    private fun requestPhonePermissions() = HiPermission.create(this).run {
        title("亲爱的上帝")
        msg("为保证功能正常使用，请开启以下权限:\n" +
                "1.拨打电话；\n" +
                "2.读取通话状态；\n" +
                "3.存储权限;"
        )
        val permissionItems = mutableListOf<PermissionItem>()
        permissionItems += PermissionItem(Manifest.permission.CALL_PHONE, getString(R.string.phone_call), R.drawable.permission_ic_phone)
        permissionItems += PermissionItem(Manifest.permission.READ_PHONE_STATE, getString(R.string.read_phone_state), R.drawable.permission_ic_phone)
        permissionItems += PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.storage), R.drawable.permission_ic_storage)
        permissions(permissionItems)
        animStyle(R.style.PermissionAnimModal).style(R.style.PermissionPrimaryStyle).checkMutiPermission(object : PermissionCallback {
            override fun onGuarantee(permission: String, permissionIndex: Int) {
            }

            override fun onDeny(permission: String, permissionIndex: Int) {
            }

            override fun onClose() {
                mainHandler.postDelayed({
                    requestContactPermissions()
                }, 1000)
            }

            override fun onFinish() {
                mainHandler.postDelayed({
                    requestContactPermissions()
                }, 1000)
            }
        })
    }

    /**
     * Asks for SMS, contacts and recording permissions; this is the last step of the chain.
     */
    private fun requestContactPermissions() = HiPermission.create(this).run {
        title("亲爱的上帝")
        msg("为保证功能正常使用，请开启以下权限：" +
                "4.短信权限用于发送挂机短信；\n" +
                "5.导入导出联系人；\n" +
                "6.录音权限保证通话录音。"
        )
        val permissionItems = mutableListOf<PermissionItem>()
        permissionItems += PermissionItem(Manifest.permission.SEND_SMS, getString(R.string.sms), R.drawable.permission_ic_sms)
        permissionItems += PermissionItem(Manifest.permission.WRITE_CONTACTS, getString(R.string.contact), R.drawable.permission_ic_contacts)
        permissionItems += PermissionItem(Manifest.permission.RECORD_AUDIO, getString(R.string.record_audio), R.drawable.permission_ic_micro_phone)
        permissions(permissionItems)
        animStyle(R.style.PermissionAnimModal).style(R.style.PermissionPrimaryStyle).checkMutiPermission(object : PermissionCallback {
            override fun onGuarantee(permission: String, permissionIndex: Int) {
                when (permission) {
                    Manifest.permission.RECORD_AUDIO -> {
                        // Granting recording starts the call-recording probe again, even if an
                        // audio source is already saved.
                        checkVoiceCall()
                    }
                }
            }

            override fun onDeny(permission: String, permissionIndex: Int) {
            }

            override fun onClose() {
            }

            override fun onFinish() {
            }
        })
    }

    private fun showStatusSnackbar(msg: CharSequence?) {
        // A null message falls back to the "connecting" string.
        val content = msg ?: getString(R.string.connecting)
        Logger.debug(true, "show toast bar msg is $content, origin text : $msg")

        // If the current bar is visible, it is updated in place and its action removed instead of
        // stacking a new bar.
        snackbar?.also {
            if (it.isShown) {
                it.setText(content)
                it.setAction(null, null)
                return
            }
        }

        // An indefinite bar replaces the stored reference; it stays up until dismissSnackbar or a
        // later update.
        snackbar = Snackbar.make(
            mContainerLayout,
            content,
            Snackbar.LENGTH_INDEFINITE
        )
        snackbar?.show()
    }

    private fun showErrorSnackbar(msg: CharSequence?) {
        // A null message is replaced by one of two texts, chosen by whether the device reports a
        // network connection.
        val content = msg ?: if (DateFormatUtils.isNetworkConnected(this)) "无法连接服务器" else "网络不可用！"
        Logger.debug(true, "show snack bar msg is $content, origin text : $msg")

        snackbar?.also {
            if (it.isShown) {
                it.setText(content)
                // When an existing bar is reused, its text is replaced without the red HTML
                // wrapper used for a new bar.
                it.setAction(R.string.retry_immediately, View.OnClickListener { })
                return
            }
        }

        snackbar = Snackbar.make(
            mContainerLayout,
            android.text.Html.fromHtml("<font color='#ff0000'>" + content + "</font>"),
            Snackbar.LENGTH_INDEFINITE
        ).setAction(R.string.retry_immediately, View.OnClickListener { })

        snackbar?.show()
    }

    private fun dismissSnackbar() {
        snackbar?.dismiss()
        // Clearing the reference makes the next show call build a fresh bar.
        snackbar = null
    }

    private fun promptAccessibilityService() {
        // Prompts only when the wechat accessibility option is on and the service is not enabled.
        if (AppSettings.isWechatAccessibility) {
            val context = this@MainActivity
            if (!isAccessibilityServiceEnabled(context)) {
                AlertDialog.Builder(this)
                    .setTitle(R.string.operation_title)
                    .setMessage(R.string.need_open_wechat_accessibility_service)
                    .setPositiveButton(R.string.open_right_now, { _, _ ->
                        val intent = Intent()
                        // Opens the system accessibility settings list.
                        intent.action = "android.settings.ACCESSIBILITY_SETTINGS"
                        startActivity(intent)
                    })
                    .setNegativeButton(R.string.open_next_time, null)
                    .show()
            }
        }
    }

    /**
     * The item-level calls below are library-restricted, which this annotation allows.
     */
    @SuppressLint("RestrictedApi")
    private fun disableShiftingMode(navigation: BottomNavigationView) {
        val menuView = navigation.getChildAt(0) as BottomNavigationMenuView
        try {
            // Reads a private field of the support library's menu view by reflection. If the field
            // is missing, it only logs, and the items keep their default shifting.
            val shiftingMode = menuView::class.java.getDeclaredField("mShiftingMode")
            shiftingMode.isAccessible = true
            shiftingMode.setBoolean(menuView, false)
            // Restores the field's accessibility flag after the write.
            shiftingMode.isAccessible = false
            for (i in 0 until menuView.childCount) {
                val item = menuView.getChildAt(i) as BottomNavigationItemView
                item.setShifting(false)
                // Re-applying the checked state refreshes each item's look after shifting is
                // turned off.
                item.setChecked(item.itemData.isChecked)
            }
        } catch (e: NoSuchFieldException) {
            Logger.warn(true, "Unable to get shift mode field", e)
        } catch (e: IllegalAccessException) {
            Logger.warn(true, "Unable to change value of shift mode", e)
        }

    }

    /**
     * Back has to be pressed twice within two seconds to exit.
     */
    private var exitPending = false
    /**
     * Created on the main thread's looper; its only message clears exitPending.
     */
    private val exitHandler = Handler(Handler.Callback {
        exitPending = false
        true
    })

    override fun onBackPressed() {
        // A second press within two seconds goes to super, which finishes the activity.
        if (exitPending) {
            super.onBackPressed()
        } else if (canCloseApp()) {
            exitPending = true
            // Clears the pending state after 2000 ms.
            exitHandler.sendEmptyMessageDelayed(0, 2000)
            Toast.makeText(this, R.string.try_again_to_exit, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns the value indicating whether the application can be closed.
     */
    private fun canCloseApp(): Boolean {
        // True unless some fragment is a Marker whose shouldHandleBack returns true; an empty list
        // gives true.
        return mFragments.all { it !is Marker || !it.shouldHandleBack() }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "bottom_view_visible")
    fun onEventBottomVisibleChanged(isVisible: Boolean) {
        // GONE frees the bar's space as well as hiding it.
        mBottomNavigationView.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    @Subscriber(tag = "user_update")
    fun onEventLogout(user: User) {
        Logger.warn(true, "onEvent logout")
        // Logs out and opens login only when the updated user no longer has a token; other updates
        // are ignored.
        if (!User.getInstance().hasToken()) {
            NimUIKit.logout()
            LoginActivity.start(this)
        }
    }

    @Subscriber(tag = "message_notify_changed")
    fun onNotifyEventMessageChanged(count: Int) {
        // A positive count shows the badge at once; zero or less starts the full query chain.
        refreshUnreadBadge(count)
        Logger.info("unread changed from message: $count")
    }

    @Subscriber(tag = "chat_notify_changed")
    fun onChatNotifyEventChanged(count: Int) {
        // The posted count is ignored, and all sources are queried again.
        refreshUnreadBadge()
        Logger.warn("unread change from chat: $count")
    }

    private inner class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Returns the prebuilt instances from mFragments instead of creating new fragments.
         */
        override fun getItem(position: Int): Fragment = mFragments[position]
        override fun getCount(): Int = mFragments.count()
    }

    private inner class NetworkQualityReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // "r" tells whether the connection is good, and "m" carries optional text.
            val isConnect = intent?.getBooleanExtra("r", false)
            val message = intent?.getStringExtra("m")
            Logger.debug("receive network quality : ${intent?.action} isConnect: $isConnect, msg : $message")
            // An empty message becomes null, so each snackbar falls back to its default text.
            val content = message?.takeIf { it.isNotEmpty() }

            // A good connection dismisses any bar, whatever the action.
            if (isConnect == true) {
                dismissSnackbar()
                return
            }

            if (intent?.action == "com.galvavia.telcore.network_quality_changed") {
                showErrorSnackbar(content)
            } else if (intent?.action == "com.galvavia.telcore.network_quality_retry") {
                showStatusSnackbar(content)
            }
        }
    }

    /**
     * Bound to the main thread's looper; it handles every delayed UI post in this class.
     */
    override val mainHandler = Handler()
    /**
     * Started in initServices and quit in onDestroy; a HandlerThread can be started only once.
     */
    private var syncThread = HandlerThread("sync_time")

    /**
     * Kept as fields so the same instances can be passed to unregisterReceiver in onDestroy.
     */
    private val networkReceiver = NetworkQualityReceiver()
    private val mWechatReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
        }
    }

    companion object {
        /**
         * 启动主页
         */
        fun start(context: Context) {
            // A plain explicit intent; onCreate then decides between the tabs and login.
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }
}
