/*
 * Stand-in for NetEase NIM UIKit's InputPanel (com.netease.nim.uikit.business.session.module.input):
 * the chat's input: a text field, a send button that hands a text message to the chat's proxy (the
 * field is emptied when the proxy takes it), and a "more" button that opens the row of the
 * session's actions. Screen results come back to the action whose place the request code carries.
 * The panel is added to the view tagged "nim_input_panel" in the screen's layout, else to the
 * layout's root. There is no voice recording.
 */
package com.netease.nim.uikit.business.session.module.input;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class InputPanel {
    private Container container;
    private final List<BaseAction> actions;
    private SessionCustomization customization;
    private final EditText textField;
    private final LinearLayout actionsRow;

    public InputPanel(Container container, View rootView, List<BaseAction> actions) {
        this.container = container;
        this.actions = new ArrayList<>(actions);
        Context context = container.activity;

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        LinearLayout inputRow = new LinearLayout(context);
        textField = new EditText(context);
        textField.setHint("输入消息");
        inputRow.addView(textField, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button more = new Button(context);
        more.setText("+");
        more.setOnClickListener(v -> toggleActions());
        inputRow.addView(more);
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(v -> sendText());
        inputRow.addView(send);
        panel.addView(inputRow);

        actionsRow = new LinearLayout(context);
        actionsRow.setVisibility(View.GONE);
        for (int i = 0; i < this.actions.size(); i++) {
            BaseAction action = this.actions.get(i);
            action.setIndex(i);
            action.setContainer(container);
            TextView button = new TextView(context);
            button.setText(action.getTitleId());
            button.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
            button.setOnClickListener(v -> action.onClick());
            actionsRow.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        panel.addView(actionsRow);

        View host = rootView.findViewWithTag("nim_input_panel");
        ((ViewGroup) (host instanceof ViewGroup ? host : rootView)).addView(panel);
    }

    private void sendText() {
        String text = textField.getText().toString();
        if (text.trim().isEmpty()) {
            return;
        }
        IMMessage message = MessageBuilder.createTextMessage(container.account, container.sessionType, text);
        if (container.proxy.sendMessage(message)) {
            textField.setText("");
        }
    }

    private void toggleActions() {
        if (actionsRow.getVisibility() == View.VISIBLE) {
            actionsRow.setVisibility(View.GONE);
        } else {
            actionsRow.setVisibility(View.VISIBLE);
            container.proxy.onInputPanelExpand();
        }
    }

    public void setCustomization(SessionCustomization customization) {
        this.customization = customization;
    }

    public void reload(Container newContainer, SessionCustomization newCustomization) {
        container = newContainer;
        customization = newCustomization;
        for (BaseAction action : actions) {
            action.setContainer(newContainer);
        }
    }

    /** Closes the actions row; true when it was open. */
    public boolean collapse(boolean immediately) {
        boolean open = actionsRow.getVisibility() == View.VISIBLE;
        actionsRow.setVisibility(View.GONE);
        return open;
    }

    /** There is no voice recording in the stand-in. */
    public boolean isRecording() {
        return false;
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 8) - 1;
        if (index >= 0 && index < actions.size()) {
            actions.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }
}
