/*
 * Shows a program's entries as list rows of thumbnail, name and description, and grows page by
 * page through addData. Rows reuse a ViewHolder kept in the view tag. The data list is the
 * caller's own instance, so addData changes the caller's list too.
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
import java.util.List;

/**
 * 节目详情页的投稿列表：缩略图、标题和描述。ProgramInfoActivity 每次翻页用 addData 追加一页。
 */
public class EntriesListAdapter extends ListItemsAdapter<ProgramEntryModel> {

	private ImageLoader mImageLoader;

	public EntriesListAdapter(Context context, ArrayList<ProgramEntryModel> entries) {
		super(context, entries);
		mImageLoader = new ImageLoader(context.getApplicationContext());
	}

	/**
	 * 追加一页数据并刷新列表
	 */
	public void addData(List<ProgramEntryModel> entries) {
		// Appends to the shared list and redraws. Nothing removes duplicates, so adding the same
		// page twice shows its entries twice.
		mItems.addAll(entries);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.entries_list_item, parent, false);
			holder = new ViewHolder();
			holder.mEntryImg = (ImgLoadView) convertView.findViewById(R.id.entry_img);
			holder.mNameTxt = (TextView) convertView.findViewById(R.id.txt_interactive_name);
			holder.mDescTxt = (TextView) convertView.findViewById(R.id.txt_interactive_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProgramEntryModel entry = mItems.get(position);
		holder.mNameTxt.setText(entry.getEntryName());
		// 没有描述时隐藏描述行
		if ("".equals(entry.getEntryDesc())) {
			// Visibility is set in both branches because a recycled row may still be in the other
			// state from an earlier entry.
			holder.mDescTxt.setVisibility(View.GONE);
		} else {
			holder.mDescTxt.setVisibility(View.VISIBLE);
			holder.mDescTxt.setText(entry.getEntryDesc());
		}
		// Same fallback as in the grid: an empty thumbnail string means the full poster is loaded
		// instead.
		String poster = "".equals(entry.getEntryPosterThumb()) ? entry.getEntryPoster() : entry.getEntryPosterThumb();
		mImageLoader.displayImage(poster, holder.mEntryImg, false, true);
		return convertView;
	}

	private static class ViewHolder {
		ImgLoadView mEntryImg;
		TextView mNameTxt;
		TextView mDescTxt;
	}
}
