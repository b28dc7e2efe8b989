/*
 * Lists recommended programs with poster, campaign line, name and an unread mark, and appends
 * pages through addData. A no-data flag fixed at construction switches the whole adapter to a
 * single placeholder row. getCount, getItem, isEnabled and getView each check the flag first, so
 * in that mode the list shows one disabled empty row and getItem returns null.
 */
package com.calmevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevia.entity.ProgramModel;
import com.calmevia.ui.R;
import com.calmevia.util.ImageLoader;
import com.calmevia.widget.ImgLoadView;

import java.util.List;

/**
 * 推荐节目列表(InteractivePagerActivity)：海报、活动名称、节目名称，未读节目显示"新"标记。
 * 没有数据时只显示一行空提示，这一行不可点击。翻页用 addData 追加。
 */
public class InteractivePageAdapter extends ListItemsAdapter<ProgramModel> {

	/**
	 * Set only by the constructor. While it is true, the real list is ignored whatever it holds.
	 */
	private boolean mIsNoData;
	private ImageLoader mImageLoader;

	public InteractivePageAdapter(Context context, List<ProgramModel> programs, boolean isNoData) {
		super(context, programs);
		mIsNoData = isNoData;
		mImageLoader = new ImageLoader(context.getApplicationContext());
	}

	/**
	 * 追加一页节目并刷新列表
	 */
	public void addData(List<ProgramModel> programs) {
		mItems.addAll(programs);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (mIsNoData) {
			// Always one row, the empty hint, even though the list itself may be empty.
			return 1;
		}
		return super.getCount();
	}

	@Override
	public Object getItem(int position) {
		if (mIsNoData) {
			return null;
		}
		return super.getItem(position);
	}

	@Override
	public boolean isEnabled(int position) {
		// A disabled row takes no clicks, so the placeholder cannot open anything.
		return !mIsNoData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mIsNoData) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.interactive_pager_item_empty, parent, false);
			}
			return convertView;
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.interactive_tem_list_item, parent, false);
			holder = new ViewHolder();
			holder.mPosterImg = (ImgLoadView) convertView.findViewById(R.id.interactive_gall_list_item_img);
			holder.mNewFlagImg = (ImageView) convertView.findViewById(R.id.interactive_new_flag_img);
			holder.mCampaignTxt = (TextView) convertView.findViewById(R.id.interactive_gall_list_item_campaign_name);
			holder.mNameTxt = (TextView) convertView.findViewById(R.id.interactive_gall_list_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProgramModel pm = mItems.get(position);
		// The campaign line collapses when there is no campaign title. It is made visible again
		// for titled rows because rows are recycled.
		if ("".equals(pm.getProgramCampaignTitle())) {
			holder.mCampaignTxt.setVisibility(View.GONE);
		} else {
			holder.mCampaignTxt.setVisibility(View.VISIBLE);
			holder.mCampaignTxt.setText(pm.getProgramCampaignTitle());
		}
		holder.mNameTxt.setText(pm.getProgramName());
		// 未读的节目显示"新"标记，点开后标记为已读
		holder.mNewFlagImg.setVisibility(pm.isProgramRead() ? View.INVISIBLE : View.VISIBLE);
		String poster = "".equals(pm.getProgramPosterThumb()) ? pm.getProgramPoster() : pm.getProgramPosterThumb();
		mImageLoader.displayImage(poster, holder.mPosterImg, false, true);
		return convertView;
	}

	private static class ViewHolder {
		ImgLoadView mPosterImg;
		ImageView mNewFlagImg;
		TextView mCampaignTxt;
		TextView mNameTxt;
	}
}
