/*
 * Stand-in for FloatingSearchView (com.mypopsy.widget, renaudcerrato/FloatingSearchView), which
 * no Maven repository serves: the members the app calls. A search bar (an icon, a text field or
 * in its place a logo, and the menu of the app:fsv_menu attribute) over a list of suggestions.
 * Activating it (setActivated(true), or focusing the field) focuses the field, brings up the
 * keyboard and shows the suggestions; deactivating it hides them and the keyboard. The focus
 * listener hears each change; the keyboard's search key goes to the search listener.
 * Layout attributes: app:fsv_menu (a menu resource) and app:fsv_logo (a drawable).
 */
package com.mypopsy.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FloatingSearchView extends LinearLayout {

    public interface OnIconClickListener {
        void onNavigationClick();
    }

    public interface OnSearchListener {
        void onSearchAction(CharSequence text);
    }

    public interface OnSearchFocusChangedListener {
        void onFocusChanged(boolean focused);
    }

    private final ImageView iconView;
    private final EditText textField;
    private final ImageView logoView;
    private final ActionMenuView menuView;
    private final RecyclerView suggestionsView;
    private OnIconClickListener iconClickListener;
    private OnSearchListener searchListener;
    private OnSearchFocusChangedListener focusListener;
    private boolean logoShown;

    public FloatingSearchView(Context context) {
        this(context, null);
    }

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Holds the focus itself, so the field is not focused (and the search activated) when the
        // screen opens or when the field lets the focus go.
        setFocusable(true);
        setFocusableInTouchMode(true);
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setMinimumHeight(Math.round(48 * density));
        bar.setBackgroundColor(Color.WHITE);
        bar.setElevation(2 * density);

        int iconSize = Math.round(48 * density);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        iconView.setOnClickListener(v -> {
            if (iconClickListener != null) {
                iconClickListener.onNavigationClick();
            }
        });
        bar.addView(iconView, new LayoutParams(iconSize, iconSize));

        textField = new EditText(context);
        textField.setBackground(null);
        textField.setSingleLine(true);
        textField.setInputType(InputType.TYPE_CLASS_TEXT);
        textField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        textField.setOnFocusChangeListener((v, hasFocus) -> setActivated(hasFocus));
        textField.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            if (searchListener != null) {
                searchListener.onSearchAction(textField.getText());
            }
            return true;
        });
        bar.addView(textField, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        logoView = new ImageView(context);
        logoView.setVisibility(GONE);
        logoView.setOnClickListener(v -> setActivated(true));
        bar.addView(logoView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        menuView = new ActionMenuView(context);
        bar.addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        suggestionsView = new RecyclerView(context);
        suggestionsView.setLayoutManager(new LinearLayoutManager(context));
        suggestionsView.setBackgroundColor(Color.WHITE);
        suggestionsView.setVisibility(GONE);
        addView(suggestionsView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                int res = attrs.getAttributeResourceValue(i, 0);
                if ("fsv_menu".equals(name) && res != 0) {
                    new SupportMenuInflater(context).inflate(res, menuView.getMenu());
                } else if ("fsv_logo".equals(name) && res != 0) {
                    logoView.setImageDrawable(context.getDrawable(res));
                }
            }
        }
    }

    public void setAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        suggestionsView.setAdapter(adapter);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        suggestionsView.setItemAnimator(animator);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        suggestionsView.addItemDecoration(decoration);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        textField.addTextChangedListener(watcher);
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    public void showIcon(boolean show) {
        iconView.setVisibility(show ? VISIBLE : GONE);
    }

    /** Shows the logo in place of the text field (while not activated), if a logo was given. */
    public void showLogo(boolean show) {
        logoShown = show;
        updateLogo();
    }

    private void updateLogo() {
        boolean logo = logoShown && !isActivated() && logoView.getDrawable() != null;
        logoView.setVisibility(logo ? VISIBLE : GONE);
        textField.setVisibility(logo ? GONE : VISIBLE);
    }

    public CharSequence getText() {
        return textField.getText();
    }

    public void setText(CharSequence text) {
        textField.setText(text);
        textField.setSelection(textField.length());
    }

    public Menu getMenu() {
        return menuView.getMenu();
    }

    public void setOnMenuItemClickListener(ActionMenuView.OnMenuItemClickListener listener) {
        menuView.setOnMenuItemClickListener(listener);
    }

    public void setOnIconClickListener(OnIconClickListener listener) {
        iconClickListener = listener;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        searchListener = listener;
    }

    public void setOnSearchFocusChangedListener(OnSearchFocusChangedListener listener) {
        focusListener = listener;
    }

    @Override
    public void setActivated(boolean activated) {
        if (activated == isActivated()) {
            return;
        }
        super.setActivated(activated);
        updateLogo();
        suggestionsView.setVisibility(activated ? VISIBLE : GONE);
        InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activated) {
            textField.requestFocus();
            keyboard.showSoftInput(textField, InputMethodManager.SHOW_IMPLICIT);
        } else {
            textField.clearFocus();
            keyboard.hideSoftInputFromWindow(textField.getWindowToken(), 0);
        }
        if (focusListener != null) {
            focusListener.onFocusChanged(activated);
        }
    }
}
