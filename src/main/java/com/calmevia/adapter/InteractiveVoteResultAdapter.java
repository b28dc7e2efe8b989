/*
 * Draws one row per vote option with its name, its count and a bar whose width is that option's
 * share of all votes. Rows reuse a ViewHolder, and getTotalNum sums every option on each bind, so
 * each bar uses the latest counts.
 */
package com.calmevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevia.entity.InteractiveOptionModel;
import com.calmevia.ui.R;

import java.util.ArrayList;

/**
 * 投票结果列表：选项名称、票数，以及按该选项占总票数的比例画出的横条。
 * 选项是 Activity 自己的对象；Activity 设置它们的票数后调用
 * notifyDataSetChanged，所以每次 getView 都重新计算总票数。
 */
public class InteractiveVoteResultAdapter extends ListItemsAdapter<InteractiveOptionModel> {

	/** 横条颜色按行轮换 */
	private static final int[] BAR_BGS = { R.drawable.interactive_vote_bg1,
			R.drawable.interactive_vote_bg2, R.drawable.interactive_vote_bg3 };

	public InteractiveVoteResultAdapter(Context context, ArrayList<InteractiveOptionModel> options) {
		super(context, options);
	}

	/**
	 * Sums the selected counts of all options; with no options or no votes it returns 0.
	 */
	private int getTotalNum() {
		int total = 0;
		for (InteractiveOptionModel iom : mItems) {
			total += iom.getOptionSelectedNum();
		}
		return total;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.interactive_vote_result_item, parent, false);
			holder = new ViewHolder();
			holder.mOptionTxt = (TextView) convertView.findViewById(R.id.interactive_vote_result_item_txt);
			holder.mPercentImg = (ImageView) convertView.findViewById(R.id.interactive_vote_result_item_percent_img);
			holder.mNumberTxt = (TextView) convertView.findViewById(R.id.interactive_vote_result_number_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InteractiveOptionModel iom = mItems.get(position);
		int num = iom.getOptionSelectedNum();
		int total = getTotalNum();
		holder.mOptionTxt.setText(iom.getOptionName());
		holder.mNumberTxt.setText(String.valueOf(num));
		// 横条宽度 = 底条宽度 × 本选项票数 / 总票数(底条的 weightSum 为 1)
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.mPercentImg.getLayoutParams();
		// Example: counts 3 and 1 give a total of 4, so row 0 gets weight 0.75 and row 1 gets
		// 0.25. When the total is 0, every bar gets weight 0 instead of dividing by zero.
		lp.weight = total > 0 ? (float) num / total : 0f;
		holder.mPercentImg.setLayoutParams(lp);
		// Row 4 gives 4 % 3 = 1, the second background, so the colours repeat every three rows.
		holder.mPercentImg.setBackgroundResource(BAR_BGS[position % BAR_BGS.length]);
		return convertView;
	}

	private static class ViewHolder {
		TextView mOptionTxt;
		ImageView mPercentImg;
		TextView mNumberTxt;
	}
}
