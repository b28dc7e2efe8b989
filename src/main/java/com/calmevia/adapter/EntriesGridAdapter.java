/*
 * Binds program entries to grid cells, one thumbnail and one title per cell, using the list and
 * inflater shared through ListItemsAdapter. Each newly inflated cell gets a ViewHolder stored as
 * its tag, so recycled cells skip the findViewById lookups.
 */
package com.calmevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmevia.entity.ProgramEntryModel;
import com.calmevia.ui.R;
import com.calmevia.util.ImageLoader;
import com.calmevia.widget.ImgLoadView;

import java.util.ArrayList;

/**
 * 节目投稿(entries)的 GridView 适配器：缩略图 + 标题。
 * 列表是调用者自己的实例，所以它的改动在 notifyDataSetChanged 之后显示。
 */
public class EntriesGridAdapter extends ListItemsAdapter<ProgramEntryModel> {

	private ImageLoader mImageLoader;

	public EntriesGridAdapter(Context context, ArrayList<ProgramEntryModel> entries) {
		super(context, entries);
		mImageLoader = new ImageLoader(context.getApplicationContext());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.entries_grid_item, parent, false);
			holder = new ViewHolder();
			holder.mEntryImg = (ImgLoadView) convertView.findViewById(R.id.entry_img);
			holder.mTitleTxt = (TextView) convertView.findViewById(R.id.title_txt);
			convertView.setTag(holder);
		} else {
			// A recycled cell still carries the holder that was set when it was first inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		ProgramEntryModel entry = mItems.get(position);
		holder.mTitleTxt.setText(entry.getEntryName());
		// 缩略图为空时使用大图
		String poster = "".equals(entry.getEntryPosterThumb()) ? entry.getEntryPoster() : entry.getEntryPosterThumb();
		mImageLoader.displayImage(poster, holder.mEntryImg, false, true);
		return convertView;
	}

	private static class ViewHolder {
		ImgLoadView mEntryImg;
		TextView mTitleTxt;
	}
}
