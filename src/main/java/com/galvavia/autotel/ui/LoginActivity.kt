/*
 * Runs the login screen: it restores saved credentials, suggests stored accounts in a filterable
 * dropdown and swaps the avatar to match the typed username. The sign-in path goes attemptLogin,
 * then the CRM login call, then saving credentials and broadcasting the state change, then
 * loginNim, and finally finishAfterDelay opens the main screen. The listeners set up in onCreate
 * share the local selectedUser, which item clicks and the initial active user set and any text
 * edit clears. UserAdapter and its filter feed the dropdown, and ViewHolder2 caches row views.
 */
package com.galvavia.autotel.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatImageView
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.text.TextWatcher
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.nim.NimConfig
import com.galvavia.autotel.support.bindView
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.StorageUser
import com.galvavia.model.User
import com.galvavia.model.UserManager
import com.galvavia.support.SupportHelper
import com.galvavia.widget.AccountAutoCompleteTextView
import com.galvavia.widget.CircleImageView
import com.galvavia.widget.StateButton
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo
import com.pgyersdk.update.PgyUpdateManager
import com.zzwx.log.Logger
import me.weyye.hipermission.HiPermission
import me.weyye.hipermission.PermissionCallback
import me.weyye.hipermission.PermissionItem

/**
 * A login screen.
 */
class LoginActivity : AtcBaseActivity() {

