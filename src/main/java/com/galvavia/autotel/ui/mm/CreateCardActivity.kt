/*
 * Lets the user assemble a card: the header text fields are filled from the shared User instance
 * and fixed strings, and a vertical list shows the picked media followed by an "add" cell. Tapping
 * the add cell opens the PictureSelector gallery with the current items preselected. The selection
 * comes back through onActivityResult under the same request code and replaces the adapter's
 * items. Leaving the screen goes through the overridden finish, which asks for confirmation first,
 * and onDestroy clears the picker's cache directory.
 */
package com.galvavia.autotel.ui.mm

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.base.BaseAdapter
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.support.bindView
import com.galvavia.model.User
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.PictureFileUtils
import com.zzwx.log.Logger

class CreateCardActivity : AtcBaseActivity(), View.OnClickListener {
    companion object {

    }

    private val mCreateHeaderLayout: View by bindView(R.id.create_card_header_layout)
    /**
     * Built lazily on first access; as an inner class it can reach the activity's layoutInflater
     * and openGallery3.
     */
    private val mAdapter: CardViewAdapter by lazy { CardViewAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_card)

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.mRecyclerView).run {
            layoutManager = linearLayoutManager
            adapter = mAdapter
            isNestedScrollingEnabled = false
        }

        findViewById<View>(R.id.create_card_cancel).setOnClickListener(this)
        findViewById<View>(R.id.create_card_confirm).setOnClickListener(this)

        initNavigationBar()
    }

    override fun onDestroy() {
        // Clears the picker's cache files when the screen is torn down, before the base class
        // finishes its own cleanup.
        PictureFileUtils.deleteCacheDirFile(this)
        super.onDestroy()
    }

    private fun openGallery3() {
        // The current items are passed as the preselected media, so the picker returns the whole
        // new selection rather than only additions. The cap of 5 matches the limit used in
        // getItemCount. The request code given to forResult must equal the branch checked in
        // onActivityResult.
        PictureSelector.create(this@CreateCardActivity)
            .openGallery(PictureMimeType.ofAll())
            .theme(R.style.picture_default_style)
            .maxSelectNum(5)
            .minSelectNum(1)
            .imageSpanCount(4)
            .selectionMode(PictureConfig.MULTIPLE)
            .previewImage(true)
            .previewVideo(true)   //预览视频
            .enablePreviewAudio(false) //预览音频
            .isCamera(true)// 是否开启点击相机图标
            .isZoomAnim(true)// 图片列表点击 缩放效果
            .enableCrop(false)// 是否裁剪 true or false
            .compress(false)// 是否压缩 true or false
            .synOrAsy(true) //同步false或异步true 压缩
            .glideOverride(160, 160)// glide 加载宽高
            .hideBottomControls(false)// 是否隐藏uCrop工具栏
            .isGif(false)// 是否显示gif图片
            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
            .circleDimmedLayer (false)// 是否圆形裁剪
            .showCropFrame(true)// 是否显示裁剪矩形边框
            .showCropGrid(true)// 是否显示裁剪矩形网格
            .openClickSound(false)// 是否开启点击声音
            .selectionMedia(mAdapter.getItemList())// 传入已选图片
            .minimumCompressSize(100)// 小于100kb的图片不压缩
          .forResult(188)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            188 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Reads the selected media list out of the returned Intent; cancelled results
                    // skip this because of the RESULT_OK check.
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // Replaces rather than appends, because the picker already returned the full
                    // selection, including the preselected items.
                    mAdapter.replaceItems(selectList)
                    mAdapter.getItemList().forEach { Logger.info("图片-----》${(it as LocalMedia).path}") }
                }
            }
        }
    }

    private fun initNavigationBar() {
        findViewById<TextView>(R.id.mUserNameView).text = User.getInstance().name
        // Uses the first department's job when the departments list has entries, one fallback
        // string when it is empty, and another when departments is null.
        findViewById<TextView>(R.id.mPositionView).text = User.getInstance().run {
            departments?.let {
                if (it.isNotEmpty()) {
                    return@let it.first().job
                } else {
                    return@let "职员"
                }
            } ?: "员工"
        }

        findViewById<TextView>(R.id.mWechatView).text = User.getInstance().phone
        findViewById<TextView>(R.id.mCompanyView).text = "示例企业集团"
        findViewById<TextView>(R.id.mAddressView).text = "示范大道100号"
        findViewById<TextView>(R.id.mUserPhoneView).text = "10000000000"
        findViewById<TextView>(R.id.mEmailView).text = User.getInstance().email ?: "--"
    }

    override fun onClick(v: View) {
        v.trackClick()
        when (v.id) {
            R.id.create_card_cancel -> finish()
        }
    }

    /**
     * Every finish call, including the one from the cancel button, only opens this dialog. The
     * activity really closes only through super.finish in the positive handler, and the null
     * negative listener just dismisses the dialog.
     */
    override fun finish() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.exit_activity))
            .setMessage("取消创建名片？")
            .setPositiveButton(R.string.confirm) { _, _ ->
                super@CreateCardActivity.finish()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .show()
    }

    inner class CardViewAdapter: BaseAdapter<LocalMedia, RecyclerView.ViewHolder>() {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder always produces a CardViewHolder.
            bindViewHolder(holder as CardViewHolder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return inflateViewHolder(parent, viewType)
        }

        fun inflateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
            val view = layoutInflater.inflate(R.layout.layout_create_card_media, parent, false)
            return CardViewHolder(view)
        }

        // One extra slot for the "add" cell until the selection limit is reached
        override fun getItemCount(): Int {
            // Example: with 3 picked items the count is 4, and the last row is the add cell; with
            // 5 items the count stays 5, so no add cell is shown.
            val count = if (getItemList().size < 5) getItemList().size + 1 else getItemList().size
            Logger.e("item count: $count")
            return count
        }

        fun bindViewHolder(holder: CardViewHolder, position: Int) {
            // Any position at or past the end of the item list is the add cell and binds null.
            if (position < getItemList().size) {
                holder.bind(getItemList()[position] as LocalMedia)
            } else {
                holder.bind(null)
            }
        }
    }

    inner class CardViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val containerView = itemView.findViewById<View>(R.id.create_card_media_container)
        private val imageView = itemView.findViewById<ImageView>(R.id.create_card_media_image)

        fun bind(media: LocalMedia?) {
            // A null item means the add cell: the placeholder container is shown, the image is
            // hidden, and a tap opens the gallery.
            if (media == null) {
                imageView.visibility = View.GONE
                containerView.visibility = View.VISIBLE

                itemView.setOnClickListener { view ->
                    view.trackClick()
                    openGallery3()
                }
            } else {
                // A real item shows its image center-cropped via Glide from the media's local path
                // and hides the placeholder.
                imageView.visibility = View.VISIBLE
                containerView.visibility = View.GONE
                val options = RequestOptions().centerCrop()
                Glide.with(mContext).load(media.path).apply(options).into(imageView)
            }
        }
    }
}
