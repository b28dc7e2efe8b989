/*
 * Adds one footer at construction. A click on it shows the loading text and calls onMore; the
 * caller then calls onMoreComplete to restore the more text, or missMoreView once nothing is left.
 * isRefreshing and onRefreshComplete are fixed no-ops for callers written for a refreshing list.
 */
package com.calmevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevia.ui.R;

/**
 * ListView with a "more" footer (layout footer). A tap on the footer asks the more-listener for
 * the next rows, which ends with onMoreComplete. No refresh listener is set, so the list never
 * refreshes.
 */
public class PullToRefreshListView extends ListView {

	private View mFooterView;
	private TextView mFooterMore;

	private OnMoreClickListener mMoreListener;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnMoreClickListener {
		public void onMore();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with this list as parent but not attached, so the footer gets list layout
		// params and is added only by addFooterView below.
		View footer = LayoutInflater.from(context).inflate(R.layout.footer, this, false);
		mFooterView = footer.findViewById(R.id.footertView);
		mFooterMore = (TextView) footer.findViewById(R.id.footerMore);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMoreListener != null) {
					// Without a listener the tap does nothing and the text stays as it is.
					mFooterMore.setText(R.string.loading);
					mMoreListener.onMore();
				}
			}
		});
		// isSelectable false keeps the footer away from the list's item click listener; its own
		// click listener handles taps.
		addFooterView(footer, null, false);
	}

	public void setOnMoreListener(OnMoreClickListener moreListener) {
		mMoreListener = moreListener;
	}

	/** 没有刷新监听，列表从不处于刷新中 */
	public boolean isRefreshing() {
		return false;
	}

	/** 显示“更多” */
	public void showMoreView() {
		mFooterView.setVisibility(View.VISIBLE);
	}

	/** 隐藏“更多”（已到最后一页） */
	public void missMoreView() {
		mFooterView.setVisibility(View.GONE);
	}

	public void onMoreComplete() {
		// Called once the rows have arrived; until then the footer keeps the loading text.
		mFooterMore.setText(R.string.more);
	}

	/** 列表从不刷新，刷新完成时无事可做 */
	public void onRefreshComplete() {
	}
}
