/*
 * Binds the user's viewing history to rows of poster, program name, campaign name, detection time
 * and status icon, keeping a ViewHolder per row. A program with no id takes the unknown-signal
 * branch. For known programs the status is read on every bind from DbHelper's user-program record
 * for the current user name, not from the list item.
 */
package com.calmevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevia.database.DbHelper;
import com.calmevia.database.Preferences;
import com.calmevia.entity.ProgramModel;
import com.calmevia.ui.R;
import com.calmevia.util.ImageLoader;
import com.calmevia.util.InteractiveStatusIconFactory;
import com.calmevia.widget.ImgLoadView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 用户的观看记录：节目海报、节目名称、活动名称、检测到节目的时间和用户的参与状态图标。
 * 未知信号的记录(没有节目id)显示未知标签图片，没有状态图标。
 * 列表是 Activity 自己的实例：Activity 就地删除或重新加载行，然后通知适配器。
 */
public class UserProgramListAdapter extends ListItemsAdapter<ProgramModel> {

	private Context mContext;
	private ImageLoader mImageLoader;
	/**
	 * Formats with the device's default locale and time zone; one instance is shared by all rows.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public UserProgramListAdapter(Context context, List<ProgramModel> programs) {
		super(context, programs);
		mContext = context;
		mImageLoader = new ImageLoader(context.getApplicationContext());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.user_program_list_item, parent, false);
			holder = new ViewHolder();
			holder.mProgramImg = (ImgLoadView) convertView.findViewById(R.id.img_program);
			holder.mStatusImg = (ImageView) convertView.findViewById(R.id.img_interactive_icon1);
			holder.mNameTxt = (TextView) convertView.findViewById(R.id.txt_program_name);
			holder.mCampaignTxt = (TextView) convertView.findViewById(R.id.txt_program_campaign_name);
			holder.mDetectTimeTxt = (TextView) convertView.findViewById(R.id.txt_program_detect_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProgramModel pm = mItems.get(position);
		holder.mNameTxt.setText(pm.getProgramName());
		holder.mCampaignTxt.setText(pm.getProgramCampaignTitle());
		// 检测时间是秒级时间戳，0表示没有记录
		if (pm.getDetectTimeStamp() > 0) {
			// Seconds times 1000 gives the milliseconds that Date expects, so a stamp of 90
			// becomes 90000. The literal 1000L makes the product a long even if the stamp is an
			// int.
			holder.mDetectTimeTxt.setText(mDateFormat.format(new Date(pm.getDetectTimeStamp() * 1000L)));
		} else {
			// Cleared so that a recycled row does not show the previous entry's time.
			holder.mDetectTimeTxt.setText("");
		}
		// A null id and an empty id both count as unknown.
		if (pm.getProgramId() == null || "".equals(pm.getProgramId())) {
			// 未知信号：没有海报和参与状态(空 url 也让还在加载的旧海报不再显示到这一行)
			mImageLoader.displayImage(null, holder.mProgramImg, false, false);
			holder.mProgramImg.getImageView().setImageResource(R.drawable.unknown_tag_code);
			// The status icon is hidden here and shown again in the other branch, because a
			// recycled row may carry either state.
			holder.mStatusImg.setVisibility(View.GONE);
		} else {
			String poster = "".equals(pm.getProgramPosterThumb()) ? pm.getProgramPoster() : pm.getProgramPosterThumb();
			mImageLoader.displayImage(poster, holder.mProgramImg, false, true);
			String status = DbHelper.getAUserProgramByProgramId(mContext, pm.getProgramId(), Preferences.getUserName()).getInteractiveStatus();
			holder.mStatusImg.setVisibility(View.VISIBLE);
			holder.mStatusImg.setImageResource(InteractiveStatusIconFactory.createInteractiveStatusIcon(status));
		}
		return convertView;
	}

	private static class ViewHolder {
		ImgLoadView mProgramImg;
		ImageView mStatusImg;
		TextView mNameTxt;
		TextView mCampaignTxt;
		TextView mDetectTimeTxt;
	}
}
