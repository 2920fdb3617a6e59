/*
 * Part of the stand-in for NetEase NIM UIKit (com.netease.nim.uikit.business.session.viewholder):
 * the row of a text or tip message, or of any message without a registered holder (its kind in
 * brackets).
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MsgViewHolderText extends MsgViewHolderBase {
    private TextView text;

    @Override
    protected int getContentResId() {
        // This gives no layout (0), while the UIKit's text holder inflates one.
        return 0;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return new TextView(parent.getContext());
    }

    @Override
    protected void inflateContentView() {
        text = (TextView) view;
    }

    @Override
    protected void bindContentView() {
        String content = message.getContent();
        text.setText(content != null ? content : "[" + message.getMsgType().name() + "]");
    }
}
