/*
 * Stand-in for NetEase NIM UIKit's MsgViewHolderBase (com.netease.nim.uikit.business.session.viewholder):
 * one message row of a chat: a line with the sender and the message's state (tapping or holding
 * it calls the session listener), then the content view that the holder inflates and binds. The
 * rows of sent messages lean to the end, received ones to the start.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public abstract class MsgViewHolderBase {
    protected Context context;
    protected IMMessage message;
    /** The content view, inflated from getContentResId. */
    protected View view;
    private LinearLayout row;
    private TextView header;

    /** The layout of the content view. */
    protected abstract int getContentResId();

    /** Finds the content's views (after the content view is inflated). */
    protected abstract void inflateContentView();

    /** Shows the current message in the content's views. */
    protected abstract void bindContentView();

    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(getContentResId(), parent, false);
    }

    protected final <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }

    /** Called when the content is tapped. */
    protected void onItemClick() {
    }

    public final View createRow(Context rowContext, ViewGroup parent) {
        context = rowContext;
        row = new LinearLayout(rowContext);
        row.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (8 * rowContext.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        header = new TextView(rowContext);
        header.setTextSize(12);
        row.addView(header);
        view = createContentView(LayoutInflater.from(rowContext), row);
        row.addView(view);
        inflateContentView();
        header.setOnClickListener(v -> {
            SessionEventListener listener = NimUIKitImpl.getSessionListener();
            if (listener != null) {
                listener.onAvatarClicked(context, message);
            }
        });
        header.setOnLongClickListener(v -> {
            SessionEventListener listener = NimUIKitImpl.getSessionListener();
            if (listener != null) {
                listener.onAvatarLongClicked(context, message);
            }
            return listener != null;
        });
        view.setOnClickListener(v -> onItemClick());
        row.setTag(this);
        return row;
    }

    public final void bind(IMMessage item) {
        message = item;
        boolean tip = item.getMsgType() == MsgTypeEnum.tip;
        boolean out = item.getDirect() == MsgDirectionEnum.Out;
        row.setGravity(tip ? Gravity.CENTER_HORIZONTAL : out ? Gravity.END : Gravity.START);
        header.setVisibility(tip ? View.GONE : View.VISIBLE);
        header.setText(UserInfoHelper.getUserTitleName(item.getFromAccount(), item.getSessionType()) + state(item));
        bindContentView();
    }

    private static String state(IMMessage item) {
        if (item.getDirect() != MsgDirectionEnum.Out) {
            return "";
        }
        if (item.getStatus() == MsgStatusEnum.fail) {
            return " · 发送失败";
        }
        if (item.getStatus() == MsgStatusEnum.sending) {
            return " · 发送中";
        }
        return item.isRemoteRead() ? " · 已读" : "";
    }
}
