/*
 * Scroll listener for list views that asks its LoadMoreCallBack for the next page once the last
 * row is fully in view and mIsEnd is false, and on every scroll event reports the first visible
 * position to an optional second callback.
 */
package com.minobex.landabex.base;

import android.view.View;
import android.widget.AbsListView;

public class BaseOnScrollListener implements AbsListView.OnScrollListener {

	public boolean mIsEnd;
	LoadMoreCallBack mLoadMoreCallBack;
	FirstPositionCallBack mFirstPositionCallBack;
	public interface LoadMoreCallBack {
		public abstract void loadMore();
	}
	
	public interface FirstPositionCallBack {
		public abstract void firstPosition(int position);
	}
	
	public BaseOnScrollListener(LoadMoreCallBack loadMoreCallBack) {
		this.mLoadMoreCallBack = loadMoreCallBack;
	}
	
	public void setFirstPositionCallBack(FirstPositionCallBack firstPositionCallBack) {
		this.mFirstPositionCallBack = firstPositionCallBack;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Null when the list has no children, so an empty list never loads more.
		View lastChild = view.getChildAt(view.getChildCount() - 1); 
      	if (lastChild != null) {  
          	// Needs both the last item in view and its bottom at or below the list height; for
          	// example 5 visible from 15 of 20 items qualifies.
          	if (firstVisibleItem + visibleItemCount == totalItemCount && 
        	lastChild.getBottom() >= view.getHeight() &&
        	!mIsEnd) {
                mLoadMoreCallBack.loadMore();
              }
      	}
      	if (mFirstPositionCallBack != null) {
      		mFirstPositionCallBack.firstPosition(firstVisibleItem);
      	}
	}

}
