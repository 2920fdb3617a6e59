/*
 * Shows the signed-in user's profile, read from the User singleton, and lets the user replace the
 * avatar. Tapping the header row opens an image picker, whose result comes back through
 * onActivityResult. That method picks the best local file and hands it to uploadAvatar, which
 * starts the object-storage upload and previews the file at once. After the upload succeeds,
 * updateAvatar reports the relative path to the CRM API and, if that succeeds, stores the full URL
 * back into User. The progress HUD opened before the upload is ended by the success or error
 * callbacks.
 */
package com.galvavia.autotel.ui.personal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.support.bindView
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.model.User
import com.galvavia.support.OssUploader
import com.galvavia.support.PutObjectTask
import com.galvavia.widget.CircleImageView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.PictureFileUtils
import java.io.File

class UserInfoActivity : AtcBaseActivity() {

    private val activityUserTvPhone by bindView<TextView>(R.id.activity_user_tv_phone)
    private val activityUserTvEmail by bindView<TextView>(R.id.activity_user_tv_email)
    private val activityUserTvDepartment by bindView<TextView>(R.id.activity_user_tv_department)
    private val activityUserTvPosition by bindView<TextView>(R.id.activity_user_tv_position)
    private val activityUserIvHeader by bindView<CircleImageView>(R.id.activity_user_iv_header)
    private val activityUserTvName by bindView<TextView>(R.id.activity_user_tv_name)
    private val activityUserTvSex by bindView<TextView>(R.id.activity_user_tv_sex)

    /**
     * Takes no extras, because loadUserInfo reads everything it shows from User.getInstance().
     */
    companion object Launcher {
        fun start(context: Context) {
            val intent = Intent(context, UserInfoActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        title = "个人信息"
        setClickListeners()
        loadUserInfo()
    }

    /**
     * Fills every view once, at creation, from the cached User; the header shows the default icon
     * placeholder until Glide delivers the remote image.
     */
    private fun loadUserInfo() {
        val user = User.getInstance()
        Glide.with(this)
                .load(user.headIcon)
                .apply(RequestOptions.placeholderOf(R.mipmap.icon_header).centerCrop())
                .into(activityUserIvHeader)
        activityUserTvName.text = user.name
        // Gender codes "1" and "2" map to the two labels; any other value, null included, shows
        // the unset label.
        activityUserTvSex.text = when (user.gender) {
            "1" -> "男"
            "2" -> "女"
            else -> "未设置"
        }
        activityUserTvPhone.text = user.phone
        activityUserTvEmail.text = user.email
        // Only the first department entry is shown; with an empty list the department and position
        // views keep their layout text.
        if (user.departments!!.size > 0) {
            activityUserTvDepartment.text = user.departments!![0].department
            activityUserTvPosition.text = user.departments!![0].job
        }
    }

    /**
     * One listener dispatches on view id for the three rows registered below; the header row opens
     * the picker.
     */
    fun setClickListeners() {
        val listener = View.OnClickListener { v ->
            when (v?.id) {
                R.id.activity_user_ll_header -> openPictureSelector()
                R.id.activity_user_ll_sex -> {

                }
                R.id.activity_user_ll_name -> {

                }
            }
        }
        intArrayOf(R.id.activity_user_ll_header, R.id.activity_user_ll_sex, R.id.activity_user_ll_name).forEach {
            findViewById<View>(it).setOnClickListener(listener)
        }
    }

    /**
     * Requests a single image with camera allowed, a square 350x350 crop and compression, so
     * onActivityResult usually gets a cut or compressed path; the pick returns under
     * CHOOSE_REQUEST.
     */
    private fun openPictureSelector() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .previewVideo(false)
                .enablePreviewAudio(false)
                .isCamera(true)
                .isZoomAnim(true)
                .enableCrop(true)
                .compress(true)
                .synOrAsy(true)
                .glideOverride(160, 160)
                .withAspectRatio(1, 1)
                .hideBottomControls(false)
                .isGif(false)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(true)
                .showCropFrame(true)
                .showCropGrid(true)
                .openClickSound(false)
                .minimumCompressSize(100)
                .cropWH(350, 350)
                .rotateEnabled(false)
                .scaleEnabled(true)
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onDestroy() {
        // Clears the picker library's cache directory before the base class teardown runs.
        PictureFileUtils.deleteCacheDirFile(this)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores cancelled picks and results for any other request code.
        if (resultCode != Activity.RESULT_OK || requestCode != PictureConfig.CHOOSE_REQUEST) return
        PictureSelector.obtainMultipleResult(data)?.firstOrNull()?.let {
            // Prefers the cropped file, then the compressed one, then the original, so a pick that
            // was both cropped and compressed uploads cutPath.
            val path = when {
                it.isCut -> it.cutPath
                it.isCompressed -> it.compressPath
                else -> it.path
            }
            uploadAvatar(path)
        }
    }

    private fun uploadAvatar(path: String) {
        val file = File(path)
        // A missing file returns before the HUD is shown, so there is nothing to dismiss.
        if (!file.exists()) {
            return
        }
        showProgressHUD("正在上传头像")
        OssUploader().uploadFileAsync(file, object : PutObjectTask.UploadCallback {
            override fun onProgress(currentSize: Long, totalSize: Long) {
                // Converts to float so the ratio is fractional, for example 512 of 2048 bytes
                // gives 0.25 rather than integer 0; the update is posted through mainHandler
                // rather than applied inside the callback.
                mainHandler.post { setHudProgress(currentSize.toFloat() / totalSize) }
            }
            // Only file.name is kept, not its local directory, so a picked a.jpg is reported as
            // /dxm/img/a.jpg.
            override fun onSuccess() {
                // remote path under which the uploaded image is stored
                updateAvatar("/dxm/img/" + file.name)
            }
            override fun onFailure(ossErrorMsg: String?) {
                resetAndShowErrorSnack("头像上传失败，请重新选择")
            }
        })
        // Shows the local file as the avatar right away, before the upload ends and whatever its
        // outcome; if loading fails, the default icon appears.
        Glide.with(this)
                .load(file)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .error(R.mipmap.icon_header))
                .into(activityUserIvHeader)
    }

    /**
     * User is updated only after the API call succeeds, and it gets the storage base URL prefixed
     * to the relative path, so later screens load the full remote address.
     */
    fun updateAvatar(avatar: String) {
        CrmApi.getInstance().updateAvatar(avatar, object : RequestListener {
            override fun onFinish() {
                User.getInstance().updateHeadIcon(OssUploader.OssPaths.baseUrl() + avatar)
                dismissAllHud()
                resetAndShowSuccessSnack("头像修改成功")
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                // Uses the same message as an upload failure, so the user sees one error for
                // either step.
                resetAndShowErrorSnack("头像上传失败，请重新选择")
            }
        })
    }

}
