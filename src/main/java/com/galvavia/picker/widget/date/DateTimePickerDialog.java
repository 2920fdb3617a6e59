/*
 * Wraps a DateTimePickerView in a dialog that sits at the bottom of the screen, spans its full
 * width and cannot be dismissed with back. The constructor checks both range strings, builds the
 * dialog, wires the cancel and confirm buttons, then sets the picker's range and selects the
 * current time. Callers chain the setters, register an OnDateSelectedListener and call show. On
 * confirm, the listener receives pickerView.getSelectedDate() before the dialog closes. Every
 * setter and show work on views created in the constructor.
 */
package com.galvavia.picker.widget.date;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galvavia.picker.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期选择Dialog
 */

public class DateTimePickerDialog {

    private Context context;
    private Dialog dialog;
    private DateTimePickerView pickerView;
    private TextView cancelView, confirmView, titleView;
    /**
     * Optional; confirm still dismisses when this is null.
     */
    private OnDateSelectedListener selectedListener;

    /**
     * 接口实例化
     *
     * @param startDate 日历选择的最小日期字符串，例："1970-01-01 00:00"，格式要严格与代码内的可选范围格式一致，即"yyyy-MM-dd HH:mm"
     * @param endDate   日历选择的最大日期字符串，同上格式，例："2099-12-31 23:59"
     */
    public DateTimePickerDialog(Context context, String startDate, String endDate) {
        // Both strings must parse strictly as "yyyy-MM-dd HH:mm". If either fails, nothing below
        // runs and context, dialog and the views stay null.
        boolean isValidDateFormat = isValidDate(startDate, "yyyy-MM-dd HH:mm") && isValidDate(endDate, "yyyy-MM-dd HH:mm");
        if (isValidDateFormat) {
            this.context = context;
            // createDialog must come before bindViews, because bindViews looks the views up inside
            // the dialog's content.
            createDialog();
            bindViews();
            // The range goes in first because applyDate does nothing until a range has been set.
            // applyDate then clamps the current time into that range.
            pickerView.setDateRange(startDate, endDate);
            pickerView.applyDate(new Date());
        }
    }

    /**
     * 弹窗初始化
     */
    private void createDialog() {
        // The null check makes a repeat call reuse the existing dialog instead of building a
        // second one.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.time_dialog);
            // With cancel disabled, back presses and outside touches do not close it, so only the
            // two buttons dismiss it.
            dialog.setCancelable(false);
            // Window features have to be requested before setContentView, so this order is
            // required.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_date_picker);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics d = new DisplayMetrics();
            m.getDefaultDisplay().getMetrics(d);
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            // The screen's full pixel width, so the dialog spans edge to edge. Height keeps the
            // layout's value.
            p.width = d.widthPixels;
            dialogWindow.setAttributes(p);
        }
    }

    /**
     * 视图初始化绑定
     */
    private void bindViews() {
        pickerView = dialog.findViewById(R.id.date_picker);
        cancelView = dialog.findViewById(R.id.tv_cancle);
        confirmView = dialog.findViewById(R.id.tv_select);
        titleView = dialog.findViewById(R.id.tv_title);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the selection at click time. It reflects whatever the wheels last wrote
                // into the picker.
                if (selectedListener != null) selectedListener.onDateSelected(pickerView.getSelectedDate());
                dialog.dismiss();
            }
        });
    }

    /**
     * 当用户日期时间选择后的回调
     */
    public interface OnDateSelectedListener {

        void onDateSelected(Date date);
    }

    /**
     * Returns this so it can be chained with the other setters before show.
     */
    public DateTimePickerDialog setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.selectedListener = listener;
        return this;
    }

    /**
     * 是否循环
     *
     * @param isLoop true 循环 false 不循环
     */
    public DateTimePickerDialog setLoop(boolean isLoop) {
        // Makes all five wheels wrap around. It is ignored by the picker if no range was set.
        this.pickerView.setIsLoop(isLoop);
        return this;
    }

    /**
     * Hides or shows the hour and minute wheels together with their labels.
     */
    public DateTimePickerDialog setTimeVisible(boolean visible) {
        pickerView.setTimeVisible(visible);
        return this;
    }

    /**
     * The size goes to TextView.setTextSize(float), so it is read as sp. The color is a packed
     * ARGB int.
     */
    public DateTimePickerDialog setCancelText(CharSequence text, float size, int color) {
        cancelView.setText(text);
        cancelView.setTextSize(size);
        cancelView.setTextColor(color);
        return this;
    }

    public void show(Date date) {
        // A null date means the current time. applyDate then clamps the value to the range, so a
        // date outside it shows as the nearest bound.
        if (date == null) {
            date = new Date();
        }
        pickerView.applyDate(date);
        dialog.show();
    }

    /**
     * DateFormat.parse(String) only requires a valid prefix. Text that continues after a complete
     * "yyyy-MM-dd HH:mm" still counts as valid here.
     */
    private boolean isValidDate(String text, String pattern) {
        boolean convertSuccess = true;
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            // 设置lenient为false. 否则SimpleDateFormat会比较宽松地验证日期, 比如2007/02/29会被接受, 并转换成2007/03/01
            format.setLenient(false);
            format.parse(text);
        } catch (Exception e) {
            // 如果throw java.text.ParseException或者NullPointerException, 就说明格式不对
            convertSuccess = false;
        }
        return convertSuccess;
    }
}
