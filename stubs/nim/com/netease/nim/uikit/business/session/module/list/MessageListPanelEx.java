/*
 * Stand-in for NetEase NIM UIKit's MessageListPanelEx (com.netease.nim.uikit.business.session.module.list):
 * the chat's message list: the session's messages as kept by MsgService, oldest first, each drawn
 * by the view holder registered for its attachment (pictures by MsgViewHolderThumbBase, texts and
 * tips by MsgViewHolderText). The list is added to the view tagged "nim_message_list" in the
 * screen's layout, else to the layout's root.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderThumbBase;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MessageListPanelEx {
    private Container container;
    private final ListView listView;
    private final List<IMMessage> items = new ArrayList<>();
    private final MessageAdapter adapter = new MessageAdapter();

    public MessageListPanelEx(Container container, View rootView, IMMessage anchor, boolean recordOnly, boolean remote) {
        this.container = container;
        listView = new ListView(container.activity);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        View host = rootView.findViewWithTag("nim_message_list");
        ViewGroup parent = (ViewGroup) (host instanceof ViewGroup ? host : rootView);
        if (parent instanceof LinearLayout) {
            parent.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        } else {
            parent.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        load(anchor);
    }

    public void reload(Container newContainer, IMMessage anchor) {
        container = newContainer;
        load(anchor);
    }

    private MsgService service() {
        return NIMClient.getService(MsgService.class);
    }

    private void load(IMMessage anchor) {
        items.clear();
        items.addAll(service().queryMessageHistory(container.account, container.sessionType, 0));
        adapter.notifyDataSetChanged();
        int position = indexOf(anchor);
        listView.setSelection(position >= 0 ? position : Math.max(0, items.size() - 1));
    }

    private int indexOf(IMMessage message) {
        for (int i = 0; message != null && i < items.size(); i++) {
            if (items.get(i).isTheSame(message)) {
                return i;
            }
        }
        return -1;
    }

    private boolean isOfThisSession(IMMessage message) {
        return container.account != null && container.account.equals(message.getSessionId())
                && container.sessionType == message.getSessionType();
    }

    public void onIncomingMessage(List<IMMessage> messages) {
        boolean added = false;
        for (IMMessage message : messages) {
            if (isOfThisSession(message) && indexOf(message) < 0) {
                items.add(message);
                added = true;
            }
        }
        if (added) {
            adapter.notifyDataSetChanged();
            scrollToBottom();
        }
    }

    public void onMsgSend(IMMessage message) {
        if (!isOfThisSession(message)) {
            return;
        }
        int index = indexOf(message);
        if (index >= 0) {
            items.set(index, message);
        } else {
            items.add(message);
        }
        adapter.notifyDataSetChanged();
        scrollToBottom();
    }

    public void refreshMessageList() {
        load(null);
    }

    /** Tells the peer that its messages up to the last one received are read. */
    public void sendReceipt() {
        // This sends a receipt in any session type, while the UIKit's panel sends one only in a
        // P2P session.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getDirect() == MsgDirectionEnum.In) {
                service().sendMessageReceipt(container.account, items.get(i));
                return;
            }
        }
    }

    /** The peer has read: the sent messages' read marks are redrawn. */
    public void receiveReceipt() {
        adapter.notifyDataSetChanged();
    }

    public void scrollToBottom() {
        if (!items.isEmpty()) {
            listView.setSelection(items.size() - 1);
        }
    }

    public void setChattingBackground(String uri, int color) {
        if (uri != null) {
            try (InputStream in = container.activity.getContentResolver().openInputStream(Uri.parse(uri))) {
                listView.setBackground(Drawable.createFromStream(in, uri));
                return;
            } catch (Exception e) {
                // an unreadable picture leaves the colour
            }
        }
        if (color != 0) {
            listView.setBackgroundColor(color);
        }
    }

    public void onResume() {
        load(null);
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** The list takes no back press. */
    public boolean onBackPressed() {
        return false;
    }

    private static Class<? extends MsgViewHolderBase> holderClassOf(IMMessage message) {
        Class<? extends MsgViewHolderBase> registered = NimUIKitImpl.getMsgItemViewHolder(message.getAttachment());
        if (registered != null) {
            return registered;
        }
        return message.getMsgType() == MsgTypeEnum.image ? MsgViewHolderThumbBase.class : MsgViewHolderText.class;
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public IMMessage getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IMMessage message = items.get(position);
            Class<? extends MsgViewHolderBase> holderClass = holderClassOf(message);
            View row = convertView;
            MsgViewHolderBase holder = row == null ? null : (MsgViewHolderBase) row.getTag();
            if (holder == null || holder.getClass() != holderClass) {
                try {
                    holder = holderClass.newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("can't make " + holderClass.getName(), e);
                }
                row = holder.createRow(parent.getContext(), parent);
            }
            holder.bind(message);
            return row;
        }
    }
}
