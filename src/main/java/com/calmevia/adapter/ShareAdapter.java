/*
 * Shows share targets as one-line rows of label and icon, pairing each position's label with the
 * icon at the same index.
 */
package com.calmevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevia.ui.R;

import java.util.ArrayList;

/**
 * 分享对话框的列表：每行是 R.array.share_menu 的一项和它的图标。
 * 图标的顺序与 ShareUtil 的 switch 相同：新浪微博、腾讯微博、人人网、微信。
 */
public class ShareAdapter extends ListItemsAdapter<String> {

	private static final int[] SHARE_ICONS = { R.drawable.icon_sina, R.drawable.icon_tengxun,
			R.drawable.icon_renren, R.drawable.umeng_socialize_wechat };


	public ShareAdapter(Context context, ArrayList<String> shareData) {
		super(context, shareData);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_one_line_row, parent, false);
		}
		// Looked up on every bind, because this adapter keeps no holder.
		ImageView iconImg = (ImageView) convertView.findViewById(R.id.img_3rdIcon);
		TextView nameTxt = (TextView) convertView.findViewById(R.id.text1);
		nameTxt.setText(mItems.get(position));
		// 多出的菜单项没有图标
		if (position < SHARE_ICONS.length) {
			iconImg.setVisibility(View.VISIBLE);
			iconImg.setImageResource(SHARE_ICONS[position]);
		} else {
			// INVISIBLE rather than GONE keeps the space, so labels stay aligned with the rows
			// that have icons.
			iconImg.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
