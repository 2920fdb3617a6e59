package com.galvavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvavia.autotel.R;

/**
 * The footer under a list that loads more: it shows nothing, "loading", "the end" or an error, and
 * a tap while it shows the error asks the retry listener to load again.
 */
public class LoadMoreFooterView extends FrameLayout {

    /**
     * Each status except GONE shows exactly its own child view; GONE hides all three.
     */
    public enum Status {
        GONE, LOADING, THE_END, ERROR
    }

    public interface OnRetryListener {
        void onRetry(LoadMoreFooterView view);
    }

    private final View loadingView;
    private final View theEndView;
    private final TextView errorView;
    private Status status = Status.GONE;
    private OnRetryListener onRetryListener;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The footer's layout must contain the three ids looked up below.
        LayoutInflater.from(context).inflate(R.layout.widget_load_more_footer, this, true);
        loadingView = findViewById(R.id.load_more_loading);
        theEndView = findViewById(R.id.load_more_the_end);
        errorView = findViewById(R.id.load_more_error);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps in any other status do nothing, so onRetry fires only while the error
                // shows.
                if (status == Status.ERROR && onRetryListener != null) {
                    onRetryListener.onRetry(LoadMoreFooterView.this);
                }
            }
        });
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        // The footer itself stays visible; only its three children are switched. In GONE it is
        // empty but still takes its place in the layout.
        this.status = status;
        loadingView.setVisibility(status == Status.LOADING ? VISIBLE : GONE);
        theEndView.setVisibility(status == Status.THE_END ? VISIBLE : GONE);
        errorView.setVisibility(status == Status.ERROR ? VISIBLE : GONE);
    }

    /**
     * Idle means nothing is shown: no load is running, the list has not ended and no error waits
     * for a retry, so a new load may start.
     */
    public boolean isIdle() {
        return status == Status.GONE;
    }

    public String getError() {
        return errorView.getText().toString();
    }

    /** The text shown in the ERROR state. */
    public void setError(String error) {
        // This does not change the status; setStatus(ERROR) is still needed to show the text.
        errorView.setText(error);
    }

    public void setOnRetryListener(OnRetryListener listener) {
        onRetryListener = listener;
    }
}
