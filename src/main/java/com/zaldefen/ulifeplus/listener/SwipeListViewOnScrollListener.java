/*
 * Enables pull-to-refresh only while the list sits at its very top, then forwards every scroll
 * event to an optional second listener.
 */
package com.zaldefen.ulifeplus.listener;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

/**
 * SwipeListViewOnScrollListener
 * 仅当列表滚动到顶部时启用下拉刷新
 *
 */
public class SwipeListViewOnScrollListener implements AbsListView.OnScrollListener {
    private final SwipeRefreshLayout mRefreshLayout;
    private AbsListView.OnScrollListener mOnScrollListener;

    public SwipeListViewOnScrollListener(SwipeRefreshLayout refreshLayout) {
        mRefreshLayout = refreshLayout;
    }

    public SwipeListViewOnScrollListener(SwipeRefreshLayout refreshLayout, AbsListView.OnScrollListener onScrollListener) {
        mRefreshLayout = refreshLayout;
        mOnScrollListener = onScrollListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // getChildAt takes an index among the visible children, not an adapter position, and the
        // result is only used when firstVisibleItem is 0, where it is the first row on screen.
        View child = listView.getChildAt(firstVisibleItem);
        // An empty list has no child, so refresh stays on; a top of 0 means no part of the first
        // row has scrolled off.
        if (firstVisibleItem == 0 && (child == null || child.getTop() == 0)) {
            mRefreshLayout.setEnabled(true);
        } else {
            mRefreshLayout.setEnabled(false);
        }

        if (mOnScrollListener != null){
        	mOnScrollListener.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

}