    private val mFindPassword: TextView by bindView(R.id.tv_login_forget)
    private val mAccountView: AccountAutoCompleteTextView by lazy { findViewById<AccountAutoCompleteTextView>(R.id.account_view) }
    private val mPasswordView: EditText by lazy { findViewById<EditText>(R.id.password) }
    private val mProgressView: View by lazy { findViewById<View>(R.id.login_progress) }
    private val mLoginFormView: View by lazy { findViewById<View>(R.id.account_login_form) }
    private val mSignInButton: StateButton by lazy { findViewById<StateButton>(R.id.account_sign_in_button) }
    private val mLogoIconView: ImageView by lazy { findViewById<AppCompatImageView>(R.id.login_head_icon) }
    private val mAutoSavePasswordCheckBox: AppCompatCheckBox by lazy { findViewById<AppCompatCheckBox>(R.id.auto_save_password) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        setSwipeBackEnabled(false)

        // Set up the login form.
        mAccountView.setOnEditorActionListener(TextView.OnEditorActionListener { _, _, _ ->
            mPasswordView.requestFocus()
        })


        mPasswordView.setOnEditorActionListener(TextView.OnEditorActionListener { _, id, _ ->
            if (id == R.integer.login_action || id == EditorInfo.IME_NULL) {
                attemptLogin()
                return@OnEditorActionListener true
            }
            false
        })

        // The fields stay disabled until attemptLogin re-enables them, either directly on a
        // validation error or through showLoginProgress.
        mSignInButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mSignInButton.isEnabled = false
                mAccountView.isEnabled = false
                mPasswordView.isEnabled = false
                attemptLogin()
            }
        })

        val defaultLoginUsername = SupportHelper.AppSettings.defaultLoginUsername
        val defaultLoginPassword = SupportHelper.AppSettings.defaultLoginPassword
        val autoSave = SupportHelper.AppSettings.isAutoSave
        // With auto-save on, the stored username and password fill the form, with the cursor at
        // the end of the username; with it off, both stored values are wiped.
        if (autoSave) {
            mAccountView.setText(defaultLoginUsername)
            mPasswordView.setText(defaultLoginPassword)
            mAccountView.setSelection(defaultLoginUsername!!.length)
        } else {
            SupportHelper.AppSettings.defaultLoginUsername = null
            SupportHelper.AppSettings.defaultLoginPassword = ""
        }

        // The checked state is set before the listener is attached, so restoring it doesn't write
        // the setting back.
        mAutoSavePasswordCheckBox.isChecked = autoSave
        mAutoSavePasswordCheckBox.setOnCheckedChangeListener(AutoSaveListener)



        PgyUpdateManager.Builder()
                .setForced(false)                //设置是否强制更新
                .register()                      //注册


        requestStoragePermission()


        // Emptiness is tested on the trimmed text, so a blank string shows the placeholder, but
        // Glide is given the untrimmed value.
        fun showAvatar(text: String?) {
            val t = text?.trim()
            if (!TextUtils.isEmpty(t)) {
                //header icon
                Glide.with(mContext)
                        .load(text)
                        .apply(RequestOptions.placeholderOf(R.drawable.ic_vector_my_light).circleCrop())
                        .into(mLogoIconView)

            } else {
                //header icon
                mLogoIconView.setImageResource(R.drawable.ic_vector_my_light)
            }
        }

        // Captured by the text watcher, the item-click listener and the forget-password listener,
        // so all of them see the same current choice.
        var selectedUser: StorageUser? = null

        val users = UserManager.instance.users
        mAccountView.addTextChangedListener(object : TextWatcher {

            // Any edit, including the setText calls in the item-click listener, clears the choice,
            // so that listener has to assign selectedUser after setting the text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //如果取消一些输入
                selectedUser = null;
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // An empty field also clears the password. Otherwise the avatar of the stored user
            // whose username equals the text exactly is shown, and the placeholder is shown when
            // no user matches.
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    //show placeholder avatar
                    mPasswordView.setText("")
                    showAvatar(null)
                    return
                }
                val user = users.firstOrNull { user -> user.username == s?.toString() }
                showAvatar(user?.headIcon)
            }
        })
        val adapter = UserAdapter(users)
        mAccountView.setAdapter(adapter)
        // The position is relative to the adapter's filtered list, so the lookup goes through
        // getUser rather than indexing users directly.
        mAccountView.setOnItemClickListener { parent, view, position, id ->
            val user = adapter.getUser(position)
            mAccountView.setText(user.username)
            mPasswordView.setText(user.password)

            var text = mAccountView.text
            if (text != null) {
                Selection.setSelection(text, text.length)
            }

            text = mPasswordView.text
            if (text != null) {
                Selection.setSelection(text, text.length)
            }

            showAvatar(user.headIcon)
            selectedUser = user;
        }

        // The username restored above was set before the watcher was attached, so the avatar here
        // comes only from the first user marked active. If there is none, selectedUser stays null.
        val user = users.firstOrNull { user -> user.active }
        if (user != null) {
            showAvatar(user.headIcon)
        }
        selectedUser = user


        // With no selected user, this falls back to an exact username match and then to a new
        // StorageUser with the typed account, an empty password, no icon and not active.
        mFindPassword.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                v!!.trackClick()
                val account = mAccountView.text.toString()
                if (selectedUser == null) {
                    selectedUser = users.firstOrNull { u -> u.username == account }
                }
                ForgetPasswordActivity.start(this@LoginActivity, selectedUser ?: StorageUser(account, "", null, false))
            }
        })

    }

    /**
     * On each press, touching outside the focused edit text hides the keyboard, and the event is
     * always passed on to the normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v != null && isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v.windowToken)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid password, missing account), the
     * errors are presented and no actual login attempt is made.
     */
    private fun attemptLogin() {
        // Reset errors.
        mAccountView.error = null
        mPasswordView.error = null

        // Both values are trimmed, so leading and trailing spaces are never sent to the login
        // call.
        val account = mAccountView.text.toString().trim()
        val password = mPasswordView.text.toString().trim()

        var cancel = false
        var focusView: View? = null

        // Check for a valid password.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            mPasswordView.error = getString(R.string.error_invalid_password)
            focusView = mPasswordView
            cancel = true
        }


        // Check for a valid account.
        if (TextUtils.isEmpty(account)) {
            mAccountView.error = getString(R.string.error_field_required)
            focusView = mAccountView
            cancel = true
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView!!.requestFocus()
            mAccountView.isEnabled = true
            mPasswordView.isEnabled = true
            mSignInButton.isEnabled = true
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showLoginProgress(true)

            //登录
            CrmApi.getInstance().login(account, password, object : ResponseCallback<User> {

                // The username is always remembered, but the password is kept, both in settings
                // and in the stored user list, only if the checkbox is checked at the moment of
                // success; otherwise an empty string is stored.
                override fun onSuccess(user: User) {
                    SupportHelper.AppSettings.defaultLoginUsername = account

                    val savePassword = mAutoSavePasswordCheckBox.isChecked;
                    SupportHelper.AppSettings.defaultLoginPassword = if (savePassword) password else ""

                    UserManager.instance.upsertUser(account, if (savePassword) password else "");

                    // The broadcast is limited to receivers that hold the given permission. The
                    // progress view stays visible on this path until the screen finishes.
                    sendBroadcast(Intent("com.galvavia.telcore.user_state_changed"), "com.galvavia.autotel.permission.CORE_TASK")
                    run {
                        //云信登录
                        val info = LoginInfo(user.cloudAccid, user.cloudToken)
                        loginNim(info)
                    }
                }

                // The server message is shown as an error on the account field and the form comes
                // back.
                override fun onError(code: Int, msg: String) {
                    mAccountView.error = msg
                    showLoginProgress(false)
                }
            })
        }
    }

    /**
     * Every outcome, success, failure or exception, ends in finishAfterDelay, so a failed cloud
     * login still moves on to the main screen; only success turns on notifications and reports the
     * account to the UI kit.
     */
    private fun loginNim(loginInfo: LoginInfo) {
        // 云信登录
        NimUIKit.login(loginInfo, object : RequestCallback<LoginInfo> {
            override fun onSuccess(info: LoginInfo?) {
                Logger.d("nim login success: $info");
                configureNimNotifications()
                NimUIKit.loginSuccess(loginInfo.account);
                finishAfterDelay()
            }

            override fun onFailed(code: Int) {
                Logger.e("nim login failed: $code");
                finishAfterDelay()
            }

            override fun onException(exception: Throwable?) {
                Logger.e("nim login exception: $exception");
                finishAfterDelay()
            }
        })
    }

    /**
     * Turns message notifications on and applies the status bar settings that NimConfig supplies.
     */
    private fun configureNimNotifications() {
        // 初始化消息提醒
        NIMClient.toggleNotification(true)

        // 加载状态栏配置
        val statusBarNotificationConfig = NimConfig.getStatusBarConfig()
        // 更新配置
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig)
    }

    /**
     * The main screen is started first and this activity is finished 1350 ms later through a
     * Handler tied to the calling thread's looper.
     */
    private fun finishAfterDelay() {
        MainActivity.start(this)
        Handler().postDelayed(object : Runnable {
            override fun run() {
                finish()
            }
        }, 1350)
    }

    /**
     * A password counts as valid only when it is longer than four characters, so "1234" fails and
     * "12345" passes.
     */
    private fun isPasswordValid(password: String): Boolean {
        //TODO: Replace this with your own logic
        return password.length > 4
    }

    /**
     * Shows or hides the progress UI in place of the login form.
     */
    private fun showLoginProgress(show: Boolean) {
        // The inputs are re-enabled whether the progress is shown or hidden, which undoes the
        // disabling done by the sign-in click.
        mLoginFormView.visibility = if (show) View.GONE else View.VISIBLE
        mProgressView.visibility = if (show) View.VISIBLE else View.GONE
        mAccountView.isEnabled = true
        mPasswordView.isEnabled = true
        mSignInButton.isEnabled = true
    }

    /**
     * Opens the registration address held in the string resources through a VIEW intent.
     */
    fun actionRegister(v: View) {
        val action = Intent()
        action.action = "android.intent.action.VIEW"
        val content_url = Uri.parse(resources.getString(R.string.regist_url))
        action.data = content_url
        startActivity(action)
    }


    /**
     * Asks for write access to external storage through a HiPermission dialog with custom title,
     * message, animation and style.
     */
    private fun requestStoragePermission() {
        val permissionItems = ArrayList<PermissionItem>()
        permissionItems.add(PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储", R.drawable.permission_ic_storage))
        HiPermission.create(this).title("亲爱的")
                .permissions(permissionItems)
                .msg("为保证功能正常使用，请开启存储权限")
                .animStyle(R.style.PermissionAnimModal)
                .style(R.style.PermissionPrimaryStyle)
                .checkMutiPermission(object : PermissionCallback {
                    override fun onClose() {
                    }

                    override fun onFinish() {
                    }

                    override fun onDeny(permission: String, position: Int) {
                    }

                    override fun onGuarantee(permission: String, position: Int) {
                    }
                })
    }

    /**
     * Feeds the account dropdown. allItems is the very list passed in, so removals here also
     * change the users list that onCreate's listeners search.
     */
    private inner class UserAdapter(mItems: ArrayList<StorageUser>) : BaseAdapter(), Filterable {

        private val allItems: ArrayList<StorageUser> = mItems
        /**
         * Until the first filter result is published, this is the same list object as allItems.
         */
        private var mFilteredUser: ArrayList<StorageUser> = allItems;
        private val mFilter by lazy {
            UserFilter()
        }

        override fun getItem(position: Int): Any {
            return getUser(position);
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            // A recycled row carries its holder in the tag, and a new holder tags its own root
            // view in its init.
            var holder = convertView?.tag as? ViewHolder2;
            if (holder == null) {
                holder = ViewHolder2(layoutInflater.inflate(R.layout.item_login_user, parent, false));
            }

            val user = getUser(position);

            val iconView = holder.findView<CircleImageView>(R.id.login_user_icon)
            val usernameView = holder.findView<TextView>(R.id.login_user_account)
            usernameView.text = user.username;
            // A null or empty icon URL shows the default header image; otherwise the image is
            // loaded with every disk cache level and cropped to a circle.
            if (user.headIcon?.isNotEmpty() != true) {
                iconView.setImageResource(R.mipmap.icon_header)
            } else {
                //header icon
                Glide.with(mContext)
                        .load(user.headIcon)
                        .apply(RequestOptions
                                .diskCacheStrategyOf(DiskCacheStrategy.ALL)
                                .circleCrop())
                        .into(iconView)
            }

            // The listener is replaced on each bind, so it always removes the user currently shown
            // in this row.
            holder.findView<View>(R.id.login_user_remove).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    UserManager.instance.removeUser(user.username);
                    // While both names point to one list, the second remove finds nothing; after
                    // filtering they are separate lists and each needs the removal.
                    mFilteredUser.remove(user);

                    allItems.remove(user);

                    notifyDataSetChanged();
                }
            })
            return holder.getRootView();
        }

        /**
         * The index is into the filtered list, not allItems.
         */
        fun getUser(index: Int): StorageUser {
            return mFilteredUser[index];
        }

        override fun getFilter(): Filter {
            return mFilter;
        }

        override fun getCount(): Int {
            return mFilteredUser.size;
        }

        private inner class UserFilter : Filter() {
            val lock = Any()
            /**
             * A non-empty constraint keeps users whose username contains it anywhere, ignoring
             * case, so "ab" matches "Xaby". An empty or null constraint returns a copy of all
             * users.
             */
            override fun performFiltering(prefix: CharSequence?): FilterResults {
                val results = FilterResults()

                if (prefix != null && prefix.isNotEmpty()) {
                    val newItems = ArrayList<StorageUser>()
                    for (index in allItems) {
                        if (index.username.contains(prefix, true)) {
                            newItems.add(index)
                        }
                    }
                    results.values = newItems
                    results.count = newItems.size
                } else {
                    synchronized(lock) {
                        val list = ArrayList<StorageUser>(allItems)
                        results.values = list
                        results.count = list.size
                    }
                }
                return results
            }

            /**
             * Anything that isn't a list of users is replaced by an empty list, which empties the
             * dropdown.
             */
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                mFilteredUser = results?.values as? ArrayList<StorageUser> ?: ArrayList();
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Wraps one row view and remembers each child found by id, so later lookups skip findViewById.
     */
    private class ViewHolder2(private val convertView: View) {
        private val views: SparseArray<View> = SparseArray()

        init {
            convertView.tag = this;
        }

        /**
         * A null lookup result is cached as well, and is searched again on the next call. The cast
         * to T is unchecked, so a wrong type surfaces only where the caller uses the view.
         */
        fun <T : View> findView(id: Int): T {
            var view = views.get(id);
            if (view == null) {
                view = convertView.findViewById<View>(id);
                views.put(id, view);
            }
            return view as T;
        }

        fun getRootView(): View {
            return convertView;
        }
    }

    companion object {
        /**
         * Opens the login screen from any context with the clear-top and clear-task flags added.
         */
        fun start(context: Context) {
            val intent = Intent(context, LoginActivity::class.java);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }
    }
}
