/*
 * Lets the user pick up to nine images and some text, then publish them as a shared moment. Picked
 * images are kept in selectedMedia, which the grid adapter reads directly; a tile at the end of
 * the grid opens the picker when there are fewer than nine images. On submit, image files still on
 * disk are uploaded first, and their results go into a JSON body under "photos" next to "content".
 * That body goes to CrmApi, and the returned id becomes the URL of an image share. The share is
 * built with the first image as its thumbnail. The activity closes when a "share_moment_success"
 * event arrives with code 0.
 */
package com.galvavia.autotel.ui.mm

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.pub.ImageRequest
import com.galvavia.autotel.support.FileUploader
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.PictureFileUtils
import com.zzwx.log.Logger
import com.galvavia.support.TimeUtils
import com.galvavia.autotel.support.bindView
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import org.simple.eventbus.Subscriber
import java.io.File
import kotlin.math.min

class FriendCircleRadarActivity : AtcBaseActivity() {
    private val mRadarImageView: RecyclerView by bindView(R.id.mRadarImageView)
    private val mRadarInputView: AppCompatEditText by bindView(R.id.mRadarInputView)
    private val mShareToCircle: AppCompatButton by bindView(R.id.mShareToCircle)
    /**
     * Set at the start of publishMoment. Once set, later share taps resend this same body without
     * uploading again, and text or images changed since then are not included.
     */
    private var pendingJson: org.json.JSONObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friend_circle_radar)

        // With vertical scrolling turned off here and nested scrolling disabled below, the
        // three-column grid does not scroll on its own.
        mRadarImageView.layoutManager = object : GridLayoutManager(this, 3) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        mRadarImageView.isNestedScrollingEnabled = false
        mRadarImageView.addItemDecoration(GridSpacingItemDecoration(3, TimeUtils.convertDpToPx(this, 6), false))
        mRadarImageView.adapter = mAdapter
        mShareToCircle.setOnClickListener {
            submitShare()
        }
    }

    override fun onDestroy() {
        // Clears the picker library's cache directory when the screen goes away.
        PictureFileUtils.deleteCacheDirFile(this)
        super.onDestroy()
    }

    private val selectedMedia = ArrayList<LocalMedia>()
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker is seeded with the current selection, so its result replaces the whole list
        // rather than adding to it.
        if (resultCode == Activity.RESULT_OK && requestCode == 188) {
            selectedMedia.clear()
            selectedMedia.addAll(PictureSelector.obtainMultipleResult(data))
            mAdapter.notifyDataSetChanged()
            for (image in selectedMedia) {
                Logger.info("图片-----》" + image.path)
            }
        }
    }

    private fun submitShare() {
        if (pendingJson != null) {
            publishMoment(pendingJson!!)
            return
        }
        val content = mRadarInputView.text.toString()
        val json = org.json.JSONObject()
        json.put("content", content)
        // Paths whose file no longer exists are dropped. If none remain, no HUD is shown and
        // nothing is published.
        var files = selectedMedia.map {
            File(it.path)
        }.filter {
            it.exists()
        }
        if (files.isNotEmpty()) {
            showProgressHUD("准备上传")
            FileUploader().upload(files, { current, total ->
                Logger.debug("current: $current, total: $total")
                // Progress is a fraction of finished files. For example, 3 of 9 gives 0.333 and
                // the status "正在上传3/9".
                setHudProgressWithStatus(current / total.toFloat(), "正在上传${current}/${total}")
            }) { success, _ ->
                val photos = org.json.JSONArray()
                for (s in success) {
                    photos.put(s)
                }
                json.put("photos", photos)
                dismissHud()
                publishMoment(json)
            }
        }
    }

    private fun publishMoment(json: org.json.JSONObject) {
        // Storing the body before the request lets a retry after onError skip the upload step.
        pendingJson = json
        showHUD("正在生成")
        CrmApi.getInstance().uploadData(json.toString(), object : ResponseCallback<String> {
            override fun onSuccess(id: String?) {
                dismissAllHud()
                // A null id only closes the HUD; nothing is shared.
                if (id != null) {
                    // The first picked image is decoded at full size from its path to serve as the
                    // thumbnail. If decoding returns null, the share goes out without a thumbnail.
                    val bitmap: Bitmap? = if (selectedMedia.size > 0) {
                        val media = selectedMedia.first()
                        BitmapFactory.decodeFile(media.path)
                    } else null
                    val description = json.optString("content")
                    // Caps the description at 50 characters. A 120-character text keeps its first
                    // 50, and a 20-character text is kept whole.
                    val maxSize = min(50, description.length)
                    val imageShareBuilder = ImageRequest.ImageShareBuilder.with(mContext)
                            .setType(4)
                            .setScene(1)
                            .setUrl(id)
                            .setDescription(description.substring(0, maxSize))
                    if (bitmap != null) {
                        imageShareBuilder.setThumb(bitmap)
                    }
                    imageShareBuilder.share()
                }
            }

            override fun onError(code: Int, message: String?) {
                dismissAllHud()
                resetAndShowErrorSnack("创建朋友圈失败：$message($code)")
            }
        })
    }

    /**
     * Lazy, so the adapter is created on first use in onCreate. It holds no data of its own.
     */
    private val mAdapter by lazy { SharedImageAdapter() }

    /**
     * Binds one grid cell. A null image turns the cell into the add tile, and a real image gets a
     * remove button.
     */
    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        private val contentImage = itemView.findViewById<AppCompatImageView>(R.id.content_image)
        private val iCloseView = itemView.findViewById<View>(R.id.remove_image)
        fun bind(image: LocalMedia?) {
            if (image == null) {
                iCloseView.visibility = View.GONE
                contentImage.setImageResource(R.mipmap.add_image)
                contentImage.setOnClickListener {
                    initNavigationBar()
                }
            } else {
                Glide.with(mContext).load(image.path).into(contentImage)
                iCloseView.visibility = View.VISIBLE

                iCloseView.setOnClickListener {
                    // Removes the image from the shared list before notifying, so the adapter's
                    // count already reflects the removal.
                    selectedMedia.remove(image)
                    mAdapter.notifyItemRemoved(adapterPosition)
                    // Going from 9 images to 8 brings back the add tile at position 8. The count
                    // stays 9 (8 + 1), so one removal plus one insertion keeps the adapter
                    // consistent.
                    if (selectedMedia.size == 8) {
                        mAdapter.notifyItemInserted(8)
                    }
                }
            }
        }
    }

    /**
     * Reads selectedMedia directly. Positions at or past its size show the add tile.
     */
    inner class SharedImageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createImageViewHolder(parent, viewType)
        }

        fun createImageViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val root = layoutInflater.inflate(R.layout.item_friend_circle_radar_imgage, parent, false)
            return ImageViewHolder(root)
        }

        override fun getItemCount(): Int {
            // Leaves room for the add tile until nine images are picked. For example, 4 images
            // give 5 cells, with the last one for adding, and 9 images give 9 cells with no add
            // tile.
            return if (selectedMedia.size < 9) selectedMedia.size + 1 else 9
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindImageViewHolder(holder as ImageViewHolder, position)
        }

        fun bindImageViewHolder(holder: ImageViewHolder?, position: Int) {
            val size = selectedMedia.size
            // Any position outside the list, including the extra last cell, binds null and so
            // shows the add tile.
            if (position < 0 || size <= position)
                holder?.bind(null)
            else
                holder?.bind(selectedMedia[position])
        }
    }


    // 初始化相册/拍照配置
    private fun initNavigationBar() {
        // The selection cap of 9 matches the grid's nine-cell limit. Passing selectedMedia
        // pre-checks the images already chosen, and the result comes back through
        // onActivityResult.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)// 主题样式设置
                .maxSelectNum(9)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .previewVideo(true)// 是否可预览视频 true or false
                .enablePreviewAudio(false)// 是否可播放音频 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .enableCrop(false)// 是否裁剪 true or false
                .compress(false)// 是否压缩 true or false
                .synOrAsy(true)//同步true或异步false 压缩
                .glideOverride(160, 160)// int glide 加载宽高
                .hideBottomControls(false)// 是否显示uCrop工具栏 true or false
                .isGif(false)// 是否显示gif图片 true or false
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                .showCropFrame(true)// 是否显示裁剪矩形边框 true or false
                .showCropGrid(true)// 是否显示裁剪矩形网格 true or false
                .openClickSound(false)// 是否开启点击声音 true or false
                .selectionMedia(selectedMedia)// 是否传入已选图片
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST)//结果回调onActivityResult code
    }

    /**
     * Runs when an event tagged "share_moment_success" is posted. Code 0 closes the screen, and
     * any other code shows the failure with that code.
     */
    @Subscriber(tag = "share_moment_success")
    fun onEventShareSuccess(code: Int) {
        if (code == 0) {
            finish()
        } else
            snackLight("微信分享失败($code)")
    }
}
