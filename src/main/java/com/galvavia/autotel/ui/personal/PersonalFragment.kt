/*
 * Shows the signed-in user's avatar, name, job position and company in a header, and sends taps on
 * its entries to the card, publishing, reminder, settings and watcher screens. The header is
 * filled from the User singleton when the content is created. It is filled again on every resume
 * from the profile returned by CrmApi, and whenever a "user_update" event arrives, all through
 * updateInfo. Most taps go through one onClick that first checks for a token and logs out when
 * there is none. The card actions need User.card and show a snackbar error when it is absent.
 */
package com.galvavia.autotel.ui.personal

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.coorchice.library.SuperTextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseFragment
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.dialog.QrCodeDialog
import com.galvavia.autotel.pub.ShareHelper
import com.galvavia.autotel.support.bindView
import com.galvavia.autotel.ui.crm.TopWatcherActivity
import com.galvavia.bean.BasicCard
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.User
import com.galvavia.support.TimeUtils
import com.galvavia.widget.CircleImageView
import com.zzwx.log.Logger
import com.zzwx.utils.DateFormatUtils
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class PersonalFragment : AtcBaseFragment(), View.OnClickListener {

    /**
     * Header views bound by id; updateInfo writes to all four of them.
     */
    private val mIconView by bindView<CircleImageView>(R.id.user_icon)
    private val mNameView by bindView<TextView>(R.id.user_name)
    private val mPositionView by bindView<SuperTextView>(R.id.user_position)
    private val mCompanyView by bindView<TextView>(R.id.user_company)

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_main_personal, container, false)

    override fun onContentCreated(view: View) {
        updateInfo(User.getInstance())
        // These eight ids are the only views wired to onClick, so an id added to the when below
        // must also be added here, or its tap never arrives.
        intArrayOf(R.id.user_card_code, R.id.user_advert,
                R.id.user_share_card, R.id.my_card, R.id.reminder,
                R.id.publishment, R.id.settings, R.id.top_watcher).forEach { id -> view.findViewById<View>(id).setOnClickListener(this) }

        // The avatar has its own listener outside onClick, so a tap without a token is simply
        // ignored instead of triggering logout.
        mIconView.setOnClickListener {
            it.trackClick()
            if (User.getInstance().hasToken()) {
                UserInfoActivity.start(activity!!)
            }
        }

        // Footer label built from app metadata, e.g. name Foo, version name 1.2.3 and code 45 give
        // "Foo v1.2.3(45)".
        val text = String.format("%s v%s(%d)", DateFormatUtils.getAppName(context), DateFormatUtils.getVersionName(context), DateFormatUtils.getVersionCode(context))
        val tv = view.findViewById<TextView>(R.id.shadow_text)
        tv.text = text
    }

    override fun onResume() {
        super.onResume()
        Logger.d("PersonFragment is onResume")
        // The profile is fetched again on each resume so that edits made in other screens show
        // here; an error leaves the header as it was.
        CrmApi.getInstance().getProfile(object : ResponseCallback<User> {
            override fun onSuccess(user: User?) {
                updateInfo(user)
            }

            override fun onError(code: Int, message: String?) {

            }
        })
    }

    override fun onClick(v: View?) {
        v?.trackClick()
        // Every entry below needs a token; without one the user is logged out and the tap is
        // dropped.
        if (!User.getInstance().hasToken()) {
            User.getInstance().logout()
            return
        }
        when (v?.id) {
            R.id.user_card_code -> {
                // The QR dialog opens only when a card exists and its qrcode is non-empty, and
                // each missing piece has its own snackbar message.
                val card = User.getInstance().card
                if (card != null) {
                    val qrCode = card.qrcode
                    if (!TextUtils.isEmpty(qrCode)) {
                        QrCodeDialog(activity!!, qrCode!!).show()
                    } else {
                        showSnackError("名片码还未生成！")
                    }
                } else {
                    showSnackError("您还没有名片，请先去电脑端创建名片。")
                }
            }
            R.id.user_advert -> {
                User.getInstance().card?.let {
                    GeneratePublishActivity.start(activity!!, it as BasicCard)
                } ?: showSnackError("您还没有名片，请先去电脑端创建名片。")
            }

            R.id.user_share_card -> {
                User.getInstance().card?.let {
                    ShareHelper(activity!!).shareCardAsMiniProgram(it)
                } ?: showSnackError("您还没有名片，请先去电脑端创建名片。")
            }

            R.id.my_card -> {

            }

            R.id.reminder -> {
                // Page 0 opens the reminder tab and page 1 the notice tab, matching the fragment
                // order in PublisherBoardActivity.
                PublisherBoardActivity.launch(activity!!, 0)
            }

            R.id.publishment -> {
                PublisherBoardActivity.launch(activity!!, 1)
            }

            R.id.settings -> SettingsActivity.start(activity!!)

            R.id.top_watcher -> startActivity(Intent(activity, TopWatcherActivity::class.java))
        }
    }

    // Refreshes the header whenever a "user_update" event is posted.
    @Subscriber(mode = ThreadMode.MAIN, tag = "user_update")
    fun updateInfo(user: User?) {
        // Receives the singleton at start, the fetched profile on resume, and event payloads; a
        // null user or one without a token gets the logged-out texts and a hidden position badge.
        if (user != null && user.hasToken()) {
            // Only values that TimeUtils.isHttpUrl accepts are loaded through Glide; anything else
            // shows the bundled default header icon.
            if (TimeUtils.isHttpUrl(user.headIcon)) {
                val requestManager = Glide.with(this)
                com.bumptech.glide.request.RequestOptions.placeholderOf(R.mipmap.icon_header)
                requestManager
                        .load(user.headIcon)
                        .into(mIconView)
            } else {
                mIconView.setImageResource(R.mipmap.icon_header)
            }
            mNameView.text = user.name
            mCompanyView.setText(user.companyName)
            // The position is the first department's job, so a null or empty department list, or a
            // null job, hides the badge.
            val position = user.departments?.firstOrNull()?.job
            if (position != null) {
                mPositionView.text = position
                mPositionView.visibility = View.VISIBLE
            } else {
                mPositionView.visibility = View.GONE
            }
        } else {
            mNameView.text = "未登录"
            mPositionView.visibility = View.GONE
            mCompanyView.setText("请先登录")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): PersonalFragment = PersonalFragment()
    }
}
