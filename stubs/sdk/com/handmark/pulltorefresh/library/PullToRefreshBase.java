// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh, a changed copy of which the app
// was written against): a vertical LinearLayout holding a refresh header and the refreshable view.
// Pulling down more than 64dp while the view is at its top and letting go, or calling
// setRefreshing(), shows the header and calls the OnRefreshListener; onRefreshComplete() hides it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Unlike the library, a pull here does not slide the header and content down with the finger. The
 * header just appears with a hint text and turns to release at 64dp of drag, and every touch event
 * still reaches the child views, where the library takes over a pull.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * The library's Mode also has PULL_FROM_END, BOTH and MANUAL_REFRESH_ONLY; this stub keeps
     * only these two.
     */
    public enum Mode { DISABLED, PULL_FROM_START }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final LinearLayout mHeader;
    private final ProgressBar mHeaderProgress;
    private final TextView mHeaderText;
    final T mRefreshableView;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing, mPulled;
    private float mDownY = -1;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = dp(12);
        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setPadding(pad, pad, pad, pad);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderText = new TextView(context);
        mHeaderText.setPadding(pad, 0, 0, 0);
        mHeader.addView(mHeaderProgress);
        mHeader.addView(mHeaderText);
        mHeader.setVisibility(GONE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view is scrolled to its top, so that a pull can start. */
    protected abstract boolean isReadyForPull();

    int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setHeaderBackground(int color) {
        mHeader.setBackgroundColor(color);
    }

    /** Starts a refresh as a pull does: shows the header and calls the OnRefreshListener. */
    public void setRefreshing() {
        if (mRefreshing || mMode == Mode.DISABLED) {
            return;
        }
        mRefreshing = true;
        showHeader("正在刷新...", true);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    private void showHeader(String text, boolean progress) {
        mHeaderText.setText(text);
        mHeaderProgress.setVisibility(progress ? VISIBLE : GONE);
        mHeader.setVisibility(VISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPulled = false;
                mDownY = mMode != Mode.DISABLED && !mRefreshing && isReadyForPull() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownY >= 0) {
                    mPulled = ev.getY() - mDownY > dp(64);
                    showHeader(mPulled ? "松开刷新" : "下拉刷新", false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDownY >= 0) {
                    mHeader.setVisibility(GONE);
                    if (mPulled && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        setRefreshing();
                    }
                }
                mDownY = -1;
                mPulled = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
