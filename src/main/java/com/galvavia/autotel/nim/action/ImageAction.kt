/*
 * Lets the chat input panel send images. A click opens a gallery picker with a camera option,
 * allowing one image or up to nine depending on the constructor flag. The result comes back in
 * onActivityResult, which starts a separate ImageCompressTask for each picked image. That task
 * copies or scales the image off the main thread, and its file is then sent as an image message to
 * the current account and session type.
 */
package com.galvavia.autotel.nim.action

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.galvavia.autotel.R
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.netease.nim.uikit.business.session.actions.BaseAction
import com.netease.nim.uikit.common.util.storage.StorageType
import com.netease.nim.uikit.common.util.storage.StorageUtil
import com.netease.nim.uikit.common.util.string.StringUtil
import com.netease.nimlib.sdk.msg.MessageBuilder
import java.io.File

class ImageAction(
	private val multiSelect: Boolean
) : BaseAction(R.drawable.drawable_chat_image, R.string.input_panel_photo) {

	private val maxSelectCount = 9
	private val maxImageSize = 720
	private val mimeType = "image/jpeg"
	private val fileExtension = ".jpg"

	override fun onClick() {
		openGallery2(
			titleId,
			makeRequestCode(4),
			multiSelect,
			createTempPath(),
		)
	}

	/**
	 * Returns a new temp path named by a 32-character UUID plus ".jpg", so each open gets a
	 * distinct file. The picker receives it as its compress save path.
	 */
	private fun createTempPath(): String {
		return StorageUtil.getWritePath(
			StringUtil.get32UUID() + fileExtension,
			StorageType.TYPE_TEMP
		)
	}

	private fun openGallery2(
		titleId: Int,
		requestCode: Int,
		multiSelect: Boolean,
		compressSavePath: String
	) {
		PictureSelector.create(activity)
			.openGallery(PictureMimeType.ofImage())
			.theme(R.style.picture_default_style)
			.maxSelectNum(maxSelectCount)
			.minSelectNum(1)
			.imageSpanCount(4)
			.selectionMode(if (multiSelect) PictureConfig.MULTIPLE else PictureConfig.SINGLE)
			.previewImage(true)
			.previewVideo(true)
			.enablePreviewAudio(false)
			.isCamera(true)
			.isZoomAnim(true)
			.enableCrop(false)
			.compress(false)
			.synOrAsy(true)
			.compressSavePath(compressSavePath)
			.glideOverride(160, 160)
			.hideBottomControls(false)
			.isGif(false)
			.freeStyleCropEnabled(true)
			.circleDimmedLayer(false)
			.showCropFrame(true)
			.showCropGrid(true)
			.openClickSound(false)
			.minimumCompressSize(100)
			.forResult(requestCode)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		if (requestCode != 4 || resultCode != Activity.RESULT_OK) {
			return
		}

		// A successful result without a data intent is reported with a toast rather than dropped
		// silently.
		if (data == null) {
			Toast.makeText(activity, R.string.picker_image_error, Toast.LENGTH_LONG).show()
			return
		}
		// 获取选择结果
		val selectList = PictureSelector.obtainMultipleResult(data)

		selectList?.forEach {
			// With returnOriginal set to false, the task scales each image unless it is a GIF. A
			// task that produces no file sends nothing for that image.
			ImageCompressTask(
				activity,
				returnOriginal = false,
				it.path
			) { file, keepOriginal ->
				sendImageFile(file)
			}
				.execute()

		}
	}

	/**
	 * 发送文件
	 * @param file 文件
	 */
	private fun sendImageFile(file: File) {
		sendMessage(MessageBuilder.createImageMessage(account, sessionType, file, file.name))
	}


}
