/*
 * Base class for the list adapters. It holds the row inflater and the caller's item list, answers
 * count, item and id, and leaves getView to subclasses.
 */
package com.calmevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的公共部分：持有调用者自己的列表(不复制，调用者改动列表后 notifyDataSetChanged 即可显示)，
 * 以及填充每一行用的 LayoutInflater。子类只需实现 getView。
 */
abstract class ListItemsAdapter<T> extends BaseAdapter {

	protected final LayoutInflater mInflater;
	protected final List<T> mItems;

	ListItemsAdapter(Context context, List<T> items) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when items before it are inserted or removed.
		return position;
	}
}
