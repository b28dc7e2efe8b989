/*
 * Draws option cells from maps holding a background id, an image URL and a label, keeping a
 * ViewHolder per cell. Each bind reads the map again, so changing a map's background entry and
 * then calling notifyDataSetChanged redraws the selection state.
 */
package com.calmevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevia.ui.R;
import com.calmevia.util.ImageLoader;
import com.calmevia.widget.ImgLoadView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 互动选项的 GridView 适配器。每项是InteractiveOptionGVBuilder生成的 Map：
 * "option_img_bg" 背景(选中状态)的drawable id，"option_img" 选项图片url，"option_txt" 选项名称。
 * getItem 返回该 Map 本身，所以生成器可以修改 "option_img_bg" 后再通知适配器。
 */
public class InteractiveOptionGridAdapter extends ListItemsAdapter<Map<String, Object>> {

	private ImageLoader mImageLoader;

	public InteractiveOptionGridAdapter(Context context, ArrayList<Map<String, Object>> options) {
		super(context, options);
		mImageLoader = new ImageLoader(context.getApplicationContext());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.interactive_list_option_grid_item, parent, false);
			holder = new ViewHolder();
			holder.mBgImg = (ImageView) convertView.findViewById(R.id.interactive_list_grid_item_img_bg);
			holder.mOptionImg = (ImgLoadView) convertView.findViewById(R.id.interactive_list_grid_item_img);
			holder.mOptionTxt = (TextView) convertView.findViewById(R.id.interactive_content_options_item_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> option = mItems.get(position);
		// Each map must hold all three keys with these types. A missing "option_img_bg" unboxes
		// null and throws NullPointerException, and a value of the wrong type throws
		// ClassCastException.
		holder.mBgImg.setImageResource((Integer) option.get("option_img_bg"));
		holder.mOptionTxt.setText((String) option.get("option_txt"));
		mImageLoader.displayImage((String) option.get("option_img"), holder.mOptionImg, false, true);
		return convertView;
	}

	private static class ViewHolder {
		ImageView mBgImg;
		ImgLoadView mOptionImg;
		TextView mOptionTxt;
	}
}
