/*
 * Stand-in for NetEase NIM UIKit's ImageUtil (com.netease.nim.uikit.common.util.media): the pictures
 * sent in chats. A picture is sent scaled down so its longer side is at most MAX_SIDE pixels (never
 * enlarged), re-encoded at JPEG_QUALITY (PNG and WebP keep their format), and named by the MD5 of
 * the result; its thumbnail's longer side is the chat's thumbnail edge.
 */
package com.netease.nim.uikit.common.util.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderThumbBase;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nim.uikit.common.util.string.MD5;
import com.netease.nim.uikit.common.util.string.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ImageUtil {
    /** The longest side, in pixels, of a picture as sent. */
    public static final int MAX_SIDE = 1280;
    /** The JPEG quality of a picture as sent. */
    public static final int JPEG_QUALITY = 80;

    private ImageUtil() {
    }

    public static boolean isGif(String extension) {
        return "gif".equalsIgnoreCase(extension);
    }

    /** Scales and re-encodes the picture into the picture folder; null when it can't be read. */
    public static File getScaledImageFileWithMD5(File image, String extension) {
        Bitmap bitmap = decodeScaled(image, MAX_SIDE);
        if (bitmap == null) {
            return null;
        }
        String ext = extension == null || extension.isEmpty() ? "jpg" : extension.toLowerCase();
        File temp = new File(StorageUtil.getWritePath(StringUtil.get32UUID() + "." + ext, StorageType.TYPE_TEMP));
        if (!write(bitmap, temp, ext)) {
            return null;
        }
        File result = new File(StorageUtil.getWritePath(MD5.getStreamMD5(temp.getAbsolutePath()) + "." + ext,
                StorageType.TYPE_IMAGE));
        if (!temp.renameTo(result)) {
            AttachmentStore.copy(temp.getAbsolutePath(), result.getAbsolutePath());
            temp.delete();
        }
        return result;
    }

    /** Writes the picture's thumbnail into the thumbnail folder, by the picture's name; null if unreadable. */
    public static File makeThumbnail(File image) {
        Bitmap bitmap = decodeScaled(image, MsgViewHolderThumbBase.getImageMaxEdge());
        if (bitmap == null) {
            return null;
        }
        File thumb = new File(StorageUtil.getWritePath(image.getName(), StorageType.TYPE_THUMB_IMAGE));
        return write(bitmap, thumb, "jpg") ? thumb : null;
    }

    /** The picture decoded so that its longer side is at most maxSide. */
    public static Bitmap decodeScaled(File image, int maxSide) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(image, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = decode(image, options);
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSide) {
            return bitmap;
        }
        float scale = (float) maxSide / longer;
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Decodes through a stream of the file (BitmapFactory.decodeFile's descriptor is not used). */
    public static Bitmap decode(File image, BitmapFactory.Options options) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(image))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean write(Bitmap bitmap, File file, String extension) {
        Bitmap.CompressFormat format = "png".equals(extension) ? Bitmap.CompressFormat.PNG
                : "webp".equals(extension) ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, JPEG_QUALITY, out);
        } catch (IOException e) {
            return false;
        }
    }
}
