/*
 * Lists extension links by title and opens the tapped one's URL in PushContentWebViewActivity. The
 * row's only TextView is stored directly as the view tag instead of a holder object.
 */
package com.calmevia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmevia.entity.Extention;
import com.calmevia.ui.PushContentWebViewActivity;
import com.calmevia.ui.R;

import java.util.List;

/**
 * 节目/奖品的扩展链接列表：每行显示标题，点击在应用内网页打开其url。
 */
public class ExtentionAdapter extends ListItemsAdapter<Extention> {

	private Context mContext;

	public ExtentionAdapter(Context context, List<Extention> extentions) {
		super(context, extentions);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView titleTxt;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.interactive_extentions_item, parent, false);
			titleTxt = (TextView) convertView.findViewById(R.id.interactive_item_extention_txt);
			convertView.setTag(titleTxt);
		} else {
			titleTxt = (TextView) convertView.getTag();
		}
		final Extention extention = mItems.get(position);
		titleTxt.setText(extention.getTitle());
		// 列表本身没有设置点击监听，点击由每一行处理
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PushContentWebViewActivity.class);
				intent.putExtra("url", extention.getUrl());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
