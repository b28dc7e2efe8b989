/*
 * Lists a program's interactives by name with a status icon, reusing a ViewHolder per row. The
 * icon's resource id comes from InteractiveStatusIconFactory for the item's status string, so each
 * redraw shows whatever status the owner set last.
 */
package com.calmevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevia.entity.InteractiveModel;
import com.calmevia.ui.R;
import com.calmevia.util.InteractiveStatusIconFactory;

import java.util.ArrayList;

/**
 * 节目的互动列表：互动名称和用户参与状态的图标。
 * 列表是 Activity 自己的实例；Activity 设置每一项的状态后调用 notifyDataSetChanged。
 */
public class InteractiveListAdapter extends ListItemsAdapter<InteractiveModel> {


	public InteractiveListAdapter(Context context, ArrayList<InteractiveModel> interactives) {
		super(context, interactives);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.interactive_list_item, parent, false);
			holder = new ViewHolder();
			holder.mStatusImg = (ImageView) convertView.findViewById(R.id.img_interactive);
			holder.mNameTxt = (TextView) convertView.findViewById(R.id.txt_interactive_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InteractiveModel im = mItems.get(position);
		holder.mNameTxt.setText(im.getInteractiveName());
		// Set on every bind, since the status can change between redraws and a recycled row must
		// not keep the previous item's icon.
		holder.mStatusImg.setImageResource(InteractiveStatusIconFactory.createInteractiveStatusIcon(im.getInteractiveStatus()));
		return convertView;
	}

	private static class ViewHolder {
		ImageView mStatusImg;
		TextView mNameTxt;
	}
}
