// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh, a changed copy of which the app
// was written against): a PullToRefreshBase holding a real ListView (built with the XML attributes,
// id android.R.id.list) and a load-more footer: startLoadMore() shows it with a spinner and
// "正在加载...", endLoadMore(text) shows the text alone, stopLoadMore() and dissmissLoadMore() hide it,
// loadMoreViewDisPlay(show) shows or hides it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private LinearLayout mLoadMore;
    private ProgressBar mLoadMoreProgress;
    private TextView mLoadMoreText;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context, attrs);
        list.setId(android.R.id.list);
        list.setVisibility(VISIBLE);
        int pad = dp(12);
        LinearLayout footer = new LinearLayout(context);
        mLoadMore = new LinearLayout(context);
        mLoadMore.setGravity(Gravity.CENTER);
        mLoadMore.setPadding(pad, pad, pad, pad);
        mLoadMoreProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mLoadMoreText = new TextView(context);
        mLoadMoreText.setPadding(pad, 0, pad, 0);
        mLoadMore.addView(mLoadMoreProgress);
        mLoadMore.addView(mLoadMoreText);
        mLoadMore.setVisibility(GONE);
        footer.addView(mLoadMore, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        list.addFooterView(footer, null, false);
        return list;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = getRefreshableView();
        return list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    public void startLoadMore() {
        mLoadMoreProgress.setVisibility(VISIBLE);
        mLoadMoreText.setText("正在加载...");
        mLoadMore.setVisibility(VISIBLE);
    }

    public void stopLoadMore() {
        mLoadMore.setVisibility(GONE);
    }

    public void endLoadMore(String text) {
        mLoadMoreProgress.setVisibility(GONE);
        mLoadMoreText.setText(text);
        mLoadMore.setVisibility(VISIBLE);
    }

    public void loadMoreViewDisPlay(boolean show) {
        mLoadMore.setVisibility(show ? VISIBLE : GONE);
    }

    public void dissmissLoadMore() {
        mLoadMore.setVisibility(GONE);
    }

    /** Whether the load-more footer is shown. */
    public boolean isLoadMoreShown() {
        return mLoadMore.getVisibility() == VISIBLE;
    }

    /** The text of the load-more footer. */
    public CharSequence getLoadMoreText() {
        return mLoadMoreText.getText();
    }
}
