/*
 * Stand-in for NetEase NIM UIKit's MsgViewHolderThumbBase (com.netease.nim.uikit.business.session.viewholder):
 * the row of a picture message: the picture, scaled so its longer side is the thumbnail edge.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

import java.io.File;

public class MsgViewHolderThumbBase extends MsgViewHolderBase {
    private ImageView thumbnail;

    /** The longer side of a chat picture's thumbnail: about half the screen's shorter side. */
    public static int getImageMaxEdge() {
        return Math.max(1, (int) (0.5 * ScreenUtil.getScreenMin()));
    }

    @Override
    protected int getContentResId() {
        return 0;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return new ImageView(parent.getContext());
    }

    @Override
    protected void inflateContentView() {
        thumbnail = (ImageView) view;
    }

    @Override
    protected void bindContentView() {
        String path = message.getAttachment() instanceof FileAttachment
                ? ((FileAttachment) message.getAttachment()).getPath() : null;
        Bitmap bitmap = path == null ? null : ImageUtil.decodeScaled(new File(path), getImageMaxEdge());
        thumbnail.setImageBitmap(bitmap);
    }
}
