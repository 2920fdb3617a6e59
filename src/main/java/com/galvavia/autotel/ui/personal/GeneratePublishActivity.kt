/*
 * Builds an editable promotional image from the BasicCard passed in the launching intent. It fills
 * the contact fields and the QR code, then shows today's date and a lunar-calendar line. The user
 * can pick and crop a header image and edit the title and tail text. The whole ScrollView can then
 * be drawn to a bitmap and either saved to the gallery or shared through ImageRequest. Hiding the
 * bottom toolbar switches into preview: editing is disabled, and taps toggle a quit button until
 * the toolbar returns. The saved flag decides whether leaving with typed text asks for
 * confirmation.
 */
package com.galvavia.autotel.ui.personal

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatTextView
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.cocosw.bottomsheet.BottomSheet
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.pub.ImageRequest
import com.galvavia.autotel.support.LunarCalendar
import com.galvavia.autotel.support.bindView
import com.galvavia.bean.BasicCard
import com.galvavia.support.TimeUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.PictureFileUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class GeneratePublishActivity : AtcBaseActivity() {

    private val mRootLayout by bindView<ScrollView>(R.id.root_publisher)
    private val mImageView by bindView<ImageView>(R.id.publish_image)
    private val mDateView by bindView<AppCompatTextView>(R.id.publish_date)
    private val mLunarView by bindView<AppCompatTextView>(R.id.publish_lunar)
    private val mTitleView by bindView<AppCompatEditText>(R.id.publish_title)
    private val mWelcomeView by bindView<AppCompatEditText>(R.id.publish_tail)
    private val mNameView by bindView<AppCompatTextView>(R.id.publish_name)
    private val mPositionView by bindView<AppCompatTextView>(R.id.publish_position)
    private val mCompanyView by bindView<AppCompatTextView>(R.id.publish_company)
    private val mPhoneView by bindView<AppCompatTextView>(R.id.publish_phone)
    private val mWechatView by bindView<AppCompatTextView>(R.id.publish_wechat)
    private val mQRCodeView by bindView<ImageView>(R.id.publish_qr_code)
    private val mBottomLayout by bindView<View>(R.id.bottom_nav_container)
    private val mQuitLayout by bindView<View>(R.id.quit_full_screen)

    //保存过了，退出时不弹询问框
    private var saved = false
    //工具栏是否已经出去了
    private var bottomHidden = false

    companion object Launcher {

        /**
         * The extra key "card" must match the one read in onCreate, where a missing or differently
         * named extra makes the non-null cast throw before any view is filled.
         */
        fun start(context: Context, card: BasicCard) {
            val intent = Intent(context, GeneratePublishActivity::class.java)
            intent.putExtra("card", card)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish)
        //获取参数

        val card = intent.getSerializableExtra("card") as BasicCard
        // Glide loads the QR code asynchronously, so the image may appear after the text fields
        // are already set.
        Glide.with(this).load(card.qrcode).into(mQRCodeView)
        mNameView.text = card.name
        mPositionView.text = card.position
        mCompanyView.text = card.company
        mPhoneView.text = card.phone
        mWechatView.text = card.wechat
        //将光标移动到末尾
        mTitleView.setSelection(mTitleView.text!!.length)
        //日历
        val today = Calendar.getInstance()
        // The pattern gives year/month/day followed by the full weekday name in the device locale.
        val date = TimeUtils.formatTimestamp(
            today.timeInMillis,
            "yyyy/MM/dd EEEE"
        )

        val dateBean = LunarCalendar(today)
        val sResult = dateBean.datePair()
        val year = sResult.first
        val month = sResult.second


        // The two datePair parts are joined without a separator after one space; if both are
        // empty, the trailing space is removed by the trim below.
        val dateString = String.format(Locale.CHINA, "%s %s%s", date, year, month)
        mDateView.text = dateString.trim()
        mLunarView.text = formatLunarDate(dateBean, today)

        mImageView.setOnClickListener {
            openGallery4()
        }

        // Same three-way rule as onBackPressed, except this button never restores a hidden toolbar
        // first. It leaves at once when both texts are blank, asks only when something was typed
        // and not yet saved, and leaves once saved.
        findViewById<View>(R.id.back).setOnClickListener {
            it.trackClick()
            //如果编辑了内容 则按返回提示退出
            val mTitle = mTitleView.text
            val mRemark = mWelcomeView.text
            // A null text counts as empty because TextUtils.isEmpty accepts null, and `and`
            // evaluates both sides, so both editors must be blank after trimming.
            if ((TextUtils.isEmpty(mTitle?.trim()).and(TextUtils.isEmpty(mRemark?.trim())))) {
                finish()
            } else if (saved.not()) {
                showQuitDialog()
            } else {
                finish()
            }
        }
        //保存
        findViewById<View>(R.id.save).setOnClickListener {
            it.trackClick()
            confirmSave()

        }

        findViewById<View>(R.id.share).setOnClickListener {
            it.trackClick()
            showShareDialog()
        }

        // Tapping the holder enters preview mode. The toolbar slides out and the editors stop
        // taking focus until the quit button or back press restores them.
        findViewById<View>(R.id.holder).setOnClickListener {
            it.trackClick()
            //先退出编辑状态
            hideBottomPanel()
        }
        //退出全屏
        mQuitLayout.setOnClickListener {
            it.trackClick()
            showBottomPanel()
        }
    }


    /**
     * Touches on the title or WeChat view pass straight through so the keyboard stays open there.
     * For other touches outside the focused editor, the keyboard is hidden, and the event is
     * consumed when hideKeyboard reports true. The non-null assertion throws if the system ever
     * passes a null event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        //点击标题和微信号以外的区域时收回小键盘
        if (TimeUtils.isTouchInsideView(mTitleView, ev!!)) {
            return super.dispatchTouchEvent(ev)
        }

        if (TimeUtils.isTouchInsideView(mWechatView, ev)) {
            return super.dispatchTouchEvent(ev)
        }

        val v = currentFocus
        if (isTouchOutsideEditText(v, ev)) {
            if (hideKeyboard(v.windowToken)){
                return true
            }
        }

        // Only ACTION_UP toggles the quit button, so one tap flips it once rather than on both
        // down and up.
        if (ev.action == MotionEvent.ACTION_UP) {
            if (bottomHidden) {
                toggleQuitButton()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {
        // While in preview, the first back press only brings the toolbar and editing back; a later
        // press goes through the save check.
        if (bottomHidden) {
            //先恢复工具栏
            showBottomPanel()
        } else {
            //如果编辑了内容 则按返回提示退出
            val mTitle = mTitleView.text
            val mRemark = mWelcomeView.text
            if ((TextUtils.isEmpty(mTitle?.trim()).and(TextUtils.isEmpty(mRemark?.trim())))) {
                super.onBackPressed()
            } else if (saved.not()) {
                showQuitDialog()
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Makes both editors visible again even when disableEditing removed them for being empty, so
     * the user can fill them in.
     */
    private fun enableEditing() {
        mTitleView.visibility = View.VISIBLE
        mWelcomeView.visibility = View.VISIBLE

        mImageView.isClickable = true

        mTitleView.isFocusable = true
        mTitleView.isFocusableInTouchMode = true

        mWelcomeView.isFocusable = true
        mWelcomeView.isFocusableInTouchMode = true
    }

    /**
     * Empty editors become GONE so blank fields leave no gap in a captured image; filled ones stay
     * visible but cannot take focus. The image stops being clickable, so taps in preview do not
     * open the gallery.
     */
    private fun disableEditing() {
        if (TextUtils.isEmpty(mTitleView.text)) {
            mTitleView.visibility = View.GONE
        }

        if (TextUtils.isEmpty(mWelcomeView.text)) {
            mWelcomeView.visibility = View.GONE
        }

        mImageView.isClickable = false

        mTitleView.isFocusable = false
        mTitleView.isFocusableInTouchMode = false

        mWelcomeView.isFocusable = false
        mWelcomeView.isFocusableInTouchMode = false
    }

    private fun hideBottomPanel() {
        // This flag is read by dispatchTouchEvent and onBackPressed to decide whether taps toggle
        // the quit button and whether back only restores the toolbar.
        bottomHidden = true

        mBottomLayout.visibility = View.GONE
        mBottomLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out))

        //禁用编辑
        disableEditing()
    }

    private fun showBottomPanel() {
        bottomHidden = false
        mBottomLayout.visibility = View.VISIBLE
        mBottomLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in))

        //可以编辑
        enableEditing()
    }

    //切换退出按钮的显示
    private fun toggleQuitButton() {
        // Visibility is flipped first and the fade animation only decorates the change, so the
        // state checked here is always the real one.
        if (mQuitLayout.visibility == View.VISIBLE) {
            //可见则点击使其隐藏
            mQuitLayout.visibility = View.GONE
            mQuitLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_fade_out))
        } else {
            mQuitLayout.visibility = View.VISIBLE
            mQuitLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_fade_in))
        }
    }

    /**
     * Builds the lunar line from the cY, cM and cD fields that lunarFields returns for a
     * "yyyy-MM-dd HH" string of the given time. A key absent from the map would print as "null".
     * The trim removes the trailing space when the festival text is empty.
     */
    private fun formatLunarDate(dateBean: LunarCalendar, calendar: Calendar): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH", Locale.CHINA)
        val dayTime = sdf.format(calendar.time)
        val fullYear = dateBean.yearText() + "年"

        val map = dateBean.lunarFields(dayTime)
        val lunarYear = map["cY"]
        val lunarMonth = map["cM"]
        val lunarDate = map["cD"]

        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so January (0) becomes 1 before the festival lookup.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val festival = LunarCalendar().getFestival(year, month, day)

        val dateString = String.format("%s [%s] %s %s %s", lunarYear, fullYear, lunarMonth, lunarDate, festival)
        return dateString.trim()
    }

    private fun showQuitDialog() {
        BottomSheet.Builder(this@GeneratePublishActivity).titleTextSize(13f).title("宣传图还没保存，确定要退出吗？").sheet(
            1,
            Html.fromHtml(getString(R.string.destroy_alert_fmt, "确认退出")),
            Gravity.CENTER
        ).divider().sheet(
            DialogInterface.BUTTON_POSITIVE,
            Html.fromHtml(getString(R.string.cancel_dialog)),
            Gravity.CENTER
        ).listener(object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, pos: Int) {
                // Only the item with id 1 closes the screen; the cancel item with id
                // BUTTON_POSITIVE does nothing here.
                if (pos == 1) {
                    finish()
                }
            }
        }).build()
            .show()
    }

    /**
     * Editing is disabled before any capture so empty editors are hidden in the picture. Here `or`
     * is used, so a single blank field is enough to ask first, unlike the back checks that need
     * both fields blank.
     */
    private fun confirmSave() {
        disableEditing()

        //处理标题
        val mTitle = mTitleView.text
        val mRemark = mWelcomeView.text
        if ((TextUtils.isEmpty(mTitle?.trim()).or(TextUtils.isEmpty(mRemark?.trim())))) {
            val bgColor = primaryColor
            BottomSheet.Builder(this@GeneratePublishActivity).titleTextSize(13f).title("内容未完善，确认保存？").sheet(
                1, Html.fromHtml("<font color='$bgColor'>保存</font>"),
                Gravity.CENTER
            ).divider().sheet(
                DialogInterface.BUTTON_POSITIVE,
                Html.fromHtml(getString(R.string.cancel_dialog)),
                Gravity.CENTER
            ).listener(object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, pos: Int) {
                    if (pos == 1) {
                        //保存到相册
                        captureDelayed {
                            // The delayed capture re-enables editing itself after saving, so this
                            // branch needs no enableEditing call of its own.
                            saveToAlbum(it)
                        }
                    } else {
                        //完善资料
                        mTitleView.requestFocus()
                        enableEditing()
                    }
                }
            }).build()
                .show()
        } else {
            // Both texts are filled, so nothing is hidden and the capture happens immediately. The
            // bitmap is recycled only after saveToAlbum has inserted it.
            val bitmap = captureScrollView(mRootLayout)
            saveToAlbum(bitmap)
            bitmap.recycle()
            enableEditing()
        }
    }

    private fun saveToAlbum(bitmap: Bitmap) {
        // The title is the fixed prefix plus a yyyyMMdd stamp, so every save on the same day gets
        // the same title. The description is empty.
        MediaStore.Images.Media
            .insertImage(
                contentResolver,
                bitmap,
                "自销猫" + TimeUtils.formatTimestamp(System.currentTimeMillis(), "yyyyMMdd"), ""
            )
        // Setting saved lets later back presses leave without the quit dialog.
        saved = true
        Toast.makeText(this, "已保存到相册", Toast.LENGTH_SHORT).show()
    }

    private fun showShareDialog() {
        BottomSheet.Builder(this@GeneratePublishActivity)
            .titleTextSize(13f)
            .title("分享到")
            .sheet(0, "朋友圈", Gravity.CENTER)
            .sheet(1, "微信好友", Gravity.CENTER).divider()
            .sheet(DialogInterface.BUTTON_POSITIVE, Html.fromHtml(getString(R.string.cancel_dialog)), Gravity.CENTER)
            .listener(object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, pos: Int) {
                    // Item 0 passes isFriend false, which shareImage maps to scene 1; item 1
                    // passes true, which maps to scene 0. Any other id, such as cancel, does
                    // nothing.
                    if (pos == 0) {
                        //朋友圈
                        shareImage(false)
                    } else if (pos == 1) {
                        //朋友
                        shareImage(true)
                    }
                }
            }).build()
            .show()
    }

    private fun shareImage(isFriend: Boolean) {
        captureDelayed {
            ImageRequest.ImageShareBuilder.with(this)
                .setType(1)
                .setScene(if (isFriend) 0 else 1)
                .setBitmap(it)
                .share()
        }
    }

    private fun captureDelayed(onCaptured: (Bitmap) -> Unit) {
        // Editing is disabled before the 200 ms post, which gives the layout a chance to apply the
        // GONE changes before drawing. The callback must finish using the bitmap before it
        // returns, because the bitmap is recycled right after.
        disableEditing()
        mainHandler.postDelayed({
            val bitmap = captureScrollView(mRootLayout)
            onCaptured(bitmap)
            enableEditing()
            bitmap.recycle()
        }, 200L)
    }

    /**
     * 对ScrollView进行截图
     */
    private fun captureScrollView(scrollView: ScrollView): Bitmap {
        // Summing the child heights captures the full scrollable content, not just the visible
        // viewport. For example, a 2400 px child inside an 1800 px tall view gives a bitmap of
        // view width by 2400. Zero width or height makes createBitmap throw.
        var h = 0
        for (i in 0 until scrollView.childCount) {
            val child = scrollView.getChildAt(i)
            h += child.height //计算出所有子View的高度
        }

        //bitmap用来保存所有子View的大小
        val bitmap = Bitmap.createBitmap(scrollView.width, h, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        scrollView.draw(canvas)
        return bitmap
    }


    override fun onDestroy() {
        // Removes the picture library's cached files, such as crop output, when the screen is
        // destroyed.
        PictureFileUtils.deleteCacheDirFile(this)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful picks with CHOOSE_REQUEST are handled; only the first entry is used, and
        // an empty list leaves the current image unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // 图片选择结果回调
            val selectList = PictureSelector.obtainMultipleResult(data)
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> selectList?.firstOrNull()?.let {
                    //裁剪过则取裁剪后的路径
                    val imgPath = if (it.isCut) it.cutPath else it.path
                    // The file is decoded at full size; if decoding fails it returns null, which
                    // clears the image view.
                    val bitmap = BitmapFactory.decodeFile(imgPath)
                    mImageView.setImageBitmap(bitmap)
                }
            }
        }
    }

    /**
     * Opens a single-image gallery picker without camera or compression, with cropping on. The
     * crop starts at a 500:309 ratio, and free-style cropping is also enabled. The result arrives
     * in onActivityResult under CHOOSE_REQUEST.
     */
    private fun openGallery4() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .theme(R.style.picture_default_style)
            .maxSelectNum(1)
            .minSelectNum(1)
            .imageSpanCount(4)
            .selectionMode(PictureConfig.SINGLE)
            .previewImage(true)
            .previewVideo(false)
            .enablePreviewAudio(false)
            .isCamera(false)
            .isZoomAnim(true)
            .enableCrop(true)
            .compress(false)
            .synOrAsy(true)
            .glideOverride(160, 160)
            .withAspectRatio(500, 309)
            .hideBottomControls(false)
            .isGif(false)
            .freeStyleCropEnabled(true)
            .isDragFrame(false)
            .circleDimmedLayer(false)
            .showCropFrame(true)
            .showCropGrid(false)
            .openClickSound(false)
            .rotateEnabled(false)
            .scaleEnabled(true)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }
}
