package com.galvavia.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvavia.autotel.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputDialog extends Dialog implements View.OnClickListener {

    private int inputType = 0;
    private Context context;
    private TextView titleView;
    private EditText nameInput;
    private InputDialogListener callback;

    public InputDialog(Context context, CharSequence title) {
        super(context, R.style.OverlapDialog);
        this.context = context;
        setContentView(R.layout.layout_dialog_group_new);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Example: a 1080 px wide display gives 1080 * 4 / 5 = 864 px.
        p.width = d.getWidth() * 4 / 5;  //宽度设置为屏幕的 4/5
        getWindow().setAttributes(p);
        titleView = (TextView) findViewById(R.id.layout_dialog_group_new_tv_title);
        nameInput = (EditText) findViewById(R.id.layout_dialog_group_new_edt_name);
        findViewById(R.id.layout_dialog_group_new_btn_cancel).setOnClickListener(this);
        findViewById(R.id.layout_dialog_group_new_btn_confirm).setOnClickListener(this);
        titleView.setText(title);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable text = nameInput.getText();
                int len = text.length();
                // The limit applies to the whole string, so a single matching character caps mixed
                // text at 6; "abcdefghijklmn" (14, none matching) is cut to "abcdefghijkl".
                int max = containsChinese(text.toString()) ? 6 : 12; //含中文时最多6个字符，否则最多12个
                if (len > max) {
                    int selEndIndex = Selection.getSelectionEnd(text);
                    String str = text.toString();
                    //截取新字符串
                    String newStr = str.substring(0, max);
                    // setText fires this listener again, but the new text is within max, so the
                    // nested call changes nothing.
                    nameInput.setText(newStr);
                    text = nameInput.getText();
                    //新字符串的长度
                    int newLen = text.length();
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = text.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(text, selEndIndex);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private boolean containsChinese(String str) {
        // find stops at the first character in the range, so one such character anywhere is
        // enough.
        Pattern chinese = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = chinese.matcher(str);
        return m.find();
    }

    @Override
    public void setTitle(CharSequence title){
        titleView.setText(title);
    }
    @Override
    public void onClick(View v) {
        // The keyboard is hidden for either button before the click is handled.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        //隐藏软键盘
        if (imm != null) {
            imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
        }
        switch (v.getId()) {
            case R.id.layout_dialog_group_new_btn_cancel: {
                // Cancel dismisses before notifying the listener.
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
                break;
            }

            case R.id.layout_dialog_group_new_btn_confirm: {
                if (callback != null) {
                    // Whitespace-only input counts as empty; the dialog stays open after the
                    // toast.
                    if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                        Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The listener receives the trimmed text and decides whether the dialog
                    // closes.
                    if (callback.onConfirm(nameInput.getText().toString().trim()))
                        dismiss();
                } else {
                    dismiss();
                }
                break;
            }
        }
    }
    public InputDialog setCallback(InputDialogListener listener) {
        this.callback = listener;
        return this;
    }

    public InputDialog setHint(CharSequence hint) {
        nameInput.setHint(hint);
        return this;
    }

    public InputDialog setInputType(int inputType) {
        nameInput.setInputType(inputType);
        return this;
    }

    /**
     * Replaces every filter on the field with this one; the TextWatcher still truncates on its
     * own, so the smaller limit wins.
     */
    public InputDialog setMaxLength(int maxLength) {
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
        nameInput.setFilters(new InputFilter[] { lengthFilter });
        return this;
    }

    /**
     * 输入对话框事件接口
     *
     */
    public interface InputDialogListener {

        /**
         * 取消时回调
         */
        void onCancel();

        /**
         * 提交内容时回调
         * @param content 新建的分组名称
         * @return 是否关闭对话框
         */
        boolean onConfirm(String content);
    }
}
